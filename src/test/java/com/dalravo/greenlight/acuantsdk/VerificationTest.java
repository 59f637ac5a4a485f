/*
 * Drives ID verification from the order screen: the permission answer, the scan-type dialog,
 * VerificationActivity and ImageConformationActivity, then the failure alert after cancelling.
 * Robolectric only records the activities the app starts. The follow and waitForStart helpers
 * therefore take each recorded intent and build that activity with setup(), and every screen
 * change here goes through them. A second test runs the scan twice from a directly built
 * VerificationActivity. A third checks DateUtils' expiry and age rules with dates computed
 * relative to today.
 */
package com.dalravo.greenlight.acuantsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.fragments.FeedProfile.CartTest;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest;
import com.dalravo.greenlight.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Verifying the age by scanning an ID (F1), from the order screen. The ID SDK's licence server
 * cannot be reached here, so the job ends at the licence refusal; the age and expiry rules the
 * result is checked against run on their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class VerificationTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void scanningAnIdFromTheOrderScreenEndsAtTheLicenceRefusal() throws Exception {
        final HomeActivity home = orderScreen();
        // The grant is made before the tap so the system state agrees with the answer given below.
        // Robolectric still records the app's request, whose first permission must be the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(AppHost.top(home).getView(), "Verify your age with your ID");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Drops any activity start queued so far, so follow later reads the VerificationActivity
        // intent and not an earlier one.
        shadowOf(home).getNextStartedActivity();
        // Robolectric never answers permission requests, so the grant is delivered by hand with
        // the request's own code.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.run(100);
        // The scan-type choice is a dialog, so its buttons are found in the latest dialog's
        // window, not in the activity.
        View scanType = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.click(scanType, "Continue");
        AppHost.click(scanType, "Driver's License or ID");
        AppHost.click(scanType, "Continue");

        ActivityController<VerificationActivity> verification = follow(VerificationActivity.class);
        // Choosing the driver's licence option must reach the verification screen as card_type 0;
        // -1 marks a missing extra.
        assertEquals(0, verification.getIntent().getIntExtra("card_type", -1));
        ImageConformationActivity refusal = waitForStart(ImageConformationActivity.class).get();
        // Checks every dialog shown during the test, not only the latest, so a progress dialog
        // still up behind the refusal screen fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the licence progress stays up", dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(AppHost.visibleTexts(refusal).contains("Scan failed"));

        // Trying again asks the SDK for the camera, which it refuses without a licence.
        AppHost.click(refusal.getWindow().getDecorView(), "Try again");
        // waitForStart picks up the refusal screen's second start, which the retry triggers.
        refusal = waitForStart(ImageConformationActivity.class).get();
        assertTrue(AppHost.visibleTexts(refusal).contains("Scan failed"));
        // Nothing else was queued after that second start.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppHost.click(refusal.getWindow().getDecorView(), "Cancel");
        // Backing out must report RESULT_CANCELED. The failure alert is looked for only after the
        // screen is torn down and the looper has run.
        verification.get().onBackPressed();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(verification.get()).getResultCode());
        verification.pause().stop().destroy();
        AppHost.run(100);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        List<String> texts = AppHost.texts(failure.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Verification Failure",
                "We couldn't verify your ID. Please try again, or contact us for help.")));
        // The success layout must stay hidden after a failed verification.
        assertFalse(AppHost.top(home).getView().findViewById(R.id.layoutVerifySuccess).isShown());
    }

    @Test
    public void aSecondScanValidatesTheLicenceAgain() throws Exception {
        // Each round builds a fresh VerificationActivity with card type 0, skipping the order
        // screen. Both rounds must reach the refusal, so an outcome reused from round one fails
        // round two.
        for (int scan = 1; scan <= 2; scan++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("card_type", 0);
            ActivityController<VerificationActivity> verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup();
            ImageConformationActivity refusal = waitForStart(ImageConformationActivity.class).get();
            assertTrue("scan " + scan, AppHost.visibleTexts(refusal).contains("Scan failed"));
            // Each controller is destroyed before the next round, so only one verification screen
            // is alive at a time.
            verification.pause().stop().destroy();
        }
    }

    @Test
    public void theIdMustBeUnexpiredAndItsHolderOver20() throws Exception {
        // Expiry examples: tomorrow gives a timestamp after now and yesterday one before. A date
        // five years ahead written as MM-dd-yy must still be read as in the future. Text that is
        // not a date gives 0.
        assertTrue(DateUtils.getAgeVerifyTimeStamp(date(Calendar.DAY_OF_MONTH, 1, "MM-dd-yyyy")) > System.currentTimeMillis());
        assertTrue(DateUtils.getAgeVerifyTimeStamp(date(Calendar.DAY_OF_MONTH, -1, "MM-dd-yyyy")) < System.currentTimeMillis());
        assertTrue("a two-digit year", DateUtils.getAgeVerifyTimeStamp(date(Calendar.YEAR, 5, "MM-dd-yy")) > System.currentTimeMillis());
        assertEquals(0, DateUtils.getAgeVerifyTimeStamp("not a date"));

        // Age examples: someone born exactly 21 years ago is 21. If the 21st birthday is tomorrow
        // (days = 1) they are 20, also with a two-digit year. A birth date of tomorrow gives -1
        // and an empty string gives 0.
        assertEquals(21, DateUtils.getAge(birthday(21, 0, "MM-dd-yyyy")));
        assertEquals(20, DateUtils.getAge(birthday(21, 1, "MM-dd-yyyy")));
        assertEquals("a two-digit year", 20, DateUtils.getAge(birthday(21, 1, "MM-dd-yy")));
        assertEquals(-1, DateUtils.getAge(date(Calendar.DAY_OF_MONTH, 1, "MM-dd-yyyy")));
        assertEquals(0, DateUtils.getAge(""));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Signs in, opens GreenLight Loop from the feed, adds Sour Diesel 1g and opens the order
     * screen, closing the pickup-time picker it opens first.
     */
    private static HomeActivity orderScreen() throws Exception {
        HomeActivity home = FeedProfileTest.home();
        FeedProfileFragment profile = FeedProfileTest.openProfile(home, "GreenLight Loop");
        CartTest.addItem(home, profile, "Sour Diesel", "1g");
        CartTest.viewReservation(home, profile);
        return home;
    }

    /**
     * Waits until the app starts the activity, then builds it as the system would.
     */
    private static <T extends android.app.Activity> ActivityController<T> waitForStart(Class<T> expected) throws Exception {
        // peekNextStartedActivity leaves the intent queued for follow to take. Polling covers
        // starts that happen in a later looper task.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<T> controller = follow(expected);
        // Running the looper lets the new activity finish its posted work before the caller reads
        // its texts.
        AppHost.run(100);
        return controller;
    }

    /**
     * Takes the next started intent off the application's queue. It fails, naming the intent it
     * did get, if that intent is null or names another class. Otherwise it builds the activity
     * from that same intent so its extras reach onCreate.
     */
    private static <T extends android.app.Activity> ActivityController<T> follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the app started " + intent + ", not " + expected.getSimpleName());
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * Today shifted by amount in the given Calendar field and formatted with pattern;
     * date(DAY_OF_MONTH, 1, "MM-dd-yyyy") is tomorrow. Locale.US fixes the formatting whatever the
     * host locale is.
     */
    private static String date(int field, int amount, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * The birthday of someone who turns the given age in the given number of days.
     */
    private static String birthday(int years, int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        // Example: birthday(21, 1, ...) goes back 21 years, then forward one day, so the 21st
        // birthday falls tomorrow.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
