/*
 * Gson model of one review: title, text, creation time, an overall rating, three sub-ratings, a
 * reply and the reviewer's profile, none of which has a setter. A missing key leaves a number at 0
 * and an object or string null. A reply key sent with an explicit JSON null still overwrites the
 * empty default with null.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

    @SerializedName("review_id")
    @Expose
    private int reviewId;

    @SerializedName("review_title")
    @Expose
    private String reviewTitle;

    @SerializedName("content")
    @Expose
    private String content;

    /**
     * Unix timestamp, as passed to DateTimeUtil.getDateFromTimeStamp.
     */
    @SerializedName("created_at")
    @Expose
    private long createdAt;

    /**
     * The overall rating is a float, so fractional values such as 4.5 survive, unlike the three
     * integer sub-ratings below.
     */
    @SerializedName("rate")
    @Expose
    private float rate;

    /**
     * The sub-ratings are ints, so a JSON value such as 3.5 makes Gson fail to parse the whole
     * review.
     */
    @SerializedName("quality_rate")
    @Expose
    private int qualityRate;

    @SerializedName("service_rate")
    @Expose
    private int serviceRate;

    @SerializedName("atmosphere_rate")
    @Expose
    private int atmosphereRate;

    /**
     * Callers trim it without a null check, so it defaults to "" when the key is absent.
     */
    @SerializedName("reply")
    @Expose
    private String reply = "";

    @SerializedName("reviewer")
    @Expose
    private Profile reviewer;

    public int getReviewId() {
        return reviewId;
    }

    public String getReviewTitle() {
        return reviewTitle;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public float getRate() {
        return rate;
    }

    public int getQualityRate() {
        return qualityRate;
    }

    public int getServiceRate() {
        return serviceRate;
    }

    public int getAtmosphereRate() {
        return atmosphereRate;
    }

    public String getReply() {
        return reply;
    }

    public Profile getReviewer() {
        return reviewer;
    }
}
