/*
 * Backs a RecyclerView that shows one of three data sets: cart items, deals or product rewards.
 * All three use one reservation row layout, and typeView picks the list that onBindViewHolder
 * reads. A single view holder type serves every row, and its bind overloads switch between the
 * item and deal sub-layouts. When needShowOutStock is on, setProducts and setDeals sort
 * out-of-stock entries to the top, and rows show out-of-stock markers plus remove and choose
 * buttons; otherwise rows show cost and attribute text. setNeedShowOutStock must be called before
 * setProducts or setDeals for that sort to happen, and click listeners are read only when a button
 * is tapped.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.ProductReward;
import com.dalravo.greenlight.utils.CommonMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringEscapeUtils;

public class RecyclerItemReservationAdapter extends RecyclerView.Adapter {
    private int OUT_STOCK_TYPE = -1;
    /**
     * Selects the list bound for every row: 1 for cart items, Constants.DEAL_TYPE for deals,
     * Constants.REWARD_TYPE for rewards; any other value makes onBindViewHolder bind nothing.
     */
    private int typeView = 0;
    /**
     * The list setters sort only if this is already true when they run, while rows read it on
     * every bind, so a change reaches a row on its next bind.
     */
    private boolean needShowOutStock = false;
    private ArrayList<ItemInCart> itemInCarts;
    private ArrayList<Deal> deals;
    private ArrayList<ProductReward> productRewards;

    public ArrayList<ProductReward> getProductRewards() {
        return productRewards;
    }

    public void setProductRewards(ArrayList<ProductReward> productRewards) {
        this.productRewards = productRewards;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    /**
     * Stores the caller's list by reference; in out-of-stock mode it is sorted in place, so the
     * caller's own list is reordered too.
     */
    public void setDeals(ArrayList deals) {
        this.deals = deals;

        if (needShowOutStock) {
            sortArrayListDeal(deals);
        }

    }

    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    public void setNeedShowOutStock(boolean needShowOutStock) {
        this.needShowOutStock = needShowOutStock;
    }

    public ArrayList getProducts() {
        return itemInCarts;
    }

    /**
     * Stores the caller's list by reference; in out-of-stock mode it is sorted in place and all
     * rows are refreshed.
     */
    public void setProducts(ArrayList<ItemInCart> products) {
        this.itemInCarts = products;
        if (needShowOutStock) {
            sortArrayList(this.itemInCarts);
        }
    }

    public RecyclerItemReservationAdapter() {
    }

    /**
     * A null argument leaves the matching field null, which decides which list getItemCount
     * counts.
     */
    public RecyclerItemReservationAdapter(ArrayList<ItemInCart> itemInCarts, ArrayList<Deal> deals, ArrayList<ProductReward> productRewards) {
        if (itemInCarts != null) {
            this.itemInCarts = itemInCarts;
        }
        if (deals != null) {
            this.deals = deals;
        }
        if (productRewards != null) {
            this.productRewards = productRewards;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so RecyclerView keeps a single pool of
        // holders.
        return typeView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerPastReservationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_reservation_past, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into the list chosen by typeView, so that list must hold
        // at least getItemCount entries.
        switch (typeView) {
            case 1:
                ((RecyclerPastReservationViewHolder) holder).bind(itemInCarts.get(position));
                break;
            case Constants.DEAL_TYPE:
                ((RecyclerPastReservationViewHolder) holder).bind(deals.get(position));
                break;
            case Constants.REWARD_TYPE:
                ((RecyclerPastReservationViewHolder) holder).bind(productRewards.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the first non-null list in the order deals, items, rewards,
        // whatever typeView is; with all three null the list shows no rows.
        if (deals != null) {
            return deals.size();
        } else if (itemInCarts != null) {
            return itemInCarts.size();
        } else if (productRewards != null) {
            return productRewards.size();
        }
        return 0;

    }

    /**
     * Reorders the list in place and then refreshes every row, because items change position.
     */
    private void sortArrayList(ArrayList<ItemInCart> itemInCartArrayList) {
        if (itemInCartArrayList != null) {
            // Returns -1 when o1 is out of stock and o2 is not, 1 for the reverse; every other pair
            // compares equal. Collections.sort is stable, so equal pairs keep their existing order.
            Collections.sort(itemInCartArrayList, new Comparator<ItemInCart>() {
                @Override
                public int compare(ItemInCart o1, ItemInCart o2) {
                    boolean o1OutStock = o1.isOutStock();
                    boolean o2OutStock = o2.isOutStock();
                    if (o1OutStock == !o2OutStock) {
                        if (o1OutStock) {
                            return -1;
                        }
                        return 1;
                    }
                    return 0;
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * Same stable out-of-stock-first ordering as sortArrayList, applied to deals; for example [in
     * A, out B, in C, out D] becomes [out B, out D, in A, in C].
     */
    private void sortArrayListDeal(ArrayList<Deal> dealArrayList) {
        if (dealArrayList != null) {
            Collections.sort(dealArrayList, new Comparator<Deal>() {
                @Override
                public int compare(Deal o1, Deal o2) {
                    boolean o1OutStock = o1.isOutStock();
                    boolean o2OutStock = o2.isOutStock();
                    if (o1OutStock == !o2OutStock) {
                        if (o1OutStock) {
                            return -1;
                        }
                        return 1;
                    }
                    return 0;
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * Each listener is dereferenced when its button is tapped, not when it is set, so the matching
     * setter must run before that button is shown.
     */
    private OnClickItemChooseListener onClickChoose;
    private OnClickRemoveListener removeListener;
    private OnClickRemoveDealListener removeDealListener;

    /**
     * Registers the listener that the choose area of item rows calls in out-of-stock mode.
     */
    public void setOnClickItemUpcomingListener(OnClickItemChooseListener onClickChoose) {
        this.onClickChoose = onClickChoose;
    }

    public void setOnClickRemoveListener(OnClickRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setOnClickRemoveDealListener(OnClickRemoveDealListener removeDealListener) {
        this.removeDealListener = removeDealListener;
    }

    public interface OnClickItemChooseListener {
        void onClickChoose(ItemInCart product);
    }

    public interface OnClickRemoveListener {
        void onClickRemove(ItemInCart product);
    }

    public interface OnClickRemoveDealListener {
        void onClickRemove(Deal deal);
    }

    private class outStockViewHolder extends RecyclerView.ViewHolder {
        public outStockViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    /**
     * Holders are recycled across rows and data kinds, so the item and deal binds set visibility,
     * padding and colours in both branches instead of relying on layout defaults.
     */
    private class RecyclerPastReservationViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageProduct;
        private TextView tvProductName;
        private TextView tvQty;
        private TextView tvAttribute;
        private TextView tvCost;
        private TextView tvChoosed;
        private TextView tvRemove;
        private LinearLayout layoutMain;
        private View layoutChoose;
        private View layoutCost;
        private View outStockLine1;
        private View outStockLine2;
        private View outStockLine3;
        private View tvSttOutStock;
        private View layoutItem;
        private View layoutDeal;
        private TextView tvRemoveDeal;
        private TextView tvDeal;

        private int paddingOutStock;
        private int paddingLeftRigh;
        private int paddingTopBottom;

        public RecyclerPastReservationViewHolder(View itemView) {
            super(itemView);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvAttribute = (TextView) itemView.findViewById(R.id.tvAttribute);
            tvCost = (TextView) itemView.findViewById(R.id.tvCost);
            tvQty = (TextView) itemView.findViewById(R.id.tvQty);
            tvChoosed = (TextView) itemView.findViewById(R.id.tvChoosed);
            imageProduct = (ImageView) itemView.findViewById(R.id.imageProduct);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
            layoutChoose = itemView.findViewById(R.id.layoutChoose);
            layoutCost = itemView.findViewById(R.id.layoutCost);
            outStockLine1 = itemView.findViewById(R.id.outStockLine1);
            outStockLine2 = itemView.findViewById(R.id.outStockLine2);
            outStockLine3 = itemView.findViewById(R.id.outStockLine3);
            tvSttOutStock = itemView.findViewById(R.id.tvSttOutStock);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            layoutDeal = itemView.findViewById(R.id.layoutDeal);
            tvDeal = (TextView) itemView.findViewById(R.id.tvDeal);
            tvRemove = (TextView) itemView.findViewById(R.id.tvRemove);
            tvRemoveDeal = (TextView) itemView.findViewById(R.id.tvRemoveDeal);

            // applyDimension scales the dp values by screen density and the cast truncates; at
            // density 2.0 the 5, 20 and 15 dp paddings become 10, 40 and 30 px.
            this.paddingOutStock = (int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());
            this.paddingLeftRigh = (int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, itemView.getResources().getDisplayMetrics());
            this.paddingTopBottom = (int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, itemView.getResources().getDisplayMetrics());
        }

        /**
         * Shows the item sub-layout and hides the deal one; the remove handler is attached on
         * every bind so it captures this row's item.
         */
        public void bind(final ItemInCart itemInCart) {
            layoutItem.setVisibility(View.VISIBLE);
            layoutDeal.setVisibility(View.GONE);
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListener.onClickRemove(itemInCart);
                }
            });

            // With no images, null is passed and default_product is given as the placeholder
            // resource.
            CommonMethod.loadImage(itemInCart.getImages().isEmpty() ? null : itemInCart.getImages().get(0), imageProduct, R.drawable.default_product, 10);
            // Category type 1 shows the variant name in tvChoosed. Other types show the rounded
            // quantity there and append the variant name to the title unless it is null or the
            // item's own cat_type is 3, so 'Gel' with variant '1g' becomes 'Gel - 1g'. Names go
            // through unescapeJava, which turns Java escapes such as \n into real characters.
            if (itemInCart.getCategory().getCat_type() == 1) {
                tvProductName.setText(StringEscapeUtils.unescapeJava(itemInCart.getProduct_name()));
                tvChoosed.setText(itemInCart.getVariant().getVariantName());
            } else {
                if (itemInCart.getVariant().getVariantName() == null || itemInCart.getCat_type() == 3) {
                    tvProductName.setText(StringEscapeUtils.unescapeJava(itemInCart.getProduct_name()));
                } else {
                    tvProductName.setText(StringEscapeUtils.unescapeJava(itemInCart.getProduct_name()) + " - " + itemInCart.getVariant().getVariantName());
                }
                tvChoosed.setText(Math.round(itemInCart.getQty()) + "");
            }

            if (needShowOutStock) {
                // The line total is variant price times rounded quantity: price 12.5 with qty 2.4
                // gives 12.5 × 2 = 25 before CommonMethod.df formats it, then ' · vendor' is
                // appended when a vendor name exists.
                String atribute = "" + CommonMethod.df.format(itemInCart.getVariant().getPrice() * Math.round(itemInCart.getQty()));
                if (!TextUtils.isEmpty(itemInCart.getVendor_name())) {
                    atribute += " · " + itemInCart.getVendor_name();
                }
                tvAttribute.setText(atribute);
                layoutChoose.setVisibility(View.VISIBLE);
                layoutCost.setVisibility(View.GONE);
                layoutChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickChoose.onClickChoose(itemInCart);
                    }
                });
                if (itemInCart.isOutStock()) {
                    outStockLine1.setVisibility(View.VISIBLE);
                    outStockLine3.setVisibility(View.VISIBLE);
                    tvSttOutStock.setVisibility(View.VISIBLE);
                    tvRemove.setVisibility(View.VISIBLE);

                    // hide the separator when the next item is also out of stock
                    int index = itemInCarts.indexOf(itemInCart);
                    // indexOf finds the first equal item. For the last row, get(index + 1) throws
                    // and the catch shows the separator. With out-of-stock items sorted first, [A
                    // out, B out, C in] hides it on A and shows it on B.
                    try {
                        if (itemInCarts.get(index + 1).isOutStock()) {
                            outStockLine2.setVisibility(View.GONE);
                        } else {
                            outStockLine2.setVisibility(View.VISIBLE);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        outStockLine2.setVisibility(View.VISIBLE);
                    }
                    layoutMain.setPadding(paddingOutStock, paddingTopBottom, paddingOutStock, paddingTopBottom);
                } else {
                    // In-stock rows clear every out-of-stock view and restore the wider side
                    // padding, because the holder may have shown an out-of-stock item before.
                    layoutMain.setPadding(paddingLeftRigh, paddingTopBottom, paddingLeftRigh, paddingTopBottom);
                    outStockLine1.setVisibility(View.GONE);
                    outStockLine2.setVisibility(View.GONE);
                    outStockLine3.setVisibility(View.GONE);
                    tvSttOutStock.setVisibility(View.GONE);
                    tvRemove.setVisibility(View.GONE);
                }
            } else {
                // Read-only mode shows checkout price times rounded quantity. The attribute is the
                // variant name, else 'QTY: n', plus ' | vendor'; for example, no variant name, qty
                // 3 and vendor 'Hill' give 'QTY: 3 | Hill'.
                tvCost.setText("" + CommonMethod.df.format(itemInCart.getCheckout_price() * Math.round(itemInCart.getQty())));
                String attribute = "";
                if (itemInCart.getVariant() != null) {
                    if (!TextUtils.isEmpty(itemInCart.getVariant().getVariantName()))
                        attribute = itemInCart.getVariant().getVariantName();
                    else
                        attribute = "QTY: " + Math.round(itemInCart.getQty());
                } else {
                    attribute = "QTY: " + Math.round(itemInCart.getQty());
                }
                if (!TextUtils.isEmpty(itemInCart.getVendor_name())) {
                    attribute += " | " + itemInCart.getVendor_name();
                }
                tvAttribute.setText(attribute);
                layoutChoose.setVisibility(View.GONE);
                layoutCost.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the deal sub-layout and hides the item one; the remove button appears only in
         * out-of-stock mode and turns red only when the deal itself is also out of stock.
         */
        public void bind(final Deal deal) {
            layoutItem.setVisibility(View.GONE);
            layoutDeal.setVisibility(View.VISIBLE);
            if (!needShowOutStock) {
                tvRemoveDeal.setVisibility(View.GONE);
            } else {
                tvRemoveDeal.setVisibility(View.VISIBLE);
            }
            tvDeal.setText(deal.getDeal_name());

            // The colour is reset to gray before the out-of-stock check, since a recycled holder
            // may still carry the red.
            tvRemoveDeal.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
            tvRemoveDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDealListener.onClickRemove(deal);
                }
            });
            if (deal.isOutStock() && needShowOutStock) {
                outStockLine1.setVisibility(View.VISIBLE);
                outStockLine3.setVisibility(View.VISIBLE);
                tvSttOutStock.setVisibility(View.VISIBLE);
                tvRemoveDeal.setTextColor(itemView.getResources().getColor(R.color.red));
                layoutMain.setPadding(paddingOutStock, paddingTopBottom, paddingOutStock, paddingTopBottom);
            } else {
                layoutMain.setPadding(paddingLeftRigh, paddingTopBottom, paddingLeftRigh, paddingTopBottom);
                outStockLine1.setVisibility(View.GONE);
                outStockLine2.setVisibility(View.GONE);
                outStockLine3.setVisibility(View.GONE);
                tvSttOutStock.setVisibility(View.GONE);
                tvRemove.setVisibility(View.GONE);
            }
        }

        /**
         * Reward rows show the title, the fixed label 'Reward' and the points with a 'pt' suffix,
         * so 150 becomes '150pt'; rewards_icon is given as the placeholder image.
         */
        public void bind(final ProductReward productReward) {
            Log.d("___", "bind: " + productReward);
            CommonMethod.loadImage(productReward.getImage(),imageProduct, R.drawable.rewards_icon, 10);
            tvProductName.setText(productReward.getReward_title());
            tvAttribute.setText("Reward");
            tvCost.setText(productReward.getPoints() + "pt");
            layoutChoose.setVisibility(View.GONE);
        }
    }
}
