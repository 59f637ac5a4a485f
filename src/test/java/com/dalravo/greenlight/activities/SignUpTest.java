/*
 * Drives SignUpActivity's wizard from the splash: ShareLocationFragment, then RegisterFragment,
 * then EnableNotificationFragment and on to HomeActivity, or to home as a guest through Skip.
 * Helpers give the device a location fix, fill the five form fields and tap Sign up with real
 * touch events. Each test waits on the main looper until the step it expects sits in
 * containerSignUp. Results are checked in the stored preferences, in field errors and alerts, and
 * by logging the new account in to the backend replacement through ApiClient.
 */
package com.dalravo.greenlight.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.feed.FeedFragment;
import com.dalravo.greenlight.fragments.signin.EnableNotificationFragment;
import com.dalravo.greenlight.fragments.signin.LoadingFragment;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.fragments.signin.ShareLocationFragment;
import com.dalravo.greenlight.fragments.signin.TermConditionFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Profile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import static com.dalravo.greenlight.AppHost.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-up wizard from the splash's Sign up button: sharing the location, registering, skipping
 * as a guest and choosing notifications, and the form's input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();
    /**
     * The application context, used to read the strings the app is expected to show.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Fragment top(SignUpActivity signUp) {
        // The wizard's current step is whichever fragment sits in containerSignUp.
        return signUp.getSupportFragmentManager().findFragmentById(R.id.containerSignUp);
    }

    /**
     * From the splash to the registration form, sharing the device's location in Chicago.
     */
    private SignUpActivity openRegisterForm() throws Exception {
        final SignUpActivity signUp = AppHost.openSignUp();
        // The permission is granted and a fix is set before the click, so the wizard reaches the
        // form without a permission answer being delivered.
        AppHost.setDeviceLocation(AppHost.LAT, AppHost.LNG);
        AppHost.click(top(signUp).getView(), "Yes, share my location");
        AppHost.waitFor(() -> top(signUp) instanceof RegisterFragment);
        return signUp;
    }

    /**
     * Fills the registration form, ticks the terms and taps Sign up.
     */
    private void register(SignUpActivity signUp) throws Exception {
        // Values that pass every check in theFormChecksEachFieldInTurn; the birthday is
        // month/day/year, as the rejected 02/30/1990 there shows.
        fill(signUp, "Jane Doe", "jane@greenlight.test", "secret99", "01/15/1990", "3125550100");
        // The terms box must be ticked before Sign up reacts at all.
        signUp.findViewById(R.id.checkboxRegister).performClick();
        // Sign up is tapped with touch events instead of performClick, so it responds only when
        // the form has made it clickable.
        tap(signUp.findViewById(R.id.tvSignUp));
    }

    private static void fill(SignUpActivity signUp, String name, String email, String password, String birthday, String phone) {
        ((EditText) signUp.findViewById(R.id.edtFullName)).setText(name);
        ((EditText) signUp.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) signUp.findViewById(R.id.edtBirthDate)).setText(birthday);
        ((EditText) signUp.findViewById(R.id.edtPhone)).setText(phone);
    }

    /**
     * A finger's tap on the view: a down and an up inside it, so a view that is not clickable
     * ignores it as it does on a device.
     */
    private static void tap(View view) throws Exception {
        // Both events share the down time, and the up is stamped 50 ms later, a short tap rather
        // than a long press. Sent at (1, 1) inside the view, they reach the view's own touch
        // handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // View runs the click that it posts on the up event, so the looper must run before any
        // result is read.
        AppHost.run(100);
    }

    @Test
    public void sharingAServedLocationOpensTheFormWithThatPlace() throws Exception {
        final SignUpActivity signUp = AppHost.openSignUp();
        assertTrue(top(signUp) instanceof ShareLocationFragment);
        AppHost.click(top(signUp).getView(), "Yes, share my location");
        // The app asks for the location, and the person allows it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(signUp).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.setDeviceLocation(AppHost.LAT, AppHost.LNG);
        // The person's answer is delivered straight to the activity's callback, after the fix and
        // grant above are in place.
        signUp.onRequestPermissionsResult(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.waitFor(() -> top(signUp) instanceof RegisterFragment);

        // The stored location holds the address label for the fix's place and its latitude, to
        // within a millionth of a degree.
        assertEquals("Chicago, IL, 60602", AppPreference.INSTANCE.getLocation().getAddressLabel());
        assertEquals(AppHost.LAT, AppPreference.INSTANCE.getLocation().getLat(), 1e-6);
        // The wizard's form offers Skip and no Login link.
        assertTrue(AppHost.visibleTexts(signUp).contains("Skip"));
        // In the wizard the Login link is gone; the guest's form in
        // skippingSignUpOpensHomeAsAGuest shows it.
        assertEquals(View.GONE, signUp.findViewById(R.id.tvLogIn).getVisibility());
    }

    @Test
    public void deniedOrUnservedLocationsAreRefused() throws Exception {
        final SignUpActivity signUp = AppHost.openSignUp();
        AppHost.click(top(signUp).getView(), "No, I like being lost");
        // A denied answer is delivered by hand after the No choice; the permission alert is
        // expected.
        signUp.onRequestPermissionsResult(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.run(100);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.perrmission_denied), shadowOf(denied).getMessage().toString());
        // Choosing later leads to a second alert about not getting a location.
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "May be later"
        AppHost.run(100);
        assertEquals(context.getString(R.string.location_retrieving_error), AppHost.alertMessage());

        // Evanston's zip code is not served.
        AppHost.setDeviceLocation(42.0467, -87.6837);
        // A fix in a zip code that is not served: the app answers with the illegal_state alert and
        // stays on the location step.
        AppHost.click(top(signUp).getView(), "Yes, share my location");
        // Waits on the alert's text rather than on any alert being present, because this test's
        // earlier alerts remain the latest until the new one arrives.
        AppHost.waitFor(() -> context.getString(R.string.illegal_state).equals(AppHost.alertMessage()));
        assertTrue(top(signUp) instanceof ShareLocationFragment);
    }

    @Test
    public void registeringCreatesTheAccountAndAsksForNotifications() throws Exception {
        final SignUpActivity signUp = openRegisterForm();
        register(signUp);
        // The registration round trip is over once the notifications step shows.
        AppHost.waitFor(() -> top(signUp) instanceof EnableNotificationFragment);

        assertEquals("jane@greenlight.test", AppPreference.INSTANCE.getProfile().getEmail());
        // Logging in again with the form's credentials shows that the backend kept the account
        // with the name and place the form sent.
        Profile account = ApiClient.getService().login("jane@greenlight.test", "secret99", "device").execute().body().getProfile();
        assertEquals("Jane Doe", account.getFullName());
        assertEquals("Chicago, IL, 60602", account.getAddressLabel());
    }

    @Test
    public void choosingNotificationsOpensHome() throws Exception {
        final SignUpActivity signUp = openRegisterForm();
        register(signUp);
        AppHost.waitFor(() -> top(signUp) instanceof EnableNotificationFragment);
        // Back is disabled on this step.
        signUp.onBackPressed();
        assertTrue(top(signUp) instanceof EnableNotificationFragment);

        // Turning notifications on stores 1 in the preferences and starts home at once, finishing
        // the sign-up activity.
        AppHost.click(top(signUp).getView(), "Turn on notifications");
        assertEquals(1, AppPreference.INSTANCE.getEnableNotification());
        HomeActivity home = AppHost.follow(signUp, HomeActivity.class);
        assertTrue(signUp.isFinishing());
        // Home opens with LoadingFragment in loading_content; 3000 ms of the app's clock clear it
        // so the feed shows.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.loading_content) instanceof LoadingFragment);
        AppHost.run(3000);
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("GreenLight Loop"));
    }

    @Test
    public void skippingSignUpOpensHomeAsAGuest() throws Exception {
        // openHomeAsGuest shares the location and taps Skip, so no account is made and no profile
        // is stored.
        HomeActivity home = AppHost.openHomeAsGuest();
        AppHost.run(3000);

        assertNull(AppPreference.INSTANCE.getProfile());
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("GreenLight Loop"));
        // A guest's account button offers the form with a Login link instead of Skip.
        AppHost.top(home).getView().findViewById(R.id.nav_left_button).performClick();
        AppHost.run(100);
        // For a guest, the account button opens the registration form inside home itself.
        assertTrue(AppHost.top(home) instanceof RegisterFragment);
        assertTrue(home.findViewById(R.id.tvLogIn).isShown());
        assertFalse(AppHost.visibleTexts(home).contains("Skip"));
    }

    @Test
    public void theTermsLinkShowsTheTermsUntilClosed() throws Exception {
        final SignUpActivity signUp = openRegisterForm();
        TextView terms = signUp.findViewById(R.id.checkboxRegister);
        Spanned text = (Spanned) terms.getText();
        // The lookup range is only the first character of "Terms", so only a span covering that
        // word is returned.
        text.getSpans(text.toString().indexOf("Terms"), text.toString().indexOf("Terms") + 1, ClickableSpan.class)[0].onClick(terms);
        assertTrue(top(signUp) instanceof TermConditionFragment);
        // The terms open as a fragment, and its WebView is checked for the page it loaded.
        assertEquals("https://app.example/help/terms.html", shadowOf((WebView) signUp.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Close pops the terms and returns to the form.
        signUp.findViewById(R.id.tvClose).performClick();
        assertTrue(top(signUp) instanceof RegisterFragment);
    }

    @Test
    public void theFormChecksEachFieldInTurn() throws Exception {
        final SignUpActivity signUp = openRegisterForm();
        View signUpButton = signUp.findViewById(R.id.tvSignUp);

        // Without the terms ticked, Sign up does nothing.
        fill(signUp, "", "", "", "", "");
        // The tap goes through touch handling, so with the box unticked Sign up does nothing and
        // no field is marked.
        tap(signUpButton);
        assertNull(error(signUp, R.id.edtFullName));
        signUp.findViewById(R.id.checkboxRegister).performClick();

        // Each row fills one more field correctly than the row before, so the error moves on to
        // the next field in check order. The last row has every field valid except an impossible
        // date, so the birthday's calendar check runs only after the phone passes.
        Object[][] cases = {
                // name, email, password, birthday, phone; the field marked and its message
                {"", "", "", "", "", R.id.edtFullName, R.string.enter_full_name},
                {"J4ne", "", "", "", "", R.id.edtFullName, R.string.enter_valid_name},
                {"Jane Doe", "", "", "", "", R.id.edtEmail, R.string.enter_email},
                {"Jane Doe", "jane@", "", "", "", R.id.edtEmail, R.string.invalid_email},
                {"Jane Doe", "jane@greenlight.test", "", "", "", R.id.edtPassword, R.string.enter_password},
                {"Jane Doe", "jane@greenlight.test", "12345", "", "", R.id.edtPassword, R.string.invalid_password},
                {"Jane Doe", "jane@greenlight.test", "secret99", "", "", R.id.edtBirthDate, R.string.enter_your_birthday},
                {"Jane Doe", "jane@greenlight.test", "secret99", "01/15/1990", "", R.id.edtPhone, R.string.enter_phone_number},
                {"Jane Doe", "jane@greenlight.test", "secret99", "01/15/1990", "55501", R.id.edtPhone, R.string.invalid_phone},
                {"Jane Doe", "jane@greenlight.test", "secret99", "02/30/1990", "3125550100", R.id.edtBirthDate, R.string.invalid_your_birthday},
        };
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            tap(signUpButton);
            // The row is the assert message, so a failure names the case that broke.
            assertEquals(Arrays.toString(c), context.getString((Integer) c[6]), error(signUp, (Integer) c[5]));
        }

        // Under 18: an alert, and no account.
        String tenYearsAgo = "01/15/" + (Calendar.getInstance().get(Calendar.YEAR) - 10);
        fill(signUp, "Jane Doe", "jane@greenlight.test", "secret99", tenYearsAgo, "3125550100");
        tap(signUpButton);
        assertEquals(context.getString(R.string.under_18), AppHost.alertMessage());
        assertTrue(top(signUp) instanceof RegisterFragment);
        assertNull(AppPreference.INSTANCE.getProfile());
        // Logging in with the form's credentials fails, so the backend never received the account.
        assertFalse(ApiClient.getService().login("jane@greenlight.test", "secret99", "device").execute().body().isSuccess());
    }
}
