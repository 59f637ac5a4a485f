/*
 * Keeps only each text-search result's formatted address; Gson ignores the other keys because no
 * field matches them.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Place text search (place/textsearch/json).
 */
public class GA_AddressResponse {

    @SerializedName("results")
    @Expose
    private ArrayList<Result> results;

    public ArrayList<Result> getResults() {
        return results;
    }

    /**
     * Static nested, so Gson can create it without an enclosing instance.
     */
    public static class Result {

        @SerializedName("formatted_address")
        @Expose
        private String formattedAddress;

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
