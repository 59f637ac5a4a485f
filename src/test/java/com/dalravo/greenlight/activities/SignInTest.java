/*
 * Exercises SignInActivity, reached from the splash's Login link, against the backend replacement.
 * openLogin fires the link's ClickableSpan and follows the started activity. The tests then fill
 * the email and password fields, click buttons by their text and wait on the looper for the
 * backend's reply. They check field errors, alert messages, the stored profile and which fragment
 * sits in containerSignIn. Two tests leave the app while a request or the loading screen is still
 * pending and keep the looper running, so that pending work finishes after the activity is
 * destroyed.
 */
package com.dalravo.greenlight.activities;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.feed.FeedFragment;
import com.dalravo.greenlight.fragments.signin.LoginFragment;
import com.dalravo.greenlight.fragments.signin.ResetPasswordFragment;
import com.dalravo.greenlight.manager.AppPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.dalravo.greenlight.AppHost.alertMessage;
import static com.dalravo.greenlight.AppHost.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing in from the splash's Login link, and resetting the password from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Each test gets its own backend replacement, started with the test and stopped after it.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Opens the app without a session and taps the Login link in the splash's text, as a tap on it
     * would: through the link's span.
     */
    private static SignInActivity openLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView login = splash.findViewById(R.id.btnLogIn);
        Spanned text = (Spanned) login.getText();
        // The Login link is a span inside the text view, not a view of its own, so its
        // ClickableSpan is looked up from the index of "Login" to the end of the text and invoked
        // directly.
        text.getSpans(text.toString().indexOf("Login"), text.length(), ClickableSpan.class)[0].onClick(login);
        SignInActivity signIn = AppHost.follow(splash, SignInActivity.class);
        // Lets the sign-in activity's first fragment be added before the tests read it.
        AppHost.run(100);
        return signIn;
    }

    private static Fragment top(SignInActivity signIn) {
        // The fragment in containerSignIn is the step on screen: LoginFragment, or
        // ResetPasswordFragment after "Forgot password?".
        return signIn.getSupportFragmentManager().findFragmentById(R.id.containerSignIn);
    }

    private static void fill(SignInActivity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.edtEmail)).setText(email);
        // A null password leaves that field untouched, because the reset form is filled with an
        // email only.
        if (password != null) ((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
    }

    @Test
    public void signingInOpensHomeWithTheProfileStored() throws Exception {
        final SignInActivity signIn = openLogin();
        assertTrue(top(signIn) instanceof LoginFragment);
        fill(signIn, AppHost.EMAIL, AppHost.PASSWORD);
        AppHost.click(top(signIn).getView(), "Log in");
        // The activity finishes only once the login reply has come through the looper and home has
        // been started.
        AppHost.waitFor(() -> signIn.isFinishing());

        HomeActivity home = AppHost.follow(signIn, HomeActivity.class);
        assertEquals(AppHost.EMAIL, AppPreference.INSTANCE.getProfile().getEmail());
        assertNotNull(AppPreference.INSTANCE.getAccessToken());
        // The loading screen covers the feed, then goes away.
        View loading = home.getSupportFragmentManager().findFragmentById(R.id.loading_content).getView();
        assertTrue(loading.isShown());
        // Running 3000 ms of the app's clock is enough here for the loading screen to leave.
        AppHost.run(3000);
        assertFalse(loading.isShown());
        assertTrue(AppHost.top(home) instanceof FeedFragment);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("GreenLight Loop"));
    }

    @Test
    public void leavingHomeWhileTheLoadingScreenShows() throws Exception {
        final SignInActivity signIn = openLogin();
        fill(signIn, AppHost.EMAIL, AppHost.PASSWORD);
        AppHost.click(top(signIn).getView(), "Log in");
        AppHost.waitFor(() -> signIn.isFinishing());
        HomeActivity home = AppHost.follow(signIn, HomeActivity.class);
        // Half a second in, the loading screen is still up, so the back presses below happen while
        // it shows.
        AppHost.run(500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.loading_content).getView().isShown());

        // Back twice closes the app while the loading screen shows; its time then runs out.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Finishing only marks the activity; close drives it to destroyed, and the next 3000 ms
        // let the loading screen's time run out afterwards. The test passes as long as nothing
        // throws.
        AppHost.close(home);
        AppHost.run(3000);
    }

    @Test
    public void resettingThePasswordSendsTheEmail() throws Exception {
        final SignInActivity signIn = openLogin();
        AppHost.click(top(signIn).getView(), "Forgot password?");
        AppHost.run(100);
        assertTrue(top(signIn) instanceof ResetPasswordFragment);
        fill(signIn, AppHost.EMAIL, null);
        AppHost.click(top(signIn).getView(), "Send");
        // The done text appears only after the reset reply, so waiting for it covers the network
        // round trip.
        AppHost.waitFor(() -> AppHost.visibleTexts(signIn).contains(signIn.getString(R.string.done)));

        assertTrue(AppHost.visibleTexts(signIn).contains(signIn.getString(R.string.email_has_been_sent)));
        assertFalse(signIn.findViewById(R.id.edtEmail).isShown());
        // Done leads back to the login step.
        AppHost.click(top(signIn).getView(), signIn.getString(R.string.done));
        AppHost.run(100);
        assertTrue(top(signIn) instanceof LoginFragment);
    }

    @Test
    public void leavingTheAppBeforeAResetIsRefused() throws Exception {
        SignInActivity signIn = openLogin();
        AppHost.click(top(signIn).getView(), "Forgot password?");
        AppHost.run(100);
        fill(signIn, "nobody@greenlight.test", null);
        AppHost.click(top(signIn).getView(), "Send");
        // Back closes the spinner, then the reset screen, then the app; the refusal arrives after.
        ShadowDialog.getLatestDialog().onBackPressed();
        signIn.onBackPressed();
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        // The unknown email is refused by the backend; running 1000 ms after the activity is
        // destroyed lets that refusal arrive with no screen left to show it.
        AppHost.close(signIn);
        AppHost.run(1000);
    }

    @Test
    public void loginChecksItsInputAndShowsARefusal() throws Exception {
        final SignInActivity signIn = openLogin();
        // The rows follow the order of the checks. With both fields empty, only the email is
        // marked, so the email is checked first and the password only once the email is well
        // formed.
        Object[][] cases = {
                // email, password; the field marked and its message
                {"", "", R.id.edtEmail, R.string.enter_email},
                {"demo@", "", R.id.edtEmail, R.string.invalid_email},
                {AppHost.EMAIL, "", R.id.edtPassword, R.string.enter_password},
                {AppHost.EMAIL, "12345", R.id.edtPassword, R.string.invalid_password},
        };
        for (Object[] c : cases) {
            fill(signIn, (String) c[0], (String) c[1]);
            AppHost.click(top(signIn).getView(), "Log in");
            // The row itself is the assert message, so a failure names its case.
            assertEquals(Arrays.toString(c), signIn.getString((Integer) c[3]), error(signIn, (Integer) c[2]));
        }
        // None of the four cases produced any alert, so these checks stay on the device.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fill(signIn, AppHost.EMAIL, "wrong-password");
        AppHost.click(top(signIn).getView(), "Log in");
        // A well-formed but wrong password passes the local checks and goes to the backend. Its
        // refusal comes back as an alert, and no profile is stored.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The email or password is incorrect.", alertMessage());
        assertFalse(signIn.isFinishing());
        assertNull(AppPreference.INSTANCE.getProfile());
    }

    @Test
    public void resetChecksItsInputAndShowsARefusal() throws Exception {
        final SignInActivity signIn = openLogin();
        AppHost.click(top(signIn).getView(), "Forgot password?");
        AppHost.run(100);
        // A single space is expected to be reported as an empty email, not as an invalid one.
        fill(signIn, " ", null);
        AppHost.click(top(signIn).getView(), "Send");
        assertEquals(signIn.getString(R.string.enter_email), error(signIn, R.id.edtEmail));
        fill(signIn, "demo", null);
        AppHost.click(top(signIn).getView(), "Send");
        assertEquals(signIn.getString(R.string.invalid_email), error(signIn, R.id.edtEmail));

        fill(signIn, "nobody@greenlight.test", null);
        AppHost.click(top(signIn).getView(), "Send");
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No account uses this email.", alertMessage());
        // After a refusal the reset form stays, with Send still offered for another try.
        assertTrue(AppHost.visibleTexts(signIn).contains("Send"));
    }
}
