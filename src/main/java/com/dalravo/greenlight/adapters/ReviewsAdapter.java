/*
 * Shows a list of reviews, each with the reviewer's avatar and name, the review date, star rating,
 * numeric rate, title and content. The caller sets the list, and addToBottomReviews then edits
 * that same list in place, notifying only the affected row. Tapping a row hands its Review object
 * to the registered OnClickItemReview.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Review;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.utils.StringUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
  private ArrayList<Review> reviews;
  private OnClickItemReview onClickItemReview;

  public ArrayList<Review> getReviews() {
    return reviews;
  }

  public void setReviews(ArrayList<Review> reviews) {
    this.reviews = reviews;
  }

  //  Replaces the review with the same id, otherwise inserts it at the top of the list
  public void addToBottomReviews(Review review) {
    // Linear scan over the list, which must already be set. Example: with ids 5, 7 and 9, an
    // incoming id 7 replaces index 1 and refreshes only that row, while an incoming id 11 goes to
    // index 0 and the old rows shift to indexes 1 to 3.
    for (int i = 0; i < reviews.size(); i++) {
      // Check if user already review this dispensary  -> update review in list
      if (review.getReviewId() == reviews.get(i).getReviewId()) {
        reviews.set(i, review);
        notifyItemChanged(i);
        return;
      }
    }
    // First time review on this dispensary
    reviews.add(0, review);
    notifyItemInserted(0);
  }

  public void setOnClickItemReview(OnClickItemReview onClickItemReview) {
    this.onClickItemReview = onClickItemReview;
  }

  @Override
  public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_review, parent, false);
    return new ReviewViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ReviewViewHolder holder, int position) {
    holder.bind(reviews.get(position));
  }

  @Override
  public int getItemCount() {
    // A null list shows no rows instead of throwing.
    return reviews != null ? reviews.size() : 0;
  }

  protected class ReviewViewHolder extends RecyclerView.ViewHolder {

    private ImageView imgAvatar;
    private TextView tvName, tvReviewTime, tvRate, tvReviewTitle, tvReviewContent;
    private SimpleRatingBar ratingBar;

    private ReviewViewHolder(View itemView) {
      super(itemView);
      imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
      tvName = (TextView) itemView.findViewById(R.id.tvName);
      tvReviewTime = (TextView) itemView.findViewById(R.id.tvReviewTime);
      ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.ratingBar);
      tvRate = (TextView) itemView.findViewById(R.id.tvRate);
      tvReviewTitle = (TextView) itemView.findViewById(R.id.tvReviewTitle);
      tvReviewContent = (TextView) itemView.findViewById(R.id.tvReviewContent);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the review at the current adapter position, so a row shifted by an insert at the
          // top still reports its own review; onClickItemReview is called without a null check.
          if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
          onClickItemReview.onClickItemReviewListener(reviews.get(getAdapterPosition()));
        }
      });
    }

    private void bind(Review object) {
      // The person icon is shown both while the avatar loads and if loading fails.
      Glide.with(itemView.getContext())
          .load(object.getReviewer().getAvatar())
          .asBitmap()
          .placeholder(R.drawable.person_icon_large)
          .error(R.drawable.person_icon_large)
          .centerCrop().into(new BitmapImageViewTarget(imgAvatar));
      tvName.setText(object.getReviewer().getFullName());
      // The creation timestamp appears as abbreviated month, two-digit day and four-digit year.
      tvReviewTime.setText(DateTimeUtil.getDateFromTimeStamp(object.getCreatedAt(), "MMM dd, yyyy"));
      ratingBar.setRating(object.getRate());
      tvRate.setText(String.valueOf(object.getRate()));
      // Title and content go through StringUtil.unescapeOrRaw before display.
      tvReviewTitle.setText(StringUtil.unescapeOrRaw(object.getReviewTitle()));
      tvReviewContent.setText(StringUtil.unescapeOrRaw(object.getContent()));

    }
  }

  public interface OnClickItemReview {
    void onClickItemReviewListener(Review review);
  }
}
