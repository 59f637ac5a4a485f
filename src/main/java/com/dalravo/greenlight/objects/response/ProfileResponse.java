/*
 * Adds a user profile and a list of followed dispensaries to CodeResponse.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Profile;

import java.util.ArrayList;

public class ProfileResponse extends CodeResponse {

    private Profile profile;

    @SerializedName("followings")
    @Expose
    private ArrayList<Dispensary> followings = null;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ArrayList<Dispensary> getFollowings() {
        return followings;
    }

    public void setFollowings(ArrayList<Dispensary> followings) {
        this.followings = followings;
    }

}
