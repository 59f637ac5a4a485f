/*
 * Models a catalog product parsed by Gson, along with UI state such as selection, the chosen
 * variant and deal. When the server sends no variants, getVariants builds up to ten quantity
 * choices from qty and price, and getCartType then reports 3 so callers can tell this case apart.
 * isOutStock reads only the server variants, and getAttr_name supplies a default label when none
 * is given.
 */
package com.dalravo.greenlight.objects;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Product {
    @SerializedName("product_id")
    @Expose
    private int productId;
    @SerializedName("cat_id")
    @Expose
    private int catId;
    @SerializedName("disp_id")
    @Expose
    private int dispId;
    @SerializedName("parent_id")
    @Expose
    private int parentId;
    @SerializedName("variant_id")
    @Expose
    private int variantId;
    @SerializedName("thc_percent")
    @Expose
    private float thcPercent;
    @SerializedName("cbd_percent")
    @Expose
    private float cbdPercent;
    @SerializedName("cbn_percent")
    @Expose
    private float cbnPercent;
    @SerializedName("price")
    @Expose
    private float price;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("created_at")
    @Expose
    private long createdAt;
    @SerializedName("updated_at")
    @Expose
    private long updatedAt;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("hidden_at")
    @Expose
    private long hiddenAt;
    @SerializedName("is_deleted")
    @Expose
    private int isDeleted;
    @SerializedName("images")
    @Expose
    private ArrayList<String> images = null;
    @SerializedName("dispensary")
    @Expose
    private Dispensary dispensary;
    @SerializedName("category")
    @Expose
    private Category category;
    @SerializedName("variants")
    @Expose
    private ArrayList<Variant> variants = null;
    @SerializedName("product_name")
    @Expose
    private String product_name;
    @SerializedName("qty")
    @Expose
    private float qty;
    @SerializedName("retail_price")
    @Expose
    private float retail_price;
    @SerializedName("attr_name")
    @Expose
    private String attr_name;
    @SerializedName("variant_qty")
    @Expose
    private float variant_qty;
    @SerializedName("vendor_name")
    @Expose
    private String vendor_name;


    /**
     * Lazily filled cache of the built quantity choices; once set it is reused even if qty or
     * price change later.
     */
    private ArrayList<Variant> variantsQty = null;

    /**
     * selected is UI state set by callers and is not sent in the JSON.
     */
    private boolean selected,isOutStock;
    private Variant variant;
    /**
     * Defaults to 0 and is set only through setDeal.
     */
    private int deal = 0;
    private int cartType;

    /**
     * check all variant qty = 0 , out of stock
     */
    public boolean isOutStock() {
        if (variants == null)
            return false;
        if( variants.size() == 0)
            return false;
        // Despite its name, this flag records that an in-stock variant was found, which is why the
        // result is inverted.
        boolean outStock = Boolean.FALSE;
        for (Variant itm :variants) {
            if(Float.valueOf(itm.getQty()) != 0){
                outStock = Boolean.TRUE;
            break;}
        }
        return !outStock;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getDeal() {
        return deal;

    }

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getDispId() {
        return dispId;
    }

    public void setDispId(int dispId) {
        this.dispId = dispId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public float getThcPercent() {
        return thcPercent;
    }

    public void setThcPercent(float thcPercent) {
        this.thcPercent = thcPercent;
    }

    public float getCbdPercent() {
        return cbdPercent;
    }

    public void setCbdPercent(float cbdPercent) {
        this.cbdPercent = cbdPercent;
    }

    public float getCbnPercent() {
        return cbnPercent;
    }

    public void setCbnPercent(float cbnPercent) {
        this.cbnPercent = cbnPercent;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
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

    public long getHiddenAt() {
        return hiddenAt;
    }

    public void setHiddenAt(long hiddenAt) {
        this.hiddenAt = hiddenAt;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public Dispensary getDispensary() {
        return dispensary;
    }

    public void setDispensary(Dispensary dispensary) {
        this.dispensary = dispensary;
    }

    /**
     * With server variants present, they are returned as is. Otherwise each quantity step i from 1
     * to max gets name and qty "i", id i and price i times the unit price. For example, qty 3.6
     * and price 5 round to 4 choices priced 5, 10, 15 and 20, while qty 25 is capped at 10
     * choices. A qty of zero or below yields an empty list.
     */
    public ArrayList<Variant> getVariants() {
        if (variants == null || variants.size() <=0) {
            if (this.variantsQty == null) {
                variantsQty = new ArrayList<>();
                // The starting value is overwritten in both branches below.
                int max = 10;
                if (getQty()> 10)
                    max = 10;
                else
                    max = Math.round(getQty());
                for (int i = 1; i <= max; i++) {
                    Variant variant = new Variant();
                    variant.setVariantName("" + i);
                    variant.setPrice(i * getPrice());
                    variant.setVariantId(i);
                    variant.setQty(String.valueOf(i));
                    variantsQty.add(variant);
                }
            }
            return variantsQty;
        }
        return variants;
    }

    public void setVariants(ArrayList<Variant> variants) {
        this.variants = variants;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public float getQty() {
        return qty;
    }

    public void setQty(float qty) {
        this.qty = qty;
    }

    public float getRetail_price() {
        return retail_price;
    }

    public void setRetail_price(float retail_price) {
        this.retail_price = retail_price;
    }

    public String getAttr_name() {

        // Both null and an empty string give "Amount".
        return TextUtils.isEmpty(attr_name) ? "Amount" : attr_name;
    }

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }

    public int getCartType() {
        // Gives 3 whenever getVariants would build its quantity list; otherwise the stored value,
        // which defaults to 0.
        return variants == null || variants.size() <=0 ? 3 : cartType;
    }

    public void setCartType(int cartType) {
        this.cartType = cartType;
    }

    public float getVariant_qty() {
        return variant_qty;
    }

    public void setVariant_qty(float variant_qty) {
        this.variant_qty = variant_qty;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }
}
