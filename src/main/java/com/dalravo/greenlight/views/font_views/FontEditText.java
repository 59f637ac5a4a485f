/*
 * Sets an EditText's typeface from FontManager when it is built: setNormal(true) picks the default
 * font, and false picks the font named by R.string.bold_font.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.FontManager;

/**
 * EditText in the app's fonts, like FontTextView.
 */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
        setNormal(true);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNormal(true);
    }

    public void setNormal(boolean normal) {
        setTypeface(FontManager.INSTANCE.getTypeface(normal ? FontManager.DEFAULT_FONT : getContext().getString(R.string.bold_font)));
    }
}
