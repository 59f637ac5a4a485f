// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) QuadViewManagerFactory, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view.viewfinder.quadview;

import com.microblink.view.recognition.RecognizerView;

public final class QuadViewManagerFactory {

    private QuadViewManagerFactory() {
    }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView view, QuadViewPreset preset) {
        return new QuadViewManager();
    }
}
