/*
 * Gson model of a product category: an id, a name, a type code and its products, plus a picked
 * flag that the UI writes with setIsPicked and reads back with getIsPicked. A missing cat_id or
 * cat_type key leaves the value at 0, which matches none of the documented type codes.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category {

    @SerializedName("cat_id")
    @Expose
    private int catId;

    @SerializedName("cat_name")
    @Expose
    private String catName;

    /**
     * 1 = one variant choice, 2 = several choices per parent, 3 = quantity.
     */
    @SerializedName("cat_type")
    @Expose
    private int cat_type;

    @SerializedName("products")
    @Expose
    private ArrayList<Product> products;

    /**
     * UI flag, 1 when picked, 0 when not.
     */
    private int isPicked;

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public int getCat_type() {
        return cat_type;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * Replaces the list reference outright; nothing is merged with the previous list.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public int getIsPicked() {
        return isPicked;
    }

    public void setIsPicked(int isPicked) {
        this.isPicked = isPicked;
    }
}
