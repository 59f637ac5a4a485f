/*
 * Lists the user's active rewards, one row per ActiveReward, with the dispensary's name and logo
 * and the points held there. setRewards supplies the data and setActionActiveReward the tap
 * listener. A tap reports only the adapter position, so the caller looks the reward up again
 * through getRewards.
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
import com.dalravo.greenlight.objects.ActiveReward;
import com.dalravo.greenlight.objects.Dispensary;

import java.util.ArrayList;

public class DispensaryRewardAdapter extends RecyclerView.Adapter {
    ArrayList<ActiveReward> rewards;
    public ActionClickActiveReward actionActiveReward;

    public ArrayList<ActiveReward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<ActiveReward> rewards) {
        this.rewards = rewards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dispensary_reward, parent, false);
        return new DispensaryRewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only
        // DispensaryRewardViewHolder, so the cast holds.
        DispensaryRewardViewHolder view = (DispensaryRewardViewHolder) holder;
        view.bind(rewards.get(position));
    }

    @Override
    public int getItemCount() {
        // A null reward list shows as empty instead of failing.
        return rewards != null ? rewards.size() : 0;
    }

    private class DispensaryRewardViewHolder extends RecyclerView.ViewHolder {

        ImageView imgAvatar;
        TextView tvName, tvPoint;

        public DispensaryRewardViewHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPoint = (TextView) itemView.findViewById(R.id.tvPoint);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // A tap while a layout is pending (position -1) is ignored.
                    // setActionActiveReward must be called before any row is clicked.
                    actionActiveReward.onCLickActiveReward(getAdapterPosition());
                }
            });
        }

        public void bind(ActiveReward activeReward) {
            Dispensary item = activeReward.getDispensary();
            tvName.setText(item.getDispName());
            // The points value is formatted into the point string resource, so the wording around
            // the number comes from resources.
            tvPoint.setText(itemView.getResources().getString(R.string.point, activeReward.getPoints()));

            // Loads the dispensary logo; if loading fails, the rewards icon is shown instead.
            Glide.with(itemView.getContext())
                    .load(item.getLogo())
                    .asBitmap()
                    .error(R.drawable.rewards_icon)
                    .into(new BitmapImageViewTarget(imgAvatar));
        }
    }

    public void setActionActiveReward(ActionClickActiveReward actionActiveReward) {
        this.actionActiveReward = actionActiveReward;
    }

    public interface ActionClickActiveReward {
        /**
         * pos indexes the list returned by getRewards.
         */
        void onCLickActiveReward(int pos);
    }
}
