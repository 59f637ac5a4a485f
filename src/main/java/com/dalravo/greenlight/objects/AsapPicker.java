/*
 * Plain mutable bean holding one picker selection twice, as display strings (date, hour, minute,
 * ap) and as int values (the *Picked fields). It also carries a saved date string, a position and
 * the isOnlyShowOpen flag. No method reads one field to derive another.
 */
package com.dalravo.greenlight.objects;

public class AsapPicker {
    /**
     * date and dateSave are set separately; nothing here keeps them in sync.
     */
    private String date, dateSave;
    private int position;
    private String hour, minute, ap;
    /**
     * Defaults to false until setOnlyShowOpen is called.
     */
    private boolean isOnlyShowOpen;
    /**
     * The *Picked ints are independent of the matching strings, so updating one never changes the
     * other; all four start at 0.
     */
    private int datePicked;
    private int hourPicked;
    private int minutePicked;
    private int apPicked;

    public boolean isOnlyShowOpen() {
        return isOnlyShowOpen;
    }

    public void setOnlyShowOpen(boolean onlyShowOpen) {
        isOnlyShowOpen = onlyShowOpen;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getAp() {
        return ap;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public String getDateSave() {
        return dateSave;
    }

    public void setDateSave(String dateSave) {
        this.dateSave = dateSave;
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

    public int getMinutePicked() {
        return minutePicked;
    }

    public void setMinutePicked(int minutePicked) {
        this.minutePicked = minutePicked;
    }

    public int getApPicked() {
        return apPicked;
    }

    public void setApPicked(int apPicked) {
        this.apPicked = apPicked;
    }
}
