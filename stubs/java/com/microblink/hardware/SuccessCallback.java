// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) SuccessCallback, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.hardware;

public interface SuccessCallback {
    void onOperationDone(boolean success);
}
