/*
 * Drives the account screen and the profile-details screens inside HomeActivity against the
 * backend started by the session rule. The navigation helpers build on each other: account() signs
 * in and opens the account screen, and details() adds the edit tap. tap, tapUntil, type and the
 * dialog finders act on whatever AppHost.top reports. Every check of saved data goes through
 * stored(), which signs in again and returns the backend's profile, so tests see the server's copy
 * and not the app's cache. Where a test must halt between two looper tasks, as the app-closing
 * tests do, step() is used instead of AppHost.waitFor.
 */
package com.dalravo.greenlight.fragments.Account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Profile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.dalravo.greenlight.AppHost.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen and its details (jobs E1 to E5): edit the profile, change the photo and the
 * address, change the password, and the checks they rest on. The static helpers here are shared
 * with AccountSettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileTest {
    /**
     * The rule also holds the backend whose port the gallery-photo test uses to fetch the uploaded
     * file.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Signs the seed account in, opens the app and taps the feed's account button.
     */
    static HomeActivity account() throws Exception {
        AppHost.signIn();
        AppPreference.INSTANCE.setActiveRewards(null); // kept in memory only: a new process has none
        HomeActivity home = AppHost.openHome();
        // The account screen is reached through the feed's left nav button, as a user reaches it.
        AppHost.top(home).getView().findViewById(R.id.nav_left_button).performClick();
        AppHost.run(100);
        assertTrue(AppHost.top(home) instanceof ProfileFragment);
        return home;
    }

    /**
     * Opens the account screen as account() does, while the rewards are still on their way.
     */
    private static HomeActivity accountLoadingRewards() throws Exception {
        AppHost.signIn();
        // Unlike account(), the rewards are cleared only after the feed has opened.
        final HomeActivity home = AppHost.openHome();
        AppPreference.INSTANCE.setActiveRewards(null); // as while the feed's own request is out
        AppHost.top(home).getView().findViewById(R.id.nav_left_button).performClick();
        // step is used instead of waitFor so the app halts right after the prompt closes, with
        // later tasks still queued.
        step(() -> !home.findViewById(R.id.blurView).isShown()); // the feed's review prompt has closed
        return home;
    }

    /**
     * Runs the app's tasks one at a time, with its clock following the real one, until the
     * condition holds: the app stops right after the task that made it hold.
     */
    private static void step(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A ten-second real-time limit. The condition is checked before any task runs, so a
        // condition already true runs none.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            // An idle looper holds only delayed tasks. Sleeping 1 ms and moving the shadow clock
            // by the same amount keeps app time in step with real time, so a task posted 300 ms
            // ahead runs after about 300 idle rounds.
            if (looper.isIdle()) {
                Thread.sleep(1);
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else {
                // Exactly one task runs per round, so the condition is checked between any two
                // tasks.
                looper.runOneTask();
            }
        }
    }

    /** Opens the details screen from the account screen. */
    private static HomeActivity details() throws Exception {
        HomeActivity home = account();
        tap(home, R.id.btEdit);
        assertTrue(AppHost.top(home) instanceof ProfileDetailsFragment);
        return home;
    }

    /**
     * Looks the id up in the whole activity, then runs queued work so a fragment change caused by
     * the click has happened before tap returns.
     */
    static void tap(HomeActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        AppHost.run(100);
    }

    /** Taps the text on the top screen and waits until the app has reached the given screen. */
    static void tapUntil(final HomeActivity home, String text, final Class<?> screen) throws Exception {
        AppHost.click(AppHost.top(home).getView(), text);
        // The target screen may appear only after a network reply, so the test polls; the extra
        // run lets that screen finish setting up its views.
        AppHost.waitFor(() -> screen.isInstance(AppHost.top(home)));
        AppHost.run(100);
    }

    /**
     * Types into the field as the keyboard does, replacing its text (which also clears its error).
     * Robolectric's activity reports as focused only the view it is told of.
     */
    static void type(HomeActivity home, int id, String text) {
        EditText field = home.findViewById(id);
        field.requestFocus();
        shadowOf(home).setCurrentFocus(field);
        // Selecting from 0 to the field's length before commitText replaces the whole text. With
        // "Dana Demo" in the field, typing "Dana 2" leaves exactly "Dana 2". Cursor position 1
        // places the cursor after the new text.
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        input.setSelection(0, field.length());
        input.commitText(text, 1);
    }

    /** The shown alert with this message (other screens' alerts may show as well), or null. */
    static AlertDialog alert(String message) {
        // Scans every dialog shown during the test, not only the latest. getMessage returns a
        // CharSequence, so the match uses contentEquals.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The shown dialog that has this text (other screens' alerts may show as well), or null. */
    static View dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches any text in the dialog's view tree, which also covers dialogs built from a
            // custom layout with no alert message.
            if (dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps the text in the shown dialog that has it, once the dialog is laid out. */
    static void tapInDialog(final String text) throws Exception {
        // Polls first because the dialog may not be shown or laid out yet, then looks it up again
        // for the click.
        AppHost.waitFor(() -> dialogWith(text) != null);
        AppHost.click(dialogWith(text), text);
    }

    /** The account as the backend now holds it, read through a new sign-in (at a test's end). */
    static Profile stored(String password) throws IOException {
        // Signs in afresh with the given password. The password test expects null from here after
        // the old password stops working, so a refused sign-in must give a body with no profile.
        return ApiClient.getService().login(AppHost.EMAIL, password, "other").execute().body().getProfile();
    }

    /** A picture as a gallery or camera app hands it over. */
    private static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 800 by 600 all-black PNG in the app's cache directory, written with the JVM's ImageIO
        // because the tests run off-device.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Crops the picture the crop screen is loading and returns to the details screen. */
    private static void crop(HomeActivity home) throws Exception {
        final CropImageFragment crop = (CropImageFragment) AppHost.top(home);
        // The crop view loads its image asynchronously, so Crop is tapped only once a drawable is
        // set.
        AppHost.waitFor(() -> crop.cropImageView.getDrawable() != null);
        AppHost.click(crop.getView(), "Crop");
        AppHost.run(100);
        assertTrue(AppHost.top(home) instanceof ProfileDetailsFragment);
    }

    @Test
    public void accountScreenShowsTheProfileRewardsAndFollowings() throws Exception {
        final HomeActivity home = account();

        // The rewards count arrives after the screen shows, so the test polls for it before
        // reading all texts.
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("2 Active Rewards"));
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My Account", "Dana Demo", "Member since Jan 2023",
                "2 Active Rewards", "version 1.4.0")));
        // The followings list starts with a single entry.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void closingTheAppWhileTheRewardsAreLoaded() throws Exception {
        HomeActivity home = accountLoadingRewards();
        assertTrue(AppHost.top(home) instanceof ProfileFragment);
        // The person switches away at once and the system closes the app; the rewards arrive after.
        home.finish();
        // finish and close take the activity down while the rewards reply is still queued. The
        // one-second run then delivers that reply to a closed screen, and the test passes as long
        // as nothing throws.
        AppHost.close(home);
        AppHost.run(1000);
    }

    @Test
    public void editedNameIsStoredAndShownAgain() throws Exception {
        HomeActivity home = details();
        assertTrue(AppHost.visibleTexts(home).containsAll(Arrays.asList("Dana Demo", "demo@greenlight.test", "05/15/1990",
                "Chicago, IL, 60601")));

        // Only the name changes. tapUntil waits for the return to the account screen, which
        // follows the backend's reply.
        type(home, R.id.profileName, "Dana Q. Demo");
        tapUntil(home, "Save", ProfileFragment.class);

        assertEquals("Edit Success", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(home).contains("Dana Q. Demo"));
        assertEquals("Dana Q. Demo", stored(AppHost.PASSWORD).getFullName());
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        HomeActivity home = details();
        tap(home, R.id.btChangeAvatar);
        // A new user is asked for the permissions first; once granted, the choice opens.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Zero is PackageManager.PERMISSION_GRANTED. The answer is delivered by hand with the
        // request's own code, since Robolectric never replies.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        AppHost.run(100);
        tapInDialog("upload photo");

        // The gallery is opened through a chooser, so the GET_CONTENT intent is the chooser's
        // EXTRA_INTENT. The result goes back against the chooser intent, because that is the
        // intent the app started for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picture = picture("pick.png");
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.run(100);
        crop(home);
        // The cropped file is captured before Save so the uploaded bytes can be compared with it.
        File cropped = ((ProfileDetailsFragment) AppHost.top(home)).dataImage;
        tapUntil(home, "Save", ProfileFragment.class);

        assertEquals("Edit Success", ShadowToast.getTextOfLatestToast());
        String avatar = AppPreference.INSTANCE.getProfile().getAvatar();
        assertEquals(avatar, stored(AppHost.PASSWORD).getAvatar());
        // The backend serves the uploaded crop under the avatar's path.
        String path = avatar.substring("https://app.example/".length());
        try (InputStream served = new URL("http://127.0.0.1:" + session.backend.port() + "/" + path).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), readAll(served));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read signals the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void photoFromTheCameraGoesToTheCrop() throws Exception {
        // With every permission granted before the screen opens, the photo choice can be tapped
        // without answering a request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = details();
        tap(home, R.id.btChangeAvatar);
        tapInDialog("take photo");

        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI with the "media" authority, so the photo is read back
        // through the content resolver.
        assertEquals("media", output.getAuthority());
        // The camera app writes its photo at the given address and answers without data.
        final File picture = picture("camera.png");
        // The supplier makes the shadow resolver open the picture whenever the app reads that URI.
        // The checked exception is wrapped because the supplier cannot throw it.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(picture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // The null data intent leaves the URI the app chose as the only source of the photo.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppHost.run(100);
        crop(home);

        File cropped = ((ProfileDetailsFragment) AppHost.top(home)).dataImage;
        // The crop is saved as a non-empty JPEG file even though the camera's picture is a PNG.
        assertTrue(cropped.getName().endsWith(".jpeg") && cropped.length() > 0);
    }

    @Test
    public void searchedAddressIsStoredAndShownAgain() throws Exception {
        final HomeActivity home = details();
        // Tapping the shown address opens the address search.
        AppHost.click(AppHost.top(home).getView(), "Chicago, IL, 60601");
        AppHost.run(100);
        assertTrue(AppHost.top(home) instanceof EditProfileAddressFragment);

        type(home, R.id.etSearchAddress, "Willis");
        final RecyclerView list = home.findViewById(R.id.recyclerViewAddress);
        // Suggestions arrive after typing. More than one row means at least one place beside the
        // Current Location row at position 0.
        AppHost.waitFor(() -> list.getChildCount() > 1);
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).containsAll(Arrays.asList("Current Location",
                "Willis Tower, South Wacker Drive, Chicago, IL")));
        // Row 1 is the first suggested place.
        list.getChildAt(1).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof ProfileDetailsFragment);
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(home).contains("Willis Tower"));
        tapUntil(home, "Save", ProfileFragment.class);

        Profile stored = stored(AppHost.PASSWORD);
        assertEquals("Willis Tower", stored.getAddressLabel());
        // The zip code and latitude come from the place lookup, not from the typed text; the
        // latitude is compared within 1e-6.
        assertEquals("60606", stored.getLocation().getZipCode());
        assertEquals(41.8789, stored.getLocation().getLat(), 1e-6);
        // Reopening the details screen must show the saved label.
        tap(home, R.id.btEdit);
        assertTrue(AppHost.visibleTexts(home).contains("Willis Tower"));
    }

    @Test
    public void closingTheAppWhileAPlaceIsLookedUp() throws Exception {
        HomeActivity home = accountLoadingRewards();
        tap(home, R.id.btEdit);
        AppHost.click(AppHost.top(home).getView(), "Chicago, IL, 60601");
        AppHost.run(100);
        type(home, R.id.etSearchAddress, "Willis");
        final RecyclerView list = home.findViewById(R.id.recyclerViewAddress);
        AppHost.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        // step halts right after the progress dialog appears, while the place's details are still
        // being fetched, so closing next leaves that reply queued.
        step(BaseActivity::isShowProgressDialog);
        // The person switches away and the system closes the app before the place's address arrives.
        home.finish();
        AppHost.close(home);
        AppHost.run(1000);
    }

    @Test
    public void currentLocationAddressOffersRetryWhenNoPlaceIsKnown() throws Exception {
        final HomeActivity home = details();
        AppHost.setDeviceLocation(40.0, -100.0); // far from every place the geocoder knows
        AppHost.click(AppHost.top(home).getView(), "Chicago, IL, 60601");
        AppHost.run(100);
        ((RecyclerView) home.findViewById(R.id.recyclerViewAddress)).getChildAt(0).performClick(); // Current Location
        final String message = home.getString(R.string.location_retrieving_error);
        // The message comes from resources, so the alert is found by that string. The address
        // screen must stay on top behind it.
        AppHost.waitFor(() -> alert(message) != null);
        AppHost.run(100);

        AlertDialog alert = alert(message);
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).contains("Location Error"));
        assertTrue(AppHost.top(home) instanceof EditProfileAddressFragment);

        // Moving the device back to the default location before Retry lets the second lookup
        // succeed and return to details with the nearby address.
        AppHost.setDeviceLocation(AppHost.LAT, AppHost.LNG);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Retry
        AppHost.waitFor(() -> AppHost.top(home) instanceof ProfileDetailsFragment);
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(home).contains("Chicago, IL, 60602"));
    }

    @Test
    public void passwordChangesOnlyWithTheRightCurrentPassword() throws Exception {
        HomeActivity home = details();
        AppHost.click(AppHost.top(home).getView(), "Change password");
        AppHost.run(100);
        // The new and confirmation fields are valid and equal, so only the backend's check of the
        // current password can fail.
        type(home, R.id.etCurrentPass, "wrong-one");
        type(home, R.id.etNewPass, "fresh-pass");
        type(home, R.id.etConfirmPass, "fresh-pass");
        AppHost.click(AppHost.top(home).getView(), "Update");
        AppHost.waitFor(() -> alert("Your current password is incorrect.") != null);
        // The alert is dismissed by hand so it no longer counts as showing.
        alert("Your current password is incorrect.").dismiss();
        assertTrue(AppHost.top(home) instanceof ChangePasswordFragment);

        type(home, R.id.etCurrentPass, AppHost.PASSWORD);
        tapUntil(home, "Update", ProfileDetailsFragment.class);
        assertEquals("Your password has been updated", ShadowToast.getTextOfLatestToast());
        // After the update the new password signs in, and the old one no longer yields a profile.
        assertNotNull(stored("fresh-pass"));
        assertNull(stored(AppHost.PASSWORD));
    }

    @Test
    public void profileChecksShowTheirMessagesAndSendNothing() throws Exception {
        HomeActivity home = details();

        type(home, R.id.profileName, "Dana 2");
        AppHost.click(AppHost.top(home).getView(), "Save");
        // "Dana 2" is refused with the name message. AppHost.error reads the field's error text.
        assertEquals(home.getString(R.string.enter_valid_name), error(home, R.id.profileName));
        type(home, R.id.profileName, "Dana Demo");

        // A lone space must give the email-required message, not the invalid-email one.
        type(home, R.id.profileEmail, " ");
        AppHost.click(AppHost.top(home).getView(), "Save");
        assertEquals(home.getString(R.string.enter_email), error(home, R.id.profileEmail));
        type(home, R.id.profileEmail, "dana@");
        AppHost.click(AppHost.top(home).getView(), "Save");
        assertEquals(home.getString(R.string.invalid_email), error(home, R.id.profileEmail));
        type(home, R.id.profileEmail, "demo@greenlight.test");

        // Each row pairs a typed birthday with its expected error: empty asks for a birthday,
        // 02/30/1990 is not a real date and 01/01/2099 lies in the future. The typed value is the
        // assert message, so a failure names the row.
        String[][] birthdays = {{"", home.getString(R.string.enter_your_birthday)},
                {"02/30/1990", home.getString(R.string.invalid_your_birthday)},
                {"01/01/2099", home.getString(R.string.invalid_your_birthday)}};
        for (String[] birthday : birthdays) {
            type(home, R.id.etBirthdate, birthday[0]);
            AppHost.click(AppHost.top(home).getView(), "Save");
            assertEquals(birthday[0], birthday[1], error(home, R.id.etBirthdate));
        }
        // A real date under 21 passes the field check but raises the age alert instead of a field
        // error.
        type(home, R.id.etBirthdate, "01/01/2010");
        AppHost.click(AppHost.top(home).getView(), "Save");
        AppHost.run(100);
        assertNotNull(alert("Greenlight requires users to be 21+ to comply with rules and regulations"));
        type(home, R.id.etBirthdate, "05/15/1990");

        // A phone number of too few digits is refused with the phone's message.
        type(home, R.id.profilePhoneNumber, "312555");
        AppHost.click(AppHost.top(home).getView(), "Save");
        assertEquals(home.getString(R.string.enter_phone), error(home, R.id.profilePhoneNumber));

        // The email icon shows a change-email alert and stays on the details screen.
        home.findViewById(R.id.imgEmail).performClick();
        assertNotNull(alert(home.getString(R.string.change_email)));
        assertTrue(AppHost.top(home) instanceof ProfileDetailsFragment);
        // The backend still holds the birthday and phone it had before, so none of the refused
        // Saves reached it.
        assertEquals(642772800L, stored(AppHost.PASSWORD).getBirthday());
        assertEquals("3125550142", stored(AppHost.PASSWORD).getPhoneNumber());
    }

    @Test
    public void passwordChecksShowTheirMessagesAndSendNothing() throws Exception {
        HomeActivity home = details();
        AppHost.click(AppHost.top(home).getView(), "Change password");
        AppHost.run(100);
        String tooShort = home.getString(R.string.invalid_password);

        type(home, R.id.etCurrentPass, "12345");
        AppHost.click(AppHost.top(home).getView(), "Update");
        // The current and new password fields share the too-short message.
        assertEquals(tooShort, error(home, R.id.etCurrentPass));
        type(home, R.id.etCurrentPass, AppHost.PASSWORD);
        type(home, R.id.etNewPass, "short");
        AppHost.click(AppHost.top(home).getView(), "Update");
        assertEquals(tooShort, error(home, R.id.etNewPass));
        type(home, R.id.etNewPass, "fresh-pass");
        // The confirmation lacks the final letter, so the mismatch message is shown on that field.
        type(home, R.id.etConfirmPass, "fresh-pas");
        AppHost.click(AppHost.top(home).getView(), "Update");
        assertEquals(home.getString(R.string.password_not_match), error(home, R.id.etConfirmPass));
        AppHost.run(100);

        // After the looper runs, the form is still on top and the old password still signs in, so
        // nothing was sent.
        assertTrue(AppHost.top(home) instanceof ChangePasswordFragment);
        assertNotNull(stored(AppHost.PASSWORD));
    }
}
