/*
 * Gson model of a place-details reply holding one GA_Result, the status string and an error
 * message, with the same two status checks as the autocomplete reply.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Place details (place/details/json).
 */
public class GA_PlaceDetailResponse {

    @SerializedName("result")
    @Expose
    private GA_Result result;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public GA_Result getResult() {
        return result;
    }

    public boolean isSuccessful() {
        return "OK".equals(status);
    }

    /**
     * ZERO_RESULTS is distinct from OK, so a caller that tests only isSuccessful treats an empty
     * answer as a failure.
     */
    public boolean isNoResults() {
        return "ZERO_RESULTS".equals(status);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
