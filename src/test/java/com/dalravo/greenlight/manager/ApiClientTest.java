/*
 * Checks how API requests depend on the stored session. A signed-in call to the followings
 * endpoint succeeds with dispensaries, and the same call after signOut returns code -1001. A token
 * the server rejects makes the splash screen show the session-expired alert. That alert's negative
 * button clears the profile and starts the next screen in a new, cleared task.
 */
package com.dalravo.greenlight.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.activities.SplashActivity;
import com.dalravo.greenlight.objects.ListFollow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void requestsCarryTheStoredSessionOnlyWhileSignedIn() throws Exception {
        AppHost.signIn();
        ListFollow followings = ApiClient.getService().getFollowings(0).execute().body();
        assertTrue(followings.isSuccess());
        assertFalse(followings.getDispensaries().isEmpty());

        AppPreference.INSTANCE.signOut();
        // After signOut the request still gets a body, but it carries code -1001 instead of
        // success, so the stored session is what authorizes the call.
        assertEquals(-1001, ApiClient.getService().getFollowings(0).execute().body().getCode());
    }

    @Test
    public void refusedSessionShowsTheAlertThatSignsOut() throws Exception {
        AppHost.signIn();
        // Only the token is replaced while the rest of the signed-in state stays, so the server
        // refuses the session.
        AppPreference.INSTANCE.setAccessToken("expired");

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Starting the splash sends a request with that token, and the alert arrives
        // asynchronously, hence the wait.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.",
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // The negative button is the one that signs out; afterwards no profile may remain stored.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertNull(AppPreference.INSTANCE.getProfile());
        // The sign-in screen starts in a new, cleared task, so Back cannot return to signed-in screens.
        int flags = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        AppHost.follow(splash, SplashActivity.class);
    }
}
