package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A search suggestion; value is the suggested search text.
 */
public class Suggestion {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
