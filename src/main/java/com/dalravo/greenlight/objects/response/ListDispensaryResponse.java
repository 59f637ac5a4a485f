/*
 * Extends CodeResponse with a dispensary list, counts of past and upcoming items, a preformatted
 * date string, and three order fields: the last upcoming order and lists of no-show and completed
 * reservations. The four annotated fields use @SerializedName keys, while the three order fields
 * rely on their own names as JSON keys.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Order;

import java.util.ArrayList;

public class ListDispensaryResponse extends CodeResponse {

    @SerializedName("dispensaries")
    @Expose
    private ArrayList<Dispensary> dispensaries = null;

    @SerializedName("total_past")
    @Expose
    private int totalPast;

    @SerializedName("total_upcoming")
    @Expose
    private int totalUpcoming;

    /**
     * The JSON key is spelled formated_date and must stay that way. The date arrives already
     * formatted as text, so this class does no date parsing.
     */
    @SerializedName("formated_date")
    @Expose
    private String formatedDate;

    private Order last_upcoming_order;

    private ArrayList<Order> noshow_reservations;

    private ArrayList<Order> completed_reservations;

    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    public Order getLast_upcoming_order() {
        return last_upcoming_order;
    }

    public void setLast_upcoming_order(Order last_upcoming_order) {
        this.last_upcoming_order = last_upcoming_order;
    }

    public void setDispensaries(ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }

    public String getFormatedDate() {
        return formatedDate;
    }

    public void setFormatedDate(String formatedDate) {
        this.formatedDate = formatedDate;
    }

    public int getTotalPast() {
        return totalPast;
    }

    public void setTotalPast(int totalPast) {
        this.totalPast = totalPast;
    }

    public int getTotalUpcoming() {
        return totalUpcoming;
    }

    public void setTotalUpcoming(int totalUpcoming) {
        this.totalUpcoming = totalUpcoming;
    }

    public ArrayList<Order> getNoshow_reservations() {
        return noshow_reservations;
    }

    public void setNoshow_reservations(ArrayList<Order> noshow_reservations) {
        this.noshow_reservations = noshow_reservations;
    }

    public ArrayList<Order> getCompleted_reservations() {
        return completed_reservations;
    }

    public void setCompleted_reservations(ArrayList<Order> completed_reservations) {
        this.completed_reservations = completed_reservations;
    }
}
