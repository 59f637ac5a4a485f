/*
 * Shows up to five followed dispensaries as a row of logos and hands the tapped Dispensary to the
 * listener set by setOnCLickItemDispensary. getItemCount caps the count, so binding and clicks
 * only touch the first five list entries.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.utils.CommonMethod;

import java.util.ArrayList;

public class FollowAdapter extends RecyclerView.Adapter {
    private ArrayList<Dispensary> dispensaries;
    private OnCLickItemDispensary onCLickItemDispensary;

    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    public void setDispensaries(ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);

        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowViewHolder) holder).bind(dispensaries.get(position).getLogo());
    }

    @Override
    public int getItemCount() {
        if (dispensaries != null) {
            // Caps the count at five: 8 dispensaries show 5 rows, and 3 show 3.
            return dispensaries.size() > 5 ? 5 : dispensaries.size();
        }
        return 0;
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public FollowViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any position other than NO_POSITION falls within the first five rows, which
                    // map one to one onto the first five dispensaries.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Needs a listener set through
                    // setOnCLickItemDispensary before any click.
                    onCLickItemDispensary.onClickItemDispensary(dispensaries.get(getAdapterPosition()));
                }
            });
        }

        public void bind(String image) {
            // Loading goes through CommonMethod.loadImage with the shared placeholder drawable and
            // the value 5f passed as given.
            CommonMethod.loadImage(image, imageView, R.drawable.image_place_holder, 5f);
        }
    }

    public void setOnCLickItemDispensary(OnCLickItemDispensary onCLickItemDispensary) {
        this.onCLickItemDispensary = onCLickItemDispensary;
    }

    public interface OnCLickItemDispensary {
        void onClickItemDispensary(Dispensary dispensary);
    }
}
