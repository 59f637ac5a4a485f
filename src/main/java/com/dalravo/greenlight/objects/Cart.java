/*
 * Mutable cart model grouping product items, deals and reward products for one Dispensary,
 * together with point balances kept as strings, a reorder flag and a single Deal. Whether the cart
 * has anything in it, and how many entries it holds, are both derived from the three lists.
 */
package com.dalravo.greenlight.objects;

import java.util.ArrayList;

public class Cart {

    /**
     * Package-private, so other classes in this package can read and replace these lists directly,
     * bypassing the accessors.
     */
    ArrayList<ItemInCart> items;
    ArrayList<Deal> deals;
    Deal deal;
    Dispensary dispensary;
    private boolean haveItem;
    private String left_points, active_points;
    boolean isReorder;
    private ArrayList<ProductReward> reward_items;

    public ArrayList<ProductReward> getReward_items() {
        // A null field yields a fresh empty list that is not stored, so anything added to it is
        // lost until setReward_items is called.
        if (reward_items == null) {
            return new ArrayList<>();
        }
        return reward_items;
    }

    public void setReward_items(ArrayList<ProductReward> reward_items) {
        this.reward_items = reward_items;
    }

    public String getLeft_points() {
        return left_points;
    }

    public void setLeft_points(String left_points) {
        this.left_points = left_points;
    }

    public String getActive_points() {
        return active_points;
    }

    public void setActive_points(String active_points) {
        this.active_points = active_points;
    }

    public ArrayList<ItemInCart> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemInCart> items) {
        this.items = items;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    public boolean isReorder() {
        return isReorder;
    }

    public void setReorder(boolean reorder) {
        isReorder = reorder;
    }

    /**
     * Computed from the lists on each call. It is true when any of items, deals or reward_items is
     * non-null and non-empty; for example, items null, deals empty and one reward gives true.
     */
    public boolean isHaveItem() {
        if (items != null && items.size() > 0) {
            return true;
        }
        if (deals != null && deals.size() > 0) {
            return true;
        }
        if (reward_items != null &&  reward_items.size() > 0) {
            return true;
        }
        return false;
    }

    public void setHaveItem(boolean haveItem) {
        this.haveItem = haveItem;
    }

    /**
     * Only rewards are null-guarded, so items and deals must be non-null here; for example, 2
     * deals, 3 items and null rewards give 5.
     */
    public int getItemCount() {
        return this.getDeals().size() + this.getItems().size() + this.getReward_items().size();
    }

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public Dispensary getDispensary() {
        return dispensary;
    }

    public void setDispensary(Dispensary dispensary) {
        this.dispensary = dispensary;
    }
}
