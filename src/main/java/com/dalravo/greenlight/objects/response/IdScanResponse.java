/*
 * Adds a Profile to the base code and message; the profile stays null when the reply carries no
 * profile key.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Profile;

public class IdScanResponse extends CodeResponse {

    @SerializedName("profile")
    @Expose
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
