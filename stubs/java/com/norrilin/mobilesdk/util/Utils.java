// Stand-in for the ID SDK's Utils, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/** Logging, the network check, and the drawables the controller hands to the camera screens. */
public final class Utils {

    private static Drawable drawableFlashlightOn;
    private static Drawable drawableFlashlightOff;
    private static Drawable drawablePDF417;

    private Utils() {
    }

    /** Debug log only; a null message (e.g. from getMessage()) is logged as "null". */
    public static void appendLog(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    /** True when the active network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Drawable getDrawableFlashlightOn() {
        return drawableFlashlightOn;
    }

    public static void setDrawableFlashlightOn(Drawable drawable) {
        drawableFlashlightOn = drawable;
    }

    public static Drawable getDrawableFlashlightOff() {
        return drawableFlashlightOff;
    }

    public static void setDrawableFlashlightOff(Drawable drawable) {
        drawableFlashlightOff = drawable;
    }

    /** CameraPDF417 casts it to BitmapDrawable. */
    public static Drawable getDrawablePDF417() {
        return drawablePDF417;
    }

    public static void setDrawablePDF417(Drawable drawable) {
        drawablePDF417 = drawable;
    }
}
