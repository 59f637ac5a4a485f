/*
 * Shows one-line text rows in one of four modes chosen by type: search suggestions, location
 * predictions, sort options, or plain text. The mode decides which list getItemCount and
 * onBindViewHolder read, which icons a view holder gets when it is built, and what a row click
 * passes to OnClickItemText. In location mode a fixed "Current Location" row sits at position 0
 * ahead of the predictions, and its click goes to OnClickCurrentLocation instead. Set the type
 * before rows are created, because a holder keeps the icon layout of the mode current at its
 * construction and getItemViewType is not overridden, so holders are reused across modes.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.ItemSort;
import com.dalravo.greenlight.objects.Suggestion;
import com.dalravo.greenlight.objects.googleObjs.GA_Prediction;
import com.dalravo.greenlight.utils.ViewUtils;

import java.util.ArrayList;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.AddressViewHolder> {
    private ArrayList<Suggestion> suggestions;
    private ArrayList<GA_Prediction> predictions;
    private ArrayList<ItemSort> itemSorts;
    private OnClickItemText onClickItemText;
    private OnClickCurrentLocation onClickCurrentLocation;
    /**
     * The mode values for type. The field starts at ONLY_TEXT_TYPE (0), which falls to the default
     * branches, so getItemCount reports no rows in that mode.
     */
    public static final int ONLY_TEXT_TYPE = 0;
    public static final int SEARCH_TYPE = 1;
    public static final int LOCATION_TYPE = 2;
    public static final int SORT_TYPE = 3;
    private int type;

    /**
     * Does not call notifyDataSetChanged, so the new mode is seen at the next refresh.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setItemSorts(ArrayList<ItemSort> itemSorts) {
        this.itemSorts = itemSorts;
        notifyDataSetChanged();
    }

    /**
     * Unlike setPredictions and setItemSorts, this does not call notifyDataSetChanged. The rows
     * change only after something else refreshes the list.
     */
    public void setSuggestions(ArrayList<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public void setPredictions(ArrayList<GA_Prediction> predictions) {
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    /**
     * Drops only the list of the current mode. getItemCount then reports 0 rows, or 1 in location
     * mode because the Current Location row stays.
     */
    public void clearData() {
        switch (type) {
            case SEARCH_TYPE:
                suggestions = null;
                notifyDataSetChanged();
                break;
            case LOCATION_TYPE:
                predictions = null;
                notifyDataSetChanged();
                break;
            case SORT_TYPE:
                this.itemSorts = null;
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every mode uses the same item_text layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);

        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        switch (type) {
            case SEARCH_TYPE:
                // Position indexes the suggestions directly, because getItemCount returned
                // suggestions.size() for this mode.
                holder.bind(suggestions.get(position));
                break;
            case LOCATION_TYPE:
                // Row 0 of the location list is always the fixed "Current Location" entry, and it
                // is bound without reading predictions; row i shows prediction i - 1.
                if (position == 0) {
                    holder.bind("Current Location");
                } else {
                    holder.bind(predictions.get(position - 1));
                }
                break;
            case SORT_TYPE:
                holder.bind(itemSorts.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        switch (type) {
            case SEARCH_TYPE:
                return  suggestions != null ? suggestions.size() : 0;
            case LOCATION_TYPE:
                // "Current Location" comes before the predictions, so it is always offered.
                return predictions != null ? predictions.size() + 1 : 1;
            case SORT_TYPE:
                return itemSorts != null ? itemSorts.size() : 0;
            default:
                return 0;
        }
    }

    /**
     * An inner class, so it reads the adapter's type and lists both when it is built and when it
     * is clicked.
     */
    protected class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private ImageView icon, iconRight;

        private AddressViewHolder(View view) {
            super(view);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            icon = (ImageView) view.findViewById(R.id.iconText);
            iconRight = (ImageView) view.findViewById(R.id.imgRightText);
            // Icons are set once here from the type at construction. Binding later changes only
            // the text and, in sort mode, the tick's visibility.
            switch (type) {
                case ONLY_TEXT_TYPE:
                    icon.setVisibility(View.GONE);
                    iconRight.setVisibility(View.GONE);
                    break;
                case SEARCH_TYPE:
                    icon.setVisibility(View.VISIBLE);
                    iconRight.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.search_icon_gray);
                    break;
                case LOCATION_TYPE:
                    icon.setVisibility(View.VISIBLE);
                    iconRight.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.pin_icon_small_gray);
                    break;
                case SORT_TYPE:
                    icon.setVisibility(View.GONE);
                    iconRight.setVisibility(View.VISIBLE);
                    iconRight.setImageResource(R.drawable.tick_icon);
                    // falls through; bind(ItemSort) sets the tick visibility later
                default:
                    // Also reached from SORT_TYPE through the fall-through, so in sort mode both
                    // icons start hidden but iconRight keeps the tick drawable.
                    icon.setVisibility(View.GONE);
                    iconRight.setVisibility(View.GONE);
                    break;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION while the row is being removed or before layout.
                    // The click is ignored then instead of indexing a list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    switch (type) {
                        case SEARCH_TYPE:
                            // The listener is called without a null check, so setOnClickItemText
                            // must have been called before rows can be tapped.
                            onClickItemText.onClickItemTextListener(suggestions.get(getAdapterPosition()), getAdapterPosition(), type);
                            break;
                        case LOCATION_TYPE:
                            // Row 0 goes to the current-location listener. Every other row passes
                            // the prediction it shows.
                            if (getAdapterPosition() != 0) {
                                onClickItemText.onClickItemTextListener(predictions.get(getAdapterPosition() - 1), getAdapterPosition(), type);
                            } else {
                                onClickCurrentLocation.onClickCurrentLocation();
                            }
                            break;
                        case SORT_TYPE:
                            onClickItemText.onClickItemTextListener(itemSorts.get(getAdapterPosition()), getAdapterPosition(), type);
                            break;
                        default:
                            // ONLY_TEXT_TYPE and unknown modes report a null item, with the
                            // position only.
                            onClickItemText.onClickItemTextListener(null, getAdapterPosition(), type);
                            break;
                    }
                }
            });
        }

        /**
         * The tick follows isChecked, so rebinding after an item's checked flag changes redraws
         * the tick.
         */
        private void bind(ItemSort item) {
            tvAddress.setText(item.getName());
            ViewUtils.setVisible(iconRight,item.isChecked());
        }

        private void bind(Suggestion item) {
            tvAddress.setText(item.getValue());
        }

        private void bind(GA_Prediction prediction) {
            tvAddress.setText(prediction.getDescription());
        }

        private void bind(String cur) {
            tvAddress.setText(cur);
        }
    }

    public void setOnClickItemText(OnClickItemText onClickItemText) {
        this.onClickItemText = onClickItemText;
    }

    /**
     * item is a Suggestion, GA_Prediction or ItemSort, or null, according to type, so receivers
     * cast by type. In location mode pos is one past the prediction index: tapping position 3
     * passes predictions.get(2) with pos 3.
     */
    public interface OnClickItemText {
        void onClickItemTextListener(Object item, int pos, int type);
    }

    /**
     * Needed in location mode only. Tapping row 0 calls it without a null check.
     */
    public void setOnClickCurrentLocation(OnClickCurrentLocation onClickCurrentLocation) {
        this.onClickCurrentLocation = onClickCurrentLocation;
    }

    public interface OnClickCurrentLocation {
        void onClickCurrentLocation();

    }
}
