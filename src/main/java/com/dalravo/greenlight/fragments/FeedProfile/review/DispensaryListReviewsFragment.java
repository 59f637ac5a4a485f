/*
 * Shows a dispensary's header (logo, address, name, review count, average rating) and a list of
 * its reviews. `onViewCreated` binds the views and calls `initData`, which fills the header from
 * the `Dispensary` passed to `newInstance`. On first load it fetches the reviews from the API into
 * a `ReviewsAdapter`; later view recreations reuse that adapter. The fragment stays subscribed to
 * the EventBus for its whole lifetime, so a `PostReviewEvent` posted by `WriteReviewFragment` adds
 * the new review and recomputes the average. Tapping a review opens `ReviewFragment`, and tapping
 * "leave a review" opens `WriteReviewFragment`.
 */
package com.dalravo.greenlight.fragments.FeedProfile.review;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.ReviewsAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Review;
import com.dalravo.greenlight.objects.events.PostReviewEvent;
import com.dalravo.greenlight.objects.response.ListReviewResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.ViewUtils;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.FontTextView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DispensaryListReviewsFragment extends BaseFragment implements View.OnClickListener, ReviewsAdapter.OnClickItemReview {

    private ImageView imgDispensary;
    private FontTextView tvDispensaryLocation, tvDispensaryName, tvNumOfTotalReview,
            tvAvgRate;
    private SimpleRatingBar ratingBarAvg;
    private RecyclerView recyclerView;
    private View emptyLayout;

    /**
     * Held in a field rather than rebuilt per view, so when the view is recreated (for example on
     * returning from the back stack) `initData` reattaches the same adapter with its loaded
     * reviews.
     */
    private ReviewsAdapter reviewsAdapter;
    private NavigationTopBar navigationTopBar;
    private Dispensary dispensary;
    /**
     * Prints at most two decimals and drops trailing zeros: 4.333 prints as "4.33", 4.5 as "4.5"
     * and 4.0 as "4".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    /**
     * The dispensary is kept only in a field, not in the arguments bundle, so every screen method
     * relies on this factory having been used.
     */
    public static DispensaryListReviewsFragment newInstance(Dispensary dispensary) {
        DispensaryListReviewsFragment fragment = new DispensaryListReviewsFragment();
        fragment.dispensary = dispensary;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in `onCreate` and unregistering in `onDestroy` ties the subscription to the
        // fragment, not its view. The subscription therefore stays active while
        // `WriteReviewFragment` is pushed on top, which is when the review event is posted. The
        // `isRegistered` check avoids a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives the event posted after a successful create or edit in `WriteReviewFragment`. With
     * EventBus's default thread mode it runs on the posting thread, during that `post` call.
     */
    @Subscribe
    public void onEvent(PostReviewEvent event) {
        if (event != null) {
            reviewsAdapter.addToBottomReviews(event.getReview());
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            // There is at least one review now, so the empty placeholder is hidden before the
            // average is recomputed.
            emptyLayout.setVisibility(View.GONE);
            updateRating();
        }
    }

    /**
     * Recomputes the average from every review currently in the adapter, replacing the
     * dispensary's stored average shown by `initData`. For example, rates 4 and 5 give 9 / 2 =
     * 4.5, shown as "4.5" with the bar at 4.5.
     */
    private void updateRating() {
        float avg = 0;
        if (reviewsAdapter != null) {
            for (Review review : reviewsAdapter.getReviews())
                avg += review.getRate();
            // Divides by the adapter's review count. `onEvent` calls this only after adding a
            // review, so the count is at least one on that path.
            avg /= reviewsAdapter.getReviews().size();
        }
        int avgInt = Math.round(avg);
        if (tvAvgRate != null)
            tvAvgRate.setText("" + df.format(avg));
        ratingBarAvg.setRating(avg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dispensary_list_reviews, container, false);
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setText(R.string.reviews);
        navigationTopBar.getTitle().setSpacing(0.2f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgDispensary = (ImageView) view.findViewById(R.id.imgDispensary);
        tvDispensaryLocation = (FontTextView) view.findViewById(R.id.tvDispensaryLocation);
        tvDispensaryName = (FontTextView) view.findViewById(R.id.tvDispensaryName);
        tvNumOfTotalReview = (FontTextView) view.findViewById(R.id.tvNumOfTotalReview);
        tvAvgRate = (FontTextView) view.findViewById(R.id.tvAvgRate);
        ratingBarAvg = (SimpleRatingBar) view.findViewById(R.id.ratingBarAvg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewReviews);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        // The top bar wraps the included navigation view and is configured right away through
        // `onNavigationUpdate`.
        navigationTopBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);

        tvDispensaryLocation.setSpacing(0.1f);
        tvDispensaryName.setSpacing(0.2f);
        tvNumOfTotalReview.setSpacing(0.1f);

        // Hidden until the review count is known. `initData` or the network callback then decides
        // whether to show it.
        emptyLayout.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        view.findViewById(R.id.tvLeaveAReview).setOnClickListener(this);

        initData();
    }

    /**
     * Fills the header from the dispensary, attaches the adapter and then either fetches reviews
     * or reuses those already loaded. It must run after the views are bound in `onViewCreated`.
     */
    private void initData() {
        Glide.with(getContext()).load(dispensary.getLogo())
                .asBitmap()
                .placeholder(R.drawable.person_icon_large)
                .error(R.drawable.person_icon_large)
                .centerCrop()
                .into(new BitmapImageViewTarget(imgDispensary));
        tvDispensaryLocation.setText(dispensary.getShort_address());
        tvDispensaryName.setText(dispensary.getDispName());
        // Counts of 0 and 1 take the singular: 1 gives "total of 1 review", 3 gives "total of 3
        // reviews". The count comes from the dispensary's stored summary, not from the loaded
        // list.
        if (dispensary.getAvgReview().getNumOfReviews() == 0
                || dispensary.getAvgReview().getNumOfReviews() == 1)
            tvNumOfTotalReview.setText("total of " + dispensary.getAvgReview().getNumOfReviews() + " review");
        else
            tvNumOfTotalReview.setText("total of " + dispensary.getAvgReview().getNumOfReviews() + " reviews");
        tvAvgRate.setText(String.valueOf(df.format(dispensary.getAvgReview().getAvgRate())));
        ratingBarAvg.setRating(dispensary.getAvgReview().getAvgRate());
        if (reviewsAdapter == null)
            reviewsAdapter = new ReviewsAdapter();
        reviewsAdapter.setOnClickItemReview(this);
        recyclerView.setAdapter(reviewsAdapter);
        // `firstLoad` comes from the base class. When it is set, the list is fetched once and the
        // flag is cleared, so later view recreations skip the request and only update the
        // placeholder from the adapter's current count.
        if (!firstLoad) {
            ViewUtils.setVisible(emptyLayout, reviewsAdapter.getItemCount() == 0);
        } else {
            serviceGetListReviews();
            firstLoad = false;
        }
    }

    /**
     * Loads the dispensary's reviews asynchronously behind a progress dialog. Every callback path
     * hides the dialog and then sets the empty placeholder from the adapter's item count.
     */
    private void serviceGetListReviews() {
        showProgressDialog(getContext());
        ApiClient.getService().getListReviews(dispensary.getDispId()).enqueue(new Callback<ListReviewResponse>() {
            @Override
            public void onResponse(Call<ListReviewResponse> call, Response<ListReviewResponse> response) {
                hideProgressDialog();
                // An HTTP-level failure shows the response message. A successful HTTP reply whose
                // body reports failure shows an alert only when its code is below -1000; other
                // failure codes show nothing.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        reviewsAdapter.setReviews(response.body().getReviews());
                        reviewsAdapter.notifyDataSetChanged();
                    } else if (response.body().getCode() < -1000) {
                        showAlert("Message", response.body().getErrorMessage(), getActivity());
                    }
                } else {
                    showAlert("Error", response.message());
                }
                // Runs after every response branch, so the placeholder shows whenever the adapter
                // holds no reviews, including after an error.
                ViewUtils.setVisible(emptyLayout, reviewsAdapter.getItemCount() == 0);
            }

            @Override
            public void onFailure(Call<ListReviewResponse> call, Throwable t) {
                hideProgressDialog();
                t.printStackTrace();
                showAlert("Error", t.getMessage());
                ViewUtils.setVisible(emptyLayout, reviewsAdapter.getItemCount() == 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLeaveAReview:
                Log.d("__tt","TapLeaveAReview");
                CommonMethod.logFlurry("TapLeaveAReview");
                // If the write screen is already the current fragment, nothing is pushed, so a
                // repeated tap cannot stack a second copy. Passing `null` as the review makes the
                // pushed screen create a new review.
                if (((HomeActivity) getActivity()).getCurrentFragment() instanceof WriteReviewFragment)
                    break;
                ((HomeActivity) getActivity()).pushFragment(WriteReviewFragment.newInstance(dispensary.getDispId(), null));
                break;
        }
    }

    @Override
    public void onClickItemReviewListener(Review review) {
        if (((HomeActivity) getActivity()).getCurrentFragment() instanceof ReviewFragment)
            return;
        ((HomeActivity) getActivity()).pushFragment(ReviewFragment.newInstance(review, dispensary));
    }

}
