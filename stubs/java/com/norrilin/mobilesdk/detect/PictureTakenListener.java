// Stand-in for the ID SDK's PictureTakenListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

import android.hardware.Camera;

import cvlib.zcard.ZPassport;

public interface PictureTakenListener {
    void processPictureTaken(Camera camera, byte[] imageData);

    void processDetected(int[] contour, byte[] image, ZPassport detector);
}
