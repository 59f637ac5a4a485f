package com.dalravo.greenlight.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Devices information
 */
public class AppDevice {


    /**
     * Starts as a raw 1 and only holds a pixel value after initDeviceValues has run.
     */
    public static int SPACING_1DP = 1;
    /**
     * Starts as a raw 8 and only holds a pixel value after initDeviceValues has run.
     */
    public static int SPACING_NORMAL = 8;
    /**
     * Store device density
     */
    private static float deviceDensity;

    /**
     * Store device width-height
     */
    private static int deviceWidth, deviceHeight;

    /**
     * If values are intialized or not
     */
    private static boolean valuesInitialized;

    /**
     * Intialize Device values.
     *
     * @param context - application context.
     */
    public static void initDeviceValues(Context context) {
        // Never forces a refresh, so later calls keep the first measured values.
        initDeviceValues(context, false);
    }

    /**
     * Intialize Device values.
     *
     * @param context       - application context.
     * @param forceToUpdate- if values are to be intialized forcefully then supply true else
     *                      false,
     */
    private static void initDeviceValues(

            Context context, boolean forceToUpdate) {
        // Metrics are read once per process unless forceToUpdate is true.
        if (forceToUpdate || !valuesInitialized) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displaymetrics);
            deviceWidth = displaymetrics.widthPixels;
            deviceHeight = displaymetrics.heightPixels;
            deviceDensity = displaymetrics.density;
            valuesInitialized = true;
            // Set after valuesInitialized, but these conversions read the resources' metrics, not
            // the window metrics stored above.
            SPACING_1DP = convertDpToPixel(context, 1);
            SPACING_NORMAL = convertDpToPixel(context, 8);
        }
    }

    public static int convertDpToPixel(Context context, final float dp) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The factor is densityDpi / 160, e.g. densityDpi 320 gives 2, so 8 dp
        // becomes 16 px.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * Returns Device's Width.
     *
     * @return device width in pixels
     */
    public static int getDeviceWidth() {
        // Returns 0 until initDeviceValues has been called.
        return deviceWidth;
    }

    /**
     * Return Device's height.
     *
     * @return device height in pixels
     */
    public static int getDeviceHeight() {
        return deviceHeight;
    }

    /**
     * Returns pixel depending on density of device.
     *
     * @param sizeInDp - dimension in Dp value.
     * @return dimension in pixel depending on density.
     */
    public static int dp(final int sizeInDp) {
        // Never returns less than 1, e.g. density 2.0 and 5 dp gives 10 px, while 0 dp gives 1.
        // Before initialization density is 0, so every call returns 1.
        return (int) Math.max(1, deviceDensity * sizeInDp);
    }

    /**
     * Return android_id of device
     *
     * @param context android context to get content resolver
     * @return the android_id setting
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
