/*
 * Passes data to ImageConformationActivity through static fields, because that activity is started
 * by an intent and has no other reference to its caller. The values last for the process and are
 * never reset here. A caller therefore sets the image, the crop result, the card type and the
 * listener before starting the screen, or it sees the previous run's values.
 */
package com.dalravo.greenlight.acuantsdk.util;

import android.graphics.Bitmap;

/**
 * Hands a cropped image, or a failed crop, to ImageConformationActivity together with the
 * listener that receives the user's answer.
 */
public class TempImageStore {

    private static Bitmap bitmapImage;
    private static ConfirmationListener imageConfirmationListener;
    /**
     * Defaults to false, so a screen opened before this is set shows the failure layout.
     */
    private static boolean croppingPassed;
    /**
     * Uses the same codes as DataContext.cardType, and it picks the document named in the failure
     * message.
     */
    private static int cardType;

    public static Bitmap getBitmapImage() {
        return bitmapImage;
    }

    public static void setBitmapImage(Bitmap bitmapImage) {
        TempImageStore.bitmapImage = bitmapImage;
    }

    public static ConfirmationListener getImageConfirmationListener() {
        return imageConfirmationListener;
    }

    public static void setImageConfirmationListener(ConfirmationListener imageConfirmationListener) {
        TempImageStore.imageConfirmationListener = imageConfirmationListener;
    }

    public static boolean isCroppingPassed() {
        return croppingPassed;
    }

    public static void setCroppingPassed(boolean croppingPassed) {
        TempImageStore.croppingPassed = croppingPassed;
    }

    public static int getCardType() {
        return cardType;
    }

    public static void setCardType(int cardType) {
        TempImageStore.cardType = cardType;
    }
}
