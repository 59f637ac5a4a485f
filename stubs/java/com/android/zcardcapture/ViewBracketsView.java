// Stand-in for the card-outline overlay com.android.zcardcapture.ViewBracketsView, which is not served anywhere: only the members GreenLight's code calls.
package com.android.zcardcapture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Full-size overlay of the camera screens; the stand-in draws nothing. */
public class ViewBracketsView extends View {

    /** ratio is the card's height/width (0.637 for licences, 0.677 otherwise). */
    public ViewBracketsView(Context context, AttributeSet attrs, float ratio) {
        super(context, attrs);
    }
}
