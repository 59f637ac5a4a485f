/*
 * Adds the list of Suggestion entries to the base code and message; the list is returned as
 * parsed, so it is null, not empty, when the key is missing.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Suggestion;

import java.util.ArrayList;

public class ListSuggestionResponse extends CodeResponse {

    @SerializedName("suggestions")
    @Expose
    private ArrayList<Suggestion> suggestions;

    public ArrayList<Suggestion> getSuggestions() {
        return suggestions;
    }
}
