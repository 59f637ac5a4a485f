/*
 * Displays one review read-only: the reviewer's avatar, name and date, the overall rate, title and
 * content, and the quality, service and atmosphere ratings. `newInstance` stores the review and
 * its dispensary, and `onViewCreated` binds the views and calls `initData` to fill them. The
 * dispensary's logo and name appear only inside the reply section, which is shown when the review
 * has a non-blank reply.
 */
package com.dalravo.greenlight.fragments.FeedProfile.review;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Review;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.FontTextView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

/**
 * The review and dispensary live only in fields set by `newInstance`, and they are read once when
 * the view is created. Nothing here changes after that.
 */
public class ReviewFragment extends BaseFragment {

    private ImageView imgAvatar;
    private View layoutReply;
    private ImageView imgAvatarDispensary;
    private TextView tvName, tvReviewTime, tvRate, tvDisReply, tvDisName;
    private SimpleRatingBar ratingBar;
    private FontTextView tvReviewTitle, tvContent;
    private SimpleRatingBar ratingBarQuality, ratingBarService, ratingBarAtmosphere;
    private Review review;
    private Dispensary dispensary;
    private NavigationTopBar navigationTopBar;

    /**
     * The dispensary may be used only when the review has a non-blank reply, but `initData` reads
     * it without a null check in that case.
     */
    public static ReviewFragment newInstance(Review review, Dispensary dispensary) {
        ReviewFragment fragment = new ReviewFragment();
        fragment.review = review;
        fragment.dispensary = dispensary;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setText(R.string.review);
        navigationTopBar.getTitle().setSpacing(0.1f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        layoutReply = view.findViewById(R.id.layoutReply);
        imgAvatarDispensary = (ImageView) view.findViewById(R.id.imgAvatarDispensary);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvReviewTime = (TextView) view.findViewById(R.id.tvReviewTime);
        ratingBar = (SimpleRatingBar) view.findViewById(R.id.ratingBar);
        tvRate = (TextView) view.findViewById(R.id.tvRate);
        tvDisReply = (TextView) view.findViewById(R.id.tvDisReply);
        tvDisName = (TextView) view.findViewById(R.id.tvDisName);
        tvReviewTitle = (FontTextView) view.findViewById(R.id.tvReviewTitle);
        tvContent = (FontTextView) view.findViewById(R.id.tvContent);
        ratingBarQuality = (SimpleRatingBar) view.findViewById(R.id.ratingBarQuality);
        ratingBarService = (SimpleRatingBar) view.findViewById(R.id.ratingBarService);
        ratingBarAtmosphere = (SimpleRatingBar) view.findViewById(R.id.ratingBarAtmosphere);

        // The top bar is built from the included navigation view and configured before the data is
        // filled in.
        navigationTopBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);

        // Both views exist in this layout but are hidden on this screen before the data is shown.
        view.findViewById(R.id.imgReviewNext).setVisibility(View.GONE);
        view.findViewById(R.id.tvReviewContent).setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        // A fragment recreated by the system has no review, because the values are not in its
        // arguments; the views are then left unfilled.
        if (review == null) {
            return;
        }
        // The avatar is loaded asynchronously and center-cropped, with the same placeholder image
        // used while loading and when loading fails.
        Glide.with(getContext()).load(review.getReviewer().getAvatar())
                .asBitmap()
                .placeholder(R.drawable.person_icon_large)
                .error(R.drawable.person_icon_large)
                .centerCrop()
                .into(new BitmapImageViewTarget(imgAvatar));
        tvName.setText(review.getReviewer().getFullName());
        // The stored timestamp is formatted as an abbreviated month name, a two-digit day and a
        // four-digit year.
        tvReviewTime.setText(DateTimeUtil.getDateFromTimeStamp(review.getCreatedAt(), "MMM dd, yyyy"));
        ratingBar.setRating(review.getRate());
        tvRate.setText(String.valueOf(review.getRate()));
        // Title and content are sent Java-escaped by WriteReviewFragment, so they are unescaped
        // here. A stored backslash-n, for example, shows as a line break; text that is not a valid
        // escape, from another client, shows as it is.
        tvReviewTitle.setText(StringUtil.unescapeOrRaw(review.getReviewTitle()));
        tvContent.setText(StringUtil.unescapeOrRaw(review.getContent()));
        // The three category ratings are shown as stored, separately from the overall rate above.
        ratingBarQuality.setRating(review.getQualityRate());
        ratingBarService.setRating(review.getServiceRate());
        ratingBarAtmosphere.setRating(review.getAtmosphereRate());
        // Uses `trim`, so a reply of only spaces counts as empty and hides the reply section. The
        // reply must not be null here, because `trim` is called on it directly.
        if (review.getReply().trim().isEmpty()) {
            layoutReply.setVisibility(View.GONE);
        } else {
            // The reply is attributed to the dispensary, so its logo and name are loaded only when
            // there is a reply to show.
            Glide.with(getContext()).load(dispensary.getLogo())
                    .asBitmap()
                    .placeholder(R.drawable.person_icon_large)
                    .error(R.drawable.person_icon_large)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgAvatarDispensary));
            tvDisName.setText(dispensary.getDispName());
            tvDisReply.setText(review.getReply());
        }
    }

}
