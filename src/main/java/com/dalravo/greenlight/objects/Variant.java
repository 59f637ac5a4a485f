/*
 * Gson model of one product variant: an id, a name, current and retail prices, two quantity
 * strings, the owning product's id and optionally the product itself, plus a client-side check
 * flag. Prices are floats, so a missing price key reads as 0.0. Only some fields have setters,
 * which lets callers adjust id, name, price and quantities after parsing.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Variant {

    @SerializedName("variant_id")
    @Expose
    private int variantId;

    @SerializedName("variant_name")
    @Expose
    private String variantName;

    @SerializedName("price")
    @Expose
    private float price;

    @SerializedName("retail_price")
    @Expose
    private float retail_price;

    /**
     * Kept as text: callers parse it with Float.valueOf and Integer.parseInt.
     */
    @SerializedName("qty")
    @Expose
    private String qty;

    @SerializedName("variant_qty")
    @Expose
    private String variant_qty;

    /**
     * The product id arrives as its own key, so it is available even when the nested product
     * object is absent.
     */
    @SerializedName("product_id")
    @Expose
    private int productId;

    @SerializedName("product")
    @Expose
    private Product product;

    /**
     * Client-side selection state, read through isChecked and written through setCheck; the
     * accessor names differ from the field name.
     */
    private boolean check;

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRetail_price() {
        return retail_price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setVariant_qty(String variant_qty) {
        this.variant_qty = variant_qty;
    }

    public int getProductId() {
        return productId;
    }

    public Product getProduct() {
        return product;
    }

    public boolean isChecked() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
