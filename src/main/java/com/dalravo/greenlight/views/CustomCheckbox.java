/*
 * CheckBox that applies FontManager's default typeface after the superclass constructor runs, so
 * it replaces any typeface set by style or XML attributes.
 */
package com.dalravo.greenlight.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dalravo.greenlight.manager.FontManager;

/**
 * CheckBox in the app's default font, with letter spacing.
 */
public class CustomCheckbox extends CheckBox {

    public CustomCheckbox(Context context) {
        super(context);
        // Both constructors set the typeface, because layout inflation calls the two-argument one.
        setTypeface(FontManager.INSTANCE.getTypeface(null));
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.INSTANCE.getTypeface(null));
    }

    /**
     * Letter spacing in ems, e.g. 0.1f.
     */
    public void setSpacing(float spacing) {
        // setLetterSpacing exists only from API 21, so on older devices the call is skipped and
        // the text keeps normal spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(spacing);
        }
    }
}
