/*
 * Adapter for reservation time slots whose rows are inflated from item_reserve_time. Each holder
 * looks up a clickable layoutTime container and a tvTime label, and bind(String) writes the given
 * time into that label.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;

public class RecyclerTimeReserveAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerTimeReserveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reserve_time,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Reports zero rows, so RecyclerView never asks this adapter to create or bind a holder.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    private class RecyclerTimeReserveViewHolder extends RecyclerView.ViewHolder {
        private View layoutTime;
        private TextView tvTime;
        public RecyclerTimeReserveViewHolder(View itemView) {
            super(itemView);
            layoutTime = itemView.findViewById(R.id.layoutTime);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

        /**
         * Each call attaches a new listener, replacing any listener left from an earlier bind of
         * this recycled holder.
         */
        public void bind(String time) {
            layoutTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvTime.setText(time);
        }
    }

    private void setLayoutChoose() {

    }
}
