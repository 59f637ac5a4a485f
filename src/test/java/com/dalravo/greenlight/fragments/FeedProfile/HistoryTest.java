/*
 * These Robolectric tests drive the reservation history from the feed: the upcoming status screen,
 * cancelling, past details, calling the dispensary, the review prompt and the missed-pickup
 * question. reserve() makes a reservation through ApiClient before home() opens the app, so the
 * history shows it when first loaded. openHistory, openUpcoming and openFaq move one screen at a
 * time, and each waits until the expected fragment is on top. After the UI steps, the outcome is
 * checked by reading the reservation back from the server.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.Account.SupportFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialog;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialogTexts;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.home;
import static com.dalravo.greenlight.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reservation history reached from the feed's receipt button (D1), a reservation's status and
 * its refresh (D2), a past reservation's details (D3), cancelling (D4) and the no-show question
 * (D6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HistoryTest {
    /**
     * JUnit applies this rule around each test in the class.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void aCancelledReservationMovesToThePastListWithItsReason() throws Exception {
        AppHost.signIn();
        // reserve() goes through the app's client, so it comes after signIn and before home()
        // opens the feed.
        int id = reserve();
        final HomeActivity home = home();
        openHistory(home);
        // Upcoming (1) counts the single reservation reserve() just made.
        assertTrue(AppHost.visibleTexts(home).containsAll(Arrays.asList("Upcoming (1)", "GreenLight Loop")));
        openUpcoming(home);
        cancel(home, "I found a better price");
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("CANCELED"));
        // The status line joins the fixed cancellation text and the chosen reason with a newline.
        assertEquals("Your reservation was canceled.\nI found a better price",
                ((TextView) AppHost.top(home).getView().findViewById(R.id.tvStatusOrder)).getText().toString());
        // The Cancel button is no longer shown once the reservation is cancelled.
        assertFalse(AppHost.top(home).getView().findViewById(R.id.btCancel).isShown());

        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) instanceof ReservationsHistoryFragment);
        AppHost.run(500);
        List<String> history = AppHost.visibleTexts(home);
        // Past (2) is the newly cancelled reservation plus the seed's completed one.
        assertTrue(history.toString(), history.containsAll(Arrays.asList("Past (2)", "Status: Canceled", "Status: Completed")));
        Order order = ApiClient.getService().getReservation(id).execute().body().getOrder();
        assertEquals("canceled", order.getParcel_status());
        // The server keeps the reason picked in the dialog, not just the status.
        assertEquals("I found a better price", order.getCancel_reason());
    }

    @Test
    public void comingBackToTheStatusScreenReloadsTheReservation() throws Exception {
        AppHost.signIn();
        int id = reserve();
        final HomeActivity home = home();
        openHistory(home);
        openUpcoming(home);
        // ORDER RECEIVED is the status shown before any change is made on the server.
        assertTrue(AppHost.visibleTexts(home).contains("ORDER RECEIVED"));
        openFaq(home);

        // Meanwhile the reservation is cancelled from another device.
        ApiClient.getService().updateStatus(id, "canceled", "I changed my mind").execute();
        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        // CANCELED can only appear if the status screen loaded the reservation again on return
        // from the FAQ.
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("CANCELED"));
        assertEquals("Your reservation was canceled.\nI changed my mind",
                ((TextView) AppHost.top(home).getView().findViewById(R.id.tvStatusOrder)).getText().toString());
    }

    @Test
    public void aPastReservationsDetailsShowItsItemsAndTheDispensarysPhone() throws Exception {
        // There is no reserve() call here, so the Details tap hits the seed's past reservation,
        // order GL01001.
        final HomeActivity home = home();
        openHistory(home);
        tap(AppHost.top(home).getView(), "Details");
        List<String> details = dialogTexts();
        assertTrue(details.toString(), details.containsAll(Arrays.asList("GreenLight Loop", "Order #GL01001", "Blue Dream", "House Pre-Roll")));
        dialog().findViewById(R.id.btCall).performClick();
        // dialogTexts is called twice, once for the message and once for the check, and each call
        // runs briefly before reading.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("3125550100"));

        // Without the permission the tap asks for it; Allow places the call.
        tap(dialog().getWindow().getDecorView(), "3125550100");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The grant is made on the application and the result is handed to
        // onRequestPermissionsResult directly. answer() instead replies to the started permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:3125550100"), call.getData());
    }

    @Test
    public void denyingTheCallFromTheStatusScreenNeitherCallsNorAsksAgain() throws Exception {
        AppHost.signIn();
        reserve();
        final HomeActivity home = home();
        openHistory(home);
        openUpcoming(home);
        AppHost.click(AppHost.top(home).getView(), "Details");
        AppHost.run(100);
        dialog().findViewById(R.id.btCall).performClick();
        AppHost.run(100);
        // The dialog is kept in a variable so its button can be tapped again after the denial.
        final Dialog call = dialog();
        call.findViewById(R.id.button2).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // answer consumes the request intent started by the tap, so the assertNull below sees only
        // a call intent, if there is one.
        answer(home, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Asked again by a tap, Allow places the call.
        call.findViewById(R.id.button2).performClick();
        shadowOf(home).grantPermissions(Manifest.permission.CALL_PHONE);
        // The second tap made a new request, and answering it as granted places the call.
        answer(home, PackageManager.PERMISSION_GRANTED);
        Intent placed = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals(Uri.parse("tel:3125550100"), placed.getData());
    }

    @Test
    public void nevermindKeepsTheReservationAndAReasonIsNotRequired() throws Exception {
        AppHost.signIn();
        int id = reserve();
        final HomeActivity home = home();
        openHistory(home);
        openUpcoming(home);
        AppHost.top(home).getView().findViewById(R.id.btCancel).performClick();
        // The "nevermind" tap closes the dialog without changing anything on the server, so the
        // status stays confirmed.
        tap(dialog().getWindow().getDecorView(), "nevermind");
        AppHost.run(100);
        assertEquals("confirmed", ApiClient.getService().getReservation(id).execute().body().getOrder().getParcel_status());

        // Passing null skips the reason step, and the cancel still goes through.
        cancel(home, null);
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("CANCELED"));
        Order order = ApiClient.getService().getReservation(id).execute().body().getOrder();
        assertEquals("canceled", order.getParcel_status());
        // With no reason chosen, the server stores an empty string, not null.
        assertEquals("", order.getCancel_reason());
    }

    @Test
    public void aPastReservationsPromptClosedAndShownAgainPostsTheReview() throws Exception {
        final HomeActivity home = home();
        openHistory(home);
        // Tapping the completed past reservation opens its status screen, which brings up the
        // review prompt.
        tap(AppHost.top(home).getView(), "Status: Completed");
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        Dialog prompt = ReviewTest.prompt();
        // Half filled, then closed.
        ReviewTest.fill(prompt.getWindow().getDecorView(), 4, 0, 0, "Great staff", "");
        prompt.findViewById(R.id.icnClose).performClick();
        // The close button hides the prompt, and nothing is posted yet.
        assertFalse(prompt.isShowing());

        // Back from the FAQ the status screen asks again; filled in full, the review is posted.
        openFaq(home);
        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        prompt = ReviewTest.prompt();
        ReviewTest.fill(prompt.getWindow().getDecorView(), 4, 5, 3, "Great staff", "Quick pickup and friendly help.");
        prompt.findViewById(R.id.btnSubmitEnable).performClick();
        // shown() searches every showing dialog, because the thank-you message can appear
        // alongside other dialogs.
        AppHost.waitFor(() -> shown(R.id.tvMessage) != null);
        assertEquals("Thank you for your REVIEW!", ((TextView) shown(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Great staff", ReviewTest.reviews(1).get(0).getReviewTitle());
    }

    @Test
    public void theFeedAsksWhyAMissedReservationWasNotPickedUp() throws Exception {
        AppHost.signIn();
        int id = reserve();
        // missed() marks the reservation as a no-show and reopens the app, so the feed's question
        // appears.
        Dialog noShow = missed(id);
        assertTrue(AppHost.texts(noShow.getWindow().getDecorView()).contains("You missed your pickup. What happened?"));
        noShow.findViewById(R.id.tvCouldnt).performClick();
        AppHost.waitFor(() -> shown(R.id.tvMessage) != null);
        assertEquals("Thank you for your FEEDBACK!", ((TextView) shown(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString());
        Order order = ApiClient.getService().getReservation(id).execute().body().getOrder();
        assertEquals("noshow", order.getParcel_status());
        // The tapped answer is stored as the cancel reason next to the noshow status.
        assertEquals("couldn't make it in time", order.getCancel_reason());
    }

    @Test
    public void aRefusedNoShowAnswerClosesTheQuestionWithTheServersMessage() throws Exception {
        // Checks that the server's refusal of the no-show answer closes the question and shows its message.
        AppHost.signIn();
        // The question is already on screen before the session is ended.
        final Dialog noShow = missed(reserve());
        // The account signs in on another device, which ends this one's session.
        ApiClient.getService().login(AppHost.EMAIL, AppHost.PASSWORD, "other").execute();
        noShow.findViewById(R.id.tvCouldnt).performClick();
        // The server turns the answer down, and the question closes anyway.
        AppHost.waitFor(() -> !noShow.isShowing());
        AppHost.run(100);
        assertEquals("Your session has expired. Please log in again.", AppHost.alertMessage());
        // The dialog now on top is the alert that carries the server's message.
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("Message"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The dispensary marks the reservation a no-show and the completed reservation's review is kept
     * for later; the feed then asks what happened, in the dialog returned.
     */
    static Dialog missed(int id) throws Exception {
        // The reason is null here, so the reason comes only from the answer given in the app.
        ApiClient.getService().updateStatus(id, "noshow", null).execute();
        ApiClient.getService().keepReview("1001").execute();
        // The returned activity is not needed; the question is found through Robolectric's record
        // of dialogs.
        home();
        AppHost.waitFor(() -> shown(R.id.tvCouldnt) != null);
        return shown(R.id.tvCouldnt);
    }

    /**
     * A reservation of #1001's items, made through the app's client as the re-order and pickup
     * screens do; its id.
     */
    static int reserve() throws Exception {
        ApiClient.getService().reOrder(1001).execute();
        // Only the new order's id is kept, and callers use it to read the reservation back from
        // the server.
        return ApiClient.getService().requestReservation(0, "3125550142", 1, "").execute().body().getOrder().getOrder_id();
    }

    /**
     * The dialog on screen that holds the view, or null (the feed's alerts may be over it).
     */
    static Dialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can include dialogs since dismissed, so each one must still be
            // showing. The first one holding the view is returned, in list order.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /**
     * Answers the pending call-permission request as the system does.
     */
    static void answer(HomeActivity home, int result) {
        // The pending request's intent is taken from the queue and answered with RESULT_OK, using
        // the platform's permission-name and result extras. It always answers for CALL_PHONE
        // alone, and it must run while that request is the next started activity.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * The feed's receipt button.
     */
    static void openHistory(final HomeActivity home) throws Exception {
        ((ViewGroup) AppHost.top(home).getView().findViewById(R.id.nav_right_container)).getChildAt(0).performClick();
        // The history screen is on top only after the receipt button's action completes, so the
        // wait polls for it.
        AppHost.waitFor(() -> AppHost.top(home) instanceof ReservationsHistoryFragment);
        AppHost.run(500);
    }

    /**
     * The first upcoming reservation's status screen.
     */
    static void openUpcoming(final HomeActivity home) throws Exception {
        // The first row showing View is tapped, which is the first upcoming reservation.
        tap(AppHost.top(home).getView(), "View");
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        AppHost.run(500);
    }

    /**
     * The status screen's Details, then its FAQ.
     */
    static void openFaq(final HomeActivity home) throws Exception {
        AppHost.click(AppHost.top(home).getView(), "Details");
        AppHost.run(100);
        // The FAQ button is in the Details dialog, so the dialog must be showing before the click.
        dialog().findViewById(R.id.btGoToFaq).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SupportFragment);
    }

    /**
     * Cancel Reservation, yes, the reason (none when null), then cancel.
     */
    static void cancel(HomeActivity home, String reason) throws Exception {
        AppHost.top(home).getView().findViewById(R.id.btCancel).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Cancel Reservation?"));
        // Each tap looks up the dialog showing at that moment, because each step replaces the
        // dialog before it.
        tap(dialog().getWindow().getDecorView(), "yes");
        if (reason != null) tap(dialog().getWindow().getDecorView(), reason);
        tap(dialog().getWindow().getDecorView(), "cancel");
        // The short run after the final tap lets the cancel request start before the caller waits
        // on the screen or the server.
        AppHost.run(100);
    }
}
