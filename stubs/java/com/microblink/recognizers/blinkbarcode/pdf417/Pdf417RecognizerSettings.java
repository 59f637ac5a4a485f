// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) Pdf417RecognizerSettings, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognizers.blinkbarcode.pdf417;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Holds one flag, which writeToParcel stores as a single int and CREATOR reads back into a new
 * instance, so the two must stay in step.
 */
public class Pdf417RecognizerSettings extends RecognizerSettings {

    private boolean nullQuietZoneAllowed;

    public Pdf417RecognizerSettings() {
    }

    public void setNullQuietZoneAllowed(boolean allowed) {
        nullQuietZoneAllowed = allowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nullQuietZoneAllowed ? 1 : 0);
    }

    public static final Parcelable.Creator<Pdf417RecognizerSettings> CREATOR =
            new Parcelable.Creator<Pdf417RecognizerSettings>() {
                @Override
                public Pdf417RecognizerSettings createFromParcel(Parcel in) {
                    Pdf417RecognizerSettings s = new Pdf417RecognizerSettings();
                    s.nullQuietZoneAllowed = in.readInt() != 0;
                    return s;
                }

                @Override
                public Pdf417RecognizerSettings[] newArray(int size) {
                    return new Pdf417RecognizerSettings[size];
                }
            };
}
