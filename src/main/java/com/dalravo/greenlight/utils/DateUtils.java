/*
 * Converts between epoch milliseconds and date or time strings in several fixed patterns, and
 * derives values such as age in years and delivery windows. The shared static formatters handle
 * timestamp strings and birth dates, while the other methods build a new formatter on each call.
 * All formatting and calendar math uses the device's default time zone and locale, except one UTC
 * output. Parse failures become 0, null, an empty string or a fixed fallback rather than
 * exceptions.
 */
package com.dalravo.greenlight.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String EXPECTED_DELIVER = "MMM dd";


    public static final SimpleDateFormat ISO8601_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Z is quoted, so it is written as a literal letter after whole seconds, with no milliseconds
     * and no offset.
     */
    public static final SimpleDateFormat ISO8601_PARSER_WITH_MS_SEARCH = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat ISO8601_PARSER_WITH_MS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    public static final SimpleDateFormat AGE_VERIFICATION = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
    public static final SimpleDateFormat AGE_VERIFICATION_4 = new SimpleDateFormat("MM-dd-yy", Locale.getDefault());


    /**
     * Returns epoch milliseconds, and 0 for null, empty or unparseable input.
     */
    public static long parseDateTimeString(String dateTime) {
        if (!TextUtils.isEmpty(dateTime)) {
            // Every Z becomes +00:00, and text with no plus sign gets +00:00 appended, so
            // ...T10:15:30Z reaches the parsers as ...T10:15:30+00:00.
            dateTime = dateTime.replace("Z", "+00:00");
            if (!dateTime.contains("+")) {
                dateTime += "+00:00";
            }
            try {
                Date date = ISO8601_PARSER.parse(dateTime);
                return date.getTime();
            } catch (ParseException e) {
                // The second try covers strings with fractional seconds, such as
                // ...T10:15:30.250+00:00, which the first pattern rejects at the dot.
                try {
                    Date date = ISO8601_PARSER_WITH_MS.parse(dateTime);
                    return date.getTime();
                } catch (ParseException e1) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Builds a new formatter from the given pattern, so any pattern works; an invalid pattern
     * throws IllegalArgumentException.
     */
    public static String getStringTime(long timestamp, String timeFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return dateFormat.format(calendar.getTime());
    }

    public static long getCurrentDate() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Current time in the device zone, with milliseconds and an RFC 822 offset such as +0530.
     */
    public static String getCurrentDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtils.getCurrentDate());
        return ISO8601_PARSER_WITH_MS.format(calendar.getTime());
    }

    public static String getCurrentDateStringSearchMapViewProfile() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtils.getCurrentDate());
        // The clone keeps the UTC zone set below off the shared static formatter.
        SimpleDateFormat utcFormat = (SimpleDateFormat) ISO8601_PARSER_WITH_MS_SEARCH.clone();
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(calendar.getTime());
    }

    public static String getDefaultStringTime(long timestamp) {
        java.util.Date date = new java.util.Date(timestamp);
        return ISO8601_PARSER_WITH_MS.format(date);
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for now in the device zone: 1 for Sunday through 7 for
     * Saturday.
     */
    public static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Turns 24-hour HH:mm:ss text into 12-hour text, so 14:05:00 becomes 02:05 PM with the device
     * locale's marker; returns null when parsing fails.
     */
    public static String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date dt;
        SimpleDateFormat sdfs;
        String formattedTime = null;
        try {
            dt = sdf.parse(time);
            sdfs = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            formattedTime = sdfs.format(dt);

        } catch (ParseException e) {

        }
        return formattedTime;
    }

    /**
     * Takes seconds since the epoch.
     */
    public static String formatUnixTime(int unixTime) {
        SimpleDateFormat sdfs = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // The cast to long comes before the multiply, because 1,600,000,000 times 1000 would
        // overflow int arithmetic.
        return sdfs.format(new Date((long)unixTime*1000));
    }

    /**
     * Parses with the caller's pattern and rewrites the result as MM/dd/yyyy; any failure,
     * including a mismatched or null pattern, yields a fixed fallback string.
     */
    public static String formatDate(String date, String format) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(format);
        try {
            Date formatedDate = outputFormat.parse(date);
            SimpleDateFormat correctFormat = new SimpleDateFormat("MM/dd/yyyy");
            return correctFormat.format(formatedDate);
        } catch (Exception e) {
            return "01/01/1990";
        }

    }

    /**
     * Same conversion as formatTime, but it logs the error and returns an empty string on a parse
     * failure.
     */
    public static String convert24to12(String time) {
        DateFormat f1 = new SimpleDateFormat("HH:mm:ss");
        Date d;
        String output = "";
        try {
            d = f1.parse(time);
            DateFormat f2 = new SimpleDateFormat("hh:mm a");
            output = f2.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Ranges count from today: priority 1 gives +5 to +7 days, 2 gives +8 to +10, 3 gives +11 to
     * +14, 4 gives a fixed message, and any other value gives an empty string.
     */
    public static String getExpectedDeliver(int priority) {
        java.util.Date dt = new java.util.Date();
        java.util.Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        switch (priority) {
            case 1:
                calendar.add(Calendar.DATE, 5);
                Date startDate = calendar.getTime();
                // The end date is added on top of the already advanced start date, so the two adds
                // must stay in this order.
                calendar.add(Calendar.DATE, 2);
                Date endDate = calendar.getTime();
                return String.format("%s - %s", getStringTime(startDate.getTime(), EXPECTED_DELIVER), getStringTime(endDate.getTime(), EXPECTED_DELIVER));
            case 2:
                calendar.add(Calendar.DATE, 8);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 2);
                endDate = calendar.getTime();
                return String.format("%s - %s", getStringTime(startDate.getTime(), EXPECTED_DELIVER), getStringTime(endDate.getTime(), EXPECTED_DELIVER));
            case 3:
                calendar.add(Calendar.DATE, 11);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 3);
                endDate = calendar.getTime();
                return String.format("%s - %s", getStringTime(startDate.getTime(), EXPECTED_DELIVER), getStringTime(endDate.getTime(), EXPECTED_DELIVER));
            case 4:
                return "Shipping detail will be provided upop purchase";
        }
        return "";
    }

    /**
     * Whole years from the birth instant to now, or -1 for a birth time in the future.
     */
    public static int getAge(long dobMilliSecond) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTimeInMillis(dobMilliSecond);

        today.setTimeInMillis(System.currentTimeMillis());

        if (dob.after(today)) {
            return -1;
        }

        int age = (today.get(Calendar.YEAR) - dob.get(Calendar.YEAR));

        int month1 = today.get(Calendar.MONTH);
        int month2 = dob.get(Calendar.MONTH);

        // A year comes off while this year's birthday is still ahead: with today on June 10 and a
        // birthday on June 20, the months match and 20 > 10 lowers the age.
        if (month2 > month1)
            age--;
        else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = dob.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }
        return age;
    }

    /**
     * The two-digit-year pattern is tried first: it reads a four-digit year as written, while the
     * four-digit one would read "99" as the year 99. Returns 0 when neither parses.
     */
    public static long getAgeVerifyTimeStamp(String date) {
        try {
            return AGE_VERIFICATION_4.parse(date).getTime();
        } catch (Exception e) {
            try {
                return AGE_VERIFICATION.parse(date).getTime();
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * Applies the getAge(long) rule after parsing with the two-digit-year pattern and then the
     * four-digit one; 0 means the text did not parse, -1 a future date.
     */
    public static int getAge(String date) {
        java.util.Date birthDate;
        try {
            birthDate = AGE_VERIFICATION_4.parse(date);
        } catch (Exception e) {
            try {
                birthDate = AGE_VERIFICATION.parse(date);
            } catch (Exception e1) {
                return 0;
            }
        }


        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTime(birthDate);

        today.setTimeInMillis(System.currentTimeMillis());

        if (dob.after(today)) {
            return -1;
        }

        int age = (today.get(Calendar.YEAR) - dob.get(Calendar.YEAR));

        int month1 = today.get(Calendar.MONTH);
        int month2 = dob.get(Calendar.MONTH);

        if (month2 > month1)
            age--;
        else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = dob.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }
        return age;
    }
}
