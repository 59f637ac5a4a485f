package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.Location;

public class GA_Geometry {

    /**
     * Google's {"lat","lng"} object maps straight onto the app's Location.
     */
    @SerializedName("location")
    @Expose
    private Location location;

    public Location getLocation() {
        return location;
    }
}
