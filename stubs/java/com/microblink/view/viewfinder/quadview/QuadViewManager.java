// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) QuadViewManager, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view.viewfinder.quadview;

import com.microblink.detectors.quad.QuadDetectorResult;

/** Barcode-outline animation; the stand-in draws nothing. */
public class QuadViewManager {

    QuadViewManager() {
    }

    public void animateQuadToDefaultPosition() {
    }

    public void animateQuadToDetectionPosition(QuadDetectorResult result) {
    }
}
