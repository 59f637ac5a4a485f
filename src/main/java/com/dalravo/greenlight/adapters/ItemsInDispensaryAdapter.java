/*
 * Lists either products or deals for a dispensary search, chosen by the type field: type 1 shows
 * products from setItems, and any other type counts deals from setDeals. Both kinds share one row
 * layout. Product rows show an image, name, category and vendor, dispensary name and a status
 * line, while deal rows hide the image and category. Each bind installs a new click listener that
 * passes the bound Product or Deal to the OnClickItemResultSearch callback, which must be set
 * before rows are tapped. Since both the count and the binding read the type, setType belongs
 * before the data is shown.
 */
package com.dalravo.greenlight.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;

import java.util.ArrayList;

public class ItemsInDispensaryAdapter extends RecyclerView.Adapter<ItemsInDispensaryAdapter.ItemDispensaryViewHolder> {
    private ArrayList<Product> items;
    private ArrayList<Deal> deals;
    private OnClickItemResultSearch onClickItemResultSearch;

    private int DEAL_TYPE = 0;
    private int DISPENSARY_TYPE = 1;
    /**
     * Mode selector read by getItemCount and onBindViewHolder; it starts at 0.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public void setItems(ArrayList<Product> items) {
        this.items = items;
    }

    public void setOnClickItemResultSearch(OnClickItemResultSearch onClickItemResultSearch) {
        this.onClickItemResultSearch = onClickItemResultSearch;
    }

    @Override
    public ItemDispensaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_dispensary, parent, false);

        return new ItemDispensaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemDispensaryViewHolder holder, int position) {
        // Type 1 binds products; deals are bound only when the type equals Constants.DEAL_TYPE.
        if (type == DISPENSARY_TYPE) {
            holder.bind(items.get(position));
        } else if (type == Constants.DEAL_TYPE) {
            holder.bind(deals.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Any type other than 1 counts deals, and a null list in the active mode gives no rows.
        if (type == DISPENSARY_TYPE) {
            return items != null ? items.size() : 0;
        } else {
            return deals != null ? deals.size() : 0;
        }
    }

    protected class ItemDispensaryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgItem;
        private TextView tvItemName, tvItemCategory, tvItemElement, tvItemStatus, tvItemDistance;

        private ItemDispensaryViewHolder(View itemView) {
            super(itemView);
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            tvItemName = (TextView) itemView.findViewById(R.id.tvItemName);
            tvItemCategory = (TextView) itemView.findViewById(R.id.tvItemCategory);
            tvItemElement = (TextView) itemView.findViewById(R.id.tvItemElement);
            tvItemStatus = (TextView) itemView.findViewById(R.id.tvItemStatus);
            tvItemDistance = (TextView) itemView.findViewById(R.id.tvItemDistance);
        }

        private void bind(final Product item) {
            // Use the first non-empty image
            String url = null;
            // For images [null, "", "a.jpg"] the loop skips the first two and takes "a.jpg"; if no
            // entry qualifies, url stays null.
            for (int i = 0; i < item.getImages().size(); i++) {
                if (item.getImages().get(i) != null && !TextUtils.isEmpty((CharSequence) item.getImages().get(i))) {
                    url = (String) item.getImages().get(i);
                    break;
                }
            }

            // Relative paths are served from the app's host
            if (url != null && !url.startsWith("http")) url = "https://greenlight.example/" + url;

            // Placeholder and error use the same drawable, so a missing or failed image looks the
            // same as one still loading.
            Glide.with(itemView.getContext())
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.image_place_holder)
                    .error(R.drawable.image_place_holder)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgItem));

            tvItemName.setText(item.getProduct_name());
            if (!TextUtils.isEmpty(item.getVendor_name())) {
                // Category and vendor are joined with " | " and upper-cased, so Flower and North
                // give FLOWER | NORTH; without a vendor only the category is shown.
                tvItemCategory.setText((item.getCategory().getCatName() + " | " + item.getVendor_name()).toUpperCase());
            } else {
                tvItemCategory.setText((item.getCategory().getCatName()).toUpperCase());
            }
            tvItemElement.setText(item.getDispensary().getDispName());
            // The Html.fromHtml overload with a flags argument exists only from API 24.
            if (Build.VERSION.SDK_INT < 24) {
                tvItemStatus.setText(Html.fromHtml(setItemStatus(item)));
            } else {
                tvItemStatus.setText(Html.fromHtml(setItemStatus(item), Html.FROM_HTML_MODE_COMPACT));
            }

            // Set on every bind so that a recycled row reports the product it now shows, captured
            // through the final parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItemResultSearch.onClickItemResultSearchListener(item);
                }
            });
        }

        private void bind(final Deal deal) {
            // Deal rows drop the image and category and let the name wrap over several lines.
            imgItem.setVisibility(View.GONE);
            tvItemName.setSingleLine(false);
            tvItemName.setText(deal.getDeal_name());
            tvItemCategory.setVisibility(View.GONE);
            tvItemElement.setText(deal.getDispensary().getDispName());

            if (Build.VERSION.SDK_INT < 24) {
                tvItemStatus.setText(Html.fromHtml(setItemStatus(deal)));
            } else {
                tvItemStatus.setText(Html.fromHtml(setItemStatus(deal), Html.FROM_HTML_MODE_COMPACT));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItemResultSearch.onClickDealResultSearchListener(deal);
                }
            });
        }
    }

    /**
     * Builds the HTML status line for a product: the open status with the flag false, a middle
     * dot, then the distance from the search coordinates, formatted with the dispensary's range
     * type.
     */
    private String setItemStatus(Product product) {
        return StringUtil.getDispensaryStatus(product.getDispensary().getOpenTime(), false) + " · " +
                StringUtil.getDispensaryDistance(product.getDispensary().getDistance(CommonMethod.getLatSearch(),
                        CommonMethod.getLngSeach()), product.getDispensary().getRangeType(), false);
    }

    /**
     * Deal status passes true as the status flag and takes the dispensary's no-argument
     * getDistance value, converted from meters to miles with a " mi" suffix, instead of measuring
     * from the search point.
     */
    private String setItemStatus(Deal deal) {
        return StringUtil.getDispensaryStatus(deal.getDispensary().getOpenTime(), true) + " · " +
                     StringUtil.convertMeterToMiles(deal.getDispensary().getDistance()) + " mi";
    }

    /**
     * One callback per mode: product rows use the first and deal rows the second.
     */
    public interface OnClickItemResultSearch {
        void onClickItemResultSearchListener(Product product);
        void onClickDealResultSearchListener(Deal deal);
    }
}
