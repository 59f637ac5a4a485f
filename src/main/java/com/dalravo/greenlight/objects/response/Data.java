/*
 * Holds four identifiers that Gson reads from disp_id, order_id, user_id and id. All are strings,
 * so a numeric JSON value arrives as its text and callers parse it themselves.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    @Expose
    @SerializedName(value = "disp_id")
    String disp_id;
    @Expose
    @SerializedName(value = "order_id")
    String order_id;
    @Expose
    @SerializedName(value = "user_id")
    String user_id;
    @Expose
    @SerializedName(value = "id")
    String id;

    public String getDisp_id() {
        return disp_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }
}
