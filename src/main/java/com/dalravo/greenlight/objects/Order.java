/*
 * Describes one order as parsed by Gson from the server and passed between Android components as a
 * Parcelable. Equality and hashing depend only on order_id, so copies with stale status still
 * match in collections. The Parcel path carries only the scalar and string fields, written and
 * read in one fixed order; items, dispensary, deals, deal and reward_items do not travel through
 * it. clone gives a shallow copy that shares every list and nested object with the source.
 */
package com.dalravo.greenlight.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Cloneable, Serializable, Parcelable {


    @Expose
    @SerializedName("order_id")
    private int order_id;
    @Expose
    @SerializedName("disp_id")
    private int disp_id;
    @Expose
    @SerializedName("buyer_id")
    private int buyer_id;
    /**
     * created_at, pickup_from, pickup_to, pickup_at, ready_at, updated_at and canceledAt are
     * longs, while delivered_date below is an int.
     */
    @Expose
    @SerializedName("created_at")
    private long created_at;
    @Expose
    @SerializedName("sub_total")
    private float sub_total;
    @Expose
    @SerializedName("price")
    private float price;
    /**
     * pickup_from and pickup_to bound the pickup window; pickup_at and ready_at are separate
     * single moments.
     */
    @Expose
    @SerializedName("pickup_from")
    private long pickup_from;
    @Expose
    @SerializedName("pickup_to")
    private long pickup_to;
    @Expose
    @SerializedName("pickup_at")
    private long pickup_at;
    @Expose
    @SerializedName("ready_at")
    private long ready_at;
    @Expose
    @SerializedName("phone_number")
    private String phone_number;
    @Expose
    @SerializedName("delivered_date")
    private int delivered_date;
    @Expose
    @SerializedName("parcel_status")
    private String parcel_status;
    @Expose
    @SerializedName("cancel_reason")
    private String cancel_reason;
    @Expose
    @SerializedName("updated_at")
    private long updated_at;
    @Expose
    @SerializedName("order_alpha_id")
    private String order_alpha_id;
    @Expose
    @SerializedName("items")
    private ArrayList<ItemInCart> items;
    @Expose
    @SerializedName("dispensary")
    private Dispensary dispensary;
    @Expose
    @SerializedName("deals")
    private ArrayList<Deal> deals;
    @Expose
    @SerializedName("deal")
    private Deal deal;

    @Expose
    @SerializedName("canceled_at")
    private long canceledAt;
    /**
     * Kept as an int from the JSON rather than a boolean, so callers compare it numerically.
     */
    @Expose
    @SerializedName("is_reviewed")
    private int is_reviewed;

    @Expose
    @SerializedName("pickup_note")
    private String pickup_note;

    private ArrayList<ProductReward> reward_items ;


    public ArrayList<ProductReward> getReward_items() {
        return reward_items;
    }

    public void setReward_items(ArrayList<ProductReward> reward_items) {
        this.reward_items = reward_items;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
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

    public ArrayList<ItemInCart> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemInCart> items) {
        this.items = items;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getDisp_id() {
        return disp_id;
    }

    public void setDisp_id(int disp_id) {
        this.disp_id = disp_id;
    }

    public int getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public float getSub_total() {
        return sub_total;
    }

    public void setSub_total(float sub_total) {
        this.sub_total = sub_total;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getPickup_from() {
        return pickup_from;
    }

    public void setPickup_from(long pickup_from) {
        this.pickup_from = pickup_from;
    }

    public long getPickup_to() {
        return pickup_to;
    }

    public void setPickup_to(long pickup_to) {
        this.pickup_to = pickup_to;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getDelivered_date() {
        return delivered_date;
    }

    public void setDelivered_date(int delivered_date) {
        this.delivered_date = delivered_date;
    }

    public String getParcel_status() {
        return parcel_status;
    }

    public void setParcel_status(String parcel_status) {
        this.parcel_status = parcel_status;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public long getPickup_at() {
        return pickup_at;
    }

    public void setPickup_at(long pickup_at) {
        this.pickup_at = pickup_at;
    }

    public long getReady_at() {
        return ready_at;
    }

    public void setReady_at(long ready_at) {
        this.ready_at = ready_at;
    }

    public long getCanceledAt() {
        return canceledAt;
    }

    public void setCanceledAt(long canceledAt) {
        this.canceledAt = canceledAt;
    }


    public int getIs_reviewed() {
        return is_reviewed;
    }

    public void setIs_reviewed(int is_reviewed) {
        this.is_reviewed = is_reviewed;
    }

    /**
     * Two Orders with the same order_id are equal whatever their other fields hold; any non-Order
     * falls back to Object identity, which returns false for a different object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Order) {
            return this.order_id == ((Order) obj).getOrder_id();
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Returns order_id so equal orders always hash alike, as HashMap and HashSet require.
     */
    @Override
    public int hashCode() {
        return order_id;
    }

    public String getOrder_alpha_id() {
        return order_alpha_id;
    }

    public void setOrder_alpha_id(String order_alpha_id) {
        this.order_alpha_id = order_alpha_id;
    }

    /**
     * Works only because the class implements Cloneable; Object.clone copies field values, so list
     * and nested fields point at the same objects as the source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPickup_note() {
        return pickup_note;
    }

    public void setPickup_note(String pickup_note) {
        this.pickup_note = pickup_note;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    /**
     * Gson and callers use this empty constructor; every field starts at its Java default.
     */
    public Order() {
    }

    /**
     * Reads must match writeToParcel one for one in type and order, e.g. the two strings first and
     * then order_id; reordering either side shifts every later value. Fields not read here stay
     * null.
     */
    public Order(Parcel in) {
        order_alpha_id = in.readString();
        pickup_note = in.readString();
        order_id = in.readInt();
        disp_id = in.readInt();
        buyer_id = in.readInt();
        created_at = in.readLong();
        sub_total = in.readFloat();
        price = in.readFloat();
        pickup_from = in.readLong();
        pickup_to = in.readLong();
        pickup_at = in.readLong();
        ready_at = in.readLong();
        phone_number = in.readString();
        delivered_date = in.readInt();
        parcel_status = in.readString();
        cancel_reason = in.readString();
        updated_at = in.readLong();
        canceledAt = in.readLong();
        is_reviewed = in.readInt();


    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_alpha_id);
        dest.writeString(pickup_note);
        dest.writeInt(order_id);
        dest.writeInt(disp_id);
        dest.writeInt(buyer_id);
        dest.writeLong(created_at);
        dest.writeFloat(sub_total);
        dest.writeFloat(price);
        dest.writeLong(pickup_from);
        dest.writeLong(pickup_to);
        dest.writeLong(pickup_at);
        dest.writeLong(ready_at);
        dest.writeString(phone_number);
        dest.writeInt(delivered_date);
        dest.writeString(parcel_status);
        dest.writeString(cancel_reason);
        dest.writeLong(updated_at);
        dest.writeLong(canceledAt);
        dest.writeInt(is_reviewed);

    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Orders and arrays of them from
     * a Parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
