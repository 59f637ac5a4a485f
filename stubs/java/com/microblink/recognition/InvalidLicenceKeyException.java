// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) InvalidLicenceKeyException, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognition;

/** Thrown by RecognizerView.setLicenseKey when the key is refused. */
public class InvalidLicenceKeyException extends Exception {

    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
