/*
 * Adds the FAQ groups to the base code and message, each group holding its own faqs list; groups
 * is null, not empty, when the key is absent.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Group;

import java.util.ArrayList;

public class SupportResponse extends CodeResponse {

    @SerializedName("groups")
    @Expose
    private ArrayList<Group> groups;

    public ArrayList<Group> getGroups() {
        return groups;
    }
}
