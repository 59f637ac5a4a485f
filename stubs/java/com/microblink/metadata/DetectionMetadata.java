// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) DetectionMetadata, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

public class DetectionMetadata extends Metadata {

    private DetectorResult detectionResult;

    public DetectorResult getDetectionResult() {
        return detectionResult;
    }
}
