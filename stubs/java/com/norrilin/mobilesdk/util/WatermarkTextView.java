// Stand-in for the ID SDK's WatermarkTextView, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.widget.TextView;

/** The watermark label of the camera screens; a plain TextView here. */
public class WatermarkTextView extends TextView {

    public WatermarkTextView(Context context) {
        super(context);
    }
}
