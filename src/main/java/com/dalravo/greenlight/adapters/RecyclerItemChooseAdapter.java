/*
 * Binds a chooser list that shows either variants or quantities, each with a "$" price, below a
 * fixed "Remove" row at position 0. setVariants and setQtys each switch the mode, so whichever was
 * called last decides which list is shown and counted. Every row uses one holder type, so each
 * bind resets the text, color, cost visibility, background and click listener left by whatever row
 * the holder showed before. Taps go to the onClickDialogChoose listener, which must be set before
 * any row can be tapped.
 */
package com.dalravo.greenlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Qty;
import com.dalravo.greenlight.objects.Variant;

import java.util.ArrayList;

public class RecyclerItemChooseAdapter extends RecyclerView.Adapter {

    private ArrayList<Variant> variants;
    private ArrayList<Qty> qtys;
    private boolean isChooseVariant;
    private onClickDialogChoose onClickOnDialogChoose;
    /**
     * Compared with each variant's id to highlight the current choice.
     */
    private int variantIdChoosed;
    /**
     * Compared with each Qty's quantity value to highlight the current choice.
     */
    private int qtyHaveChoosed;

    public void setVariants(ArrayList<Variant> variants, int variantIdChoosed) {
        this.variants = variants;
        this.variantIdChoosed = variantIdChoosed;
        isChooseVariant = true;
    }

    public void setQtys(ArrayList<Qty> qtys, int qtyHaveChoosed) {
        this.qtys = qtys;
        this.qtyHaveChoosed = qtyHaveChoosed;
        isChooseVariant = false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerItemChooseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("___", "onBindViewHolder: " + position);

        // Row 0 is the "Remove" entry, the rest are shifted by one
        if (position == 0) {
            ((RecyclerItemChooseViewHolder) holder).bind();
        } else {
            // Position 3 shows element 2 of whichever list the mode selects.
            if (isChooseVariant) {
                RecyclerItemChooseViewHolder itemChooseViewHolder = (RecyclerItemChooseViewHolder) holder;
                itemChooseViewHolder.bind(variants.get(position - 1));
            } else {
                RecyclerItemChooseViewHolder itemChooseViewHolder = (RecyclerItemChooseViewHolder) holder;
                itemChooseViewHolder.bind(qtys.get(position - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even Remove; otherwise one extra row holds Remove,
        // so three quantities make four rows.
        if (isChooseVariant) {
            return variants != null ? variants.size() + 1 : 0;
        } else {
            return qtys != null ? qtys.size() + 1 : 0;
        }
    }

    private class RecyclerItemChooseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvValue, tvCost;

        public RecyclerItemChooseViewHolder(View itemView) {
            super(itemView);
            tvValue = itemView.findViewById(R.id.tvValue);
            tvCost = itemView.findViewById(R.id.tvCost);
        }

        public void bind(final Variant variant) {

            tvValue.setText(variant.getVariantName());
            tvCost.setText("$" + variant.getPrice());
            tvCost.setVisibility(View.VISIBLE);
            // Reset to black because the same holder may last have shown the red Remove row.
            tvValue.setTextColor(itemView.getResources().getColor(R.color.black));
            // A matching id gets the choose color; every other row is set back to white so a
            // recycled highlight does not linger.
            if (variantIdChoosed == variant.getVariantId()) {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.text_color_choose));
            } else {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.white));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time; NO_POSITION (-1) occurs while the row is
                    // detached or awaiting layout, and subtracting one for the Remove row would
                    // then give -2.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The variant is read through the current position rather than the object
                    // passed to bind.
                    onClickOnDialogChoose.onClickItem(variants.get(getAdapterPosition() - 1));
                }
            });
        }

        public void bind(final Qty qty) {
            tvValue.setText(String.valueOf(qty.getQty()));
            tvCost.setText("$" + qty.getPrice());
            tvCost.setVisibility(View.VISIBLE);
            tvValue.setTextColor(itemView.getResources().getColor(R.color.black));

            // The match is by quantity value, so any Qty with that value is highlighted.
            if (qty.getQty() == qtyHaveChoosed) {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.text_color_choose));
            } else {
                itemView.setBackground(itemView.getResources().getDrawable(R.color.white));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike variant rows, the tapped Qty is the object captured at bind time.
                    onClickOnDialogChoose.onClickQty(qty);
                }
            });
        }

        public void bind() {
            tvValue.setText("Remove");
            tvValue.setTextColor(itemView.getResources().getColor(R.color.red));
            // Hides the cost and clears any highlight that a recycled holder may carry from an
            // item row.
            tvCost.setVisibility(View.GONE);
            itemView.setBackground(itemView.getResources().getDrawable(R.color.white));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickOnDialogChoose.onClickRemove();
                }
            });
        }
    }

    public void setOnClickDialogChooseListener(onClickDialogChoose onClickOnDialogchoose) {
        this.onClickOnDialogChoose = onClickOnDialogchoose;
    }

    /**
     * One callback for each row kind: a quantity, a variant, or the Remove row.
     */
    public interface onClickDialogChoose {
        public void onClickQty(Qty qty);

        public void onClickItem(Variant variant);

        public void onClickRemove();
    }
}
