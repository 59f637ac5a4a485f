/*
 * Extends CodeResponse with one dispensary, its reward list, its product categories and its deal
 * categories, as Gson reads them from a single response.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.DealCategory;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ProductReward;

import java.util.ArrayList;

public class DispensaryRespone  extends CodeResponse{

    @SerializedName("dispensary")
    @Expose
    private Dispensary dispensary;

    private ArrayList<ProductReward> dispensary_rewards;

    @SerializedName("categories")
    @Expose
    private ArrayList<Category> categories;

    @SerializedName("deal_categories")
    @Expose
    private ArrayList<DealCategory> deal_categories;

    public Dispensary getDispensary() {
        return dispensary;
    }

    public ArrayList<ProductReward> getDispensary_rewards() {
        return dispensary_rewards;
    }

    public void setDispensary_rewards(ArrayList<ProductReward> dispensary_rewards) {
        this.dispensary_rewards = dispensary_rewards;
    }

    public void setDispensary(Dispensary dispensary) {
        this.dispensary = dispensary;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<DealCategory> getDeal_categories() {
        return deal_categories;
    }

    public void setDeal_categories(ArrayList<DealCategory> deal_categories) {
        this.deal_categories = deal_categories;
    }
}
