// Stand-in for the ID SDK's CameraCardDetectManual, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.os.Bundle;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;

/**
 * The SDK's Camera1 capture screen is device-bound: this stand-in reads its extras, opens no
 * camera and captures nothing. Back cancels the capture.
 */
public class CameraCardDetectManual extends Activity {

    protected int cardType;
    protected boolean isBackSide;
    protected int width;
    protected int height;
    protected boolean showWatermark;
    protected boolean showFlashlight;
    protected boolean showStatusBar;
    protected boolean showActionBar;
    protected boolean canShowBrackets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardType = extras.getInt("cardType");
            isBackSide = extras.getBoolean("isBackSide", false);
            width = extras.getInt("width");
            height = extras.getInt("height");
            showWatermark = extras.getBoolean("showWatermark", true);
            showFlashlight = extras.getBoolean("FLASHLIGHT", false);
            showStatusBar = extras.getBoolean("showStatusBar", false);
            showActionBar = extras.getBoolean("showActionBar", false);
            canShowBrackets = extras.getBoolean("canShowBrackets", false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture();
    }
}
