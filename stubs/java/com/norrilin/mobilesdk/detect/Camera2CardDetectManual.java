// Stand-in for the ID SDK's Camera2CardDetectManual, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

/**
 * The SDK's Camera2 capture screen is device-bound: like the Camera1 stand-in, it opens no camera
 * and Back cancels the capture. (It does not extend the present Camera2CardDetectActivityBase,
 * whose onCreate sets a background on a TextureView and so throws for targetSdk 24 and later.)
 */
public class Camera2CardDetectManual extends CameraCardDetectManual {
}
