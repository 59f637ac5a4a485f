package com.dalravo.greenlight.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.objects.TimeReserve;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers plus state shared across screens through static fields, such as search
 * coordinates, open times and carried-over time slots.
 */
public class CommonMethod {

    public static NumberFormat df = NumberFormat.getCurrencyInstance(Locale.US);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM dd yy", Locale.US);;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd yy hh:mm aa",Locale.US);;
    private static String strDate = "";
    /**
     * Slots after 23:45 left over from one progressSplitTime call; the next call puts them first
     * and clears this field.
     */
    public static  ArrayList<TimeReserve> listTimeSplitToNext;
    private static ArrayList<OpenTime> openTimes;
    private static ArrayList<String> arrayDayPickup;
    private static ArrayList<TimeReserve> timeReserves;
    private static ArrayList<Calendar> arrayCalenderPickup;
    private static double latSearch;
    private static double lngSeach;
    public static Map<String, String> map;
    /**
     * format string with "-" and "(" and  ")" for normal mobile phone number
     * @param s raw phone number
     * @return formatted number, or null if it has no digits or more than 11
     */
    public static String FormatStringAsPhoneNumber(String s) {
        // \W removes everything except letters, digits and underscore, so "(555) 123-4567" becomes
        // "5551234567" before regrouping.
        s = s.replaceAll("\\W", "");
        switch (s.length()) {
            case 1:
            case 2:
            case 3:
                s = String.format("(%s", s);
                break;
            case 4:
            case 5:
            case 6:
                // Partial input, e.g. "5551" becomes "(555)1".
                s = String.format("(%s)%s", s.substring(0, 3), s.substring(3, s.length()));
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                // Seven to ten characters, e.g. "5551234567" becomes "(555) 123-4567".
                s = String.format("(%s) %s-%s",
                        s.substring(0, 3),
                        s.substring(3, 6),
                        s.substring(6, s.length()));
                break;
            case 11:
                // Eleven characters take a leading country digit, e.g. "15551234567" becomes "+1
                // (555) 123-4567".
                s = String.format("+%s (%s) %s-%s",
                        s.substring(0, 1),
                        s.substring(1, 4),
                        s.substring(4, 7),
                        s.substring(7, 11));
                break;
            default:
                // Empty input or more than 11 characters gives null, so callers must handle null.
                s = null;
        }

        return s;
    }


    /**
     * Open map app if not open show google play open map app.
     *
     * @param context current context user
     */
    public static void openMapApp(Context context, double latitude, double longitude) {
        String urlNavi = String.format(Locale.getDefault(), "http://maps.google.com/maps?daddr=%f,%f", latitude, longitude);
        // The Google Maps app is tried first; if no activity takes the intent, the Play Store
        // listing of Maps is opened instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNavi));
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            context.startActivity(intent);
        }
    }

    public static void onpenUberApp(Context context, double latitude, double longtitude, String address) {

        String uri = "uber://?client_id=<YOUR_UBER_CLIENT_ID>&action=setPickup&pickup=my_location&dropoff[latitude]=" + latitude + "&dropoff[longitude]=" + longtitude + "&dropoff[formatted_address]=" + Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Throws if the Uber app is not installed
            context.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            // The deep link is used only when the Uber package is installed; otherwise the browser
            // sign-up page is opened.
            intent.setData(Uri.parse(uri));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            String url = "https://m.uber.com/sign-up?client_id=<YOUR_UBER_CLIENT_ID>";
            intent.setData(Uri.parse(url));

        }
        context.startActivity(intent);
    }

    /**
     * Convert timestamp to string date.
     *
     * @param timestamp Timestamp to be converted.
     * @param format    Parse date string with pattern.
     * @return String date.
     */
    public static String convertTimeStampToStringDate(long timestamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Timestamps are in seconds, so they are scaled to milliseconds; the device's default zone
        // and locale are used.
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }

    /**
     * Convert a string date to timestamp
     *
     * @param dateString String to convert.
     * @param format     Parse date string with pattern.
     * @return Timestamp long.
     */
    public static long convertStringDateToTimeStamp(String dateString, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            // Result is in whole seconds; a parse failure returns 0, the same as the epoch.
            return simpleDateFormat.parse(dateString).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Convert timestamp of dispensary to my date.
     *
     * @param time     Timestamp to be convert.
     * @param strParse Parse date string with pattern.
     * @param timeZone Dispensary time zone id; no conversion if null or empty.
     * @return Date string.
     */
    public static String convertTimeStampDispensaryToMyDate(long time, String strParse, String timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strParse);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        // Null or empty timeZone leaves the calendar unconverted.
        calendar = DateTimeUtil.convertCalendarFromDefaultToCurrent(calendar, timeZone);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Convert timestamp of dispensary to my date without time zone conversion.
     *
     * @param timestamp Timestamp to be convert.
     * @param format    Parse date string with pattern.
     * @return Date string.
     */
    public static String convertTimeStampDispensaryToMyDate(long timestamp, String format) {
        return convertTimeStampDispensaryToMyDate(timestamp, format, null);
    }

    /**
     * Convert a string date string to timestamp of dispensary
     *
     * @param date     String date to be convert.
     * @param strParse Parse date string with pattern.
     * @param timeZone Dispensary time zone id; no conversion if null or empty.
     * @return Timestamp long.
     */
    public static long convertMydateToTimeStampDispensary(String date, String strParse, String timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strParse);
        try {
            long time = simpleDateFormat.parse(date).getTime();
            // Convert time to calendar and change it to dispensary timezone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // The zone conversion shifts the instant itself and truncates to seconds.
            return DateTimeUtil.convertCalendarFromCurrentToDefault(calendar, timeZone).getTimeInMillis() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long convertMydateToTimeStampDispensary(Calendar date,String timeZone){
        Calendar calendar = Calendar.getInstance();
        // Copies the instant into a new Calendar, because the conversion changes the calendar it
        // receives and the caller's one stays untouched.
        calendar.setTimeInMillis(date.getTimeInMillis());
        return DateTimeUtil.convertCalendarFromCurrentToDefault(calendar, timeZone).getTimeInMillis() / 1000;
    }

    public static long convertCalenderToTimeStamp(Calendar date){
        // Milliseconds to seconds, truncated.
        return date.getTimeInMillis() / 1000;
    }

    /**
     * Convert a string date string to timestamp of dispensary without time zone conversion.
     * @param date String date to be convert.
     * @param strParse Parse date string with pattern.
     * @return Timestamp long.
     */
    public static long convertMydateToTimeStampDispensary(String date, String strParse) {
        return convertMydateToTimeStampDispensary(date, strParse, null);
    }

    /**
     * Load image to an image view.
     * Set round for image and set circle image by angle.
     *
     * @param strUrl    Url of image.
     * @param imageView Image view show the photo.
     * @param defImage  Default image if image is null or error.
     */
    public static void loadImage(String strUrl, final ImageView imageView, int defImage, final float angle) {
        Glide.with(imageView.getContext()).
                load(strUrl).asBitmap().centerCrop().placeholder(defImage)
                .error(defImage).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false lets Glide still show the error image itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // The plain bitmap set by super is replaced right away by a rounded copy; angle is
                // the corner radius in pixels.
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                circularBitmapDrawable.setCornerRadius(angle);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    public static String toGson(Object object) {
        return new Gson().toJson(object);
    }

    public static Object fromGson(String json, Class result) {
        // Returns Object, so callers must cast to the class they passed.
        return new Gson().fromJson(json, result);
    }

    public static int getHour(int age, String timeZone) {
        // age is seconds after midnight in the dispensary zone, moved to the device zone before
        // taking the hour.
        age = DateTimeUtil.convertTimeFromDefaultToCurrentTimezone(age, timeZone);
        return DateTimeUtil.getOpenTime(age, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(int age, String timeZone) {
        age = DateTimeUtil.convertTimeFromDefaultToCurrentTimezone(age, timeZone);
        return DateTimeUtil.getOpenTime(age, Calendar.MINUTE);
    }

    public static String setDatePickUp(String[] lst) {
        // With exactly two parts the second is taken, otherwise the first; an empty array throws.
        if (lst.length == 2) {
            return lst[1];
        }
        return lst[0];
    }

    public static Dispensary getTime(Dispensary dispensary) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.US);
        String dayOfTheWeek = simpleDateFormat.format(Calendar.getInstance().getTime());
        // The first open time whose day name is contained in today's English day name wins, so a
        // short name like "mon" also matches. With no match, from and to times stay as they were.
        for (OpenTime openTime : dispensary.getOpenTimes()) {
            if (dayOfTheWeek.toLowerCase().contains(openTime.getDay().toLowerCase())) {
                dispensary.setFromTime(openTime.getFromTime());
                dispensary.setToTime(openTime.getToTime());
                break;
            }
        }
        return dispensary;
    }

    public static void animationLoading(View view){
        AnimationSet s = new AnimationSet(true);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_from_to);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.INFINITE);
        s.addAnimation(animation);
        view.startAnimation(s);
    }

    /**
     * Build the full image url from a relative path; absolute urls are returned as is.
     * @param strPath image path or url
     * @return image url, or null if the path is null
     */
    public static String getImage(String strPath){
        if(strPath != null){
            // Any path starting with "http" is kept as is; anything else gets the image host
            // prefix, e.g. "a/b.jpg" becomes the prefix followed by "a/b.jpg".
            return  (strPath.startsWith("https://images.example/")) ? strPath : (strPath.startsWith("http")) ? strPath : "https://images.example/" + strPath;
        }
        return null;
    }

    /**
     * make a phone call app
     * @param activity
     * @param phone
     */
    public static void makeACall(Activity activity, String phone){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // Non-word characters are dropped, so a leading "+" is lost, e.g. "+1 (555) 123" dials
        // "1555123".
        intent.setData(Uri.parse("tel:" + phone.replaceAll("\\W" ,"")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, a denied permission only triggers a request with code 0 and no
            // call is placed; the caller has to call again after the user grants it.
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},0);
            } else {
                activity.startActivity(intent);
            }
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * send email
     * @param activity
     * @param email
     */
    public static void sendEmail(Activity activity, String email){
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:" + email));
        activity.startActivity(Intent.createChooser(emailIntent, "Send by"));
    }

    /**
     * split time between first and last by a step in minutes
     * @param calendar1
     * @param calendar2
     * @param sector
     * @param isSameTime
     * @return
     */
    public static ArrayList<TimeReserve> progressSplitTime(Calendar calendar1, Calendar calendar2, int sector, boolean isSameTime, String str, boolean isAsap, boolean hasOpenNow){
        // Returns a list of slots every sector minutes from calendar1 up to calendar2. sector must
        // be positive or the loop never ends, and str must not be null. Both calendars are changed
        // in place.
        ArrayList<TimeReserve> temArray = new ArrayList<>();
        if(listTimeSplitToNext !=null){
            Log.d("___", "add: ");
            // Slots carried over from the previous call go to the front.
            temArray.addAll(listTimeSplitToNext);
            listTimeSplitToNext = null;

        }
        // For "today" an ASAP entry 15 minutes from now is added first.
        if(str.toLowerCase().contains("today")){
            TimeReserve timeReserve = new TimeReserve();
            long check = 15;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, (int) check);
            timeReserve.setTime("ASAP " + check + " min-" + timeFormat.format(calendar.getTime()));
            timeReserve.setDate(dayFormat.format(calendar1.getTime()));
            timeReserve.setCalendar(calendar);
            timeReserve.setPrefixTime(str);
            temArray.add(timeReserve);

            if(isAsap){
                int mins = calendar.get(Calendar.MINUTE);
                // Rounds up to the next quarter hour, e.g. now 10:07 plus 15 is 10:22 and the
                // slots start at 10:30. At 10:52 mins reaches 60 and the lenient Calendar rolls to
                // 11:00.
                while(mins % 15 != 0){
                    mins ++;
                }
                calendar1.setTime(calendar.getTime());
                calendar1.set(Calendar.MINUTE, mins);
            }
        }
        if(hasOpenNow){
            // The end moves two hours earlier on the caller's calendar2.
            calendar2.add(Calendar.HOUR_OF_DAY, -2);
        }

        boolean onNextDay= false;
        while (calendar1.before(calendar2)) {
            TimeReserve timeReserve = new TimeReserve();
            timeReserve.setTime(timeFormat.format(calendar1.getTime()));
            timeReserve.setDate(dayFormat.format(calendar1.getTime()));
            timeReserve.setCalendar((Calendar) calendar1.clone());
            timeReserve.setPrefixTime(str);
                if(!onNextDay){
                    temArray.add(timeReserve);
                }else{
                    // Once a slot at 23:45 or later has been added, every following slot goes to
                    // the carry-over list for the next call.
                    listTimeSplitToNext.add(timeReserve);
                }
                // Slots after 23:45 are kept for the next day's list
                if(calendar1.get(Calendar.HOUR_OF_DAY) >= 23 && calendar1.get(Calendar.MINUTE) >= 45){
                    if(!onNextDay){
                        onNextDay = true;
                        listTimeSplitToNext = new ArrayList<>();
                    }
                }

            calendar1.add(Calendar.MINUTE, sector);
        }
        // Drops the first entry, which is the ASAP entry unless slots were carried over; it is
        // kept when there is nothing after it.
        if(isSameTime && temArray.size() > 1 && str.toLowerCase().contains("today") && !isAsap){
            temArray.remove(0);
        }
        return temArray;
    }

    public static  ArrayList<OpenTime> getOpenTimes() {
        return openTimes;
    }

    public static void setOpenTimes(ArrayList<OpenTime> openTimes) {
        CommonMethod.openTimes = openTimes;
    }

    public static double getLatSearch() {
        return latSearch;
    }

    public static void logFlurry(String eventTag){
        // The map is replaced on each call; with no profile the email is sent as "".
        map = new HashMap<>();
        map.put("Email", AppPreference.INSTANCE.getProfile() == null ? "" : AppPreference.INSTANCE.getProfile().getEmail());
        FlurryAgent.logEvent(eventTag, map);
    }


    public static void setLatLngSearch(double latSearch, double latSearch2) {
        // The second argument is the longitude.
        CommonMethod.latSearch = latSearch;
        lngSeach = latSearch2;
    }


    public static double getLngSeach() {
        return lngSeach;
    }


    public static void openGooglePlay(Context context) {
        final String appPackageName = context.getApplicationContext().getPackageName();
        // The store address comes from a string resource with the package name appended.
        String googlePlayUrl = context.getString(R.string.gpvch_google_play_url) + appPackageName;
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayUrl));
        context.startActivity(goToMarket);
    }

    /**
     * @param array list to check
     * @return true if the list is null or empty
     */
    public static boolean isNullArray(ArrayList array){
        if(array == null){
            return true;
        }
        if(array.size() == 0){
            return  true;
        }
        return false;
    }

    public static boolean checkSameDispensary(int id, int id2) {
        return id == id2;
    }

    /**
     * is gps or location is enable?
     * @param context
     * @return
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on the location mode setting decides; a missing setting counts as
            // disabled.
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Older versions count location as enabled when any provider is allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
