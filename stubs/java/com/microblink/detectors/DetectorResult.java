// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) DetectorResult, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.detectors;

/** Base type of a barcode-location result. */
public abstract class DetectorResult {
}
