// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) Pdf417ScanResult, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognizers.blinkbarcode.pdf417;

/** A decoded PDF417 barcode; the stand-in engine never produces one. */
public class Pdf417ScanResult {

    private String stringData;

    public String getStringData() {
        return stringData;
    }
}
