/*
 * Launches the app the way the home-screen launcher does, checks that the launch intent names
 * SplashActivity, and expects the landing page to show its headline, sign-up and sign-in texts.
 */
package com.dalravo.greenlight.activities;

import android.content.Context;
import android.content.Intent;

import com.dalravo.greenlight.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void launcherWithoutProfileShowsTheLandingPagesWithLoginAndSignUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The headline may not be on screen right after setup, so the test polls for it. Each
        // assertion passes the whole text list as its message, so a failure prints what was
        // visible.
        AppHost.waitFor(() -> AppHost.visibleTexts(splash).contains("Find dispensaries near you"));

        List<String> texts = AppHost.visibleTexts(splash);
        assertTrue(texts.toString(), texts.contains("Find dispensaries near you"));
        assertTrue(texts.toString(), texts.contains("Sign up"));
        // The sign-in text is read from resources, so this check holds whatever wording that
        // string has.
        assertTrue(texts.toString(), texts.contains(context.getString(com.dalravo.greenlight.R.string.already_account)));
    }
}
