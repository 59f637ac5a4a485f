/*
 * Holds shared app data read from one JSON response on top of CodeResponse: categories, active
 * variants and landing pages as lists, a maximum price, and a nested Settings object of integer
 * switches. Gson fills each field by its @SerializedName key. Any list or object missing from the
 * JSON stays null, so callers must check before iterating. landings can only be read, since it has
 * no setter.
 */
package com.dalravo.greenlight.objects.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Landing;
import com.dalravo.greenlight.objects.Variant;

import java.util.ArrayList;

public class CommonDataResponse extends CodeResponse {

    @SerializedName("categories")
    @Expose
    private ArrayList<Category> categories = null;

    /**
     * A float, so a price such as 19.99 is stored as the nearest float value; it reads 0 when the
     * key is absent.
     */
    @SerializedName("max_price")
    @Expose
    private float maxPrice;

    @SerializedName("active_variants")
    @Expose
    private ArrayList<Variant> activeVariants = null;

    @SerializedName("landing_pages")
    @Expose
    private ArrayList<Landing> landings = null;

    @SerializedName("settings")
    @Expose
    private Settings settings;

    public ArrayList<Landing> getLandings() {
        return landings;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Variant> getActiveVariants() {
        return activeVariants;
    }

    public void setActiveVariants(ArrayList<Variant> activeVariants) {
        this.activeVariants = activeVariants;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }


    /**
     * A non-static inner class, so each Settings instance is tied to an enclosing
     * CommonDataResponse. Its four fields are integers rather than booleans, and each stays 0 when
     * its key is missing.
     */
    public class Settings{
        @SerializedName("hide_add_button_in_dispensary_profile")
        @Expose
        private int hideAddButtonInDispensaryProfile;

        @SerializedName("hide_current_location_and_pickup")
        @Expose
        private int hideCurrentLocationAndPickup;

        @SerializedName("ios_age_verifications")
        @Expose
        private int iosAgeVerifications;

        @SerializedName("android_age_verification")
        @Expose
        private int androidAgeVerification;


        public int getHideAddButtonInDispensaryProfile() {
            return hideAddButtonInDispensaryProfile;
        }

        public void setHideAddButtonInDispensaryProfile(int hideAddButtonInDispensaryProfile) {
            this.hideAddButtonInDispensaryProfile = hideAddButtonInDispensaryProfile;
        }

        public int getHideCurrentLocationAndPickup() {
            return hideCurrentLocationAndPickup;
        }

        public void setHideCurrentLocationAndPickup(int hideCurrentLocationAndPickup) {
            this.hideCurrentLocationAndPickup = hideCurrentLocationAndPickup;
        }

        public int getIosAgeVerifications() {
            return iosAgeVerifications;
        }

        public void setIosAgeVerifications(int iosAgeVerifications) {
            this.iosAgeVerifications = iosAgeVerifications;
        }

        public int getAndroidAgeVerification() {
            return androidAgeVerification;
        }

        public void setAndroidAgeVerification(int androidAgeVerification) {
            this.androidAgeVerification = androidAgeVerification;
        }
    }
}
