/*
 * Gives a TextView the app's typefaces from FontManager. Each constructor starts it in the default
 * font, setBold switches to the font named by R.string.bold_font and back, and setNormal is simply
 * its inverse.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.FontManager;

/**
 * TextView in the app's fonts: FontManager's default font, or R.string.bold_font when bold.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        setBold(false);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBold(false);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBold(false);
    }

    public void setBold(boolean bold) {
        setTypeface(FontManager.INSTANCE.getTypeface(bold ? getContext().getString(R.string.bold_font) : FontManager.DEFAULT_FONT));
    }

    public void setNormal(boolean normal) {
        setBold(!normal);
    }

    /**
     * Letter spacing in ems, e.g. 0.1f.
     */
    public void setSpacing(float spacing) {
        // setLetterSpacing exists only from API 21, so on older devices the call is skipped and
        // the spacing stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(spacing);
        }
    }
}
