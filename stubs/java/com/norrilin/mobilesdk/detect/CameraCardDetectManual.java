// Stand-in for the ID SDK's CameraCardDetectManual, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

import android.app.Activity;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;

/**
 * The SDK's Camera1 capture screen is device-bound: this stand-in opens no camera and captures
 * nothing. Back cancels the capture.
 */
public class CameraCardDetectManual extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture();
    }
}
