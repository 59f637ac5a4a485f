package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A point balance, or a group of reward products sharing one point value. Also posted on the
 * EventBus to refresh the rewards page.
 */
public class Reward implements Serializable {

    @SerializedName("points")
    @Expose
    private String points;

    @SerializedName("products")
    @Expose
    private ArrayList<ProductReward> products;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public ArrayList<ProductReward> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductReward> products) {
        this.products = products;
    }
}
