// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) Image, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.image;

import android.graphics.Bitmap;

/** A camera frame of the scanner; the stand-in engine delivers none and holds no pixels. */
public class Image {

    public Bitmap convertToBitmap() {
        return null;
    }
}
