/*
 * Lists either products or deals in a feed row layout, with viewType choosing the source: 0 for
 * products and any other value for deals. onBindViewHolder and getItemCount both read the list
 * that viewType selects, and one holder type toggles its product and deal sub-views on each bind.
 * Product rows take their category label from AppPreference's cached categories, grey out when out
 * of stock and fill up to three price columns according to cart type. The plus icon forwards taps
 * to an OnClickAddItem listener, which must be set before rows are tapped, and selected entries
 * get a tinted background.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.DealCategory;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.ViewUtils;

import java.util.ArrayList;

public class RecyclerItemViewPagerAdapter extends RecyclerView.Adapter {
    /**
     * 0 binds products and every other value binds deals, in both onBindViewHolder and
     * getItemCount, so it must match the list that was set.
     */
    private int viewType;
    private ArrayList<Product> products;
    private ArrayList<Deal> deals;
    private Category category;
    private DealCategory dealCategory;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public DealCategory getDealCategory() {
        return dealCategory;
    }

    public void setDealCategory(DealCategory dealCategory) {
        this.dealCategory = dealCategory;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerItemViewPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (viewType == 0)
            ((RecyclerItemViewPagerViewHolder) holder).bind(products.get(position));
        else
            ((RecyclerItemViewPagerViewHolder) holder).bind(deals.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list for the chosen type yields zero rows instead of an exception.
        if (viewType == 0)
            return products != null ? products.size() : 0;
        else
            return deals != null ? deals.size() : 0;
    }

    /**
     * onClickAdd receives taps from product rows and onClickAddDeal receives taps from deal rows;
     * each is called after CommonMethod.logFlurry records the same event name.
     */
    public interface OnClickAddItem {
        void onClickAdd(Product product);

        void onClickAddDeal(Deal deal);
    }

    private OnClickAddItem onClickAddItem;

    public void setOnClickAddItem(OnClickAddItem onClickAddItem) {
        this.onClickAddItem = onClickAddItem;
    }

    /**
     * Holds a product sub-view (item) and a deal sub-view (deal); each bind shows one of them and
     * hides the other.
     */
    private class RecyclerItemViewPagerViewHolder extends RecyclerView.ViewHolder {
        private View layoutItem;
        private View iconAdd;
        private View markOutStock;

        private TextView tvMass1;
        private TextView tvMass2;
        private TextView tvMass3;
        private TextView tvCost1;
        private TextView tvCost2;
        private TextView tvCost3;
        private ImageView imageItem;
        private TextView tvItemName;

        private TextView tvCategory;

        private View layoutImage;

        private TextView dealName;
        private TextView dealCate;
        private View deal;
        private View item;

        public RecyclerItemViewPagerViewHolder(View itemView) {
            super(itemView);
            iconAdd = itemView.findViewById(R.id.iconAdd);
            markOutStock = itemView.findViewById(R.id.markOutStock);
            layoutItem = itemView.findViewById(R.id.layoutItem);

            tvMass1 = (TextView) itemView.findViewById(R.id.tvMass1);
            tvMass2 = (TextView) itemView.findViewById(R.id.tvMass2);
            tvMass3 = (TextView) itemView.findViewById(R.id.tvMass3);

            tvCost1 = (TextView) itemView.findViewById(R.id.tvCost1);
            tvCost2 = (TextView) itemView.findViewById(R.id.tvCost2);
            tvCost3 = (TextView) itemView.findViewById(R.id.tvCost3);

            imageItem = (ImageView) itemView.findViewById(R.id.imageItem);
            tvItemName = (TextView) itemView.findViewById(R.id.tvItemName);
            tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);

            layoutImage = itemView.findViewById(R.id.layoutImage);

            dealName = (TextView) itemView.findViewById(R.id.dealName);
            dealCate = (TextView) itemView.findViewById(R.id.dealCate);
            item = itemView.findViewById(R.id.item);
            deal = itemView.findViewById(R.id.deal);

            //show or hide button select product
            boolean hideReservation = AppPreference.INSTANCE.hideReservation();
            // The preference is read only when a holder is created, so a later change reaches
            // newly created holders only.
            ViewUtils.setVisible(iconAdd, !hideReservation);
        }

        public void bind(final Product product) {
            deal.setVisibility(View.GONE);
            item.setVisibility(View.VISIBLE);

            // With no cached categories, the category label keeps its previous text.
            if (AppPreference.INSTANCE.getCategories() != null)
            for (Category category : AppPreference.INSTANCE.getCategories()) {
                // A catId match also stores the category on the product. The label is the
                // upper-cased name plus ' | vendor', so 'Flower' with vendor 'hill' gives 'FLOWER
                // | HILL'. The loop stops at the first match.
                if (category.getCatId() == product.getCatId()) {
                    product.setCategory(category);
                    String catName = category.getCatName().toUpperCase();
                    if (!TextUtils.isEmpty(product.getVendor_name()))
                        catName += " | " + product.getVendor_name();
                    tvCategory.setText(catName.toUpperCase());
                    break;
                }
            }

            // Product details are filled only when viewType is 0, the only case in which
            // onBindViewHolder calls this overload.
            if (viewType == 0) {
                // A zero quantity counts as out of stock even when the flag is false; both
                // branches set every text colour so a recycled row never keeps the other state's
                // colours.
                if (product.getQty() == 0 || product.isOutStock()) {
                    Log.d("___", "isOutStock: product" + product.getQty() + " " + product.getProduct_name());
                    markOutStock.setVisibility(View.VISIBLE);
                    tvItemName.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
                    tvCost1.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
                    tvCost2.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
                    tvCost3.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
                } else {
                    markOutStock.setVisibility(View.GONE);
                    tvItemName.setTextColor(itemView.getResources().getColor(R.color.text_color_dank));
                    tvCost1.setTextColor(itemView.getResources().getColor(R.color.text_color_dank));
                    tvCost2.setTextColor(itemView.getResources().getColor(R.color.text_color_dank));
                    tvCost3.setTextColor(itemView.getResources().getColor(R.color.text_color_dank));
                }

                tvItemName.setText(product.getProduct_name());

                // Columns two and three are made visible first because cart type 3 hides them and
                // this holder may be reused.
                tvCost2.setVisibility(View.VISIBLE);
                tvMass2.setVisibility(View.VISIBLE);
                tvCost3.setVisibility(View.VISIBLE);
                tvMass3.setVisibility(View.VISIBLE);

                // Cart type 1 fills columns one and two from the first two variants, so [1g at 10,
                // 3.5g at 30, 7g] shows 1g and 3.5g and then stops; column three shows the THC
                // percent, or '---' when it is 0.
                if (product.getCartType() == 1) {
                    for (int i = 0; i < product.getVariants().size(); i++) {

                        if (i == 0) {
                            tvMass1.setText(product.getVariants().get(i).getVariantName());
                            tvCost1.setText(CommonMethod.df.format(product.getVariants().get(i).getRetail_price()) + "");
                        }

                        if (i == 1) {
                            tvMass2.setText(product.getVariants().get(i).getVariantName());
                            tvCost2.setText(CommonMethod.df.format(product.getVariants().get(i).getRetail_price()) + "");
                            break;
                        }
                    }

                    tvMass3.setText("THC");

                    if (product.getThcPercent() != 0)
                        tvCost3.setText(product.getThcPercent() + "");
                    else
                        tvCost3.setText("---");

                } else if (product.getCartType() == 3) {
                    // Cart type 3 shows a single 'EACH' price from the product's own price and
                    // hides the other two columns.
                    tvMass1.setText("EACH".toUpperCase());
                    tvCost1.setText(CommonMethod.df.format(product.getPrice()) + "");

                    tvCost2.setVisibility(View.GONE);
                    tvMass2.setVisibility(View.GONE);

                    tvCost3.setVisibility(View.GONE);
                    tvMass3.setVisibility(View.GONE);
                } else {
                    // This loop runs over all variants but writes only indices 0 and 1. The third
                    // column is cleared, and so is the second until a second variant fills it.
                    tvMass3.setText("");
                    tvCost3.setText("");
                    tvMass2.setText("");
                    tvCost2.setText("");
                    for (int i = 0; i < product.getVariants().size(); i++) {

                        if (i == 0) {
                            tvMass1.setText(product.getVariants().get(i).getVariantName());
                            tvCost1.setText(CommonMethod.df.format(product.getVariants().get(i).getRetail_price()) + "");
                        }

                        if (i == 1) {
                            tvMass2.setText(product.getVariants().get(i).getVariantName());
                            tvCost2.setText(CommonMethod.df.format(product.getVariants().get(i).getRetail_price()) + "");
                        }
                    }
                }

                // The first image entry is passed through CommonMethod.getImage before loading;
                // a product with no images shows the default picture.
                String imageLink = product.getImages().isEmpty() ? null : product.getImages().get(0);
                imageLink = CommonMethod.getImage(imageLink);

                CommonMethod.loadImage(imageLink, imageItem, R.drawable.default_product, 10);

                // The handler is reattached on every bind so it captures this row's product.
                iconAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethod.logFlurry("TapPlusButtonToAddItem");
                        onClickAddItem.onClickAdd(product);
                    }
                });

                // Both cases set the background, so a recycled row does not keep the selection
                // tint.
                if (product.isSelected()) {
                    itemView.setBackground(itemView.getResources().getDrawable(R.color.green_tran1));
                } else {
                    itemView.setBackground(itemView.getResources().getDrawable(R.color.white));
                }
            }
        }

        /**
         * Deal rows tint like product rows when selected, show the deal name and cart name, and
         * send plus-icon taps to onClickAddDeal.
         */
        public void bind(final Deal deal) {
            if (deal.isSelected()) {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.green_tran1));
            } else {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.white));
            }

            // this.deal and this.item are the holder's sub-views, which the parameter named deal
            // shadows.
            this.deal.setVisibility(View.VISIBLE);
            this.item.setVisibility(View.GONE);

            dealName.setText(deal.getDeal_name());
            dealCate.setText(deal.getCartName());

            iconAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethod.logFlurry("TapPlusButtonToAddItem");
                    onClickAddItem.onClickAddDeal(deal);
                }
            });
        }

    }

    private class RecyclerEmptyViewPagerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerEmptyViewPagerViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }
}
