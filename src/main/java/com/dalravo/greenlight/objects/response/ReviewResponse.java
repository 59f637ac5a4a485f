/*
 * Adds a single Review to the base code and message; it is null when the reply has no review key.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Review;

public class ReviewResponse extends CodeResponse {

    @SerializedName("review")
    @Expose
    private Review review;

    public Review getReview() {
        return review;
    }
}
