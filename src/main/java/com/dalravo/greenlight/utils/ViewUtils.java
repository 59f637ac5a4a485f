package com.dalravo.greenlight.utils;

import android.view.View;

public class ViewUtils {

    /**
     * VISIBLE when visible, otherwise GONE.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The width the view wants at call time, measured with no constraint.
     */
    public static int getWidthOfView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }
}
