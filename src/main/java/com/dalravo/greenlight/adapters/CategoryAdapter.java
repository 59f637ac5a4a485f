/*
 * Shows the category list from AppPreference as a RecyclerView of labels and tracks picks through
 * each Category's isPicked flag (1 picked, 0 not). The constructor clears every flag,
 * setSelectItem marks the ids in a comma-separated string, and getCategoryIdsPicked turns the
 * flags back into such a string. Taps go to OnClickItemCategory with the category and its
 * position. The adapter does not change the flag on a tap, so toggling is left to the listener.
 */
package com.dalravo.greenlight.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private ArrayList<Category> categories;
    private OnClickItemCategory onClickItemCategory;

    public CategoryAdapter() {
        // Every category starts unpicked, whatever flags the stored list carried.
        categories = AppPreference.INSTANCE.getCategories();
        for (Category category : categories) {
            category.setIsPicked(0);
        }
    }

    /**
     * Only sets flags and never clears them, and does not notify the view. Ids are compared as
     * trimmed, case-insensitive strings, so "3, 5" marks categories 3 and 5. Rows that are already
     * bound show the change only after the adapter is refreshed.
     */
    public void setSelectItem(String categoryIds) {
        String[] categories_temp = categoryIds.split(",");
        for (Category category : categories) {
            for(String itemCategory : categories_temp)
                if(String.valueOf(category.getCatId()).trim().equalsIgnoreCase(itemCategory.trim())) {
                    category.setIsPicked(1);
                    break;
                }
        }
    }

    public void setOnClickItemCategory(OnClickItemCategory onClickItemCategory) {
        this.onClickItemCategory = onClickItemCategory;
    }

    public int getNumberOfItemChecked() {
        int numberOfItemChecked = 0;
        for (int i=0;i<categories.size();i++) {
            if(categories.get(i).getIsPicked()==1) {
                ++numberOfItemChecked;
            }
        }
        return numberOfItemChecked;
    }

    public void unCheckAll() {
        for (int i=0;i<categories.size();i++) {
            categories.get(i).setIsPicked(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: picking 2 and 7 gives "2,7,", which is trimmed to "2,7". With nothing picked, every
     * id is listed. An empty category list yields an empty string.
     */
    public String getCategoryIdsPicked() {

        StringBuilder builder = new StringBuilder();

        for (Category category : categories) {
            if (category.getIsPicked() == 1) {
                builder.append(category.getCatId()+",");
            }
        }
        // truong hop ko pick thi cho pick tat ca
        if (builder.length() == 0) {
            for (Category category : categories) {
                builder.append(category.getCatId()+",");
            }

        }

        // drop the trailing comma
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    public interface OnClickItemCategory {
        void onClickItemCategoryListener(Category category, int position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvItemCategory;

        private CategoryViewHolder(View itemView) {
            super(itemView);

            // Every row gets the same width: half of the longest name's character count times the
            // text size, plus horizontal padding. A longest name of 10 characters at 30 px with 20
            // px padding on each side gives (300 + 40) / 2 = 170 px. The width is computed when
            // the holder is created, from the list as it is then.
            tvItemCategory = itemView.findViewById(R.id.tvItemCategory);
            // set max_width
            tvItemCategory.getLayoutParams().width = (getMaxSizeOfText()*(int)tvItemCategory.getTextSize() + tvItemCategory.getPaddingLeft() + tvItemCategory.getPaddingRight()) / 2 ;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps on a row that has no adapter position, such as one being
                    // removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onClickItemCategory.onClickItemCategoryListener(categories.get(getAdapterPosition()), getAdapterPosition());
                }
            });


        }

        private void bind(Category category) {
            tvItemCategory.setText(category.getCatName());

            if(category.getIsPicked() == 1) {
                tvItemCategory.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent));
                tvItemCategory.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_border_category_picked));
            } else {
                tvItemCategory.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_text2));
                tvItemCategory.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_border_transparent));

            }

        }
    }

    /**
     * Counts characters, not rendered width; an empty list yields 0.
     */
    private int getMaxSizeOfText() {
        int max = 0;
        for(int i=0;i<categories.size();i++) {
            max = Math.max(max, categories.get(i).getCatName().length());
        }
        return max;
    }

}
