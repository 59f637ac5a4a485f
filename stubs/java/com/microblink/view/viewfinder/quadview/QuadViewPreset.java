// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) QuadViewPreset, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY
}
