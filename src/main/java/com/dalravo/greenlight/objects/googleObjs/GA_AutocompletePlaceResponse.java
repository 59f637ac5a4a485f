/*
 * Gson model of an autocomplete reply that keeps the predictions, the status string and the error
 * message.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Place autocomplete (place/autocomplete/json).
 */
public class GA_AutocompletePlaceResponse {

    @SerializedName("predictions")
    @Expose
    private ArrayList<GA_Prediction> predictions;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public ArrayList<GA_Prediction> getPredictions() {
        return predictions;
    }

    /**
     * The constant is compared first, so a missing status yields false rather than a
     * NullPointerException; an error status is neither successful nor no-results.
     */
    public boolean isSuccessful() {
        return "OK".equals(status);
    }

    public boolean isNoResults() {
        return "ZERO_RESULTS".equals(status);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
