/*
 * Gson-mapped pair of notification settings, deals_announcements and reminders, both kept as the
 * strings the JSON gives.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    /**
     * Either field stays null when its key is missing from the JSON.
     */
    @SerializedName("deals_announcements")
    @Expose
    private String deals_announcements;

    @SerializedName("reminders")
    @Expose
    private String reminders;

    public String getDeals_announcements() {
        return deals_announcements;
    }

    public void setDeals_announcements(String deals_announcements) {
        this.deals_announcements = deals_announcements;
    }

    public String getReminders() {
        return reminders;
    }

    public void setReminders(String reminders) {
        this.reminders = reminders;
    }
}
