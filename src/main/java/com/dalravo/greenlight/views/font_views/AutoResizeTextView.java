/*
 * Shrinks a single line of text to fit the view's inner width on each layout pass. The size the
 * caller sets is the ceiling and setMinTextSize gives the floor, which is 0 until set. onLayout
 * searches between them by halving and remembers each result per width, floor, ceiling and text
 * unless the cache is turned off.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.HashMap;

/**
 * FontTextView whose text shrinks to fit its width: from the size set with setTextSize down to
 * the minimum size (in pixels) at the most.
 */
public class AutoResizeTextView extends FontTextView {
    private float maxTextSize;
    private float minTextSize;
    private boolean sizeCacheEnabled = true;
    private final HashMap<String, Float> sizeCache = new HashMap<>();

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Records the new size, now in pixels, as the ceiling; onLayout resizes through
        // super.setTextSize, so its own shrinking never lowers this ceiling.
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    public void enableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) return;
        String text = getText().toString();
        // Any change of width, floor, ceiling or text gives a new key, so a cached size is reused
        // only for identical input; entries are dropped only by enableSizeCache.
        String key = width + ":" + minTextSize + ":" + maxTextSize + ":" + text;
        Float size = sizeCacheEnabled ? sizeCache.get(key) : null;
        if (size == null) {
            // The largest size whose text still fits, found by halving the range.
            TextPaint paint = new TextPaint(getPaint());
            float low = minTextSize, high = maxTextSize;
            // With a floor of 10 and a ceiling of 20: 15 fits, so low becomes 15; 17.5 does not,
            // so high becomes 17.5; after five halvings the range is under half a pixel. If
            // nothing fits, or the range starts at 0.5 or less, low stays at the floor.
            while (high - low > 0.5f) {
                float middle = (low + high) / 2;
                paint.setTextSize(middle);
                if (paint.measureText(text) <= width) low = middle;
                else high = middle;
            }
            size = low;
            if (sizeCacheEnabled) sizeCache.put(key, size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
