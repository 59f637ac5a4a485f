/*
 * Extends CodeResponse with one list, which Gson reads from the active_rewards key; the list stays
 * null if the key is absent.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.ActiveReward;
import com.dalravo.greenlight.objects.CodeResponse;

import java.util.ArrayList;

public class ActiveRewardResponse extends CodeResponse {
    @SerializedName("active_rewards")
    @Expose
    ArrayList<ActiveReward> activeRewards;

    public ArrayList<ActiveReward> getActiveRewards() {
        return activeRewards;
    }

    public void setActiveRewards(ArrayList<ActiveReward> activeRewards) {
        this.activeRewards = activeRewards;
    }
}
