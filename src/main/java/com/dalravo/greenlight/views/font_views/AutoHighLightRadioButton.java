/*
 * RadioButton that sets FontManager's default typeface on construction and changes its alpha
 * whenever its pressed state changes.
 */
package com.dalravo.greenlight.views.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dalravo.greenlight.manager.FontManager;

/**
 * RadioButton in the app's default font that dims while pressed.
 */
public class AutoHighLightRadioButton extends RadioButton {

    public AutoHighLightRadioButton(Context context) {
        super(context);
        setTypeface(FontManager.INSTANCE.getTypeface(null));
    }

    public AutoHighLightRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.INSTANCE.getTypeface(null));
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Setting 1f on release matters; without it the button would stay half transparent after
        // the touch ends.
        setAlpha(pressed ? 0.5f : 1f);
    }
}
