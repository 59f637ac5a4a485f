/*
 * Drives HomeActivity under Robolectric against the backend replacement. Each test signs the seed
 * account in through AppHost and opens the app from the splash. It then taps, presses back or
 * answers dialogs, running the main looper between steps so that fragment changes and network
 * replies have landed before the asserts read the back stack, the top fragment and the visible
 * texts.
 */
package com.dalravo.greenlight.activities;

import android.app.AlertDialog;
import android.view.View;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.Account.ProfileFragment;
import com.dalravo.greenlight.fragments.feed.FeedFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Profile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * HomeActivity: resuming a stored session from the splash, signing out from the profile, and the
 * back stack of its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Each test gets its own backend replacement, started with the test and stopped after it.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Opens the account screen through the top fragment's left nav button; the 100 ms run lets the
     * fragment change settle before callers read the back stack.
     */
    private static void tapAccount(HomeActivity home) throws Exception {
        AppHost.top(home).getView().findViewById(R.id.nav_left_button).performClick();
        AppHost.run(100);
    }

    @Test
    public void aStoredSessionOpensHomeFromTheSplash() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();

        assertEquals(1, home.getBackStack().size());
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("GreenLight Loop"));
        // Without show_loading there is no loading screen.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.loading_content));
    }

    @Test
    public void signingOutReturnsToTheSplash() throws Exception {
        AppHost.signIn();
        Profile profile = AppPreference.INSTANCE.getProfile();
        // Checks that the token works before signing out, so the refusal at the end of the test
        // can only come from the logout.
        assertTrue(ApiClient.getService().getUserRewards().execute().body().isSuccess());
        HomeActivity home = AppHost.openHome();
        tapAccount(home);
        assertTrue(AppHost.top(home) instanceof ProfileFragment);

        AppHost.click(AppHost.top(home).getView(), "Log out");
        AppHost.run(100);
        // Logging out asks for confirmation first; only the positive button goes on to finish
        // home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // YES
        AppHost.waitFor(home::isFinishing);

        SplashActivity splash = AppHost.follow(home, SplashActivity.class);
        assertNull(AppPreference.INSTANCE.getProfile());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutSplash).getVisibility());
        // The backend ended the session: its token is refused.
        AppPreference.INSTANCE.setProfile(profile);
        AppPreference.INSTANCE.setAccessToken(profile.getAccessToken());
        assertFalse(ApiClient.getService().getUserRewards().execute().body().isSuccess());
    }

    @Test
    public void backPopsToTheFeedAndTwiceOnTheFeedExits() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();
        tapAccount(home);
        assertEquals(2, home.getBackStack().size());

        // The first back pops the account screen, leaving only the feed on the stack.
        home.onBackPressed();
        AppHost.run(100);
        assertEquals(1, home.getBackStack().size());
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertTrue(AppHost.visibleTexts(home).contains("GreenLight Loop"));

        // On the feed, one back only shows the exit toast and keeps the activity; a second back
        // finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_once_more_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
