/*
 * Response body that extends CodeResponse and maps the JSON array "followings" to a list of
 * Dispensary objects.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListFollow extends CodeResponse {

    @SerializedName("followings")
    @Expose
    private ArrayList<Dispensary> dispensaries;

    /**
     * Returns null when the response has no followings key.
     */
    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    public void setDispensaries(ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }
}
