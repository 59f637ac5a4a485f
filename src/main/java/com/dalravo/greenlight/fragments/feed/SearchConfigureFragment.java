/*
 * Builds the search filter screen, where the user picks a sort order, categories, a price range, a
 * distance range and a dosage variant, and then runs a filtered dispensary search. newInstance
 * seeds the fields from an earlier filter. onViewCreated then binds the views, sets up the top
 * bar, runs initData to create defaults and wire the controls, and runs initView to put the saved
 * filter back onto them. The string bounds, indexDosage, itemSort and the category adapter are
 * shared state: the control callbacks write them, and serviceFind reads them when Find is tapped.
 * When the search succeeds, the fragment pops itself and posts the response and the new
 * ConfigureSearch on the default EventBus.
 */
package com.dalravo.greenlight.fragments.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.CategoryAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.ConfigureSearch;
import com.dalravo.greenlight.objects.ItemSort;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.objects.response.ListSearchResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.DialogSortSearch;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchConfigureFragment extends BaseFragment implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener, CategoryAdapter.OnClickItemCategory, DialogSortSearch.OnDoneSortSearch, View.OnTouchListener {

    private NavigationTopBar topBar;

    /**
     * tvPriceRange and tvDistance are summary labels updated by the seek bar change callback;
     * tvMin, tvMax, tvMinDis and tvMaxDis are end labels updated on touch and on reset.
     */
    private TextView tvSortSearch, tvCategory, tvPriceRange, tvDistance, tvDecDosage, tvIncDosage, tvDosage, tvMin, tvMax, tvMaxDis, tvMinDis;

    private RecyclerView recyclerViewCategory;

    private CategoryAdapter categoryAdapter;

    private RangeSeekBar rangePrice, rangeDistance;

    private DialogSortSearch dialogSortSearch;

    private ItemSort itemSort;

    /**
     * Bounds are held as strings in the form shown on screen and sent in the request; distance
     * stays in miles until serviceFind converts it to meters.
     */
    private String minPrice, maxPrice, minDistance, maxDistance;

    /**
     * Index into listDosage; the decrease and increase handlers keep it within 0 to size - 1.
     */
    private int indexDosage;

    private ArrayList<Variant> listDosage;

    private String textSearch;

    /**
     * Saved filter this screen starts from; it is replaced by a new one built from the current
     * choices after a successful search.
     */
    private ConfigureSearch configureSearch;

    private String key;

    /**
     * With a null filter the four bounds stay null and categoryAdapter is not created here;
     * initData then fills both from the seek bar ranges and a fresh adapter. With a filter, the
     * adapter is created here with the saved category ids already selected.
     */
    public static SearchConfigureFragment newInstance(String text, ConfigureSearch configureSearch) {

        SearchConfigureFragment searchConfigureFragment = new SearchConfigureFragment();
        searchConfigureFragment.configureSearch = configureSearch;
        searchConfigureFragment.textSearch = text;
        if (configureSearch != null) {
            // The saved filter is what the labels show and Find sends until a control changes it.
            searchConfigureFragment.minPrice = configureSearch.getFromPrice();
            searchConfigureFragment.maxPrice = configureSearch.getToPrice();
            searchConfigureFragment.minDistance = configureSearch.getMinDistance();
            searchConfigureFragment.maxDistance = configureSearch.getMaxDistance();
            searchConfigureFragment.categoryAdapter = new CategoryAdapter();
            searchConfigureFragment.categoryAdapter.setSelectItem(configureSearch.getCatIds());
        }
        return searchConfigureFragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_configure, container, false);
    }

    /**
     * Cancel leaves without searching; Reset returns every control to the defaults that initData
     * uses when there is no saved filter.
     */
    @Override
    public void onNavigationUpdate(NavigationTopBar topBar) {
        super.onNavigationUpdate(topBar);

        topBar.getLeftButton().setVisibility(View.GONE);
        topBar.getTitle().setText("Sort Search");

        topBar.getLeftTxt().setEnabled(true);
        topBar.getLeftTxt().setVisibility(View.VISIBLE);
        topBar.getLeftTxt().setText("Cancel");
        topBar.getLeftTxt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).popFragment();
            }
        });
        topBar.addRightButton("Reset", R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can outlive the view, so controls are touched only while a view
                // exists.
                if (getView() != null) {
                    // Default sort is the first sort_array entry with id 1; ids are 1-based, as
                    // initView reads sort_array[sortBy - 1].
                    itemSort.setName(getResources().getStringArray(R.array.sort_array)[0]);
                    itemSort.setId(1);
                    itemSort.setChecked(true);
                    tvSortSearch.setText(itemSort.getName());
                    tvCategory.setText("All");

                    rangePrice.setSelectedMinValue(rangePrice.getAbsoluteMinValue());
                    rangePrice.setSelectedMaxValue(rangePrice.getAbsoluteMaxValue());
                    rangeDistance.setSelectedMinValue(rangeDistance.getAbsoluteMinValue());
                    rangeDistance.setSelectedMaxValue(rangeDistance.getAbsoluteMaxValue());
                    // Calling the change handler directly copies the reset bounds into minPrice,
                    // maxPrice, minDistance and maxDistance and into the summary labels, so the
                    // end labels below and a later Find use the full ranges.
                    onRangeSeekBarValuesChanged(rangePrice, rangePrice.getSelectedMinValue(), rangePrice.getSelectedMaxValue());
                    onRangeSeekBarValuesChanged(rangeDistance, rangeDistance.getSelectedMinValue(), rangeDistance.getSelectedMaxValue());
                    tvMin.setText("$" + minPrice);
                    tvMax.setText("$" + maxPrice);
                    tvMinDis.setText(minDistance + "mi");
                    tvMaxDis.setText(maxDistance + "mi");

                    // Requires at least one active variant, since get(0) on an empty list throws.
                    indexDosage = 0;
                    tvDosage.setText(listDosage.get(indexDosage).getVariantName());
                    tvCategory.setText("All");
                    categoryAdapter.unCheckAll();
                }
            }
        });
    }

    /**
     * Views must be bound before initData, because it writes to them; initView runs after
     * initData, because it needs the listDosage, itemSort and adapter that initData creates.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(topBar);

        tvSortSearch = (TextView) view.findViewById(R.id.tvSortSearch);
        tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        tvPriceRange = (TextView) view.findViewById(R.id.tvPriceRange);
        tvDosage = (TextView) view.findViewById(R.id.tvDosage);
        tvMin = (TextView) view.findViewById(R.id.tvMin);
        tvMax = (TextView) view.findViewById(R.id.tvMax);
        tvMaxDis = (TextView) view.findViewById(R.id.tvMaxDis);
        tvMinDis = (TextView) view.findViewById(R.id.tvMinDis);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);

        recyclerViewCategory = (RecyclerView) view.findViewById(R.id.recyclerViewCategory);

        rangePrice = (RangeSeekBar) view.findViewById(R.id.rangeBarPrince);
        rangeDistance = (RangeSeekBar) view.findViewById(R.id.rangeDistance);

        tvDecDosage = (TextView) view.findViewById(R.id.tvDecDosage);
        tvIncDosage = (TextView) view.findViewById(R.id.tvIncDosage);

        view.findViewById(R.id.layoutSortSearch).setOnClickListener(this);
        tvDecDosage.setOnClickListener(this);
        tvIncDosage.setOnClickListener(this);
        view.findViewById(R.id.tvFind).setOnClickListener(this);

        initData();

        initView();

    }

    /**
     * Restores the saved filter onto the controls. Sort id 2, for example, shows sort_array[1].
     * Bounds are parsed with Integer.valueOf, so a non-numeric saved value throws
     * NumberFormatException. If no variant matches the saved id, indexDosage keeps the value
     * initData gave it.
     */
    private void initView() {
        if (configureSearch != null) {
            tvSortSearch.setText(getResources().getStringArray(R.array.sort_array)[configureSearch.getSortBy() - 1]);
            categoryAdapter.setSelectItem(configureSearch.getCatIds());
            categoryAdapter.notifyDataSetChanged();

            // Only the bar thumbs move here; the string bounds already hold these values from
            // newInstance.
            rangePrice.setSelectedMinValue(Integer.valueOf(configureSearch.getFromPrice()));
            rangePrice.setSelectedMaxValue(Integer.valueOf(configureSearch.getToPrice()));

            rangeDistance.setSelectedMinValue(Integer.valueOf(configureSearch.getMinDistance()));
            rangeDistance.setSelectedMaxValue(Integer.valueOf(configureSearch.getMaxDistance()));
            for (Variant item : listDosage) {
                if (item.getVariantId() == configureSearch.getVariantIds()) {
                    indexDosage = listDosage.indexOf(item);
                    changeDosage();
                    break;
                }

            }

            itemSort.setName(getResources().getStringArray(R.array.sort_array)[configureSearch.getSortBy() - 1]);
            itemSort.setId(configureSearch.getSortBy());
            itemSort.setChecked(true);

        }
    }

    /**
     * Each object is created only when missing: the adapter, the variant list (read once from
     * preferences), the sort dialog and the default itemSort. If the view is created again,
     * earlier choices held in fields survive.
     */
    private void initData() {

        if (categoryAdapter == null)
            categoryAdapter = new CategoryAdapter();

        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setOnClickItemCategory(this);
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewCategory.setAdapter(categoryAdapter);

        if (listDosage == null) {
            listDosage = AppPreference.INSTANCE.getVariantsActive();
            indexDosage = 0;
        }

        if (dialogSortSearch == null) {
            dialogSortSearch = new DialogSortSearch(getContext());
            if (itemSort == null) {
                itemSort = new ItemSort();
                itemSort.setName(getResources().getStringArray(R.array.sort_array)[0]);
                itemSort.setId(1);
                itemSort.setChecked(true);
            }
        }

        tvSortSearch.setText(itemSort.getName());
        // Shows "N Selected" only when some but not all categories are picked. With 8 categories,
        // 3 picked shows "3 Selected", while 0 or 8 picked both show "All".
        if (categoryAdapter.getNumberOfItemChecked() > 0 && categoryAdapter.getNumberOfItemChecked() < categoryAdapter.getItemCount()) {
            tvCategory.setText(categoryAdapter.getNumberOfItemChecked() + " Selected");
        } else {
            tvCategory.setText("All");
        }
        changeDosage();

        // The price bar spans 0 to the maximum price stored in preferences.
        rangePrice.setRangeValues(0, AppPreference.INSTANCE.getMaxPrice());
        rangePrice.setSearchType(0);
        rangePrice.setOnRangeSeekBarChangeListener(this);
        rangePrice.setOnTouchListener(this);
        // Defaults apply only when both bounds are null, meaning no saved filter; they become the
        // bar's full range, e.g. "0" and "50" for distance.
        if (minPrice == null && maxPrice == null) {
            minPrice = String.valueOf(rangePrice.getAbsoluteMinValue());
            maxPrice = String.valueOf(rangePrice.getAbsoluteMaxValue());
        }
        tvMin.setText("$" + minPrice);
        tvMax.setText("$" + maxPrice);

        // Distance is always chosen within 0 to 50 miles.
        rangeDistance.setRangeValues(0, 50);
        rangeDistance.setSearchType(1);
        rangeDistance.setOnRangeSeekBarChangeListener(this);
        rangeDistance.setOnTouchListener(this);
        if (minDistance == null && maxDistance == null) {
            minDistance = String.valueOf(rangeDistance.getAbsoluteMinValue());
            maxDistance = String.valueOf(rangeDistance.getAbsoluteMaxValue());
        }

        tvPriceRange.setText("$" + minPrice + " - $" + maxPrice);
        tvDistance.setText(minDistance + "mi - " + maxDistance + "mi");

        tvMinDis.setText(minDistance + "mi");
        tvMaxDis.setText(maxDistance + "mi");
        dialogSortSearch.setOnDoneSortSearch(this);
    }

    /**
     * Both buttons are first reset to green, then the button at the end reached is greyed. With a
     * single variant, index 0 is both ends, but only the decrease button greys because of the
     * else-if.
     */
    private void changeDosage() {
        tvDecDosage.setTextColor(ContextCompat.getColor(getContext(), R.color.green_text));
        tvIncDosage.setTextColor(ContextCompat.getColor(getContext(), R.color.green_text));

        tvDosage.setText(listDosage.get(indexDosage).getVariantName());

        if (indexDosage == 0)
            tvDecDosage.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text2));
        else if (indexDosage == listDosage.size() - 1)
            tvIncDosage.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text2));
    }

    /**
     * The request carries the text, the distance bounds in meters, the last stored latitude and
     * longitude, the picked category ids, the selected variant id, the sort id, the price bounds
     * and a trailing 0. The progress dialog shown first is hidden in both callbacks.
     */
    private void serviceFind() {
        showProgressDialog(getContext());
        ApiClient.getService().getDispensaryFilter(textSearch, StringUtil.convertMileToMeters(minDistance), StringUtil.convertMileToMeters(maxDistance),
                AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng(),
                categoryAdapter.getCategoryIdsPicked(), listDosage.get(indexDosage).getVariantId(), itemSort.getId(), minPrice, maxPrice, 0).enqueue(new Callback<ListSearchResponse>() {
            @Override
            public void onResponse(Call<ListSearchResponse> call, Response<ListSearchResponse> response) {
                hideProgressDialog();

                if (response.isSuccessful()) {
                    // A successful body rebuilds ConfigureSearch from the same values that were
                    // sent, so the posted filter matches the results.
                    if (response.body().isSuccess()) {
                        configureSearch = new ConfigureSearch(textSearch, minDistance, maxDistance, categoryAdapter.getCategoryIdsPicked(), minPrice, maxPrice, listDosage.get(indexDosage).getVariantId()
                                , itemSort.getId(), AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng());
                        CommonMethod.logFlurry("pressSearchButton");
                        ((HomeActivity) getActivity()).popFragment();
                        // The fragment pops itself before posting; subscribers receive the result
                        // list first and the filter second.
                        EventBus.getDefault().post(response.body());
                        EventBus.getDefault().post(configureSearch);
                    } else if (response.body().getCode() < -1000) {
                        showAlert("Message", response.body().getErrorMessage(), getActivity());
                    }
                } else {
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<ListSearchResponse> call, Throwable t) {
                hideProgressDialog();
                t.printStackTrace();
                showAlert("Error", t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.icHome:
                ((HomeActivity) getActivity()).popToRootFragment(R.anim.slide_down);
                break;

            case R.id.iconClear:
                goBack(R.anim.slide_down);
                break;

            case R.id.layoutSortSearch:
                dialogSortSearch.show(itemSort);
                break;

            case R.id.tvDecDosage:
                // Steps down by one and stops at 0: index 3 becomes 2, 1 becomes 0, and 0 stays 0.
                indexDosage = indexDosage > 1 ? --indexDosage : 0;
                changeDosage();
                break;

            case R.id.tvIncDosage:
                // Steps up by one and stops at the last index: with 4 variants, index 2 becomes 3
                // and 3 stays 3.
                indexDosage = indexDosage < listDosage.size() - 1 ? ++indexDosage : listDosage.size() - 1;
                changeDosage();
                break;

            case R.id.tvFind:
                serviceFind();
                break;

            default:
                break;
        }
    }

    /**
     * Bars are told apart by view id. Values are stored as strings, e.g. selecting 10 to 40 on the
     * distance bar sets minDistance "10", maxDistance "40" and the label "10mi - 40mi".
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        if (bar.getId() == R.id.rangeBarPrince) {
            minPrice = String.valueOf(minValue);
            maxPrice = String.valueOf(maxValue);
            tvPriceRange.setText("$" + minPrice + " - $" + maxPrice);
        } else if (bar.getId() == R.id.rangeDistance) {
            minDistance = String.valueOf(minValue);
            maxDistance = String.valueOf(maxValue);
            tvDistance.setText(minDistance + "mi - " + maxDistance + "mi");
        }

    }

    /**
     * Toggles isPicked between 0 and 1 (1 - 0 = 1, 1 - 1 = 0), redraws only that row, then
     * recounts the label using the same rule as initData.
     */
    @Override
    public void onClickItemCategoryListener(Category category, int position) {
        category.setIsPicked(1 - category.getIsPicked());
        categoryAdapter.notifyItemChanged(position);

        if (categoryAdapter.getNumberOfItemChecked() > 0 && categoryAdapter.getNumberOfItemChecked() < categoryAdapter.getItemCount()) {
            tvCategory.setText(categoryAdapter.getNumberOfItemChecked() + " Selected");
        } else {
            tvCategory.setText("All");
        }

    }

    /**
     * The dialog hands back the chosen ItemSort; it replaces the field, so Reset and Find both use
     * its id from then on.
     */
    @Override
    public void onDoneSortSearchListener(ItemSort itemSort) {
        this.itemSort = itemSort;
        tvSortSearch.setText(itemSort.getName());

    }

    /**
     * Refreshes the end labels from each bar's current selection on every touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rangeBarPrince:

                tvMin.setText("$" + rangePrice.getSelectedMinValue());
                tvMax.setText("$" + rangePrice.getSelectedMaxValue());

                break;

            case R.id.rangeDistance:
                tvMinDis.setText(rangeDistance.getSelectedMinValue() + "mi");
                tvMaxDis.setText(rangeDistance.getSelectedMaxValue() + "mi");

                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the bar still gets the touch and moves
        // its thumbs.
        return false;
    }
}
