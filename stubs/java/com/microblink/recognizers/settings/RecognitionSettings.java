// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) RecognitionSettings, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognizers.settings;

public class RecognitionSettings {

    private RecognizerSettings[] recognizerSettings;

    public void setRecognizerSettingsArray(RecognizerSettings[] settings) {
        recognizerSettings = settings;
    }
}
