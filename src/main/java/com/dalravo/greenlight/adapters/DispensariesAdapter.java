/*
 * Feeds a RecyclerView with one row per dispensary, showing its logo, name, open status, distance
 * from the search point and average rating. When setNeedHolderView(true) is set, one extra row of
 * type 0 is added after the last dispensary and inflated from the empty layout. getItemCount,
 * getItemViewType and onBindViewHolder each pick out that row by comparing its position to the
 * list size. Row taps go straight to the listener from setOnClickItemDispensary, so it and
 * setDispensaries are needed before the list is shown.
 */
package com.dalravo.greenlight.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.Calendar;

public class DispensariesAdapter extends RecyclerView.Adapter<DispensariesAdapter.DispensaryViewHolder> {
    private ArrayList<Dispensary> dispensaries;
    private OnClickItemDispensary onClickItemDispensary;
    /**
     * When true, one trailing row of type 0 is added; a null list still gives no rows either way.
     */
    private boolean needViewEmpty = false;
    /**
     * Shared by every holder's bind, which replaces it with a fresh instance, so a one-day shift
     * made for one row never carries over to the next row.
     */
    private Calendar calendar = Calendar.getInstance();

    public void setNeedHolderView (boolean needViewEmpty) {
        this.needViewEmpty = needViewEmpty;
    }
    public void setDispensaries(ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }

    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    @Override
    public DispensaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Type 0 is the trailing row from getItemViewType; every other position gets a dispensary
        // row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dispensary, parent, false);
        }
        return new DispensaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DispensaryViewHolder holder, int position) {
        // The trailing row has no dispensary behind it, so it uses the empty bind instead of
        // indexing past the end of the list.
        if (position == dispensaries.size()) {
            holder.bind();
        } else {
            holder.bind(dispensaries.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the trailing row can have a position equal to the size. With 3 dispensaries and the
        // extra row on, positions 0 to 2 return 1 and position 3 returns 0; without the extra row
        // every position returns 1.
        if (position == dispensaries.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (needViewEmpty) {
            // One more than the list size when the extra row is on, for example 4 rows for 3
            // dispensaries.
            return dispensaries != null ? dispensaries.size() + 1 : 0;
        }
        return dispensaries != null ? dispensaries.size() : 0;
    }

    protected class DispensaryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgDispensary;
        private ImageView _imgNext;
        private TextView tvDispensaryName;
        private TextView tvDispensaryStatus;
        private TextView tvDispensaryDistance;
        private SimpleRatingBar ratingBar;
        private TextView numberRating;

        private DispensaryViewHolder(View itemView) {
            super(itemView);
            if (getItemViewType() == 0) return;

            imgDispensary = (ImageView) itemView.findViewById(R.id.imgDispensary);
            _imgNext = (ImageView) itemView.findViewById(R.id._imgNext);
            tvDispensaryName = (TextView) itemView.findViewById(R.id.tvDispensaryName);
            tvDispensaryStatus = (TextView) itemView.findViewById(R.id.tvDispensaryStatus);
            tvDispensaryDistance = (TextView) itemView.findViewById(R.id.tvDispensaryDistance);
            numberRating = (TextView) itemView.findViewById(R.id.numberRating);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.ratingBar);
            // The next-arrow view, when the layout has one, is hidden on dispensary rows.
            if (_imgNext != null ) {
                _imgNext.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Rejects NO_POSITION (-1) and also the trailing row, whose position equals
                    // the list size, so only real dispensaries reach the listener.
                    if (position < 0 || position >= dispensaries.size()) return;
                    onClickItemDispensary.onClickItemDispensaryListener(dispensaries.get(position), position);
                }
            });
        }

        private void bind(Dispensary item) {
            // A new instance holds the current time, so the date shift below starts from today on
            // each bind.
            calendar = Calendar.getInstance();
            Glide.with(itemView.getContext())
                    .load(item.getLogo())
                    .asBitmap()
                    .placeholder(R.drawable.image_place_holder)
                    .error(R.drawable.image_place_holder)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgDispensary));

            tvDispensaryName.setText(item.getDispName());

            OpenTime openTime = item.getOpenTime();

            // Opening hours span midnight and we are past it: evaluate against the previous day
            if ( CommonMethod.getHour(item.getFromTime(), item.getDispensaryTimezone())  > CommonMethod.getHour(item.getToTime(), item.getDispensaryTimezone())  &&
                    calendar.get(Calendar.HOUR_OF_DAY) < CommonMethod.getHour(item.getToTime(), item.getDispensaryTimezone())) {
                // Example: open from hour 20 to hour 2 and the clock reads hour 1, so 20 > 2 and 1
                // < 2 and the previous date is used; at hour 21 the second test fails and today is
                // kept.
                calendar.add(Calendar.DATE, -1);
                openTime.setCalendar(calendar);
            } else {
                openTime.setCalendar(calendar);
            }

            // The Html.fromHtml overload with a flags argument exists only from API 24; older
            // versions use the one-argument form to render the markup in the status and distance
            // strings.
            if (Build.VERSION.SDK_INT < 24) {
                tvDispensaryStatus.setText(Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true)));
                // Distance is measured from the search coordinates held by CommonMethod, then
                // formatted together with the dispensary's range type.
                tvDispensaryDistance.setText(Html.fromHtml(StringUtil.getDispensaryDistance(item.getDistance(CommonMethod.getLatSearch(),
                        CommonMethod.getLngSeach()), item.getRangeType(), false)));
            } else {
                tvDispensaryStatus.setText(Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true),Html.FROM_HTML_MODE_COMPACT));
                tvDispensaryDistance.setText(Html.fromHtml(StringUtil.getDispensaryDistance(item.getDistance(CommonMethod.getLatSearch(),
                        CommonMethod.getLngSeach()), item.getRangeType(), false), Html.FROM_HTML_MODE_COMPACT));
            }

            // When getAvgReview is null, the rating bar and review count are reset to zero.
            if (item.getAvgReview() != null) {
                ratingBar.setRating(item.getAvgReview().getAvgRate());
                Log.d("___", "bind: " + item.getAvgReview().getAvgRate());
                numberRating.setText(String.valueOf(item.getAvgReview().getNumOfReviews()));
            } else {
                ratingBar.setRating(0);
                numberRating.setText(String.valueOf(0));
            }
        }

        /**
         * The trailing row has no data to show, so binding it changes nothing.
         */
        private void bind() {
        }


    }

    public void setOnClickItemDispensary(OnClickItemDispensary onClickItemDispensary) {
        this.onClickItemDispensary = onClickItemDispensary;
    }

    public interface OnClickItemDispensary {
        void onClickItemDispensaryListener(Dispensary dispensary, int pos);
    }
}
