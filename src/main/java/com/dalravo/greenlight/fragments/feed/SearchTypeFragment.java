/*
 * Runs the dispensary search screen: it starts on an intro layout, then switches to a main layout
 * with a search field and a list of suggestions. Each change to the trimmed text asks the API for
 * suggestions. The adapter drops any reply whose keyword no longer matches the field. A search can
 * start from the keyboard's search key, the "Search for" row or a tapped suggestion; all three go
 * through serviceFind. On success, serviceFind pushes SearchResultFragment and posts a
 * ConfigureSearch event on EventBus. The inherited firstLoad flag decides whether a recreated view
 * opens on the intro or goes straight to the main layout.
 */
package com.dalravo.greenlight.fragments.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.TextAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.ConfigureSearch;
import com.dalravo.greenlight.objects.Suggestion;
import com.dalravo.greenlight.objects.response.ListSearchResponse;
import com.dalravo.greenlight.objects.response.ListSuggestionResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.utils.ViewUtils;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the click listener for its own views and the adapter's item callback, so onClick
 * and onClickItemTextListener are the only entry points for user actions after setup.
 */
public class SearchTypeFragment extends BaseFragment implements View.OnClickListener, TextAdapter.OnClickItemText {
    private View layoutSearchIntro, layoutSearchMain,icClear,layoutEmpty;
    private EditText etSearch;
    private TextView tvCancelSearch,tvSearchFor,tvEmpty;
    private RecyclerView recyclerView;
    private TextAdapter searchAdapter;

    public SearchTypeFragment() {
    }

