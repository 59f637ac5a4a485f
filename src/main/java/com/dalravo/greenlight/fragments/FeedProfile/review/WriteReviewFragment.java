/*
 * Provides a form that creates a new review for a dispensary or edits an existing one, depending
 * on whether `newInstance` received a review. An existing review pre-fills the three ratings and
 * the unescaped title and comment. The "submit" button added to the top bar runs `submitReview`,
 * which checks the fields in a fixed order and then calls the create or edit endpoint with
 * Java-escaped text and whole-number ratings. On success the screen goes back and posts a
 * `PostReviewEvent` carrying the server's review, which `DispensaryListReviewsFragment` receives.
 */
package com.dalravo.greenlight.fragments.FeedProfile.review;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Review;
import com.dalravo.greenlight.objects.events.PostReviewEvent;
import com.dalravo.greenlight.objects.response.ReviewResponse;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.apache.commons.lang.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteReviewFragment extends BaseFragment {

    private SimpleRatingBar ratingBarQuality, ratingBarService, ratingBarAtmosphere;
    private EditText etReviewTitle, etReviewComment;
    /**
     * Used only when creating a review. Editing identifies the review by its own id instead.
     */
    private int dispensaryId;
    /**
     * When this is null the form creates a new review; otherwise it edits this one. The choice is
     * made in `submitReview`.
     */
    private Review review;
    private NavigationTopBar navigationTopBar;

    /**
     * Both values are kept only in fields, not in the arguments bundle.
     */
    public static WriteReviewFragment newInstance(int dispensaryId, Review review) {
        WriteReviewFragment fragment = new WriteReviewFragment();
        fragment.dispensaryId = dispensaryId;
        fragment.review = review;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_write_review, container, false);
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setText(R.string.write_a_review);
        navigationTopBar.getTitle().setSpacing(0.1f);
        // The right-hand "submit" button is the only place `submitReview` is triggered from.
        navigationTopBar.addRightButton("submit", R.color.green_text, 15, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReview();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the hosting activity's window to resize when the keyboard opens, so the text fields
        // can stay in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        navigationTopBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        ratingBarQuality = (SimpleRatingBar) view.findViewById(R.id.ratingBarQuality);
        ratingBarService = (SimpleRatingBar) view.findViewById(R.id.ratingBarService);
        ratingBarAtmosphere = (SimpleRatingBar) view.findViewById(R.id.ratingBarAtmosphere);
        etReviewTitle = (EditText) view.findViewById(R.id.etReviewTitle);
        etReviewComment = (EditText) view.findViewById(R.id.etReviewComment);
        // Pre-filling runs after the rating bars and text fields are bound, because `initView`
        // writes into them.
        if (review != null)
            initView(review);
        setupUI(view);
    }

    /**
     * Reverses the escaping applied on submit, so a stored backslash-n shows as a real line break
     * in the field. Re-submitting escapes it again, giving the same stored text.
     */
    private void initView(Review review) {
        ratingBarQuality.setRating(review.getQualityRate());
        ratingBarService.setRating(review.getServiceRate());
        ratingBarAtmosphere.setRating(review.getAtmosphereRate());
        etReviewTitle.setText(StringEscapeUtils.unescapeJava(review.getReviewTitle()));
        etReviewComment.setText(StringEscapeUtils.unescapeJava(review.getContent()));
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. A zero in any of the
     * three ratings is reported before an empty title, and an empty title before an empty comment.
     * Text that is only spaces counts as empty, because it is trimmed first.
     */
    private void submitReview() {
        if (ratingBarQuality.getRating() == 0) {
            showAlert(R.string.error, R.string.error_rating_quality);
        } else if (ratingBarService.getRating() == 0) {
            showAlert(R.string.error, R.string.error_rating_service);
        } else if (ratingBarAtmosphere.getRating() == 0) {
            showAlert(R.string.error, R.string.error_rating_atmosphere);
        } else if (TextUtils.isEmpty(etReviewTitle.getText().toString().trim())) {
            errorEditText(etReviewTitle, R.string.error_review_title);
        } else if (TextUtils.isEmpty(etReviewComment.getText().toString().trim())) {
            errorEditText(etReviewComment, R.string.error_review_comment);
        } else {
            // Only when every check passes is a request sent.
            if (review == null)
                serviceSubmitNewReview();
            else
                serviceSubmitEditReview();
        }
    }

    /**
     * Sends a new review for `dispensaryId` behind a progress dialog.
     */
    private void serviceSubmitNewReview() {
        showProgressDialog(getContext());
        // Each text is trimmed and then Java-escaped, so a line break is sent as the two
        // characters backslash and n, and a double quote as backslash-quote. The `int` casts drop
        // any fraction, so a rating of 3.5 is sent as 3.
        ApiClient.getService().postNewReview(
                null,
                dispensaryId,
                StringEscapeUtils.escapeJava(etReviewTitle.getText().toString().trim()),
                StringEscapeUtils.escapeJava(etReviewComment.getText().toString().trim()),
                (int) ratingBarQuality.getRating(),
                (int) ratingBarService.getRating(),
                (int) ratingBarAtmosphere.getRating())
                .enqueue(new Callback<ReviewResponse>() {
                    @Override
                    public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                        hideProgressDialog();
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                // The screen is popped first, then the event is posted. The list
                                // fragment is still registered, because it subscribes for its
                                // whole lifetime rather than its view's, so it receives the event.
                                goBack();
                                PostReviewEvent event = new PostReviewEvent();
                                event.setReview(response.body().getReview());
                                EventBus.getDefault().post(event);
                            } else if (response.body().getCode() < -1000) {
                                showAlert("Message", response.body().getErrorMessage(), getActivity());
                            }
                        } else {
                            showAlert("Error", response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ReviewResponse> call, Throwable t) {
                        hideProgressDialog();
                        showAlert("Error", t.getMessage());
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Follows the same flow as creating a review, but identifies the review by its id instead of
     * the dispensary. The text is escaped and the ratings truncated the same way.
     */
    private void serviceSubmitEditReview() {
        showProgressDialog(getContext());
        ApiClient.getService().editReview(
                review.getReviewId(),
                StringEscapeUtils.escapeJava(etReviewTitle.getText().toString().trim()),
                StringEscapeUtils.escapeJava(etReviewComment.getText().toString().trim()),
                (int) ratingBarQuality.getRating(),
                (int) ratingBarService.getRating(),
                (int) ratingBarAtmosphere.getRating())
                .enqueue(new Callback<ReviewResponse>() {
                    @Override
                    public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                        hideProgressDialog();
                        if (response.isSuccessful()) {
                            // A successful edit posts the same `PostReviewEvent` as a new review,
                            // carrying the review returned by the server.
                            if (response.body().isSuccess()) {
                                goBack();
                                PostReviewEvent event = new PostReviewEvent();
                                event.setReview(response.body().getReview());
                                EventBus.getDefault().post(event);
                            } else if (response.body().getCode() < -1000) {
                                showAlert("Message", response.body().getErrorMessage(), getActivity());
                            }
                        } else {
                            showAlert("Error", response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ReviewResponse> call, Throwable t) {
                        hideProgressDialog();
                        showAlert("Error", t.getMessage());
                        t.printStackTrace();
                    }
                });
    }

}
