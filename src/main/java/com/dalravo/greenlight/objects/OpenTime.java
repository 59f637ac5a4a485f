/*
 * Holds one day's opening window as parsed by Gson (day label plus integer from and to times) and
 * turns it into Calendar objects placed on a concrete date. The from and to calendars stay null
 * until setCalendarFromTo or setCalendar runs. Both of those convert the integer times to hour and
 * minute through CommonMethod using dispensaryTimezone, so the timezone and times must be set
 * first. isClose reports a closed day from the raw integers alone.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.utils.CommonMethod;

import java.util.ArrayList;
import java.util.Calendar;

public class OpenTime {
    @SerializedName("day")
    @Expose
    private String day;
    @SerializedName("from_time")
    @Expose
    private int fromTime;
    @SerializedName("to_time")
    @Expose
    private int toTime;
    /**
     * calendar is the reference date kept by setCalendar; the from and to calendars are rebuilt on
     * each call to either window method or replaced through their setters.
     */
    private Calendar calendarFromTime, calendarToTime,calendar;
    private String prefixDay;
    private String dispensaryTimezone;

    private ArrayList<Calendar> calendarsOpen;


    /**
     * Treats currentCal as the day the window ends: when the opening hour is later than the
     * closing hour (from 22:00, to 02:00) the start moves back one day, giving 22:00 the day
     * before to 02:00 on currentCal's date.
     */
    public void setCalendarFromTo(Calendar currentCal, boolean next) {
        Calendar cal = Calendar.getInstance();
        calendarFromTime = Calendar.getInstance();
        calendarToTime = Calendar.getInstance();
        // Copying the instant into new instances leaves the caller's Calendar unchanged by the set
        // and add calls below.
        calendarFromTime.setTime(currentCal.getTime());
        calendarToTime.setTime(currentCal.getTime());
        int hourFrom = CommonMethod.getHour(fromTime, dispensaryTimezone);
        int minuteFrom = CommonMethod.getMinute(fromTime,dispensaryTimezone);
        int hourTo = CommonMethod.getHour(toTime,dispensaryTimezone);
        int minuteTo = CommonMethod.getMinute(toTime,dispensaryTimezone);

        // Only hours are compared, so from 10:30 to 10:00 is not shifted.
        if (hourFrom > hourTo) {
            calendarFromTime.add(Calendar.DAY_OF_WEEK, -1);
        }
        // Seconds and milliseconds keep currentCal's values because only hour and minute are
        // overwritten.
        calendarToTime.set(Calendar.HOUR_OF_DAY, hourTo);
        calendarToTime.set(Calendar.MINUTE, minuteTo);
        calendarFromTime.set(Calendar.HOUR_OF_DAY, hourFrom);
        calendarFromTime.set(Calendar.MINUTE, minuteFrom);

    }


    public Calendar getCalendar() {
        // When unset, a new current-time Calendar is returned on each call and not stored.
        return calendar == null ? Calendar.getInstance() : calendar;
    }

    /**
     * Anchors the opposite way to setCalendarFromTo: calendar is the day the window starts, and an
     * overnight window pushes the end forward, so 22:00 to 02:00 on Monday becomes Monday 22:00 to
     * Tuesday 02:00. The argument must be non-null.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        calendarFromTime = Calendar.getInstance();
        calendarFromTime.setTime(calendar.getTime());
        calendarFromTime.set(Calendar.HOUR_OF_DAY, CommonMethod.getHour(fromTime, dispensaryTimezone));
        calendarFromTime.set(Calendar.MINUTE, CommonMethod.getMinute(fromTime, dispensaryTimezone));
        calendarToTime = Calendar.getInstance();
        calendarToTime.setTime(calendar.getTime());
        calendarToTime.set(Calendar.HOUR_OF_DAY, CommonMethod.getHour(toTime, dispensaryTimezone));
        calendarToTime.set(Calendar.MINUTE, CommonMethod.getMinute(toTime, dispensaryTimezone));
        if (CommonMethod.getHour(fromTime, dispensaryTimezone) > CommonMethod.getHour(toTime, dispensaryTimezone)) {
            calendarToTime.add(Calendar.DAY_OF_WEEK, 1);
        }
    }


    public String getDispensaryTimezone() {
        return dispensaryTimezone;
    }

    public void setDispensaryTimezone(String dispensaryTimezone) {
        this.dispensaryTimezone = dispensaryTimezone;
    }

    public String getPrefixDay() {
        return prefixDay;
    }

    public void setPrefixDay(String prefixDay) {
        this.prefixDay = prefixDay;
    }


    public ArrayList<Calendar> getCalendarsOpen() {
        return calendarsOpen;
    }

    public void setCalendarsOpen(ArrayList<Calendar> calendarsOpen) {
        this.calendarsOpen = calendarsOpen;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public void setCalendarFromTime(Calendar calendarFromTime) {
        this.calendarFromTime = calendarFromTime;
    }

    public Calendar getCalendarFromTime() {
        return calendarFromTime;
    }

    public Calendar getCalendarToTime() {
        return calendarToTime;
    }

    public void setCalendarToTime(Calendar calendarToTime) {
        this.calendarToTime = calendarToTime;
    }

    /**
     * is checking fromTime or toTime -1, it will be closed all day
     *
     * @return bool value
     */
    public boolean isClose() {
        // Works before any calendar is built, since it reads only the raw integers.
        return (fromTime == -1 || toTime == -1);
    }



}
