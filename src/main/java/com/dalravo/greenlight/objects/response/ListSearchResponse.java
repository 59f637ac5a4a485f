package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Product;

import java.util.ArrayList;

/**
 * Also posted on the EventBus. The lists are read without null checks, so the server should
 * always send all three (empty when nothing matches).
 */
public class ListSearchResponse extends CodeResponse {

    @SerializedName("deals")
    @Expose
    private ArrayList<Deal> deals;

    @SerializedName("dispensaries")
    @Expose
    private ArrayList<Dispensary> dispensaries;

    @SerializedName("items")
    @Expose
    private ArrayList<Product> items;

    /**
     * The search text, set by the client after the response arrives.
     */
    @SerializedName("key")
    @Expose
    private String key;

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
