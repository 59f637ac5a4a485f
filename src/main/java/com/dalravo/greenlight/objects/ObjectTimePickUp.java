/*
 * Client-side holder for a pickup choice: the opening hours it rests on, the chosen date and time,
 * time slot lists, the days when pickup is possible and a Calendar. It has no JSON annotations and
 * no logic; callers fill and read every value through plain accessors.
 */
package com.dalravo.greenlight.objects;

import java.util.ArrayList;
import java.util.Calendar;

public class ObjectTimePickUp {
    private OpenTime openTime;
    /**
     * Date and time start as empty strings, so their getters return non-null until a caller sets
     * null.
     */
    private String datePicked = "";
    private String timePicked = "";
    private ArrayList<TimeReserve> arrayTimeSplit;
    private TimeReserve timeReserve;
    private ArrayList<String> listDayCanPickup;
    private ArrayList<OpenTime> arrayDayPickup;
    /**
     * Stored by reference, so a caller that later changes this Calendar also changes what
     * getCalendar returns.
     */
    private Calendar calendar;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getTimePicked() {
        return timePicked;
    }

    public void setTimePicked(String timePicked) {
        this.timePicked = timePicked;
    }

    public String getDatePicked() {
        return datePicked;
    }

    public void setDatePicked(String datePicked) {
        this.datePicked = datePicked;
    }

    public ArrayList<TimeReserve> getArrayTimeSplit() {
        return arrayTimeSplit;
    }

    public void setArrayTimeSplit(ArrayList<TimeReserve> arrayTimeSplit) {
        this.arrayTimeSplit = arrayTimeSplit;
    }

    public OpenTime getOpenTime() {
        return openTime;
    }

    public void setOpenTime(OpenTime openTime) {
        this.openTime = openTime;
    }

    public TimeReserve getTimeReserve() {
        return timeReserve;
    }

    public void setTimeReserve(TimeReserve timeReserve) {
        this.timeReserve = timeReserve;
    }

    public ArrayList<String> getListDayCanPickup() {
        return listDayCanPickup;
    }

    public void setListDayCanPickup(ArrayList<String> listDayCanPickup) {
        this.listDayCanPickup = listDayCanPickup;
    }
}
