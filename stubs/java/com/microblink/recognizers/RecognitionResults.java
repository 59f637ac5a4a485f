// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) RecognitionResults, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognizers;

/** Results of one scan; the stand-in engine never delivers any. */
public class RecognitionResults {

    private Object[] results = new Object[0];

    public Object[] getRecognitionResults() {
        return results;
    }
}
