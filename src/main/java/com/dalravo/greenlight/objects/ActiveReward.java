/*
 * Gson model pairing a dispensary with a point balance. It has no setters, and either field stays
 * null when its key is absent.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveReward {

    @SerializedName("dispensary")
    @Expose
    private Dispensary dispensary;

    @SerializedName("points")
    @Expose
    private String points;

    public Dispensary getDispensary() {
        return dispensary;
    }

    public String getPoints() {
        return points;
    }
}
