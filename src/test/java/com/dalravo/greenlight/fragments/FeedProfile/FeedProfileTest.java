/*
 * These Robolectric tests drive HomeActivity from the feed into a dispensary profile. They check
 * the menu, deals and rewards tabs, the information screen's hours and the intents from its
 * contact rows, the shared link, and that follow changes reach the server. The static helpers are
 * called in order: home() signs in and waits for the feed, then openProfile taps a feed row and
 * waits until the pager's current page has rows. The dialog helpers read Robolectric's record of
 * dialogs, and followed() asks the server directly through ApiClient.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Dispensary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalravo.greenlight.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dispensary profile (jobs C1 to C4), reached from the feed. The static helpers here serve
 * the other tests that start on a dispensary's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FeedProfileTest {
    /**
     * JUnit applies this rule around each test in the class.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void profileShowsMenuDealsAndRewards() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");

        List<String> menu = AppHost.texts(profile.getView());
        // containsAll checks only that each string is present, not its order or position; on
        // failure the message prints every text found.
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("55 E Randolph St (0.3 mi.)", "Following",
                "Pickup", "Flower", "Edibles", "Pre-Rolls", "Vapes", "Blue Dream", "Sour Diesel", "Granddaddy Purple")));

        AppHost.click(profile.getView(), "Deals");
        AppHost.run(200);
        // The texts are read only after AppHost.run, so the tab switched by the click is what gets
        // read.
        List<String> deals = AppHost.texts(profile.getView());
        assertTrue(deals.toString(), deals.containsAll(Arrays.asList("FTP", "Daily", "First visit: 20% off your order")));

        AppHost.click(profile.getView(), "Rewards");
        AppHost.run(200);
        // dismissDialog does nothing when no dialog is showing, so this step holds whether or not
        // Rewards opens one.
        dismissDialog();
        List<String> rewards = AppHost.texts(profile.getView());
        assertTrue(rewards.toString(), rewards.containsAll(Arrays.asList("150", "points available",
                "Free pre-roll", "$10 off", "Free eighth")));
    }

    @Test
    public void informationShowsHoursAndContactActionsStartIntents() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "West Loop Wellness");
        ((ViewGroup) profile.getView().findViewById(R.id.nav_right_container)).getChildAt(0).performClick();
        AppHost.run(200);
        // AppHost.top(home) is now the information screen opened by the first child of
        // nav_right_container.
        View info = AppHost.top(home).getView();
        assertEquals("CLOSE ALL DAY", ((TextView) info.findViewById(R.id.tvMonday)).getText().toString());
        assertEquals("10:00AM - 10:00PM", ((TextView) info.findViewById(R.id.tvTuesday)).getText().toString());

        AppHost.click(info, "900 W Randolph St");
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // Only the leading digits of the latitude are checked, so small changes in the stored
        // coordinates still pass.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://maps.google.com/maps?daddr=41.88"));

        AppHost.click(info, "manager@wlw.greenlight.test");
        // The started activity is a chooser, and the SENDTO intent sits inside it under
        // EXTRA_INTENT.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:manager@wlw.greenlight.test"), email.getData());

        // Without the permission the first tap asks for it; Deny neither calls nor asks again; once
        // granted, a tap places the call.
        AppHost.click(info, "3125550300");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        HistoryTest.answer(home, PackageManager.PERMISSION_DENIED);
        // Null means the denied answer started no call intent.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Once the permission is held, the second tap places the call at once, with no new
        // request.
        shadowOf(home).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.click(info, "3125550300");
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:3125550300"), call.getData());
    }

    @Test
    public void shareSendsTheDispensaryLinkThroughTheChooser() throws Exception {
        // Android grants INTERNET at install; Branch checks it before making a link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // It is final because the lambda at the wait below reads it.
        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        ((ViewGroup) profile.getView().findViewById(R.id.nav_right_container)).getChildAt(0).performClick();
        AppHost.run(200);
        ((ViewGroup) AppHost.top(home).getView().findViewById(R.id.nav_right_container)).getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the chooser is still there
        // for getNextStartedActivity afterwards.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        // Branch's server can't be reached here, so it answers with its long link and an error,
        // which the app shows and still shares.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));
        // The link's data query parameter is Base64 text; it is decoded to UTF-8 and searched as
        // plain substrings, with no JSON parsing.
        String data = new String(Base64.decode(link.getQueryParameter("data"), Base64.DEFAULT), "UTF-8");
        assertTrue(data, data.contains("\"target_type\":\"1\"") && data.contains("\"target_id\":\"1\"")
                && data.contains("GreenLight Loop"));
        // The error alert is still showing even though the chooser was started, so showing the
        // error does not block the share.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unfollowAndFollowReachTheServerWhenLeavingTheProfile() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        // Only the label changes here: the server is checked only after the profile is left.
        AppHost.click(profile.getView(), "Following");
        assertEquals("Follow", ((TextView) profile.getView().findViewById(R.id.tvFollow)).getText().toString());
        home.onBackPressed();
        // The seed account follows only dispensary 1 (GreenLight Loop), so after the unfollow the
        // list is empty.
        AppHost.waitFor(() -> followed().isEmpty());

        // Back to the feed, then out of the app with Back twice before the server has answered;
        // the answer comes once the app is closed.
        profile = openProfile(home, "River North Remedies");
        AppHost.click(profile.getView(), "Follow");
        home.onBackPressed();
        home.onBackPressed();
        home.onBackPressed();
        // The third Back leaves the feed, so the activity is finishing before the follow's answer
        // has come.
        assertTrue(home.isFinishing());
        AppHost.close(home);
        AppHost.waitFor(() -> followed().contains(2));
        // After these steps the server holds just {2}: 1 was dropped and River North Remedies was
        // added.
        assertEquals(1, followed().size());
        AppHost.run(500);
    }

    // ---------------------------------------------------------------- shared helpers

    /**
     * Signs the seed account in as the login screen does (profile, token and the followed
     * dispensaries), then opens the app to the feed and waits for its list.
     */
    public static HomeActivity home() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();
        // Helpers that look up rows in the feed need its list filled first.
        waitForFeed(home);
        return home;
    }

    static void waitForFeed(HomeActivity home) throws Exception {
        final RecyclerView feed = home.findViewById(R.id.recyclerView);
        // The wait needs more than one child, so a list with only one row laid out does not count
        // as ready.
        AppHost.waitFor(() -> feed.getChildCount() > 1);
    }

    /**
     * Taps the dispensary's row in the feed and waits for its menu.
     */
    public static FeedProfileFragment openProfile(final HomeActivity home, String name) throws Exception {
        tap(home.findViewById(R.id.recyclerView), name);
        // The tap does not open the profile at once, so the wait polls until it is the top
        // fragment.
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        final FeedProfileFragment profile = (FeedProfileFragment) AppHost.top(home);
        AppHost.waitFor(() -> {
            RecyclerView page = page(profile.getView().findViewById(R.id.viewPager));
            // page() returns null until the pager has laid out its pages, so the null check keeps
            // the poll from failing early.
            return page != null && page.getChildCount() > 0;
        });
        // Any dialog left open over the menu is closed, so later clicks and text reads reach the
        // profile.
        dismissDialog();
        return profile;
    }

    /**
     * The list of the pager's current page.
     */
    static RecyclerView page(View pager) {
        ViewPager viewPager = (ViewPager) pager;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            // The current page is the RecyclerView whose left edge equals the pager's scroll. For
            // example, with pages 400 px wide and scrollX 400, the child at left 400 is chosen.
            // Children of other types, and moments with no exact match, give null.
            if (child instanceof RecyclerView && child.getLeft() == viewPager.getScrollX()) return (RecyclerView) child;
        }
        return null;
    }

    /**
     * The row of the list that shows the text.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only when one of its texts equals the string exactly; the first match
            // wins.
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The error lists every text in the list so a failed lookup shows what was there.
        throw new AssertionError("no row shows \"" + text + "\" in " + AppHost.texts(list));
    }

    /**
     * The dialog on screen, or null.
     */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is
        // returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static List<String> dialogTexts() throws Exception {
        // The short run comes before the lookup, so a dialog opened by the click just before is in
        // place when it is read.
        AppHost.run(50);
        Dialog dialog = dialog();
        assertNotNull("no dialog is shown", dialog);
        // The texts come from the whole dialog window, its title and buttons included.
        return AppHost.texts(dialog.getWindow().getDecorView());
    }

    static void dismissDialog() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) dialog.dismiss();
        AppHost.run(50);
    }

    /**
     * The ids of the dispensaries the account follows, as the server now holds them.
     */
    static List<Integer> followed() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Each call is a blocking request on the test thread, and the ids keep the order the
        // server returns.
        for (Dispensary d : ApiClient.getService().getFollowings(0).execute().body().getDispensaries()) ids.add(d.getDispId());
        return ids;
    }
}
