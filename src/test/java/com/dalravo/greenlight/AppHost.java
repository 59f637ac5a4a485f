package com.dalravo.greenlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SignUpActivity;
import com.dalravo.greenlight.activities.SplashActivity;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.objects.response.ProfileResponse;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import greenlight.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: starts the backend replacement and points the app's clients at it,
 * runs the main looper until the app's network callbacks have arrived, follows the activities the
 * app starts, and reads what a screen shows.
 */
public final class AppHost {
    /** The seed account of stubs/backend-data.json. */
    public static final String EMAIL = "demo@greenlight.test";
    public static final String PASSWORD = "secret123";
    /** A place in the seed data's city (Millennium Park, Chicago, zip 60602). */
    public static final double LAT = 41.8826, LNG = -87.6226;

    /**
     * Starts the backend replacement and points the app at it, on a device whose date and time
     * zone are set automatically, as the app requires. What the app keeps only in memory starts
     * empty, as in a new process.
     */
    public static Backend startBackend() {
        AppPreference.INSTANCE.setListDispensaryResponse(null);
        try { // the last test's progress dialog, whose window belongs to that test's looper
            Field progress = BaseActivity.class.getDeclaredField("dialog");
            progress.setAccessible(true);
            progress.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putString(resolver, Settings.Global.AUTO_TIME, "1");
        Settings.System.putString(resolver, Settings.Global.AUTO_TIME_ZONE, "1");
        Backend backend = Backend.start(0);
        System.setProperty("greenlight.api_url", backend.apiUrl());
        System.setProperty("greenlight.google_api", backend.googleUrl());
        return backend;
    }

    /**
     * Each test's run: the backend replacement, started with the test and stopped after it, and
     * frames tied to the clock, so that the app's endlessly repeating loading pulses let the looper
     * come to rest.
     */
    public static final class Session extends ExternalResource {
        public final Backend backend = startBackend();

        @Override
        protected void before() {
            ShadowChoreographer.setPaused(true);
        }

        @Override
        protected void after() {
            backend.stop();
        }
    }

    /**
     * Runs the main looper, with the app's clock following the real one, until the condition holds,
     * for 10 seconds at the most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for the given time of the app's clock.
     */
    public static void run(long millis) throws Exception {
        final long until = SystemClock.uptimeMillis() + millis;
        waitFor(() -> SystemClock.uptimeMillis() >= until);
    }

    /**
     * Takes a finished activity that Robolectric built through its pause, stop and destroy, as the
     * system would once the person has left it.
     */
    public static void close(Activity activity) {
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).pause().stop().destroy();
    }

    /**
     * Builds and shows the activity that the given one started last, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + intent + ", not " + expected.getSimpleName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Signs the seed account in through the app's own client and stores the session as the login
     * screen does, with the device at LAT, LNG.
     */
    public static void signIn() throws Exception {
        ProfileResponse body = ApiClient.getService().login(EMAIL, PASSWORD, "device").execute().body();
        AppPreference.INSTANCE.setProfile(body.getProfile());
        AppPreference.INSTANCE.setAccessToken(body.getProfile().getAccessToken());
        ListFollow followings = new ListFollow();
        followings.setDispensaries(body.getFollowings());
        AppPreference.INSTANCE.setFollowings(followings);
        setDeviceLocation(LAT, LNG);
    }

    /**
     * Opens the app from the launcher with the stored session, and follows the splash to home.
     */
    public static HomeActivity openHome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        HomeActivity home = follow(splash, HomeActivity.class);
        run(500);
        return home;
    }

    /**
     * Opens the app without a session and taps Sign up.
     */
    public static SignUpActivity openSignUp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(100);
        splash.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity signUp = follow(splash, SignUpActivity.class);
        run(100);
        return signUp;
    }

    /**
     * Opens the app without an account as a guest does: the splash's Sign up, share the location,
     * then Skip on the form, which starts home.
     */
    public static HomeActivity openHomeAsGuest() throws Exception {
        final SignUpActivity signUp = openSignUp();
        setDeviceLocation(LAT, LNG);
        click(signUp.getWindow().getDecorView(), "Yes, share my location");
        waitFor(() -> visibleTexts(signUp).contains("Skip"));
        click(signUp.getWindow().getDecorView(), "Skip");
        return follow(signUp, HomeActivity.class);
    }

    /**
     * Grants the location permission and gives the GPS provider a fix.
     */
    public static void setDeviceLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    public static Fragment top(HomeActivity home) {
        return home.getCurrentFragment();
    }

    /**
     * Clicks the shown view whose text is the given one.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        view.performClick();
    }

    /**
     * Touches the text as a finger would: the tap goes to the nearest clickable view under it.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The error the field shows, or null. */
    public static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** The message of the alert shown last. */
    public static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The texts of the text views a person sees on the activity's screen, top to bottom.
     */
    public static List<String> visibleTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
