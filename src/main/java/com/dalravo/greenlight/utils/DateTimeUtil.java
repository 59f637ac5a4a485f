/*
 * Parses birth dates into ages, validates month/day/year strings, and moves times between a named
 * time zone and the device zone. The two Calendar converters both delegate to
 * convertBetweenTimeZone, which shifts the passed calendar's instant in place and returns that
 * same object, so callers see their argument changed. Open times are handled as seconds of the
 * day. convertTimeFromDefaultToCurrentTimezone shifts them by raw offsets, and the getOpenTime
 * overloads can run that shift before splitting the value into hours and minutes or a 12-hour
 * string. The static formats are shared across all calls.
 */
package com.dalravo.greenlight.utils;

import android.text.TextUtils;

import com.dalravo.greenlight.manager.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeUtil {
    public static final SimpleDateFormat AGE_VERIFICATION = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    public static final SimpleDateFormat AGE_VERIFICATION_4 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
    public static final SimpleDateFormat ISO8601_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
    /**
     * Captured once when the class loads, so a later change of the device zone is not reflected
     * here.
     */
    public static String DEFAULT_TIMEZONE = Calendar.getInstance().getTimeZone().getID();

    /**
     * Tries the two-digit year pattern first, which also reads a four-digit year as written, then the
     * four-digit one. Returns 0 if neither parses and -1 for
     * a future date.
     */
    public static int getAge(String str) {
        Date date;
        try {
            date = AGE_VERIFICATION_4.parse(str);
        } catch (Exception e1) {
            try {
                date = AGE_VERIFICATION.parse(str);
            } catch (Exception e2) {
                return 0;
            }
        }

        Calendar today = Calendar.getInstance();
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTime(date);

        today.setTimeInMillis(System.currentTimeMillis());

        // A birth date later than now yields -1, which keeps it apart from the 0 returned for
        // unparseable input.
        if (birthDay.after(today)) {
            return -1;
        }

        // Starts from the difference in calendar years and takes one off while this year's
        // birthday is still ahead. For example, birth month 3 day 15 with today month 3 day 10
        // gives diffMonth 0 and diffDay -5, so one year is removed.
        int diffYear = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);

        // birthday not reached yet this year
        int diffMonth = today.get(Calendar.MONTH) - birthDay.get(Calendar.MONTH);
        if (diffMonth < 0) {
            diffYear--;
        } else if (diffMonth == 0) {
            int diffDay = today.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
            if (diffDay < 0) {
                diffYear--;
            }
        }

        return diffYear;
    }


    public static boolean validate(String date) {
        // Group 1 is the month (1-12, optional leading zero), group 2 the day (1-31) and group 3 a
        // four-digit year starting with 19 or 20; the whole string must match.
        Pattern pattern = Pattern.compile("(0?[1-9]|1[012])/(0?[1-9]|[12][0-9]|3[01])/((19|20)\\d\\d)");
        Matcher matcher = pattern.matcher(date);
        if (matcher.matches()) {
            matcher.reset();
            // find after reset runs the match again so the groups can be read.
            if (matcher.find()) {
                String month = matcher.group(1);
                String day = matcher.group(2);
                int year = Integer.parseInt(matcher.group(3));
                // A day of 31 is refused for months 4, 6, 9 and 11, written with or without a
                // leading zero.
                if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
                        month.equals("11") || month.equals("04") || month.equals("06") || month.equals("09"))) {
                    return false; // only 1,3,5,7,8,10,12 has 31 days
                } else if (month.equals("2") || month.equals("02")) {
                    //leap year
                    if (year % 4 == 0) {
                        // In years divisible by 4 only days 30 and 31 are refused for February;
                        // other years refuse 29 as well.
                        return !(day.equals("30") || day.equals("31"));
                    } else {
                        return !(day.equals("29") || day.equals("30") || day.equals("31"));
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Convert a Calendar with default timezone to another Calendar with other timezone
     *
     * @param calendar
     * @param timeZoneID
     * @return
     */
    public static Calendar convertCalendarFromDefaultToCurrent(Calendar calendar, String timeZoneID) {
        // A null or empty id returns the calendar untouched. Otherwise the named zone is the
        // source and the calendar's own zone is the destination.
        if (timeZoneID != null && !TextUtils.isEmpty(timeZoneID)) {
            TimeZone currentTimeZone = TimeZone.getTimeZone(timeZoneID);
            TimeZone defaultTimeZone = calendar.getTimeZone();
            return convertBetweenTimeZone(calendar, currentTimeZone, defaultTimeZone);
        }
        return calendar;
    }

    /**
     * Mirror of the method above: the calendar's own zone is the source and the named zone is the
     * destination. A null or empty id leaves the calendar untouched.
     */
    public static Calendar convertCalendarFromCurrentToDefault(Calendar calendar, String timeZoneID) {
        if (timeZoneID != null && !TextUtils.isEmpty(timeZoneID)) {
            TimeZone currentTimeZone = calendar.getTimeZone();
            TimeZone defaultTimeZone = TimeZone.getTimeZone(timeZoneID);
            return convertBetweenTimeZone(calendar, currentTimeZone, defaultTimeZone);
        }
        return calendar;
    }

    /**
     * Converting timezone
     *
     * @param calendar
     * @param srcTimeZone : the timezone's time of this calendar
     * @param dstTimeZone : the destination of this calendar
     * @return
     */
    private static Calendar convertBetweenTimeZone(Calendar calendar, TimeZone srcTimeZone, TimeZone dstTimeZone) {
        LogUtil.d("from", ISO8601_PARSER.format(calendar.getTime()) + " at " + srcTimeZone.getDisplayName() + ", " + srcTimeZone.getID());

        // Mutates the given calendar. Its zone becomes the source zone, then its instant moves by
        // the destination offset minus the source offset, each with daylight savings added when in
        // effect. For example, a source raw offset of +2 h and a destination of -5 h with no
        // daylight time move the instant back 7 hours.
        calendar.setTimeZone(srcTimeZone);
        calendar.add(Calendar.MILLISECOND, -1 * srcTimeZone.getRawOffset());
        if (srcTimeZone.inDaylightTime(calendar.getTime()))
            calendar.add(Calendar.MILLISECOND, -1 * calendar.getTimeZone().getDSTSavings());
        // The destination daylight check runs on the instant after it has already been shifted.
        calendar.add(Calendar.MILLISECOND, dstTimeZone.getRawOffset());
        if (dstTimeZone.inDaylightTime(calendar.getTime()))
            calendar.add(Calendar.MILLISECOND, dstTimeZone.getDSTSavings());
        LogUtil.d("to", ISO8601_PARSER.format(calendar.getTime()) + " at " + dstTimeZone.getDisplayName() + ", " + dstTimeZone.getID());
        return calendar;
    }

    public static int convertTimeFromDefaultToCurrentTimezone(int seconds, String timeZoneId) {

        Calendar calendar = Calendar.getInstance();

        TimeZone dTimeZone = TimeZone.getTimeZone(timeZoneId);
        TimeZone cTimeZone = calendar.getTimeZone();

        // Only raw offsets are used, so daylight savings is ignored, and an unknown id falls back
        // to GMT through TimeZone.getTimeZone. For example, 36000 (10:00) from a zone at -18000 s
        // to a device at +7200 s gives 36000 + 18000 + 7200 = 61200 (17:00).
        int openTimeStamp = seconds - dTimeZone.getRawOffset() / 1000 + cTimeZone.getRawOffset() / 1000;

        // 86400 - number of seconds in a day
        if ((openTimeStamp < 0) || (openTimeStamp >= 86400)) {
            // Wraps one day, e.g. -14400 becomes 72000 (20:00) and 86400 becomes 0.
            openTimeStamp = (openTimeStamp < 0 ? openTimeStamp + 86400 : (openTimeStamp >= 86400 ? openTimeStamp - 86400 : openTimeStamp));
        }
        LogUtil.d("from " + dTimeZone.getDisplayName() + ", " + dTimeZone.getID() + " to " + cTimeZone.getDisplayName() + ", " + cTimeZone.getID());
        return openTimeStamp;
    }

    /**
     * Get string open time without time zone conversion.
     *
     * @param age
     * @return
     */
    public static String getOpenTime(int age) {
        // Passes a null zone, so the seconds-of-day value is formatted without shifting.
        return getOpenTime(age, null);
    }

    public static int getOpenTime(int age, int type) {
        return getOpenTime(age, type, null);
    }

    /**
     * Get string open time with a TimeZone
     *
     * @param age
     * @param timeZone
     * @return
     */
    public static String getOpenTime(int age, String timeZone) {
        if (timeZone != null && !TextUtils.isEmpty(timeZone)) {
            age = DateTimeUtil.convertTimeFromDefaultToCurrentTimezone(age, timeZone);
        }

        // Hours come from dividing by Constants.HOUR, and minutes from the remainder divided by
        // 60, zero-padded to two digits.
        int hour = age / Constants.HOUR;
        int rest = age - hour * Constants.HOUR;
        String strMin = String.format("%02d", rest / 60);

        // Hour 12 prints as 12, and later hours print as hour % 12 with PM, so hour 13 gives 01.
        // Hours below 12, including 0, print with two digits and AM.
        if (hour >= 12) {
            // 12:30PM
            String strHour = (hour > 12 ? String.format("%02d", hour % 12) : "12");
            return strHour + ":" + strMin + "PM";
        }

        // 12:00AM
        String strHour = String.format("%02d", hour);
        return strHour + ":" + strMin + "AM";
    }

    public static int getOpenTime(int age, int type, String timeZone) {

        if (timeZone != null && !TextUtils.isEmpty(timeZone)) {
            age = DateTimeUtil.convertTimeFromDefaultToCurrentTimezone(age, timeZone);
        }

        // HOUR_OF_DAY gives whole hours and MINUTE gives the minutes left within the hour; any
        // other field gives -1.
        switch (type) {
            case Calendar.HOUR_OF_DAY:
                return age / Constants.HOUR;
            case Calendar.MINUTE:
                return age % Constants.HOUR / 60;
        }

        return -1;
    }

    public static String getDateFromTimeStamp(long timeStamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The seconds are turned into milliseconds, and SimpleDateFormat formats a Long argument
        // as epoch milliseconds.
        return simpleDateFormat.format(timeStamp * 1000);
    }

    public static String reformatDate(String date) {
        // Turns a month-day-year date with dashes into year-month-day; null, empty or unparseable
        // input gives an empty string.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date d = simpleDateFormat.parse(date);
            SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return myDateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the calendar as it is with no zone shift; the two-argument overload is the one that
     * converts.
     */
    public static Calendar convertCalendarFromCurrentToDefault(Calendar calendar) {
        return calendar;
    }

    public static Calendar convertCalendarFromDefaultToCurrent(Calendar calendar) {
        return calendar;
    }
}
