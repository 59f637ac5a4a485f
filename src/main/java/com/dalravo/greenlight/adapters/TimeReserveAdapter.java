/*
 * Lists reservation time slots as tappable rows and keeps at most one selected. The selected row's
 * index is kept in checked, with -1 meaning none, next to each TimeReserve's own checked flag,
 * which bind reads to choose green or white styling. A tap clears every flag, then either selects
 * the tapped row or, if it was already selected, deselects it. It then reports the chosen slot, or
 * null, to OnClickChooseTime and redraws all rows.
 */
package com.dalravo.greenlight.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.TimeReserve;

import java.util.ArrayList;

public class TimeReserveAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list object. setListTime copies the caller's items into it rather than
     * keeping the caller's list.
     */
    private ArrayList<TimeReserve> listTime = new ArrayList<>();
    private OnClickChooseTime onClickChooseTime;
    /**
     * Index of the selected row, or -1 when nothing is selected.
     */
    private int checked = -1;
    private boolean showButtonAsap;
    private TimeReserve timeReserve;

    public boolean isShowButtonAsap() {
        return showButtonAsap;
    }

    public ArrayList<TimeReserve> getListTime() {
        return listTime;
    }

    /**
     * Resets only the selection index. The items keep the checked flags they arrive with, and no
     * redraw is requested.
     */
    public void setListTime(ArrayList<TimeReserve> listTime, TimeReserve timeReserve) {
        this.listTime.clear();
        this.listTime.addAll(listTime);
        checked = -1;
    }

    /**
     * Clears every flag and the index without redrawing. The caller refreshes the list to show it.
     */
    public void setUncheckAll() {
        for (TimeReserve item: listTime) {
            item.setChecked(false);
        }
        checked = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reserve_time, parent, false);
        return new TimeReserveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           ((TimeReserveViewHolder) holder).bind(listTime.get(position));
    }

    @Override
    public int getItemCount() {
        return listTime != null ? listTime.size() : 0;
    }

    private class TimeReserveViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private View layoutTime;

        public TimeReserveViewHolder(View itemView) {
            super(itemView);
            layoutTime = itemView.findViewById(R.id.layoutTime);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);

            layoutTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Every flag is cleared first, so after the tap at most the tapped row is
                    // flagged.
                    for(TimeReserve item :listTime){
                        item.setChecked(false);
                    }
                    // tapping the already selected time clears the selection
                    if (checked == getAdapterPosition()) {
                        // The listener is called without a null check, so setOnClickChooseTime
                        // must be set before rows are tapped.
                        onClickChooseTime.onClickInTime(null);
                        checked = -1;
                    } else {
                        checked = getAdapterPosition();
                        listTime.get(getAdapterPosition()).setChecked(true);
                        onClickChooseTime.onClickInTime(listTime.get(getAdapterPosition()));


                    }
                    // The whole list is redrawn because the row that was selected before, wherever
                    // it is, must lose its green styling too.
                    TimeReserveAdapter.this.notifyDataSetChanged();


                }
            });
        }


        public void bind(TimeReserve item) {
            // Shows only the text before the first "-": "10:00-10:30" shows "10:00", and a time
            // with no "-" is shown whole.
            tvTime.setText(item.getTime().split("-")[0]);

        if (item.isChecked()) {
            layoutTime.setBackground(itemView.getResources().getDrawable(R.drawable.bg_picktime_green));
            tvTime.setTextColor(itemView.getResources().getColor(R.color.white));
        } else {
            layoutTime.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_picktime_white));
            tvTime.setTextColor(itemView.getContext().getResources().getColor(R.color.status_complete));
        }

        }

    }


    private void setUnCheckAll(View itemView, TextView tvTime) {
        itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.tab_time_reserve_unchecked));
        tvTime.setTextColor(itemView.getContext().getResources().getColor(R.color.text_color_dank));
    }

    public void setOnClickChooseTime(OnClickChooseTime onClickChooseTime) {
        this.onClickChooseTime = onClickChooseTime;
    }

    public interface OnClickChooseTime {
        void onClickInTime(TimeReserve timeReserve);
    }

    private void timeButtonSelected(View layoutTime, TextView tvTimeNeeded, Context context, TimeReserve time) {
    }

}
