/*
 * Carries two lists side by side: product objects in product_ids and plain integer ids in
 * removed_ids. Neither list is created here, so both stay null until set.
 */
package com.dalravo.greenlight.objects.events;

import com.dalravo.greenlight.objects.ObjectProduct;

import java.util.ArrayList;

public class Product_ids {
    ArrayList<ObjectProduct> product_ids;
    ArrayList<Integer> removed_ids;

    public ArrayList<Integer> getRemoved_ids() {
        return removed_ids;
    }

    public void setRemoved_ids(ArrayList<Integer> removed_ids) {
        this.removed_ids = removed_ids;
    }

    public ArrayList<ObjectProduct> getProduct_ids(){
        return product_ids;
    }

    public void setProduct_ids(ArrayList<ObjectProduct> product_ids){
        this.product_ids = product_ids;
    }
}
