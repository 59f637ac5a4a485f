/*
 * Lists the rewards a user has picked, each with its title, point cost, image and a remove
 * control. Tapping remove reports the reward's numeric id through ActionRemove, then deletes the
 * row from the shared list and animates it out. Unavailable rewards show an out-of-stock overlay
 * with a highlighted background and a red remove label.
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

public class RewardProductAdapter extends RecyclerView.Adapter {
  private ArrayList<ProductReward> products;
  public ActionRemove actionRemove;

  public ArrayList<ProductReward> getProducts() {
    return products;
  }

  public void setProducts(ArrayList<ProductReward> products) {
    // Keeps the caller's list object itself, so removals made by the holder change that list too.
    this.products = products;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new RewardProductViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_reward_picked, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((RewardProductViewHolder) holder).bind(products.get(position));
  }

  @Override
  public int getItemCount() {
    return products != null ? products.size() : 0;
  }

  public class RewardProductViewHolder extends RecyclerView.ViewHolder {
    private ImageView imgProduct;
    private TextView tvProductName, tvRemove, tvPoint;
    private View layoutRewardOutStock, layoutReward;

    public RewardProductViewHolder(View itemView) {
      super(itemView);

      imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
      tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
      tvRemove = (TextView) itemView.findViewById(R.id.tvRemove);
      layoutRewardOutStock = itemView.findViewById(R.id.layoutRewardOutStock);
      layoutReward = itemView.findViewById(R.id.layoutReward);
      tvPoint = (TextView) itemView.findViewById(R.id.tvPoint);

      tvRemove.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
          // Reports the reward's id before the row is dropped; the id is stored as a string and
          // parsed here, so a non-numeric id throws NumberFormatException.
          actionRemove.onClickRemove(
              Integer.parseInt(products.get(getAdapterPosition()).getReward_item_id()));
          // getAdapterPosition still returns the same index after the list removal because the
          // adapter has not yet been notified, so the removal and the notification target the same
          // row.
          products.remove(getAdapterPosition());
          notifyItemRemoved(getAdapterPosition());
        }
      });
    }

    public void bind(ProductReward product) {
      tvProductName.setText(product.getReward_title());
      tvPoint.setText(itemView.getResources().getString(R.string.point, product.getPoints()));
      Glide.with(itemView.getContext())
          .load(product.getImage())
          .asBitmap()
          .placeholder(R.drawable.rewards_icon)
          .error(R.drawable.rewards_icon)
          .centerCrop().into(new BitmapImageViewTarget(imgProduct));

      // Both branches set overlay visibility, background and remove-text color, so a recycled
      // holder never keeps the previous reward's out-of-stock look.
      if (product.isNotAvailible()) {
        layoutRewardOutStock.setVisibility(View.VISIBLE);
        layoutReward.setBackground(
            itemView.getResources().getDrawable(R.drawable.bg_rewards_layout));
        tvRemove.setTextColor(itemView.getResources().getColor(R.color.red));
      } else {
        layoutRewardOutStock.setVisibility(View.GONE);
        layoutReward.setBackground(
            itemView.getResources().getDrawable(R.drawable.bg_border_white));
        tvRemove.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
      }
    }
  }

  public void setActionRemove(ActionRemove actionRemove) {
    this.actionRemove = actionRemove;
  }

  public interface ActionRemove {
    void onClickRemove(int productId);
  }
}
