/*
 * Lists saved delivery addresses, or a single placeholder row when there are none, using one row
 * layout for both cases. getItemViewType marks the placeholder as ADD and real rows as EDIT.
 * onBindViewHolder passes an address only for EDIT rows, and the holder's bind builds the address
 * text and labels the action "Add" or "Edit". Tapping the action on any row calls the same
 * callback with no arguments, so the listener gets no row or address.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.DeliveryAddress;

import java.util.ArrayList;

public class DeliveryAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types. The same holder and layout serve both; only the bound text differs.
     */
    private static final int ADD = 0;
    private static final int EDIT = 1;

    private OnClickEditDeliveryAddress onClickEditDeliveryAddress;

    private ArrayList<DeliveryAddress> addresses;

    public void setOnClickEditDeliveryAddress(OnClickEditDeliveryAddress onClickEditDeliveryAddress) {
        this.onClickEditDeliveryAddress = onClickEditDeliveryAddress;
    }

    /**
     * Stores the list without notifying, so changes appear only after the adapter is notified.
     */
    public void setAddresses(ArrayList<DeliveryAddress> addresses) {
        this.addresses = addresses;
    }

    public interface OnClickEditDeliveryAddress {
        void onClickEditDeliveryAddressListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_address, parent, false);
        return new DeliveryAddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EDIT) {
            ((DeliveryAddressViewHolder) holder).bind(addresses.get(position), getItemViewType(position));
        } else {
            ((DeliveryAddressViewHolder) holder).bind(null, getItemViewType(position));
        }
    }

    /**
     * With a non-empty list every row is EDIT. With a null or empty list, getItemCount is 1, so
     * position 0 is the ADD placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        if ((addresses != null &&  addresses.size() != 0)) {
            return EDIT;
        } else {
            if (position == 0) {
                return ADD;
            } else {
                return EDIT;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Never less than 1, so the placeholder row is shown when nothing is saved.
        if(addresses == null ||  addresses.size() == 0) {
            return 1;
        } else {
            return addresses.size();
        }
    }

    private class DeliveryAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;
        private TextView tvEdit;

        private DeliveryAddressViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvEdit = itemView.findViewById(R.id.tvEdit);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEditDeliveryAddress.onClickEditDeliveryAddressListener();
                }
            });
        }

        /**
         * For ADD the address is null, so the builder stays empty and tvAddress is cleared. For
         * EDIT, each non-empty part is appended with its separator. Example: line1 "12 Main St",
         * an empty line2, city "Springfield", state "IL" and zip "62701" give "12 Main
         * St\nSpringfield, IL 62701".
         */
        private void bind(DeliveryAddress address, int viewType) {
            StringBuilder builder = new StringBuilder();
            if (viewType == EDIT) {
                if (address.getAddressLine1() != null && !TextUtils.isEmpty(address.getAddressLine1())) {
                    builder.append(address.getAddressLine1());
                }
                if (address.getAddressLine2() != null && !TextUtils.isEmpty(address.getAddressLine2())) {
                    builder.append("\n");
                    builder.append(address.getAddressLine2());
                }

                if (address.getCity() != null && !TextUtils.isEmpty(address.getCity())) {
                    builder.append("\n");
                    builder.append(address.getCity());
                }
                if (address.getState() != null && !TextUtils.isEmpty(address.getState())) {
                    builder.append(", ");
                    builder.append(address.getState());
                }
                if (address.getZipCode() != null && !TextUtils.isEmpty(address.getZipCode())) {
                    builder.append(" ");
                    builder.append(address.getZipCode());
                }
                tvEdit.setText("Edit");
            } else {
                if (viewType == ADD) {
                    tvEdit.setText("Add");
                }
            }
            tvAddress.setText(builder.toString());
        }
    }
}
