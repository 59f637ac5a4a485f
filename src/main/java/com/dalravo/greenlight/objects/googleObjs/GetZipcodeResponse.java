/*
 * Gson model of a geocoding reply with a list of GA_Result entries, the status and an error
 * message, offering a single status check.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Geocoding (geocode/json). Note the spelling isSuccessfull, which the callers use.
 */
public class GetZipcodeResponse {

    @SerializedName("results")
    @Expose
    private ArrayList<GA_Result> results;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public ArrayList<GA_Result> getResults() {
        return results;
    }

    /**
     * A missing status gives false, and so does ZERO_RESULTS, because only the literal OK counts.
     */
    public boolean isSuccessfull() {
        return "OK".equals(status);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