    public static SearchTypeFragment newInstance() {
        return new SearchTypeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets resize mode on the host activity's window so the layout shrinks above the keyboard
        // and the suggestion list stays in view; nothing in this class sets the mode back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        layoutSearchMain = view.findViewById(R.id.layoutSearchTypeMain);
        layoutSearchIntro = view.findViewById(R.id.layoutSearchIntro);
        layoutEmpty = view.findViewById(R.id.emptyLayout);
        etSearch = (EditText) view.findViewById(R.id.etSearchAddress);
        icClear = view.findViewById(R.id.iconClear);
        tvCancelSearch = (TextView) view.findViewById(R.id.tvCancelSearch);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tvSearchFor = (TextView) view.findViewById(R.id.tvSearchFor);
        layoutEmpty.findViewById(R.id.tvEmptyTitle).setVisibility(View.GONE);

        view.findViewById(R.id.tvSortSearchBar).setVisibility(View.GONE);
        view.findViewById(R.id.icHome).setVisibility(View.GONE);
        view.findViewById(R.id.layoutSearchInput).setBackgroundColor(Color.WHITE);
        ((FontTextView)view.findViewById(R.id.tvGreenLight)).setSpacing(0);
        ((FontTextView)view.findViewById(R.id.tvSearchIntro)).setSpacing(0);

        // The adapter outlives the view, so a view rebuilt from the back stack keeps the earlier
        // suggestions; initData relies on this when it checks getItemCount.
        if (searchAdapter==null) searchAdapter = new TextAdapter();
        searchAdapter.setType(1);
        searchAdapter.setOnClickItemText(this);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tvCancelSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        view.findViewById(R.id.icHomeIntro).setOnClickListener(this);
        view.findViewById(R.id.layoutSearchInputIntro).setOnClickListener(this);
        icClear.setOnClickListener(this);
        tvCancelSearch.setOnClickListener(this);
        tvSearchFor.setOnClickListener(this);

        showKeyboard(etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims first, so text made only of spaces counts as empty here and in the branch
                // below.
                ViewUtils.setVisible(icClear, !TextUtils.isEmpty(s.toString().trim()));
                if(TextUtils.isEmpty(s.toString().trim())){
                    tvSearchFor.setVisibility(View.GONE);
                    // A null list empties the adapter; notifyDataSetChanged is needed because the
                    // adapter is not told of the change otherwise.
                    searchAdapter.setSuggestions(null);
                    searchAdapter.notifyDataSetChanged();
                }else {
                    // One request is sent for every edit, with no delay, so replies can come back
                    // out of order; onResponse handles this. For example, typing "ab" sends "a"
                    // and then "ab", and a late "a" reply is dropped.
                    serviceGetSuggestKey(s.toString().trim());
                    tvSearchFor.setVisibility(View.VISIBLE);
                    // For the input "  kush " this shows: Search for " kush" (the trimmed text,
                    // with the space the literal adds after the first quote).
                    tvSearchFor.setText("Search for \" " + s.toString().trim()+"\"");
                }

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action with non-empty trimmed text starts a search;
                // returning false still lets the editor run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                    pushToSearchConfig(etSearch.getText().toString().trim());
                    hideKeyboard();
                }
                return false;
            }
        });

        // Runs after the listeners are attached, so the visibility set in initData is not
        // overwritten by a text callback during setup.
        initData();
        setupUI(view);
    }

    //========================== Class Method ==============================================
    private void initData() {
        etSearch.setHint(R.string.search_for_dispensaries);

        // firstLoad false means this is a rebuilt view. It shows the main layout at once, and
        // shows the empty state only if the reused adapter holds nothing. The first time through,
        // the intro stays as inflated and only the clear icon, the "Search for" row and the empty
        // state are hidden.
        if (!firstLoad) {
            ViewUtils.setVisible(layoutEmpty, searchAdapter.getItemCount() == 0);
            layoutSearchMain.setVisibility(View.VISIBLE);
            layoutSearchIntro.setVisibility(View.GONE);
        } else {
            firstLoad = false;
            icClear.setVisibility(View.GONE);
            tvSearchFor.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
        }

    }

    private void serviceGetSuggestKey(final String keyword) {
        Call<ListSuggestionResponse> call = ApiClient.getService().getSuggestionsSearch(keyword);
        call.enqueue(new Callback<ListSuggestionResponse>() {
            @Override
            public void onResponse(Call<ListSuggestionResponse> call, Response<ListSuggestionResponse> response) {
                if (response.isSuccessful()) {
                    // When the body reports failure, only codes below -1000 raise an alert; any
                    // other failure is ignored and the list is left as it is.
                    if (response.body().isSuccess()) {
                        // check input keys
                        if (keyword.equals(etSearch.getText().toString().trim())) {
                            searchAdapter.setSuggestions(response.body().getSuggestions());
                            searchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                }
                // Runs for every reply, including HTTP errors, so the empty state always follows
                // the adapter's current count.
                ViewUtils.setVisible(layoutEmpty, searchAdapter.getItemCount() == 0);
            }

            @Override
            public void onFailure(Call<ListSuggestionResponse> call, Throwable t) {
                t.printStackTrace();
                // A network failure changes no suggestions; it only updates the empty state from
                // the current count.
                ViewUtils.setVisible(layoutEmpty, searchAdapter.getItemCount() == 0);
            }
        });
    }

    private void pushToSearchConfig(String text) {
        // Every search from this screen asks for page 0.
        serviceFind(text,0);
    }

    private void serviceFind(final String textSearch, int page){
        // The distance range is fixed at 0 to 50 miles, and the minimum price at "0"; both are
        // changed to meters only for the request.
        double minMile = 0;
        double maxMile = 50;
        final String price = String.valueOf(0);

        //convert liked category
        ArrayList<Category> likeCategories=AppPreference.INSTANCE.getCategories();

        final StringBuilder likeCategory=new StringBuilder();
        for (Category category:likeCategories){
            // Builds a comma list with a trailing comma: category ids 3 and 7 give "3,7,". No
            // saved categories give an empty string.
            likeCategory.append(category.getCatId()+",");
        }

        showProgressDialog(getContext());
        // Uses the first active variant from preferences, so that list must hold at least one
        // entry.
        int variantId=AppPreference.INSTANCE.getVariantsActive().get(0).getVariantId();
        // Location comes from the last stored latitude and longitude, and the maximum price from
        // preferences; the progress dialog shown above is closed in both callbacks.
        Call<ListSearchResponse> call = ApiClient.getService().getDispensaryFilter(textSearch, StringUtil.convertMileToMeters(minMile), StringUtil.convertMileToMeters(maxMile), AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng(),likeCategory.toString(),variantId,1,price,String.valueOf(AppPreference.INSTANCE.getMaxPrice()),page);
        call.enqueue(new Callback<ListSearchResponse>() {
            @Override
            public void onResponse(Call<ListSearchResponse> call, Response<ListSearchResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        //set configure search
                        ConfigureSearch configureSearch = new ConfigureSearch(textSearch, price, String.valueOf(50), likeCategory.toString(), price, String.valueOf(AppPreference.INSTANCE.getMaxPrice()), AppPreference.INSTANCE.getVariantsActive().get(0).getVariantId(), 1,AppPreference.INSTANCE.getLastLat(),AppPreference.INSTANCE.getLastLng());
                        // Stores the query on the response so the result screen receives the
                        // searched text along with the results.
                        response.body().setKey(textSearch);
                        CommonMethod.logFlurry("pressSearchButton");
                        ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(response.body()));
                        // Posted after the result fragment is pushed.
                        EventBus.getDefault().post(configureSearch);
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                } else {
                    // A non-2xx reply shows the HTTP status message.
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

    //========================== Override Method ===========================================

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The intro's home icon and the main layout's cancel text both leave the screen with
            // the same slide-down animation.
            case R.id.icHomeIntro:
            case R.id.tvCancelSearch:
                goBack(R.anim.slide_down);
                break;
            case R.id.layoutSearchInputIntro:
                YoYo.with(Techniques.FadeOut)
                        .duration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .playOn(layoutSearchIntro);
                // Switching to the main layout by hand mirrors the non-first-load branch of
                // initData, then moves focus and the keyboard to the field.
                layoutSearchMain.setVisibility(View.VISIBLE);
                layoutSearchIntro.setVisibility(View.GONE);
                etSearch.requestFocus();
                showKeyboard(etSearch);

                CommonMethod.logFlurry("tapSearchBar");
                break;
            case R.id.iconClear:
                // Clearing the text also fires the watcher, which hides the clear icon and the
                // "Search for" row.
                etSearch.setText("");
                searchAdapter.setSuggestions(null);
                searchAdapter.notifyDataSetChanged();
                break;
            case R.id.tvSearchFor:
                // This row is visible only while the trimmed text is non-empty, so the query
                // passed here is never empty.
                pushToSearchConfig(etSearch.getText().toString().trim());
                break;
        }

    }

    @Override
    public void onClickItemTextListener(Object object, int position, int type) {
        // Searches with the suggestion's value rather than the typed text; the adapter must pass
        // Suggestion objects as the item.
        pushToSearchConfig(((Suggestion)object).getValue());
    }

}
