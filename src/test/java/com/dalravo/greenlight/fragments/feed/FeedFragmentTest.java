/*
 * Robolectric tests reach the feed from a signed-in or guest launch. They check its list against
 * the server's feed, the place search and its suggestions, a new device fix, the pickup-time
 * picker, the full-screen map and a shared link that opens a dispensary. rowTexts reads texts from
 * the list rows that are laid out, and alertTexts reads the latest alert's texts. A local tap
 * sends a touch at a given height. ShadowBranchServer replaces Branch's initSession in the one
 * test configured with it, answering from a static map of links to parameters.
 */
package com.dalravo.greenlight.fragments.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SplashActivity;
import com.dalravo.greenlight.adapters.DispensariesAdapter;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.branch.referral.Branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feed (HomeActivity's root), its place and pickup-time choices, the full-screen map and the
 * shared link, as a user reaches them from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void feedListsTheDispensariesAroundTheDeviceNearestFirst() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();

        assertTrue(AppHost.top(home) instanceof FeedFragment);
        List<String> expected = new ArrayList<>();
        // The expected order comes from the server's feed for the test location with these
        // arguments, so the list must show the same names in the same order.
        for (Dispensary d : ApiClient.getService().getDispensaryFeed(500000f, System.currentTimeMillis() / 1000, 0,
                AppHost.LAT, AppHost.LNG).execute().body().getDispensaries()) {
            expected.add(d.getDispName());
        }
        // rowTexts sees only rows that are laid out, so all four rows have to be on screen for the
        // comparison to hold.
        assertEquals(4, expected.size());
        assertEquals(expected, rowTexts(home.findViewById(R.id.recyclerView), R.id.tvDispensaryName));
        assertTrue(AppHost.visibleTexts(home).contains("Current Location"));
        assertTrue(AppHost.visibleTexts(home).contains("Pickup ASAP"));
        // Branch can't start its session on this machine; the feed says so as its code does.
        assertEquals("Error", alertTexts().get(0));
    }

    @Test
    public void aGuestSeesTheFeedAndIsSentToSignUpForAccountAndReservations() throws Exception {
        final HomeActivity home = AppHost.openHomeAsGuest();
        final RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list must lay out all four rows before the first one is read.
        AppHost.waitFor(() -> list.getChildCount() == 4);
        assertEquals("GreenLight Loop", rowTexts(list, R.id.tvDispensaryName).get(0));

        View feed = AppHost.top(home).getView();
        ((ViewGroup) feed.findViewById(R.id.nav_right_container)).getChildAt(0).performClick();
        AppHost.run(300);
        assertTrue(AppHost.top(home) instanceof RegisterFragment);
        // Back returns to the feed before the second button is tried.
        home.onBackPressed();
        AppHost.run(300);
        AppHost.top(home).getView().findViewById(R.id.nav_left_button).performClick();
        AppHost.run(300);
        assertTrue(AppHost.top(home) instanceof RegisterFragment);
    }

    @Test
    public void choosingAPlaceListsTheFeedFromThereAndKeepsItAfterAProfile() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();

        home.findViewById(R.id.btnStatusLocation).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(home).contains(home.getString(R.string.set_location)));
        RecyclerView suggestions = home.findViewById(R.id.recyclerViewAddress);
        // No place matches: only the current-location row is offered.
        ((EditText) home.findViewById(R.id.etSearchAddress)).setText("Springfield");
        AppHost.run(500);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.etSearchAddress)).setText("Lincoln");
        // Lincoln matches one place, which makes two rows with the current-location row first.
        AppHost.waitFor(() -> suggestions.getAdapter().getItemCount() == 2);
        AppHost.run(100);
        assertEquals(java.util.Arrays.asList("Current Location", "Lincoln Park Zoo, North Clark Street, Chicago, IL"),
                rowTexts(suggestions, R.id.tvAddress));

        // Picking the place fetches the feed from there, with Lincoln Park Leaf first, and the
        // place's short name shows as the location.
        suggestions.getChildAt(1).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> "Lincoln Park Leaf".equals(rowTexts(list, R.id.tvDispensaryName).get(0)));
        assertEquals("Lincoln Park Zoo", ((TextView) home.findViewById(R.id.tvLocation)).getText().toString());

        // Opening a profile and coming back must keep both the chosen place and its feed.
        list.getChildAt(0).performClick();
        AppHost.run(500);
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);
        home.onBackPressed();
        AppHost.run(500);
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertEquals("Lincoln Park Zoo", ((TextView) home.findViewById(R.id.tvLocation)).getText().toString());
        assertEquals("Lincoln Park Leaf", rowTexts(home.findViewById(R.id.recyclerView), R.id.tvDispensaryName).get(0));
    }

    @Test
    public void aNewFixReSortsTheFeedAndMeasuresFromThere() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getChildCount() == 4);

        // A new fix puts another dispensary first, and the shown distances are measured from the
        // new point.
        AppHost.setDeviceLocation(41.9470, -87.6560);
        AppHost.waitFor(() -> "Lincoln Park Leaf".equals(rowTexts(list, R.id.tvDispensaryName).get(0)));
        List<String> expected = new ArrayList<>();
        // Expected distances follow the cached response's order, which has to match the on-screen
        // order, converted to miles with the same StringUtil method.
        for (Dispensary d : AppPreference.INSTANCE.getListDispensaryResponse().getDispensaries()) {
            expected.add(StringUtil.convertMeterToMiles(d.getDistance(41.9470, -87.6560)) + " mi");
        }
        assertEquals(expected, rowTexts(list, R.id.tvDispensaryDistance));
    }

    @Test
    public void aLaterPickupTimeShowsOnTheFeedAndReachesTheProfile() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();

        home.findViewById(R.id.btnPickupAsap).performClick();
        AppHost.run(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // A tap below the selected date moves the date wheel on by one: Today to Tomorrow.
        View dates = picker.findViewById(R.id.cnPickerDate);
        tap(dates, dates.getHeight() - 1);
        // Done applies the picked date and closes the picker.
        picker.findViewById(R.id.tvDone).performClick();
        AppHost.run(1000);
        assertFalse(picker.isShowing());
        String label = ((TextView) home.findViewById(R.id.tvPickupStatus)).getText().toString();
        assertTrue(label, label.startsWith("Tomorrow, "));
        // The feed asks for the picked slot's own time (phone and server in Chicago).
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // substring(10) drops "Tomorrow, " (8 letters, a comma and a space) and keeps the time.
        // The cached feed's date must be tomorrow's long date followed by that time.
        assertEquals(new SimpleDateFormat("EEEE, MMM dd, ", Locale.US).format(tomorrow.getTime()) + label.substring(10),
                AppPreference.INSTANCE.getListDispensaryResponse().getFormatedDate());

        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        AppHost.run(500);
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);
        assertEquals("Tomorrow", ((TextView) home.findViewById(R.id.dayPickup)).getText().toString());
    }

    @Test
    public void mapShowsACardPerDispensaryAndACardOpensItsProfile() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();
        FeedFragment feed = (FeedFragment) AppHost.top(home);
        // The adapter's own list is handed to the map, so map and feed show the same dispensaries.
        ArrayList<Dispensary> shown = ((DispensariesAdapter) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter()).getDispensaries();

        // A tap on the feed's map preview reaches the app through GoogleMap's click listener,
        // which needs Google Play services; this is the push that listener makes.
        home.pushFragment(MapViewFragment.newInstance(shown, null, false));
        AppHost.run(500);
        assertTrue(AppHost.top(home) instanceof MapViewFragment);
        ViewPager cards = home.findViewById(R.id.viewPagerMapView);
        // One card per dispensary, so four here.
        assertEquals(4, cards.getAdapter().getCount());
        assertTrue(AppHost.texts(cards).contains("GreenLight Loop"));

        cards.getChildAt(0).performClick();
        AppHost.run(500);
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);
        assertTrue(((TextView) home.findViewById(R.id.tvAddress)).getText().toString().startsWith("55 E Randolph St"));
        // Three back-stack entries, with the same feed instance as the first.
        assertEquals(3, home.getBackStack().size());
        assertTrue(home.getBackStack().get(0) == feed);
    }

    /**
     * Branch's answer for a link: what its server returns for a link the share screen made
     * (InformationProfileFragment puts target_id, target_type and target_dict), with
     * +clicked_branch_link. Branch itself can't reach its server here.
     */
    @Implements(Branch.class)
    public static class ShadowBranchServer {
        /**
         * Static, so the test can register a link before any activity starts.
         */
        static final Map<Uri, JSONObject> links = new HashMap<>();

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, Activity activity) throws Exception {
            // An unknown link gets parameters with +clicked_branch_link set to false and no error;
            // a known link gets its stored parameters.
            JSONObject params = links.get(data);
            callback.onInitFinished(params != null ? params : new JSONObject().put("+clicked_branch_link", false), null);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowBranchServer.class, instrumentedPackages = "io.branch.referral")
    public void aSharedLinkOpensTheLinkedDispensary() throws Exception {
        Uri link = Uri.parse("https://greenlight.app.link/rnr");
        // The stored parameters name a target the way the share screen does; the address check
        // below shows which dispensary the link opened.
        ShadowBranchServer.links.put(link, new JSONObject().put("+clicked_branch_link", true)
                .put("target_id", "2").put("target_type", "1").put("target_dict", "{}"));
        AppHost.signIn();

        // SplashActivity gets the link as an ACTION_VIEW intent, finishes, and HomeActivity is
        // followed from it.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        AppHost.waitFor(() -> splash.isFinishing());
        final HomeActivity home = AppHost.follow(splash, HomeActivity.class);
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        AppHost.run(300);
        // The feed stays underneath the opened profile.
        assertTrue(home.getBackStack().get(0) instanceof FeedFragment);
        assertTrue(((TextView) home.findViewById(R.id.tvAddress)).getText().toString().startsWith("400 N State St"));
    }

    @Test
    public void farFromEveryDispensaryTheFeedIsEmptyAndCurrentLocationFailsWithRetry() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();

        // The device moves far beyond the feed's radius: the fix refetches the feed from there.
        AppHost.setDeviceLocation(10, 10);
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("No dispensaries found near this location"));
        // The adapter holds no rows at all, not just none laid out.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Geocoding finds no place there: the current-location row fails with a retry.
        home.findViewById(R.id.btnStatusLocation).performClick();
        AppHost.run(300);
        ((RecyclerView) home.findViewById(R.id.recyclerViewAddress)).getChildAt(0).performClick();
        AppHost.waitFor(() -> alertTexts().contains("Location Error"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alertTexts().contains(home.getString(R.string.location_retrieving_error)));
        // Retry tries again and fails again, so a new alert with the same title replaces the old
        // one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert && alertTexts().contains("Location Error"));
    }

    /** The texts of the given view in each row the list has laid out, in order. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        // Only children that are currently laid out are read, so rows off screen are absent. Each
        // row must hold a TextView with textId.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The texts of the latest alert: its title, then its message and buttons. */
    static List<String> alertTexts() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed or missing alert gives an empty list, so waits on its texts keep polling.
        return alert == null || !alert.isShowing() ? new ArrayList<String>() : AppHost.texts(alert.getWindow().getDecorView());
    }

    /**
     * Touches the horizontal middle of the view at height y, with the up event 50 ms after the
     * down.
     */
    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }
}
