/*
 * Robolectric tests cover the review prompt the feed shows after sign-in, a dispensary's list of
 * reviews and the screen for writing one. Each result is checked against the server through
 * reviews() and getReservation. Prompt tests wait for the dialog that holds btnSubmitEnable. List
 * tests go from a profile through openReviews and then writeReview. fill and rate enter the three
 * ratings and the texts as a user would, with rate sending touches to the rating bar instead of
 * setting its value. The validation tests check both the message shown and that the server still
 * holds no review.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.Account.AccountSettingsTest;
import com.dalravo.greenlight.fragments.FeedProfile.review.DispensaryListReviewsFragment;
import com.dalravo.greenlight.fragments.FeedProfile.review.ReviewFragment;
import com.dalravo.greenlight.fragments.FeedProfile.review.WriteReviewFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Review;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.home;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.openProfile;
import static com.dalravo.greenlight.fragments.FeedProfile.HistoryTest.shown;
import static com.dalravo.greenlight.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The review prompt the feed shows for a completed reservation (D5), a dispensary's reviews (D7)
 * and writing one (D8), then their checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReviewTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void theFeedsPromptPostsAReviewOfTheCompletedReservation() throws Exception {
        home();
        // The prompt belongs to the completed reservation and shows its dispensary's name.
        Dialog prompt = prompt();
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("GreenLight Loop"));
        fill(prompt.getWindow().getDecorView(), 4, 5, 3, "Great staff", "Quick pickup and friendly help.");
        // Submitting posts the review, and the thank-you message is then shown in a view found by
        // tvMessage.
        prompt.findViewById(R.id.btnSubmitEnable).performClick();
        AppHost.waitFor(() -> shown(R.id.tvMessage) != null);
        assertEquals("Thank you for your REVIEW!", ((TextView) shown(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString());

        // The newest review of dispensary 1 carries the prompt's title and quality rating.
        Review review = reviews(1).get(0);
        assertEquals("Great staff", review.getReviewTitle());
        assertEquals(4, review.getQualityRate());
        // After the post, the server flags reservation 1001 as reviewed.
        assertEquals(1, ApiClient.getService().getReservation(1001).execute().body().getOrder().getIs_reviewed());
    }

    @Test
    public void closingThePromptKeepsTheReviewForLater() throws Exception {
        HomeActivity home = home();
        prompt();
        // Pulling to refresh reloads the feed, and the prompt must still come back after it.
        AccountSettingsTest.pull((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout)); // the feed loads again
        AppHost.run(1500);
        // Close flags the reservation reviewed on the server without posting anything; the last
        // assertion checks that no review was stored.
        prompt().findViewById(R.id.icnClose).performClick();
        AppHost.waitFor(() -> ApiClient.getService().getReservation(1001).execute().body().getOrder().getIs_reviewed() == 1);
        // No prompt is left showing once it is closed.
        assertNull(shown(R.id.btnSubmitEnable));
        assertTrue(reviews(1).isEmpty());
    }

    @Test
    public void aReviewOpensWithTheDispensarysReply() throws Exception {
        final HomeActivity home = home();
        openReviews(home, "River North Remedies");
        // The list heading counts the one review and shows its title.
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).containsAll(Arrays.asList("total of 1 review", "Friendly and quick")));
        // Tapping the title opens the review, where the full text and the dispensary's reply both
        // show.
        tap(AppHost.top(home).getView(), "Friendly and quick");
        AppHost.waitFor(() -> AppHost.top(home) instanceof ReviewFragment);
        AppHost.run(200);
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Staff knew the menu well and my order was ready early.", "Thanks Dana, see you soon!")));
    }

    @Test
    public void aWrittenReviewShowsInTheDispensarysListWithItsRates() throws Exception {
        final HomeActivity home = home();
        openReviews(home, "GreenLight Loop");
        // GreenLight Loop starts with no reviews, so the written one is the only review and alone
        // sets the averages.
        assertTrue(AppHost.visibleTexts(home).contains("No reviews yet"));
        View write = writeReview(home);
        fill(write, 2, 3, 4, "Nice shop", "Calm and clean.");
        AppHost.click(write, "submit");
        AppHost.waitFor(() -> AppHost.top(home) instanceof DispensaryListReviewsFragment);
        AppHost.run(500);
        List<String> texts = AppHost.visibleTexts(home);
        // "3.0" matches the mean of 2, 3 and 4: (2 + 3 + 4) / 3. tvAvgRate shows 3 for the
        // dispensary.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Nice shop", "Calm and clean.", "3.0")));
        assertEquals("3", ((TextView) AppHost.top(home).getView().findViewById(R.id.tvAvgRate)).getText().toString());
        Review review = reviews(1).get(0);
        assertEquals(Arrays.asList(2, 3, 4), Arrays.asList(review.getQualityRate(), review.getServiceRate(), review.getAtmosphereRate()));
    }

    @Test
    public void aWrittenReviewNeedsEachRatingATitleAndAComment() throws Exception {
        final HomeActivity home = home();
        openReviews(home, "GreenLight Loop");
        View write = writeReview(home);
        String[] alerts = {"Please rate the quality.", "Please rate the service.", "Please rate the atmosphere."};
        int[] bars = {R.id.ratingBarQuality, R.id.ratingBarService, R.id.ratingBarAtmosphere};
        // Each submit stops at the first unrated bar, in the order quality, service, atmosphere.
        // Rating that bar moves the next submit on to the next alert.
        for (int i = 0; i < 3; i++) {
            AppHost.click(write, "submit");
            AppHost.run(50);
            assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(alerts[i]));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            rate(write.findViewById(bars[i]), 3);
        }
        EditText title = write.findViewById(R.id.etReviewTitle), comment = write.findViewById(R.id.etReviewComment);
        // Blanks alone count as no title.
        title.setText("   ");
        AppHost.click(write, "submit");
        assertEquals("Please enter a title for your review.", String.valueOf(title.getError()));
        title.setText("Fine");
        // With a title in place, the comment is checked next.
        AppHost.click(write, "submit");
        assertEquals("Please enter a comment for your review.", String.valueOf(comment.getError()));
        // None of the refused submits reached the server.
        assertTrue(reviews(1).isEmpty());
    }

    @Test
    public void thePromptCountsEachCheckAndTellsWhatIsMissing() throws Exception {
        home();
        Dialog prompt = prompt();
        View view = prompt.getWindow().getDecorView();
        TextView hint = prompt.findViewById(R.id.tvInvalid);
        // fill leaves atmosphere unrated (0) and both texts empty.
        fill(view, 4, 5, 0, "", "");
        ((EditText) prompt.findViewById(R.id.etReviewTitle)).setText("Good");
        // "Good" has 4 characters and 1 more is asked for, so the title needs 5.
        assertEquals("1 more characters needed", hint.getText().toString());
        ((EditText) prompt.findViewById(R.id.etReviewTitle)).setText("Good staff");
        assertEquals(View.GONE, hint.getVisibility());
        ((EditText) prompt.findViewById(R.id.etReviewComment)).setText("Too short");
        // "Too short" has 9 characters and 3 more are asked for, so the comment needs 12.
        assertEquals("3 more characters needed", hint.getText().toString());
        ((EditText) prompt.findViewById(R.id.etReviewComment)).setText("Long enough comment.");
        assertEquals(View.GONE, hint.getVisibility());

        // With the atmosphere not rated, submit does nothing.
        prompt.findViewById(R.id.btnSubmitEnable).performClick();
        // The pause gives a request time to arrive, so an empty list means nothing was sent.
        AppHost.run(500);
        assertTrue(prompt.isShowing());
        assertTrue(reviews(1).isEmpty());
        rate(prompt.findViewById(R.id.ratingBarAtmosphere), 2);
        prompt.findViewById(R.id.btnSubmitEnable).performClick();
        // With atmosphere rated, the same submit posts the review.
        AppHost.waitFor(() -> !reviews(1).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The feed's review prompt, once shown.
     */
    static Dialog prompt() throws Exception {
        // The prompt is found by the submit button it holds: once to wait for it, then once to
        // return it.
        AppHost.waitFor(() -> shown(R.id.btnSubmitEnable) != null);
        return shown(R.id.btnSubmitEnable);
    }

    /**
     * The dispensary's profile, then its reviews.
     */
    static void openReviews(final HomeActivity home, String dispensary) throws Exception {
        FeedProfileFragment profile = openProfile(home, dispensary);
        // layoutReview on the profile opens the list of reviews.
        profile.getView().findViewById(R.id.layoutReview).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof DispensaryListReviewsFragment);
        AppHost.run(500);
    }

    static View writeReview(final HomeActivity home) throws Exception {
        // Leave a review on the list opens the write screen, whose root view is returned for fill
        // and submit.
        AppHost.click(AppHost.top(home).getView(), "Leave a review");
        AppHost.waitFor(() -> AppHost.top(home) instanceof WriteReviewFragment);
        AppHost.run(200);
        return AppHost.top(home).getView();
    }

    /**
     * Rates quality, service and atmosphere (0 leaves one unrated) and types title and comment.
     */
    static void fill(View form, int quality, int service, int atmosphere, String title, String comment) {
        int[] stars = {quality, service, atmosphere};
        int[] bars = {R.id.ratingBarQuality, R.id.ratingBarService, R.id.ratingBarAtmosphere};
        // A rating of 0 skips that bar and leaves it unrated.
        for (int i = 0; i < 3; i++) if (stars[i] > 0) rate(form.findViewById(bars[i]), stars[i]);
        ((EditText) form.findViewById(R.id.etReviewTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etReviewComment)).setText(comment);
    }

    /**
     * Touches the star as a finger would.
     */
    static void rate(View bar, int stars) {
        // x is the middle of the chosen star: the inner width is split into five parts and stars -
        // 0.5 picks the centre of one. With no padding, a 100-pixel width and 3 stars, x = 100 / 5
        // × 2.5 = 50.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f * (stars - 0.5f);
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down, then up at the same point and time, so the bar gets a tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The dispensary's reviews as the server now holds them, newest first.
     */
    static List<Review> reviews(int dispensaryId) throws Exception {
        // Read straight from the server, not from any screen.
        return ApiClient.getService().getListReviews(dispensaryId).execute().body().getReviews();
    }
}
