/*
 * Fills the confirmation screen from TempImageStore's static fields once, at creation, and answers
 * from them again at click time. When the crop passed, the image is shown under the layout's own
 * texts. Otherwise the image is hidden, and the title, message and button labels are replaced.
 * Both buttons share one click handler, so the screen closes on either tap.
 */
package com.dalravo.greenlight.acuantsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.acuantsdk.util.ConfirmationListener;
import com.dalravo.greenlight.acuantsdk.util.TempImageStore;

/**
 * Shows the image in TempImageStore for the user to accept or retake, or a failure message when
 * the cropping did not pass. Either button reports to the stored ConfirmationListener and closes
 * the screen.
 */
public class ImageConformationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acuantsdk_activity_image_confirmation);

        ImageView ivCroppedImage = (ImageView) findViewById(R.id.ivCroppedImage);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnRetry = (Button) findViewById(R.id.btnRetry);
        btnConfirm.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        // croppingPassed is false until it is set, so opening this screen before the store is
        // filled shows the failure layout.
        if (TempImageStore.isCroppingPassed()) {
            ivCroppedImage.setImageBitmap(TempImageStore.getBitmapImage());
        } else {
            ivCroppedImage.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvTitle)).setText("Scan failed");
            ((TextView) findViewById(R.id.tvMessage)).setText(getFailureMessage(TempImageStore.getCardType()));
            // In the failure layout the confirm button keeps its id, so tapping "Cancel" still
            // reports confirmed() to the listener.
            btnConfirm.setText("Cancel");
            btnRetry.setText("Try again");
        }
    }

    /**
     * Card types as in DataContext: 0 driver's license or ID, 2 passport.
     */
    private static String getFailureMessage(int cardType) {
        String document;
        // For example, cardType 2 gives "We could not read your passport. Please try again…"; any
        // type other than 0 or 2 falls to "your card".
        switch (cardType) {
            case 0:
                document = "your driver's license or ID";
                break;
            case 2:
                document = "your passport";
                break;
            default:
                document = "your card";
                break;
        }
        return "We could not read " + document + ". Please try again with the whole document inside the frame and in good light.";
    }

    @Override
    public void onClick(View v) {
        // The listener is read when the button is tapped, not at creation, so it is whatever was
        // stored last.
        ConfirmationListener listener = TempImageStore.getImageConfirmationListener();
        if (listener != null) {
            if (v.getId() == R.id.btnConfirm) {
                listener.confirmed();
            } else {
                listener.retry();
            }
        }
        // The screen closes even when no listener is stored, and then nothing is reported.
        finish();
    }
}
