/*
 * Gson-mapped review summary for the id in disp_id: the number of reviews and their average rate.
 * It is Serializable, so instances can be written with Java serialization.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvgReview implements Serializable{
    @Expose
    @SerializedName("disp_id")
    private int dispId;
    @Expose
    @SerializedName("num_of_reviews")
    private int numOfReviews;
    /**
     * A float average; if the key is absent from the JSON, Gson leaves it at 0.
     */
    @Expose
    @SerializedName("avg_rate")
    private float avgRate;

    public int getDispId() {
        return dispId;
    }

    public void setDispId(int dispId) {
        this.dispId = dispId;
    }

    public int getNumOfReviews() {
        return numOfReviews;
    }

    public void setNumOfReviews(int numOfReviews) {
        this.numOfReviews = numOfReviews;
    }

    public float getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(float avgRate) {
        this.avgRate = avgRate;
    }
}
