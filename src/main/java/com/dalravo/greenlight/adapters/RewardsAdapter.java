/*
 * Shows reward tiers, each with a points label and a nested vertical list of the products
 * available at that tier. Every row holder owns one ItemRewardAdapter for its lifetime, and
 * binding only swaps that adapter's products. A redeem tap in the nested list is passed up through
 * ActionRedeem with both the tier row position and the product position.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Reward;

import java.util.ArrayList;

public class RewardsAdapter extends RecyclerView.Adapter {
    private ArrayList<Reward> rewards;
    public ActionRedeem actionRedeem;

    public ArrayList<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<Reward> rewards) {
        this.rewards = rewards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards, parent, false);
        return new RewardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RewardsViewHolder) holder).bind(rewards.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return rewards != null ? rewards.size() : 0;
    }

    class RewardsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRewardPoint;
        private RecyclerView rvReward;
        private ItemRewardAdapter itemRewardAdapter;

        public RewardsViewHolder(View itemView) {
            super(itemView);
            tvRewardPoint = (TextView) itemView.findViewById(R.id.tvRewardPoint);
            rvReward = (RecyclerView) itemView.findViewById(R.id.rvReward);

            // Created once per holder and reused across rebinds, so the nested list keeps its
            // adapter and layout manager while the products change.
            itemRewardAdapter = new ItemRewardAdapter();
            itemRewardAdapter.setActionRedeem(new ItemRewardAdapter.ActionRedeemProduct() {
                @Override
                public void onClickRedeemProduct(int position) {
                    // Pairs this row's current adapter position with the child's tapped index; for
                    // example, the third product in the second tier arrives as (1, 2).
                    actionRedeem.onClickRedeem(getAdapterPosition(), position);
                }
            });
            rvReward.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            rvReward.setAdapter(itemRewardAdapter);
        }

        public void bind() {
        }

        public void bind(Reward object) {
            itemRewardAdapter.setProducts(object.getProducts());
            // A full refresh is needed because the reused child adapter has its whole product list
            // replaced on each bind.
            itemRewardAdapter.notifyDataSetChanged();
            tvRewardPoint.setText(itemView.getResources().getString(R.string.point_value, object.getPoints()));
        }
    }

    /***********
     * Listener when click redeem button
     ****************/
    public interface ActionRedeem {
        void onClickRedeem(int positionParent, int positionChild);
    }

    public void setActionRedeem(ActionRedeem actionRedeem) {
        this.actionRedeem = actionRedeem;
    }
}
