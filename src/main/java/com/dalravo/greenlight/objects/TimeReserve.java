/*
 * Mutable model of a pickup slot holding a Calendar, display texts for the time, date and prefix,
 * two integer pick values and two flags, each set through its own setter. Nothing is derived:
 * getDateShow returns whatever setDate stored, and no text is computed from the Calendar. Callers
 * must therefore keep the time, date and calendar consistent themselves.
 */
package com.dalravo.greenlight.objects;

import java.util.Calendar;

/**
 * One pickup time slot (UI model, not from the API). Stored in prefs with the cart through
 * Dispensary.timePickuped, so it must stay Gson-friendly.
 */
public class TimeReserve {
    /**
     * Gson writes a Calendar as separate year, month, day, hour, minute and second fields, so the
     * time zone and milliseconds are not kept when the slot is stored and read back.
     */
    private Calendar calendar;
    private String time;
    private String date;
    private String prefixTime;
    private int datePicked;
    private int hourPicked;
    private boolean isChecked;
    private boolean isOnlyShowOpen;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The day text given to setDate.
     */
    public String getDateShow() {
        return date;
    }

    public String getPrefixTime() {
        return prefixTime;
    }

    public void setPrefixTime(String prefixTime) {
        this.prefixTime = prefixTime;
    }

    public int getDatePicked() {
        return datePicked;
    }

    public void setDatePicked(int datePicked) {
        this.datePicked = datePicked;
    }

    public int getHourPicked() {
        return hourPicked;
    }

    public void setHourPicked(int hourPicked) {
        this.hourPicked = hourPicked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isOnlyShowOpen() {
        return isOnlyShowOpen;
    }

    public void setOnlyShowOpen(boolean onlyShowOpen) {
        isOnlyShowOpen = onlyShowOpen;
    }
}
