/*
 * Gson-mapped cart or order line: the product, order and buyer it belongs to, its prices, the
 * requested and remaining quantity, and status fields, plus a client-side Variant. Two getters
 * derive values instead of returning fields: isOutStock merges stock, visibility and status into
 * one answer, and getParent_id falls back to the product id. getVariant can also rewrite the
 * variant and cat_type when it meets a variant with id 0, so even reading it may change the
 * object.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemInCart {


    @SerializedName("item_id")
    @Expose
    private int item_id;

    @SerializedName("parent_id")
    @Expose
    private int parent_id;

    @SerializedName("buyer_id")
    @Expose
    private int buyer_id;

    @SerializedName("order_id")
    @Expose
    private int order_id;

    @SerializedName("product_id")
    @Expose
    private int productId;

    @SerializedName("product_name")
    @Expose
    private String product_name;

    @SerializedName("checkout_price")
    @Expose
    private float checkout_price;

    @SerializedName("price")
    @Expose
    private float price;

    /**
     * Requested quantity, kept as a float; getVariant rounds it when it has to label a variant.
     */
    @SerializedName("qty")
    @Expose
    private float qty;

    /**
     * Remaining stock, which isOutStock compares against qty.
     */
    @SerializedName("left_qty")
    @Expose
    private float left_qty;

    @SerializedName("disp_id")
    @Expose
    private int dispId;

    @SerializedName("updated_at")
    @Expose
    private long updatedAt;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("is_deleted")
    @Expose
    private int isDeleted;

    /**
     * isOutStock treats any value above zero as unavailable.
     */
    @SerializedName("hidden_at")
    @Expose()
    private long hiddenAt;

    @SerializedName("has_notified")
    @Expose()
    private int has_notified;

    @SerializedName("images")
    @Expose()
    private ArrayList<String> images = null;

    @SerializedName("vendor_name")
    @Expose()
    private String vendor_name;

    @SerializedName("cat_type")
    @Expose()
    private int cat_type;

    @SerializedName("category")
    @Expose()
    private Category category;


    private boolean isOutStock = false;
    /**
     * Callers set this, since it has no JSON name; getVariant may rewrite it.
     */
    private Variant variant;


    /**
     * A variant with id 0 is relabelled from the rounded quantity, and cat_type is forced to 3.
     * With qty 2.6, Math.round gives 3, so the name, id and quantity all become 3. The new
     * non-zero id stops later calls from redoing this, unless qty rounds to 0, in which case the
     * rewrite repeats on every call.
     */
    public Variant getVariant() {
        if (variant != null && variant.getVariantId() == 0) {
            cat_type = 3;
            variant.setVariantName("" + Math.round(qty));
            variant.setVariantId(Math.round(qty));
            variant.setVariant_qty(String.valueOf(Math.round(qty)));
        }

        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getHas_notified() {
        return has_notified;
    }

    public void setHas_notified(int has_notified) {
        this.has_notified = has_notified;
    }

    public float getCheckout_price() {
        return checkout_price;
    }

    public void setCheckout_price(float checkout_price) {
        this.checkout_price = checkout_price;
    }

    public float getQty() {
        return qty;
    }

    public void setQty(float qty) {
        this.qty = qty;
    }

    public float getLeft_qty() {
        return left_qty;
    }

    public void setLeft_qty(float left_qty) {
        this.left_qty = left_qty;
    }

    public int getDispId() {
        return dispId;
    }

    public void setDispId(int dispId) {
        this.dispId = dispId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Any one condition marks the line unavailable: no stock left, less stock than requested, a
     * positive hiddenAt, isDeleted equal to 1, or status 0. For example, qty 3 with left_qty 2
     * counts as out of stock.
     */
    public boolean isOutStock() {
        return getLeft_qty() == 0 || getLeft_qty() < getQty() || getHiddenAt() > 0 || getIsDeleted() == 1 || getStatus() == 0;
    }

    public void setOutStock(boolean outStock) {
        isOutStock = outStock;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getCat_type() {
        return cat_type;
    }

    public void setCat_type(int cat_type) {
        this.cat_type = cat_type;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * A parent_id of 0 means none was given, so the product id stands in; parent 0 with productId
     * 57 returns 57.
     */
    public int getParent_id() {
        if (parent_id == 0)
            return productId;
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public long getHiddenAt() {
        return hiddenAt;
    }

    public void setHiddenAt(long hiddenAt) {
        this.hiddenAt = hiddenAt;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }
}
