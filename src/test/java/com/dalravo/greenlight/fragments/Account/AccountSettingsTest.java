/*
 * Tests the account screen's secondary entries. Each starts from ProfileTest.account() and is
 * driven with ProfileTest.tap or AppHost.click, which run the main looper after the click. Changes
 * that must reach the backend are read back with ProfileTest.stored, which signs in again.
 * AppHost.waitFor is used wherever lists or saved values arrive after a network reply. The pull
 * helper replaces a swipe gesture by calling the layout's refresh listener directly.
 */
package com.dalravo.greenlight.fragments.Account;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen's other entries (jobs E6 to E10): push settings, support, privacy and terms,
 * my rewards and the followed dispensaries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AccountSettingsTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void pushSettingsAreSentWhenLeavingAndShownAgain() throws Exception {
        HomeActivity home = ProfileTest.account();
        ProfileTest.tap(home, R.id.btPush);
        CompoundButton deals = home.findViewById(R.id.switchDeals);
        // The deals switch starts on, and one click turns it off.
        assertTrue(deals.isChecked());
        deals.performClick();
        // The settings are sent on leaving through the back button, so nothing is stored before
        // this tap.
        ProfileTest.tap(home, R.id.nav_left_button);

        assertTrue(AppHost.top(home) instanceof ProfileFragment);
        // Saving happens after the screen changes, so the test polls the backend until deals reads
        // "0", then checks that the untouched reminders value is still "1".
        AppHost.waitFor(() -> "0".equals(ProfileTest.stored(AppHost.PASSWORD).getNotification().getDeals_announcements()));
        assertEquals("1", ProfileTest.stored(AppHost.PASSWORD).getNotification().getReminders());
        ProfileTest.tap(home, R.id.btPush);
        // Reopening the screen must show the saved switch states.
        assertFalse(((CompoundButton) home.findViewById(R.id.switchDeals)).isChecked());
        assertTrue(((CompoundButton) home.findViewById(R.id.switchReminders)).isChecked());
    }

    @Test
    public void supportShowsTheFaqGroupsAndOpensTheConversation() throws Exception {
        final HomeActivity home = ProfileTest.account();
        AppHost.click(AppHost.top(home).getView(), "Support");
        final ExpandableListView list = home.findViewById(R.id.expandList);
        // The groups load after the screen opens, so the test polls until all four are listed.
        AppHost.waitFor(() -> list.getChildCount() == 4);

        assertTrue(AppHost.visibleTexts(home).containsAll(Arrays.asList("How do I reserve a pickup?",
                "Can I cancel a reservation?", "How do I earn points?", "Why do I need to verify my ID?")));
        list.performItemClick(list.getChildAt(2), 2, 2); // a tap on the third question
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(home).contains("Each completed pickup earns one point per dollar at that dispensary."));

        AppHost.click(AppHost.top(home).getView(), "Contact us");
        AppHost.run(100);
        Intent conversation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The conversation screen belongs to a support library outside the app, so only the
        // started intent's class name is checked.
        assertEquals("com.helpshift.support.activities.ParentActivity", conversation.getComponent().getClassName());
    }

    @Test
    public void privacyAndTermsLoadTheirPagesAndLinksOpenAbove() throws Exception {
        HomeActivity home = ProfileTest.account();
        ProfileTest.tap(home, R.id.btPrivacy);
        assertTrue(AppHost.visibleTexts(home).contains("Privacy Policy"));
        WebView page = home.findViewById(R.id.web_view);
        assertEquals("https://docs.example/help/policies.html", shadowOf(page).getLastLoadedUrl());

        // Calling the page's WebViewClient directly mimics a tapped link. Returning true means the
        // first page does not navigate, and the link opens in the overlay layout.
        String link = "https://docs.example/help/cookies.html";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link)); // a tapped link
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutWeb).getVisibility());
        assertEquals(link, ((EditText) home.findViewById(R.id.etUrl)).getText().toString());
        // The link is loaded into a second web view inside layoutWeb, with its address shown in
        // etUrl.
        assertEquals(link, shadowOf((WebView) home.findViewById(R.id.web_view1)).getLastLoadedUrl());
        home.onBackPressed(); // closes the link, not the page
        assertEquals(View.GONE, home.findViewById(R.id.layoutWeb).getVisibility());
        assertTrue(AppHost.top(home) instanceof PrivacyFragment);

        // Close removes the privacy page so Terms can be opened from the settings screen.
        AppHost.click(AppHost.top(home).getView(), "Close");
        AppHost.run(100);
        ProfileTest.tap(home, R.id.btTerm);
        assertTrue(AppHost.visibleTexts(home).contains("Terms & Conditions"));
        assertEquals("https://docs.example/help/terms.html",
                shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());

        AppHost.click(AppHost.top(home).getView(), "Close");
        AppHost.run(100);
        // The top screen is kept by reference so the check below can tell a screen change from the
        // same fragment still on top.
        Object settings = AppHost.top(home);
        home.onBackPressed(); // Back works again once the page is closed
        AppHost.run(100);
        assertFalse(AppHost.top(home) == settings);
    }

    @Test
    public void myRewardsListsThePointsAndOpensTheDispensary() throws Exception {
        final HomeActivity home = ProfileTest.account();
        ProfileTest.tap(home, R.id.btMyRewards);

        final RecyclerView grid = home.findViewById(R.id.rvDisRewards);
        // Two dispensaries are expected. texts reads each row's name and then its points, so the
        // list pins both order and values.
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("GreenLight Loop", "150 pts", "River North Remedies", "60 pts"), AppHost.texts(grid));
        // The right nav button opens the rewards explanation, which must be gone after Got It.
        ProfileTest.tap(home, R.id.nav_right_button);
        ProfileTest.tapInDialog("Got It");
        AppHost.run(100);
        assertNull(ProfileTest.dialogWith("How Rewards Work"));

        grid.getChildAt(1).performClick(); // River North Remedies, at 400 N State St
        // The dispensary's page shows its details only after the backend answers, so the test
        // polls for the address.
        AppHost.waitFor(() -> AppHost.visibleTexts(home).toString().contains("400 N State St"));
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);
    }

    @Test
    public void followingsListRefreshesFromTheBackend() throws Exception {
        HomeActivity home = ProfileTest.account();
        ProfileTest.tap(home, R.id.layoutFollow);
        final RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(AppHost.texts(list).contains("GreenLight Loop"));
        // The followings list starts with a single entry.
        assertEquals(1, list.getAdapter().getItemCount());

        // Followed meanwhile on another device; a pull on the list fetches the followings again.
        assertTrue(ApiClient.getService().followDespensary(2, 1).execute().body().isSuccess());
        // The follow was made through the API client, outside the app's screens, so only the
        // refresh can bring it into the list.
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout));
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The extra looper run lets the adapter lay out the new rows before texts reads them.
        AppHost.run(100);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("River North Remedies", "GreenLight Loop")));

        ProfileTest.tap(home, R.id.nav_left_button);
        assertTrue(AppHost.top(home) instanceof ProfileFragment);
        // After Back, the account screen's own followings list shows the refreshed count of two.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * A pull on the list: the layout calls the screen's listener when its spinner has settled,
     * an animation that runs as frames are drawn, which Robolectric does not do.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection. A
        // different field name would make getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first leaves the layout showing its spinner, as a real pull does,
        // before the screen's listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
