/*
 * Mutable carrier for one Review, which stays null until setReview is called.
 */
package com.dalravo.greenlight.objects.events;

import com.dalravo.greenlight.objects.Review;

public class PostReviewEvent {
    private Review review;

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }
}
