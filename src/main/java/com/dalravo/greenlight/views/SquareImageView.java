/*
 * An image view made square by passing the width measure spec as both dimensions, so its height is
 * measured under the same constraint as its width, while the rounded-corner drawing it extends is
 * kept.
 */
package com.dalravo.greenlight.views;

import android.content.Context;
import android.util.AttributeSet;


public class SquareImageView extends RoundRectCornerImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
