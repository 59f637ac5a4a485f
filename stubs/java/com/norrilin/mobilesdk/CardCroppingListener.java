// Stand-in for the ID SDK's CardCroppingListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;

public interface CardCroppingListener {
    void onCardCroppingStart(Activity activity);

    void onOriginalCapture(Bitmap originalImage);

    void onCancelCapture();

    void onBarcodeTimeOut();

    void onCardCroppingFinish(Bitmap image);

    void onCardCroppingFinish(Bitmap image, boolean scanBackSide);

    void onPDF417Finish(String barcode);
}
