/*
 * Wraps only the faqs list; getFaqs returns the parsed list itself, which is null when the key is
 * absent.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A group of support FAQs.
 */
public class Group {

    @SerializedName("faqs")
    @Expose
    private ArrayList<Faq> faqs;

    public ArrayList<Faq> getFaqs() {
        return faqs;
    }
}
