/*
 * Gives an ImageView press feedback: each change of pressed state is passed on to the view first,
 * then the whole view is drawn at half opacity while pressed and fully opaque once released.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a button: it dims while pressed.
 */
public class AutoHighlightImageView extends ImageView {

    public AutoHighlightImageView(Context context) {
        super(context);
    }

    public AutoHighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHighlightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
