/*
 * Gson-mapped pair of integer settings read from the JSON keys android_age_verification and
 * android_facial_scan, with plain accessors and no logic.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Both values stay 0 when their key is absent, because Gson leaves primitive fields at their Java
 * default.
 */
public class IdScanConfig {
    @SerializedName("android_age_verification")
    @Expose
    private int androidAgeVerification;
    @SerializedName("android_facial_scan")
    @Expose
    private int androidFacialScan;

    public int getAndroidAgeVerification() {
        return androidAgeVerification;
    }

    public void setAndroidAgeVerification(int androidAgeVerification) {
        this.androidAgeVerification = androidAgeVerification;
    }

    public int getAndroidFacialScan() {
        return androidFacialScan;
    }

    public void setAndroidFacialScan(int androidFacialScan) {
        this.androidFacialScan = androidFacialScan;
    }

}
