/*
 * Adds the reviews list to the base code and message; getReviews returns the parsed list itself,
 * or null when the reviews key is absent.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Review;

import java.util.ArrayList;

public class ListReviewResponse extends CodeResponse {

    @SerializedName("reviews")
    @Expose
    private ArrayList<Review> reviews;

    public ArrayList<Review> getReviews() {
        return reviews;
    }
}
