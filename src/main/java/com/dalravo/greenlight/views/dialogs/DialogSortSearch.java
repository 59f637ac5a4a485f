/*
 * Shows a dialog anchored to the bottom of the screen that lists the sort options from
 * R.array.sort_array in a RecyclerView, through TextAdapter in type 3. The options are kept so
 * that one ItemSort is checked at a time. show(itemSort) checks the option with the matching name,
 * tapping a row moves the check there, and Done closes the dialog and passes the checked option,
 * or null, to OnDoneSortSearch.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.TextAdapter;
import com.dalravo.greenlight.objects.ItemSort;
import com.dalravo.greenlight.utils.LogUtil;

import java.util.ArrayList;

public class DialogSortSearch implements View.OnClickListener, TextAdapter.OnClickItemText {
    private Context context;
    private Dialog dialog;
    private RecyclerView recyclerViewSort;
    private ArrayList<ItemSort> itemSorts;
    private TextAdapter textAdapter;
    private OnDoneSortSearch onDoneSortSearch;

    public DialogSortSearch(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.SortDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = R.style.UpDownDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(layoutParams);
        initData();
    }

    public void setOnDoneSortSearch(OnDoneSortSearch onDoneSortSearch) {
        this.onDoneSortSearch = onDoneSortSearch;
    }

    /**
     * First unchecks every option. If the given item's name matches an option's name, ignoring
     * case, that item is marked checked and replaces the option in the list, so the caller's
     * object becomes the list entry. With null or no match, nothing stays checked, and Done would
     * then pass null. Duplicate names would each be replaced by the same object.
     */
    private void setItemSort(ItemSort itemSort) {
        for (int i = 0; i < itemSorts.size(); i++) {
            itemSorts.get(i).setChecked(false);
            if (itemSort != null) {
                if (itemSorts.get(i).getName().equalsIgnoreCase(itemSort.getName())) {
                    itemSort.setChecked(true);
                    itemSorts.set(i, itemSort);
                }
            }

        }
        textAdapter.notifyDataSetChanged();
    }

    public void show(ItemSort itemSort) {
        setItemSort(itemSort);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs once from the constructor. The adapter is attached first and given the list at the end,
     * so the rows appear once setItemSorts supplies the data.
     */
    private void initData() {
        if (textAdapter == null) {
            textAdapter = new TextAdapter();
        }
        recyclerViewSort = dialog.findViewById(R.id.recyclerViewSort);
        recyclerViewSort.setAdapter(textAdapter);
        recyclerViewSort.setHasFixedSize(true);
        recyclerViewSort.setLayoutManager(new LinearLayoutManager(context));
        itemSorts = new ArrayList<>();

        String[] sortArray = context.getResources().getStringArray(R.array.sort_array);
        for (int i = 0; i < sortArray.length; i++) {
            ItemSort itemSort = new ItemSort();
            itemSort.setName(sortArray[i]);
            // The first option starts checked, and ids are one-based, so the third string gets id
            // 3.
            itemSort.setChecked(i == 0);
            itemSort.setId(i + 1);
            itemSorts.add(itemSort);
        }

        textAdapter.setType(3);
        textAdapter.setItemSorts(itemSorts);
        textAdapter.setOnClickItemText(this);
        // Done is the only view wired to onClick, so any call there is treated as confirming the
        // choice.
        dialog.findViewById(R.id.tvDone).setOnClickListener(this);
    }

    /**
     * Closes the dialog first, then reports the first checked option. A listener must be set, or
     * this call throws a NullPointerException.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        ItemSort itemSort = null;
        for (int i = 0; i < itemSorts.size(); i++) {
            if (itemSorts.get(i).isChecked()) {
                itemSort = itemSorts.get(i);
                break;
            }
        }
        onDoneSortSearch.onDoneSortSearchListener(itemSort);
    }

    /**
     * Unchecks the first checked row and refreshes it, then checks the tapped object and refreshes
     * the given position. This relies on position matching that object's index in itemSorts.
     * Tapping the row that is already checked unchecks it and checks it again.
     */
    @Override
    public void onClickItemTextListener(Object object, int position, int type) {
        if (object instanceof ItemSort) {
            for (int i = 0; i < itemSorts.size(); i++) {
                if (itemSorts.get(i).isChecked()) {
                    itemSorts.get(i).setChecked(false);
                    textAdapter.notifyItemChanged(i);
                    break;
                }
            }
            ItemSort itemSort = (ItemSort) object;
            itemSort.setChecked(true);
            textAdapter.notifyItemChanged(position);
            // Logs the name of the newly checked option.
            LogUtil.d(itemSort.getName());
        }
    }

    public interface OnDoneSortSearch {
        void onDoneSortSearchListener(ItemSort itemSort);
    }
}
