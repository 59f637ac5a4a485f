/*
 * Thin wrappers over Android's Log.d and Log.e that prefix every message with two underscores;
 * overloads without a tag use two underscores as the tag, and objects are logged in their string
 * form.
 */
package com.dalravo.greenlight.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String string) {
        LogUtil.d("__", string);
    }

    public static void d(Object object) {
        LogUtil.d("__", String.valueOf(object));
    }

    public static void d(String tag, String string) {
        Log.d(tag, "__" + string);
    }

    public static void d(String tag, Object object) {
        Log.d(tag, "__" + object);
    }


    public static void e(String string) {
        LogUtil.e("__", string);
    }

    public static void e(String tag, String string) {
        Log.e(tag, "__" + string);
    }

    public static void e(String tag, Object object) {
        Log.e(tag, "__" + object);
    }
}
