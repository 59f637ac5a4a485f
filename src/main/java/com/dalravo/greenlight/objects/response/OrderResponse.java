/*
 * Extends CodeResponse with a single order plus past and upcoming order lists and their totals,
 * all filled by Gson. getActiveOrder derives the current order from the upcoming list, not from
 * the order field.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Order;

import java.util.ArrayList;

public class OrderResponse extends CodeResponse {

    @SerializedName("order")
    @Expose
    private Order order;

    @SerializedName("past_reservations")
    @Expose
    private ArrayList<Order> past_reservations;

    /**
     * Initialized to 0, so an absent total reads as zero. The totals come from the JSON and are
     * not recomputed from the list sizes.
     */
    @SerializedName("total_past")
    @Expose
    private int total_past = 0;


    @SerializedName("total_upcoming")
    @Expose
    private int total_upcoming = 0;

    @SerializedName("upcoming_reservations")
    @Expose
    private ArrayList<Order> upcoming_reservations;

    public int getTotal_past() {
        return total_past;
    }

    public void setTotal_past(int total_past) {
        this.total_past = total_past;
    }

    public int getTotal_upcoming() {
        return total_upcoming;
    }

    public void setTotal_upcoming(int total_upcoming) {
        this.total_upcoming = total_upcoming;
    }

    public ArrayList<Order> getPast_reservations() {
        return past_reservations;
    }

    public void setPast_reservations(ArrayList<Order> past_reservations) {
        this.past_reservations = past_reservations;
    }

    public ArrayList<Order> getUpcoming_reservations() {
        return upcoming_reservations;
    }

    public void setUpcoming_reservations(ArrayList<Order> upcoming_reservations) {
        this.upcoming_reservations = upcoming_reservations;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Returns the first upcoming reservation, or null when the list is null or empty. With
     * upcoming entries A then B it returns A, so the order of the JSON array decides which one is
     * active.
     */
    public Order getActiveOrder() {
        if (upcoming_reservations != null) {
            if (upcoming_reservations.size() != 0) {
                return upcoming_reservations.get(0);
            } else {
                return null;
            }
        }
        return null;
    }
}
