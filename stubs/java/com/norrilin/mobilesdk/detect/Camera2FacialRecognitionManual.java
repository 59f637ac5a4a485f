// Stand-in for the ID SDK's Camera2FacialRecognitionManual, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.FacialRecognitionListener;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;

/**
 * The SDK's face/liveness capture screen is device-bound: this stand-in shows the instruction
 * text, but opens no camera and never completes a capture. Back cancels it.
 */
public class Camera2FacialRecognitionManual extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        TextView instruction = new TextView(this);
        instruction.setText(controller.getInstructionText());
        instruction.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(controller.getInstructionMarginLeft(), controller.getInstructionMarginTop(), 0, 0);
        layout.addView(instruction, lp);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        FacialRecognitionListener listener = NorrilinAndroidMobileSDKController.getInstance().getFacialListener();
        if (listener != null) {
            listener.onFacialRecognitionCanceled();
        }
    }
}
