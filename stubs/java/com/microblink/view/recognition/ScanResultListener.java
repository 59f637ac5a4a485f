// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) ScanResultListener, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view.recognition;

import com.microblink.recognizers.RecognitionResults;

public interface ScanResultListener {
    void onScanningDone(RecognitionResults results);
}
