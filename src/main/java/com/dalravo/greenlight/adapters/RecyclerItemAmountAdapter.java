/*
 * Binds a selectable list in one of two modes: variant mode (typeView left at -1) shows each
 * variant with its price, a checkbox and a trailing empty row, while reason mode (typeView set)
 * shows each string of stringsReason as a checkable row. Each view holder, when built, appends its
 * checkbox to the shared checkBoxes list; in variant mode it also appends its name and price views
 * to tvKeys and tvCosts, so a checkbox's index finds its text view. One check listener keeps
 * countChecked and lastChecked, writes the flag back to the variant and reports to the
 * OnCheckBoxAction. Mode, data and callback must be set before rows are built and bound.
 */
package com.dalravo.greenlight.adapters;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.utils.CommonMethod;

import java.util.ArrayList;

public class RecyclerItemAmountAdapter extends RecyclerView.Adapter {

    private ArrayList<Variant> variants;
    private OnCheckBoxAction checkBoxAction;
    private ArrayList<TextView> tvKeys = new ArrayList<>(), tvCosts = new ArrayList<>();
    /**
     * Index into checkBoxes, not an adapter position, of the box checked under single selection,
     * or -1 when none is.
     */
    private int lastChecked = -1;
    /**
     * cateType 1 or 3 selects single selection; typeView stays -1 for variant mode and otherwise
     * is returned as the view type of every row.
     */
    private int cateType, typeView = -1;
    private String[] stringsReason;
    /**
     * Under multi-selection it counts checked boxes; under single selection it is only 0 or 1.
     */
    private int countChecked = 0;
    /**
     * TYPE_ITEM's value 1 is matched by the literal case 1 in onBindViewHolder, so the two must
     * stay equal.
     */
    private int TYPE_ITEM = 1, TYPE_EMPTY = 0;
    /**
     * Holders only append to this list, in creation order; lastChecked and the tvKeys lookup both
     * index into it.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    public String[] getStringsReason() {
        return stringsReason;
    }

    public void setStringsReason(String[] stringsReason) {
        this.stringsReason = stringsReason;
    }

    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    public ArrayList<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    public void setCheckBoxes(ArrayList<CheckBox> checkBoxes) {
        this.checkBoxes = checkBoxes;
    }

    public ArrayList<Variant> getVariants() {
        return variants;
    }

    /**
     * Keeps the list itself and also sets cateType; variants must not be null because its size is
     * logged first.
     */
    public void setVariants(ArrayList<Variant> variants, int cateType) {
        Log.d("___", "setVariants: " + variants.size());
        this.variants = variants;
        this.cateType = cateType;
    }

