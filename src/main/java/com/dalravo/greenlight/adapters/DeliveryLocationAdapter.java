/*
 * Shows address search results as a tappable list, each row showing the result's formatted
 * address. setAddresses replaces the list and refreshes the view, and clearData empties the list
 * in place. A tap reports the formatted address, the result and its position to
 * OnClickDeliveryLocation.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.googleObjs.GA_AddressResponse;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.util.ArrayList;

public class DeliveryLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<GA_AddressResponse.Result> addresses;
    private OnClickDeliveryLocation onClickDeliveryLocation;

    public void setOnClickDeliveryLocation(OnClickDeliveryLocation onClickDeliveryLocation) {
        this.onClickDeliveryLocation = onClickDeliveryLocation;
    }

    public interface OnClickDeliveryLocation {
        void onClickDeliveryLocationListener(String addressAsString, GA_AddressResponse.Result address, int position);
    }

    /**
     * Keeps the caller's list object, so a later clearData empties that same list.
     */
    public void setAddresses(ArrayList<GA_AddressResponse.Result> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    /**
     * Also works when no list has been set; the view still refreshes to show zero rows.
     */
    public void clearData() {
        if (addresses != null) {
            addresses.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_address, parent, false);
        return new DeliveryLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DeliveryLocationViewHolder) holder).bind(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        return addresses != null ? addresses.size() : 0;
    }

    private class DeliveryLocationViewHolder extends RecyclerView.ViewHolder {

        private FontTextView tvAddress;

        private DeliveryLocationViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            // Reuses the delivery address row layout but restyles the text and hides the edit
            // action and _tvAddress, leaving only the address line.
            tvAddress.setBold(false);
            tvAddress.setSpacing(0.1f);
            itemView.findViewById(R.id.tvEdit).setVisibility(View.GONE);
            itemView.findViewById(R.id._tvAddress).setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than captured at bind, so rows
                    // shifted by updates still report the right result. NO_POSITION means the row
                    // has no current adapter position, as when it is being removed.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onClickDeliveryLocation.onClickDeliveryLocationListener(addresses.get(position).getFormattedAddress(), addresses.get(position), position);
                }

            });
        }

        private void bind(GA_AddressResponse.Result result) {
            tvAddress.setText(result.getFormattedAddress());
        }

    }

}
