/*
 * Gson-mapped named group of deals for a disp_id, with its deleted flag kept as a raw string and
 * an unannotated isSelected flag. Nothing in the class interprets or filters the deals it holds.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DealCategory {

    /**
     * Has no Gson annotations and starts false.
     */
    private boolean isSelected;
    @Expose
    @SerializedName("deal_cat_id")
    String deal_cat_id;
    /**
     * Fields are package-private, so same-package code can read them without the getters.
     */
    @Expose
    @SerializedName("disp_id")
    String disp_id;
    @Expose
    @SerializedName("cat_name")
    String cat_name;
    /**
     * Held as received; nothing here parses it or skips deleted categories.
     */
    @Expose
    @SerializedName("is_deleted")
    String is_deleted;
    /**
     * Null when the key is missing from the JSON; getDeals returns this list itself.
     */
    @Expose
    @SerializedName("deals")
    ArrayList<Deal> deals;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDeal_cat_id() {
        return deal_cat_id;
    }

    public void setDeal_cat_id(String deal_cat_id) {
        this.deal_cat_id = deal_cat_id;
    }

    public String getDisp_id() {
        return disp_id;
    }

    public void setDisp_id(String disp_id) {
        this.disp_id = disp_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }
}