    /**
     * Marks each variant whose id matches as checked and refreshes the list for each match,
     * leaving other variants' flags unchanged; the rebind then sets the checkboxes from the flags.
     */
    public void setVariantCheck(Variant variantCheck) {
        for (Variant variant : variants) {
            if (variant.getVariantId() == variantCheck.getVariantId()) {
                variant.setCheck(true);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int typeItem) {
        RecyclerView.ViewHolder holder;
        // Reason rows reuse the item layout; any other type, in practice TYPE_EMPTY, gets the
        // empty layout.
        if (typeItem == TYPE_ITEM || typeItem == Constants.REASON_TYPE) {
            holder = new RecyclerItemAmountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amount, parent, false));
        } else {
            holder = new RecyclerItemAmountEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view_amount, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                RecyclerItemAmountViewHolder holderItem = (RecyclerItemAmountViewHolder) holder;
                holderItem.bind(variants.get(position));
                break;
            case Constants.REASON_TYPE:
                ((RecyclerItemAmountViewHolder) holder).bind(stringsReason[position]);
                break;
            default:
                ((RecyclerItemAmountEmptyViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // Reason mode has no trailing empty row, so three reasons give three rows.
        if (typeView != -1) {
            return stringsReason != null ? stringsReason.length : 0;
        } else {
            // One extra empty row after the variants
            return variants != null ? variants.size() + 1 : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (typeView != -1) {
            return typeView;
        } else {
            // With three variants, positions 0 to 2 are items and position 3 is the empty row from
            // getItemCount's extra slot.
            if (position == variants.size()) {
                return TYPE_EMPTY;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * Reflects the listener's bookkeeping, not a scan of the variants.
     */
    public int getCountSelected() {
        return countChecked;
    }

    public void setOnCheckBoxAction(OnCheckBoxAction checkBoxAction) {
        this.checkBoxAction = checkBoxAction;
    }

    private class RecyclerItemAmountViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAmountKey, tvAmountCost;
        private CheckBox checkBox;
        private View viewLine;
        private LinearLayout layoutItem;
        private ColorStateList defaultCostColors;

        /**
         * The row's setup is fixed at creation from typeView, so changing typeView later does not
         * reconfigure holders already built.
         */
        public RecyclerItemAmountViewHolder(final View itemView) {
            super(itemView);
            tvAmountKey = itemView.findViewById(R.id.tvAmount);
            tvAmountCost = itemView.findViewById(R.id.tvAmountCost);
            defaultCostColors = tvAmountCost.getTextColors();
            viewLine = itemView.findViewById(R.id.viewLine);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            viewLine.setVisibility(typeView != -1 ? View.GONE : View.VISIBLE);

            // Reason rows use the alternate checkbox, gray text and smaller vertical padding, and
            // add nothing to tvKeys or tvCosts.
            if (typeView != -1) {
                tvAmountKey.setTextColor(itemView.getResources().getColor(R.color.gray_light));
                layoutItem.setPadding(0, (int) itemView.getResources().getDimension(R.dimen.dip_2), 0, (int) itemView.getResources().getDimension(R.dimen.dip_2));
                checkBox = itemView.findViewById(R.id.checkboxCancel);
                checkBox.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.checkbox).setVisibility(View.GONE);
                checkBoxes.add(checkBox);
            } else {
                checkBox = itemView.findViewById(R.id.checkbox);
                itemView.findViewById(R.id.checkboxCancel).setVisibility(View.GONE);
                checkBoxes.add(checkBox);
                tvCosts.add(tvAmountCost);
                tvKeys.add(tvAmountKey);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled boxes, which bind uses for zero-quantity variants, ignore row taps.
                    if (checkBox.isEnabled())
                        checkBox.setChecked(!checkBox.isChecked());
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only variant rows recolor the name; tvKeys is looked up by the box's index
                    // in checkBoxes, which lines up because variant holders append to both lists
                    // together.
                    if (typeView != Constants.REASON_TYPE) {
                        if (isChecked) {
                            tvKeys.get(checkBoxes.indexOf(checkBox)).setTextColor(itemView.getResources().getColor(R.color.green_text));
                        } else {
                            tvKeys.get(checkBoxes.indexOf(checkBox)).setTextColor(itemView.getResources().getColor(R.color.text_color_dank));
                        }
                    }

                    // Multi-selection applies only to variant rows whose cateType is neither 1 nor
                    // 3; reason rows and those two categories fall through to single selection.
                    if (cateType != 1 && typeView == -1 && cateType != 3) {
                        if (isChecked)
                            countChecked++;
                        else
                            countChecked--;
                    } else {
                        // Single selection: uncheck the previously checked box
                        if (lastChecked != -1) {
                            // Unchecking the previous box fires its own listener, which resets
                            // lastChecked to -1 and countChecked to 0 before this call goes on.
                            // Example: box 2 is checked and the user checks box 5, so box 2's
                            // listener clears its state, then this one clears all variant flags,
                            // sets lastChecked to 5 and countChecked to 1. When the user unchecks
                            // the current box, this call targets that same already-unchecked box
                            // and fires nothing.
                            checkBoxes.get(lastChecked).setChecked(false);
                        }
                        if (isChecked) {
                            if (typeView == -1) {
                                // Clears the flag on every variant, including rows not on screen,
                                // before the new one is set below.
                                for (Variant other : variants) {
                                    other.setCheck(false);
                                }
                            }
                            lastChecked = checkBoxes.lastIndexOf(checkBox);
                            countChecked = 1;
                        } else {
                            lastChecked = -1;
                            countChecked = 0;
                        }
                    }
                    if (typeView == -1) {
                        // Uses the holder's current adapter position, so the flag lands on the
                        // variant this row is bound to.
                        variants.get(getAdapterPosition()).setCheck(isChecked);
                        checkBoxAction.onCheckBoxAction();
                    } else {
                        // Reason mode reports the row text when checked and an empty string when
                        // unchecked.
                        if (checkBox.isChecked()) {
                            checkBoxAction.onCheckBoxAction(tvAmountKey.getText().toString());
                        } else {
                            checkBoxAction.onCheckBoxAction("");
                        }
                    }

                }
            });
        }

        public void bind(String reason) {
            tvAmountKey.setText(reason);
        }

        public void bind(Variant variant) {
            // The listener is already attached, so setting the box here fires it whenever the
            // state differs, updating the counts and calling the callback.
            checkBox.setChecked(variant.isChecked());
            tvAmountKey.setText(variant.getVariantName());
            tvAmountCost.setText("" + CommonMethod.df.format(variant.getPrice()));
            // A quantity that reads as zero as a float makes the row unselectable and clears the
            // variant's flag, whatever it held.
            if (Float.valueOf(variant.getQty()) == 0) {
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                variant.setCheck(false);
                tvAmountKey.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
                tvAmountCost.setTextColor(itemView.getResources().getColor(R.color.text_color_gray));
            } else {
                // Re-enabling and restoring colors matters because a recycled holder may still
                // carry the gray, disabled state of a zero-quantity row; defaultCostColors holds
                // the cost colors captured at construction.
                checkBox.setEnabled(true);
                tvAmountKey.setTextColor(itemView.getResources().getColor(checkBox.isChecked() ? R.color.green_text : R.color.text_color_dank));
                tvAmountCost.setTextColor(defaultCostColors);
            }
        }
    }

    private class RecyclerItemAmountEmptyViewHolder extends RecyclerView.ViewHolder {
        public RecyclerItemAmountEmptyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The empty row shows only its static layout.
         */
        public void bind() {
        }
    }


    /**
     * The no-argument form is called for variant rows after the flag is written; the String form
     * is called for reason rows.
     */
    public interface OnCheckBoxAction {
        public void onCheckBoxAction();

        public void onCheckBoxAction(String reason);
    }
}
