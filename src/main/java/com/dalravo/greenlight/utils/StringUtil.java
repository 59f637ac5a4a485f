/*
 * Validates user input, reads asset text, converts distances and times, and builds the
 * HTML-coloured status, distance and price labels for a dispensary. Distances arrive in meters and
 * show as miles with one decimal. Both status methods judge open or closed against the current
 * device time, one from raw open and close values through DateTimeUtil, the other from an OpenTime
 * through CommonMethod, and either can append the hours.
 */
package com.dalravo.greenlight.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.Patterns;

import com.dalravo.greenlight.objects.OpenTime;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.NestableRuntimeException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Accepts only ASCII letters, spaces, commas, periods and apostrophes, and needs at least one
     * character.
     */
    private static final String NAME_PATTERN = "^[a-zA-Z ,.']+$";

    /**
     * Java escapes in the text are turned into real characters, e.g. a backslash followed by n
     * becomes a line break. Text that is not a valid escape, from another client, comes back as
     * it is.
     */
    public static String unescapeOrRaw(String text) {
        try {
            return StringEscapeUtils.unescapeJava(text);
        } catch (NestableRuntimeException e) {
            return text;
        }
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validateName(String name) {
        return Pattern.compile(NAME_PATTERN).matcher(name).matches() && name.contains("");
    }

    /**
     * True for six or more characters.
     */
    public static boolean validatePassword(String password) {
        return password.length() > 5;
    }

    /**
     * Reads a UTF-8 asset line by line and joins the lines with no separator, so line breaks are
     * dropped; any failure returns null.
     */
    public static String getStringFromAssets(Context context, String fileName) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStream json = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static double getDistanceInMeters(double lat1, double long1, double lat2, double long2) {
        Location me = new Location("");
        Location dest = new Location("");

        me.setLatitude(lat1);
        me.setLongitude(long1);

        dest.setLatitude(lat2);
        dest.setLongitude(long2);

        double distance = me.distanceTo(dest);//in meters
        // Rounds to one decimal; the comma swap covers locales whose decimal separator is a comma,
        // so 1234,6 still parses as 1234.6.
        return Double.parseDouble(new DecimalFormat("#.#").format(distance).replace(",", "."));
    }

    public static String convertMeterToMiles(double meter) {
        // At 0.00062137 miles per meter, 1609.34 m gives about 1.0000, which shows as 1 because
        // #.# drops a zero fraction.
        return new DecimalFormat("#.#").format(meter * 0.00062137).replace(",", ".");
    }

    public static String convertMileToMeters(double miles) {
        return String.valueOf(miles * 1609.34);
    }

    /**
     * Null or unparseable text counts as 0 miles and returns 0.0.
     */
    public static String convertMileToMeters(String miles) {
        double m = 0;
        try {
            m = Double.valueOf(miles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(m * 1609.34);
    }

    /**
     * Turns minutes after midnight into 12-hour text: 0 gives 12:00 AM, 750 gives 12:30 PM, and
     * 1395 gives 11:15 PM.
     */
    public static String convertMinuteToHour(long minute) {
        long hour = minute / 60;
        minute = minute % 60;
        String m;
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = "" + minute;
        }
        if (hour >= 12) {
            return (hour % 12 == 0 ? 12 : hour % 12) + ":" + m + " PM";
        } else {
            return (hour == 0 ? 12 : hour) + ":" + m + " AM";
        }
    }

    public static long convertHourToMinute(long hour) {
        return hour * 60;
    }

    /**
     * Returns a red CLOSED or green OPEN font tag, optionally followed by the hours; -1 for either
     * time means closed with no hours shown. Opening hours come from DateTimeUtil in the given
     * timezone, while now is read in the device zone.
     */
    public static String getDispensaryStatus(int openTime, int closeTime, String timezone, boolean showTime) {
        StringBuilder result = new StringBuilder();
        if (openTime == -1 || closeTime == -1) {
            return result.append("<font color=\"#D0021B\">CLOSED</font>").toString();
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int h1 = DateTimeUtil.getOpenTime(openTime, Calendar.HOUR_OF_DAY, timezone);
        int m1 = DateTimeUtil.getOpenTime(openTime, Calendar.MINUTE, timezone);
        int h2 = DateTimeUtil.getOpenTime(closeTime, Calendar.HOUR_OF_DAY, timezone);
        int m2 = DateTimeUtil.getOpenTime(closeTime, Calendar.MINUTE, timezone);
        // Opening before closing on the same day counts both ends as open, so 09:00 to 17:30 is
        // open at 17:30 and closed at 17:31.
        if (h1 < h2 || (h1 == h2 && m1 < m2)) {
            if (hour <= h2 && hour >= h1) {
                if ((hour == h2 && minute > m2) || (hour == h1 && minute < m1)) {
                    Log.d("___", "2: ");
                    result.append("<font color=\"#D0021B\">CLOSED</font>");
                } else {
                    result.append("<font color=\"#2FC478\">OPEN</font>");
                }
            } else {
                result.append("<font color=\"#D0021B\">CLOSED</font>");
            }
        } else {
            // Opening hours span midnight
            if (hour <= h1 && hour >= h2) {
                // For 22:00 to 02:00, hours 2 through 22 enter this block and only 22:01 to 22:59
                // is open there, while 23:00 falls outside the block and is open; equal open and
                // close times also land in this branch.
                if ((hour == h1 && minute > m1) || (hour == h2 && minute < m2)) {
                    result.append("<font color=\"#2FC478\">OPEN</font>");
                } else {
                    result.append("<font color=\"#D0021B\">CLOSED</font>");
                }
            } else {
                result.append("<font color=\"#2FC478\">OPEN</font>");
            }
        }
        if (showTime) {
            result.append(" ");
            result.append(DateTimeUtil.getOpenTime(openTime, timezone));
            result.append("-");
            result.append(DateTimeUtil.getOpenTime(closeTime, timezone));
        }
        return result.toString();
    }

    /**
     * Shows closed all day when either end is -1; otherwise OPEN only when now is strictly between
     * the from and to calendars. setCalendar runs on the passed OpenTime before those calendars
     * are read.
     */
    public static String getDispensaryStatus(OpenTime openTime, boolean showTime) {

        StringBuilder result = new StringBuilder();

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");

        Calendar targetCal = Calendar.getInstance();

        if (openTime.getFromTime() == -1 || openTime.getToTime() == -1) {
            return result.append("<font color=\"#D0021B\">CLOSED ALL DAY</font>").toString();
        }

        Calendar cal2 = Calendar.getInstance();

        // When the hours span midnight and the current hour is before the closing hour, the
        // calendar moves back a day, so the window read is the one that opened yesterday.
        if (CommonMethod.getHour(openTime.getFromTime(), openTime.getDispensaryTimezone()) > CommonMethod.getHour(openTime.getToTime(), openTime.getDispensaryTimezone()) &&
                cal2.get(Calendar.HOUR_OF_DAY) < CommonMethod.getHour(openTime.getToTime(), openTime.getDispensaryTimezone())) {
            cal2.add(Calendar.DAY_OF_WEEK, -1);
            openTime.setCalendar(cal2);
        } else {
            openTime.setCalendar(cal2);
        }

        if (targetCal.before(openTime.getCalendarToTime()) && targetCal.after(openTime.getCalendarFromTime())) {
            result.append("<font color=\"#2FC478\">OPEN</font>");
        } else {
            result.append("<font color=\"#D0021B\">CLOSED</font>");
        }
        if (showTime) {
            result.append(" ");
            result.append(dateFormat.format(openTime.getCalendarFromTime().getTime()));
            result.append("-");
            result.append(dateFormat.format(openTime.getCalendarToTime().getTime()));
        }
        return result.toString();
    }

    /**
     * Miles with the unit mi, optionally followed by a middle dot and the price label.
     */
    public static String getDispensaryDistance(double distance, int rangeType, boolean showTime) {
        StringBuilder result = new StringBuilder();
        result.append(convertMeterToMiles(distance)).append(" mi");
        if (showTime) {
            result.append("   \u00b7   ");
            result.append(getRangeType(rangeType, "#4a4a4a"));
        }

        return result.toString();
    }

    public static String getDispensaryDistanceInMap(double distance, int rangeType) {
        StringBuilder result = new StringBuilder();
        result.append(convertMeterToMiles(distance));
        // Singular only when the rounded text is exactly 1, as for 1609 meters or 0.96 miles.
        if (!convertMeterToMiles(distance).equals("1")) {
            result.append(" miles away").append(" \u00B7 ");
        } else {
            result.append(" mile away").append(" \u00B7 ");
        }

        result.append(getRangeType(rangeType, "#4a4a4a"));
        return result.toString();
    }

    /**
     * Colours the first rangeType of four dollar signs and greys the rest, so 2 gives two of each;
     * values outside 1 to 4 give four grey signs, and a null colour falls back to the default
     * grey.
     */
    public static String getRangeType(int rangeType, String color) {
        if (color == null) {
            color = "#4a4a4a";
        }
        switch (rangeType) {
            case 1:
                return "<font color=\"" + color + "\">$</font><font color=\"#a3a3a3\">$$$</font>";
            case 2:
                return "<font color=\"" + color + "\">$$</font><font color=\"#a3a3a3\">$$</font>";
            case 3:
                return "<font color=\"" + color + "\">$$$</font><font color=\"#a3a3a3\">$</font>";
            case 4:
                return "<font color=\"" + color + "\">$$$$</font>";
            default:
                return "<font color=\"#a3a3a3\">$$$$</font>";
        }
    }
}
