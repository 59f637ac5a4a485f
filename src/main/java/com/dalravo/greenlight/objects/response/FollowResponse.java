/*
 * Adds a dispensary id and an integer follow state to CodeResponse. Both fields are unannotated,
 * so Gson reads them from the keys is_follow and disp_id.
 */
package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

public class FollowResponse extends CodeResponse {
    private int is_follow;

    private int disp_id;

    public int getDisp_id() {
        return disp_id;
    }

    public void setDisp_id(int disp_id) {
        this.disp_id = disp_id;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }
}
