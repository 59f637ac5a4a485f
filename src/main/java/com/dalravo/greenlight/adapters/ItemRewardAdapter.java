/*
 * Lists reward products the user can redeem, each row showing its title, points cost and image. A
 * row shows either a redeem control or an out-of-stock label, depending on whether the product is
 * available. Both controls share one listener that reports the row position to the
 * ActionRedeemProduct set by setActionRedeem, and the caller resolves that position against
 * getProducts.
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
import com.dalravo.greenlight.objects.ProductReward;

import java.util.ArrayList;

public class ItemRewardAdapter extends RecyclerView.Adapter {
    private ArrayList<ProductReward> products;
    public ActionRedeemProduct actionRedeem;


    public ArrayList<ProductReward> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductReward> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, null);
        return new ItemRewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemRewardViewHolder) holder).bind(products.get(position));
    }

    @Override
    public int getItemCount() {
        // A null product list shows as empty.
        return products != null ? products.size() : 0;
    }

    class ItemRewardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPoint, tvCategory, tvNameProduct;
        private View viewRedeem, tvOutStock;
        private ImageView imgItemReward;

        public ItemRewardViewHolder(View itemView) {
            super(itemView);
            tvNameProduct = (TextView) itemView.findViewById(R.id.tvNameProduct);
            tvPoint = (TextView) itemView.findViewById(R.id.tvPoint);
            viewRedeem = itemView.findViewById(R.id.tvRedeem);
            tvOutStock = itemView.findViewById(R.id.tvOutStock);
            imgItemReward = (ImageView) itemView.findViewById(R.id.imgItemReward);

            View.OnClickListener redeemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // A tap while a layout is pending (position -1) is ignored. setActionRedeem must be
                    // called before any click.
                    actionRedeem.onClickRedeemProduct(getAdapterPosition());
                }
            };

            // The same listener sits on both controls, so a tap on either one reports the row
            // position to onClickRedeemProduct.
            viewRedeem.setOnClickListener(redeemListener);
            tvOutStock.setOnClickListener(redeemListener);
        }

        public void bind(ProductReward product) {
            tvNameProduct.setText(product.getReward_title());
            // Points are formatted through the point string resource.
            tvPoint.setText(itemView.getResources().getString(R.string.point, product.getPoints()));
            // The product image uses the rewards icon as both placeholder and error image and is
            // cropped to fill the view.
            Glide.with(itemView.getContext())
                    .load(product.getImage())
                    .asBitmap()
                    .placeholder(R.drawable.rewards_icon)
                    .error(R.drawable.rewards_icon)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgItemReward));
          // Both visibilities are set on every bind, so a recycled row never keeps the previous
          // product's state, and exactly one of the two controls is visible.
          if(product.isNotAvailible()){
              viewRedeem.setVisibility(View.GONE);
              tvOutStock.setVisibility(View.VISIBLE);
          } else {
              viewRedeem.setVisibility(View.VISIBLE);
              tvOutStock.setVisibility(View.GONE);
          }
        }

        public void bind() {
        }
    }

    public void setActionRedeem(ActionRedeemProduct actionRedeem) {
        this.actionRedeem = actionRedeem;
    }

    public interface ActionRedeemProduct {
        /**
         * pos is the adapter position of the tapped row.
         */
        void onClickRedeemProduct(int pos);
    }
}
