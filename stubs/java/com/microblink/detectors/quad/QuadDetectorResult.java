// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) QuadDetectorResult, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;

/** A barcode located as a quadrilateral. */
public class QuadDetectorResult extends DetectorResult {
}
