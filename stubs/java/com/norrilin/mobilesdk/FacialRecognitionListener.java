// Stand-in for the ID SDK's FacialRecognitionListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

public interface FacialRecognitionListener {
    void onFacialRecognitionCanceled();

    void onFacialRecognitionCompleted(Bitmap facialImage);
}
