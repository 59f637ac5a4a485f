package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the product_ids request body. Equality is on the product id only, because
 * ReservationFragment compares lists of these with containsAll and removeAll.
 */
public class ObjectProduct {

    @SerializedName("product_id")
    @Expose
    private int productId;

    @SerializedName("qty")
    @Expose
    private int qty = 1;

    public ObjectProduct(int productId) {
        this.productId = productId;
    }

    public ObjectProduct(int productId, int qty) {
        this.productId = productId;
        this.qty = qty;
    }

    public int getItemId() {
        return productId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObjectProduct)) return false;
        return productId == ((ObjectProduct) o).productId;
    }

    @Override
    public int hashCode() {
        return productId;
    }
}
