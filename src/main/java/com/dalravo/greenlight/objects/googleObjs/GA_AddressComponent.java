/*
 * Gson model of one address component from a Google geocoding or place result. It holds a long and
 * a short name, for example a state's full name versus its abbreviation, plus the type tags that
 * classify the component.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GA_AddressComponent {

    @SerializedName("long_name")
    @Expose
    private String longName;

    @SerializedName("short_name")
    @Expose
    private String shortName;

    /**
     * e.g. "locality", "administrative_area_level_1", "postal_code", "country".
     */
    @SerializedName("types")
    @Expose
    private ArrayList<String> types;

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public ArrayList<String> getTypes() {
        return types;
    }
}
