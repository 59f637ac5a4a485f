/*
 * Caches typefaces loaded from the app's "fonts" asset folder, one per name, behind a single enum
 * instance. init must store a Context before the first lookup, because a cache miss reads assets
 * through that Context.
 */
package com.dalravo.greenlight.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;

public enum FontManager {
    INSTANCE;

    private Context mContext;
    public static final String DEFAULT_FONT = "AvenirNextLTPro-Regular";

    public static void init(Context context) {
        INSTANCE.mContext = context;
    }

    private HashMap<String, Typeface> mapTypefaces;

    FontManager() {
        mapTypefaces = new HashMap<>(16);
    }

    public Typeface getTypeface(String fontName) {
        // A null or empty name falls back to DEFAULT_FONT, so both share one cache entry.
        if (TextUtils.isEmpty(fontName)) {
            fontName = DEFAULT_FONT;
        }
        Typeface typeface = mapTypefaces.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        typeface = getTypefaceAsset(fontName);
        // Whatever was loaded is cached, including Typeface.DEFAULT after a failure, so a missing
        // file is never retried.
        mapTypefaces.put(fontName, typeface);
        return typeface;
    }

    private Typeface getTypefaceAsset(String fontName) {
        try {
            // If init was never called, the NullPointerException from mContext is caught here too
            // and DEFAULT is returned.
            return Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName + ".otf");
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }
}
