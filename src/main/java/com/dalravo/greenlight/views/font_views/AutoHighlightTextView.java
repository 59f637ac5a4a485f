/*
 * Adds the same press feedback to a FontTextView and keeps its font handling: the pressed state
 * goes to the parent first, then alpha becomes 0.5 while pressed and 1 once released.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FontTextView used as a button: it dims while pressed.
 */
public class AutoHighlightTextView extends FontTextView {

    public AutoHighlightTextView(Context context) {
        super(context);
    }

    public AutoHighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
