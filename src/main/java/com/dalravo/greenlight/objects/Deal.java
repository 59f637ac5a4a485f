/*
 * Gson-mapped deal record whose ids and flags arrive as strings, plus unannotated selection and
 * cartName fields. isOutStock computes availability on each call from today's weekday, active_days
 * and the is_deleted/is_hidden flags.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Deal {
    /**
     * These two fields carry no Gson annotations.
     */
    private boolean isSelected;
    private String cartName;
    @Expose
    @SerializedName("disp_id")
    private String disp_id;
    @Expose
    @SerializedName("deal_cat_id")
    private String deal_cat_id;
    @Expose
    @SerializedName("deal_name")
    private String deal_name;
    @Expose
    @SerializedName("deal_id")
    private String deal_id;
    @Expose
    @SerializedName("priority")
    private String priority;
    @Expose
    @SerializedName("is_hidden")
    private String is_hidden;
    @Expose
    @SerializedName("is_deleted")
    private String is_deleted;
    @Expose
    @SerializedName("active_days")
    private ArrayList<String> active_days;
    /**
     * JSON key "dispensary" maps to the field dipensary, which getDispensary and setDispensary
     * expose.
     */
    @Expose
    @SerializedName("dispensary")
    private Dispensary dipensary;
    private boolean isDayActive;
    private boolean outStock;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCartName() {
        return cartName;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    public Dispensary getDispensary() {
        return dipensary;
    }

    public void setDispensary(Dispensary dipensary) {
        this.dipensary = dipensary;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public String getDisp_id() {
        return disp_id;
    }

    public void setDisp_id(String disp_id) {
        this.disp_id = disp_id;
    }

    public String getDeal_cat_id() {
        return deal_cat_id;
    }

    public void setDeal_cat_id(String deal_cat_id) {
        this.deal_cat_id = deal_cat_id;
    }

    public String getDeal_name() {
        return deal_name;
    }

    public void setDeal_name(String deal_name) {
        this.deal_name = deal_name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getIs_hidden() {
        return is_hidden;
    }

    public void setIs_hidden(String is_hidden) {
        this.is_hidden = is_hidden;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public ArrayList<String> getActive_days() {
        return active_days;
    }

    public void setActive_days(ArrayList<String> active_days) {
        this.active_days = active_days;
    }

    public boolean isOutStock() {
        // Pattern "EEEE" with Locale.US formats the full English weekday, for example "Friday", in
        // the device's default time zone.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // If active_days is null, the parses are skipped and the deal counts as out of stock.
        // Otherwise is_deleted and is_hidden must be integer strings; null or non-numeric values
        // throw NumberFormatException.
        if (active_days != null && Integer.parseInt(is_deleted) == 0 && Integer.parseInt(is_hidden) == 0) {
            boolean dayActive = false;
            for (String day : active_days) {
                // Case-insensitive substring match: "fri" and "FRIDAY" both match "friday". For
                // example, with ["monday","friday"] and both flags "0", a Friday gives dayActive
                // true and the method returns false.
                if (simpleDateformat.format(calendar.getTime()).toLowerCase().contains(day.toLowerCase())) {
                    dayActive = true;
                    break;
                }
            }
            return !dayActive;
        } else {
            // Reached when active_days is null or either flag is nonzero, such as is_hidden "1".
            return true;
        }
    }

    public void setOutStock(boolean outStock) {
        this.outStock = outStock;
    }
}
