// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) CameraAspectMode, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view;

public enum CameraAspectMode {
    ASPECT_FILL
}
