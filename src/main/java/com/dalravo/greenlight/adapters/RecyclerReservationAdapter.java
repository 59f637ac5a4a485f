/*
 * Feeds one RecyclerView with either past or upcoming orders, chosen by the typeView mode rather
 * than per row. getItemViewType returns typeView for every position, so all rows share one layout
 * and one holder path. The caller supplies the order lists and listeners through setters, then
 * sets typeView (PAST_TAB 0 or UPCOMING_TAB 1); getItemCount, holder construction and binding all
 * read that same field. Past rows nest two child RecyclerViews for items and rewards and route
 * four tap targets to OnClickItemPastListener. Upcoming rows show dispensary name, location,
 * pickup time and logo, and route the detail tap to OnClickItemUpcomingListener.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.events.Reservation;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;

import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;

public class RecyclerReservationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Reservation> reservation;
    /**
     * Child adapters for the items and rewards lists, rebuilt on every past-row bind, so after
     * scrolling they refer to whichever row was bound last rather than to a particular row.
     */
    private RecyclerItemReservationAdapter adapter, adapterReward;
    private ArrayList<Order> past_reservations;
    private ArrayList<Order> upcoming_reservations;
    private int typeView;
    /**
     * The two values typeView is compared against; any other value makes getItemCount return 0.
     */
    private int PAST_TAB = 0, UPCOMING_TAB = 1;
    private OnClickItemPastListener listener;
    private OnClickItemUpcomingListener listenerUpcoming;

    public ArrayList<Order> getPast_reservations() {
        return past_reservations;
    }

    public void setPast_reservations(ArrayList<Order> past_reservations) {
        this.past_reservations = past_reservations;
    }

    public ArrayList<Order> getUpcoming_reservations() {
        return upcoming_reservations;
    }

    public void setUpcoming_reservations(ArrayList<Order> upcoming_reservations) {
        this.upcoming_reservations = upcoming_reservations;
    }

    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    /**
     * Every position gets the same view type, the current typeView, so one list never mixes past
     * and upcoming rows; onCreateViewHolder receives this value as viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return typeView;
    }

    public interface OnClickItemPastListener {
        void onClickStatus(int position);
        void onClickReOrder(int position);
        void onClickViewMenu(int position);
        void onClickDetail(int position);
    }

    public interface OnClickItemUpcomingListener {
        void onClickStatus(int position);
        void onClickUber(int position);
        void onClickViewDetail(int position);
    }

    public RecyclerReservationAdapter() {
    }

    public ArrayList<Reservation> getReservation() {
        return reservation;
    }

    public void setReservation(ArrayList<Reservation> reservation) {
        this.reservation = reservation;
    }

    /**
     * Any viewType other than PAST_TAB gets the upcoming layout, while the holder itself decides
     * which views to look up from typeView, which equals viewType here because getItemViewType
     * returns typeView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PAST_TAB)
            return new RecyclerReservationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reservation_past,parent,false));
        else
            return new RecyclerReservationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upcoming_new_design,parent,false));
     }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecyclerReservationViewHolder)holder).bind(position);
    }

    public void notifiDataChangeListItem(int position) {
    }

    /**
     * Counts only the list for the current mode, and a null list counts as 0; for example,
     * typeView 1 with five upcoming orders gives 5 even if past_reservations holds twenty.
     */
    @Override
    public int getItemCount() {
        if (typeView == PAST_TAB) {
            return past_reservations != null ? past_reservations.size() : 0;
        } else if (typeView == UPCOMING_TAB) {
            return upcoming_reservations != null ? upcoming_reservations.size() : 0;
        } else {
            return 0;
        }
    }

    /**
     * Holds view references for either layout; only the fields used by the mode it was built in
     * are filled, and the rest stay null.
     */
    private class RecyclerReservationViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvItems, rvRewards;
        private TextView tvShopName, tvStatus, tvTime, tvEstimated, tvDate, tvAddress;
        private TextView tvShopName1, tvDispensaryLocation, tvDispensaryTimePickup;
        private ImageView imageCover, imageAvatar, imgStatus;
        private View layoutViewDetail, layoutStatus, layoutGetUber, viewDetail, tvReOrder, tvViewDetail;

        /**
         * Looks up views for the mode in force at creation; bind reads typeView again, so both
         * must agree or bind would touch fields that were never looked up.
         */
        public RecyclerReservationViewHolder(View itemView) {
            super(itemView);
            if (typeView == PAST_TAB) {
                initViewTabPast();
            } else {
                initViewTabUpcoming();
            }
        }

        public void bind(int position) {
            if (typeView == PAST_TAB) {
                initDataTabPast(position);
            } else {
                initDataTabUpcoming(position);
            }
        }

        private void initViewTabPast() {
            tvShopName = (TextView) itemView.findViewById(R.id.tvShopName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvEstimated = (TextView) itemView.findViewById(R.id.tvEstimated);

            rvItems = (RecyclerView) itemView.findViewById(R.id.rvItems);
            rvRewards = (RecyclerView) itemView.findViewById(R.id.rvRewards);
            layoutViewDetail = itemView.findViewById(R.id.layoutViewMenu);

            imageCover = (ImageView) itemView.findViewById(R.id.imageCover);
            imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);

            tvReOrder = itemView.findViewById(R.id.tvReOrder);
            tvViewDetail = itemView.findViewById(R.id.tvDetail);

            // Each nested list gets its own vertical LinearLayoutManager once per holder, while
            // the adapters on these lists are replaced on every bind.
            rvItems.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            rvRewards.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            // One listener serves all four tap targets and dispatches on the clicked view's id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the row has no adapter position, such as during removal
                    // or before a layout pass; the past listener is then called without a null
                    // check, so it must be set first.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    switch (v.getId()) {
                        case R.id.btnStatus:
                            RecyclerReservationAdapter.this.listener.onClickStatus(getAdapterPosition());
                            break;
                        case R.id.layoutViewMenu:
                            RecyclerReservationAdapter.this.listener.onClickViewMenu(getAdapterPosition());
                            break;
                        case R.id.tvReOrder:
                            RecyclerReservationAdapter.this.listener.onClickReOrder(getAdapterPosition());
                            break;

                        case R.id.tvDetail:
                            RecyclerReservationAdapter.this.listener.onClickDetail(getAdapterPosition());
                            break;

                    }
                }
            };
            itemView.findViewById(R.id.btnStatus).setOnClickListener(listener);
            layoutViewDetail.setOnClickListener(listener);
            tvReOrder.setOnClickListener(listener);
            tvViewDetail.setOnClickListener(listener);

        }

        private void initDataTabPast(int position) {
            tvShopName.setText(past_reservations.get(position).getDispensary().getDispName());
            // Any status containing noshow reads as No Show; other statuses are capitalized word
            // by word by WordUtils, so canceled becomes Status: Canceled.
            if (past_reservations.get(position).getParcel_status().contains("noshow"))
                tvStatus.setText("Status: No Show");
            else
                tvStatus.setText("Status: " + WordUtils.capitalize(past_reservations.get(position).getParcel_status()));

            RecyclerReservationAdapter.this.adapter = new RecyclerItemReservationAdapter();
            RecyclerReservationAdapter.this.adapterReward = new RecyclerItemReservationAdapter();

            // The item list and the reward list use the same child adapter class with different
            // type values, and out-of-stock display is turned off for both.
            RecyclerReservationAdapter.this.adapter.setTypeView(1);
            RecyclerReservationAdapter.this.adapter.setNeedShowOutStock(false);
            RecyclerReservationAdapter.this.adapter.setProducts(past_reservations.get(position).getItems());

            RecyclerReservationAdapter.this.adapterReward.setTypeView(Constants.REWARD_TYPE);
            RecyclerReservationAdapter.this.adapterReward.setNeedShowOutStock(false);
            RecyclerReservationAdapter.this.adapterReward.setProductRewards(past_reservations.get(position).getReward_items());

            rvItems.setAdapter(RecyclerReservationAdapter.this.adapter);
            rvRewards.setAdapter(RecyclerReservationAdapter.this.adapterReward);

            CommonMethod.loadImage(past_reservations.get(position).getDispensary().getCover(), imageCover, R.drawable.image_feed_profile, 0);
            // The pickup timestamp is formatted with a 12-hour clock and an AM/PM marker.
            String pickupTime = CommonMethod.convertTimeStampToStringDate(past_reservations.get(position).getPickup_at(), "MM/d/yy, hh:mm aa");
            // Canceled and no-show orders get the cross icon and every other status gets the check
            // icon; because the test uses contains, any status string holding either word counts.
            if (past_reservations.get(position).getParcel_status().contains("canceled") || past_reservations.get(position).getParcel_status().contains("noshow"))
                imgStatus.setImageResource(R.drawable.oval_x);
            else
                imgStatus.setImageResource(R.drawable.checkv);
            tvTime.setText(pickupTime);
            tvEstimated.setText(CommonMethod.df.format(past_reservations.get(position).getSub_total()) + "");
        }

        /*****************
         * Tab Upcoming
         ***********************/
        private void initViewTabUpcoming() {
            tvShopName = (TextView) itemView.findViewById(R.id.tvDispensaryName);
            tvDispensaryLocation = (TextView) itemView.findViewById(R.id.tvDispensaryLocation);
            tvDispensaryTimePickup = (TextView) itemView.findViewById(R.id.tvDispensaryTimePickup);

            imageAvatar = (ImageView) itemView.findViewById(R.id.imgDispensary);

            // For upcoming rows only viewDetail is wired; a tap passes the current adapter
            // position to listenerUpcoming, which must be set before then.
            viewDetail = itemView.findViewById(R.id.viewDetail);
            viewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listenerUpcoming.onClickViewDetail(getAdapterPosition());
                }
            });
        }

        private void initDataTabUpcoming(int position) {
            tvShopName.setText(upcoming_reservations.get(position).getDispensary().getDispName());
            // Location reads as the short address followed by the distance from
            // StringUtil.convertMeterToMiles, in parentheses with a mi. suffix.
            tvDispensaryLocation.setText(upcoming_reservations.get(position).getDispensary().getShort_address() + " (" + StringUtil.convertMeterToMiles(upcoming_reservations.get(position).getDispensary().getDistance()) + " mi.)");
            // Pickup time shows the full weekday name, abbreviated month and day, then 12-hour
            // time with an AM/PM marker.
            tvDispensaryTimePickup.setText(CommonMethod.convertTimeStampToStringDate(upcoming_reservations.get(position).getPickup_at(), "EEEE MMM dd, hh:mm aa"));
            CommonMethod.loadImage(upcoming_reservations.get(position).getDispensary().getLogo(), imageAvatar, R.drawable.image_feed_profile, 10.0f);
        }
    }

    public void setOnClickItemPastListener(OnClickItemPastListener listenerPast) {
        listener = listenerPast;
    }

    public void setOnClickItemUpcomingListener(OnClickItemUpcomingListener listener) {
        listenerUpcoming = listener;
    }
}
