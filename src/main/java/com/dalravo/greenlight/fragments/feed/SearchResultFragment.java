/*
 * Shows keyword search results in three switchable lists (items, deals and dispensaries) and loads
 * more of them as the user scrolls. Each text change that leaves non-blank text in the search box
 * sends a request. A response whose key still matches the box fills all three adapters, rebuilds
 * configureSearch and posts it on EventBus. Scrolling near the end of a list asks for the next
 * page with configureSearch and page, and the answer is appended to every list at once. While
 * started, the fragment also takes ListSearchResponse events, which replace the results and reset
 * paging, and ConfigureSearch events, which change the parameters later pages use.
 */
package com.dalravo.greenlight.fragments.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.DispensariesAdapter;
import com.dalravo.greenlight.adapters.ItemsInDispensaryAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.ConfigureSearch;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.objects.response.ListSearchResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the tabs and search-bar icons, and as the row-click callback
 * for both adapter types.
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, DispensariesAdapter.OnClickItemDispensary, ItemsInDispensaryAdapter.OnClickItemResultSearch {

    private RecyclerView recyclerViewDeals;
    private RecyclerView recyclerViewItems;
    private RecyclerView recyclerViewDispensaries;
    /**
     * Two instances of the same adapter class serve items and deals; initData tells them apart
     * with setType.
     */
    private ItemsInDispensaryAdapter itemsAdapter;
    private ItemsInDispensaryAdapter dealsAdapter;
    private DispensariesAdapter dispensariesAdapter;
    /**
     * Last full response shown; the filter button passes on its key.
     */
    private ListSearchResponse searchResponse;
    /**
     * Turns true after the first successful search, whether or not it matches the current text;
     * until then an empty list keeps the prompt text instead of the "no data" message.
     */
    private boolean searched = false;
    private EditText etSearch;
    private int dispensaryId;
    private int hasFollowed;
    private View layoutEmpty, searchBar, iconLoading;
    private TextView tvEmptyDetail;
    /**
     * Parameters of the last matching search or of a received ConfigureSearch event; while it is
     * null, serviceFindMore does nothing, so scrolling cannot page.
     */
    private ConfigureSearch configureSearch;

    /**
     * Stores the response on the instance rather than in arguments, so it is not kept if the
     * system recreates the fragment.
     */
    public static SearchResultFragment newInstance(ListSearchResponse searchResponse) {
        SearchResultFragment resultFragment = new SearchResultFragment();
        resultFragment.searchResponse = searchResponse;
        return resultFragment;
    }

    public static SearchResultFragment newInstance() {
        SearchResultFragment resultFragment = new SearchResultFragment();
        return resultFragment;
    }

    public void setHasFollowed(int hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    /**
     * Registration lasts from onStart to onStop, so EventBus events posted while the fragment is
     * stopped are not delivered to it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Resets paging before replacing the lists, so the next scroll-triggered load asks for page 1
     * of the new result set.
     */
    @Subscribe
    public void onEvent(ListSearchResponse listSearchResponse) {
        if (listSearchResponse != null) {
            page=1;
            canloadDeals = canloadMoreProducts = canloadMoreDispensarys = true;
            this.searchResponse = listSearchResponse;
            // Without a view the lists and widgets are not there to fill, so only the response is
            // kept.
            if (getView() != null) {
                // initData reselects the items tab, so after an event the items list is always the
                // one shown.
                initData();
                initDataResponse(listSearchResponse);
            }
        }
    }

    /**
     * The fragment also receives the object it posts itself at the end of a matching search, which
     * leaves the field pointing at the same instance.
     */
    @Subscribe
    public void onEvent(ConfigureSearch configureSearch) {
        if (configureSearch != null) {
            this.configureSearch = configureSearch;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resize mode lets the lists shrink above the soft keyboard; it is set on the activity's
        // window, not only on this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(view);
        initData();
    }

    /**
     * Binds the views and wires listeners; onViewCreated calls it before initData, which needs the
     * lists found here.
     */
    private void initView(View view) {
        layoutEmpty = view.findViewById(R.id.emptyLayout);
        searchBar = view.findViewById(R.id.searchBar);
        iconLoading = view.findViewById(R.id.iconLoading);
        iconLoading.setVisibility(View.GONE);
        recyclerViewDeals = view.findViewById(R.id.recyclerViewDeal);
        recyclerViewDispensaries = view.findViewById(R.id.recyclerViewDispensary);
        recyclerViewItems = view.findViewById(R.id.recyclerViewItem);
        view.findViewById(R.id.tabItem).setOnClickListener(this);
        view.findViewById(R.id.tabDispensary).setOnClickListener(this);
        view.findViewById(R.id.tabDeal).setOnClickListener(this);
        tvEmptyDetail = layoutEmpty.findViewById(R.id.tvEmptyDetail);
        // The prompt text shows until the first successful search.
        tvEmptyDetail.setVisibility(View.VISIBLE);
        tvEmptyDetail.setText(this.getString(R.string.you_can));
        // The clear icon and cancel text are not used on this screen.
        view.findViewById(R.id.iconClear).setVisibility(View.GONE);
        view.findViewById(R.id.tvCancelSearch).setVisibility(View.GONE);
        view.findViewById(R.id.layoutSearchInput).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_corner_search));
        etSearch = searchBar.findViewById(R.id.etSearchAddress);
        etSearch.setEnabled(true);
        // The keyboard search button only logs and hides the keyboard, because text changes
        // already start the search.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                        !TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                    logFirebaseEvent("pressSearchButton");
                    hideKeyboard();
                }
                // Returning false leaves the editor's default handling in place.
                return false;
            }
        });

        ((TextView) searchBar.findViewById(R.id.tvSortSearchBar)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        searchBar.findViewById(R.id.icHome).setVisibility(View.VISIBLE);
        searchBar.findViewById(R.id.icHome).setOnClickListener(this);
        searchBar.findViewById(R.id.tvSortSearchBar).setOnClickListener(this);

        // The three scroll listeners are the same apart from the flag they test; the one request
        // they share fills all three lists.
        recyclerViewDeals.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can trigger a load.
                if (dy > 0) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int totalItemCount = linearLayoutManager.getItemCount();
                    // The child count plus the first visible position estimates the position just
                    // past the last shown row; with 10 rows shown from position 15 this gives 25.
                    int lastVisibleItem = linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition();
                    // Loads once fewer than three rows remain; with 25 and 27 items, 28 > 27
                    // starts a load, while with 30 items it waits.
                    if (lastVisibleItem + 3 > totalItemCount) {
                        // isLoading is shared by all three lists, so at most one page request is
                        // in flight.
                        if (canloadDeals && !isLoading) {
                            serviceFindMore();
                        }
                    }
                }
            }
        });
        recyclerViewItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition();
                    if (lastVisibleItem + 3 > totalItemCount) {
                        if (canloadMoreProducts && !isLoading) {
                            serviceFindMore();
                        }
                    }
                }
            }
        });

        recyclerViewDispensaries.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition();
                    if (lastVisibleItem + 3 > totalItemCount) {
                        if (canloadMoreDispensarys && !isLoading) {
                            serviceFindMore();
                        }
                    }
                }
            }
        });

        // Each change fires a request with no debounce; responses can arrive out of order, and the
        // key check in serviceFind drops those that no longer match.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    // Page 0 is used for the first request; after a matching response the page
                    // field is set to 1 for the next load.
                    serviceFind(etSearch.getText().toString().trim(), 0);
                } else {
                    // Blank text empties the lists in place; the null checks cover adapters that
                    // have never had a list set.
                    if (dealsAdapter.getDeals() != null) {
                        dealsAdapter.getDeals().clear();
                    }
                    if (itemsAdapter.getItems() != null) {
                        itemsAdapter.getItems().clear();
                    }
                    if (dispensariesAdapter.getDispensaries() != null) {
                        dispensariesAdapter.getDispensaries().clear();
                    }
                    dealsAdapter.notifyDataSetChanged();
                    dispensariesAdapter.notifyDataSetChanged();
                    itemsAdapter.notifyDataSetChanged();
                    // The loading icon is hidden here too, since responses to earlier text can no
                    // longer show results.
                    iconLoading.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                    tvEmptyDetail.setText(SearchResultFragment.this.getString(R.string.you_can));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Shows the empty layout for a list of the given size; the "no data" text replaces the prompt
     * only after a search has run.
     */
    private void checkEmptyView(int size) {
        if (size != 0) {
            layoutEmpty.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
            if (searched) {
                tvEmptyDetail.setText("no data");
            }
        }
    }

    /**
     * Adapters are created only once, so when the view is rebuilt the same adapters and their
     * lists are attached to the new lists.
     */
    private void initData() {
        if (dispensariesAdapter == null) {
            dispensariesAdapter = new DispensariesAdapter();
        }
        // Listeners and types are set again each time so the adapters point at this fragment after
        // a rebuild.
        dispensariesAdapter.setOnClickItemDispensary(this);
        if (dealsAdapter == null) {
            dealsAdapter = new ItemsInDispensaryAdapter();
        }
        dealsAdapter.setType(Constants.DEAL_TYPE);
        dealsAdapter.setOnClickItemResultSearch(this);
        dealsAdapter.notifyDataSetChanged();
        if (itemsAdapter == null) {
            itemsAdapter = new ItemsInDispensaryAdapter();
        }
        itemsAdapter.setType(1);
        itemsAdapter.setOnClickItemResultSearch(this);
        recyclerViewDispensaries.setAdapter(dispensariesAdapter);
        recyclerViewDispensaries.setHasFixedSize(true);
        recyclerViewDispensaries.setNestedScrollingEnabled(false);
        // Each list gets a new layout manager because one manager can belong to only one
        // RecyclerView.
        recyclerViewDispensaries.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewItems.setAdapter(itemsAdapter);
        recyclerViewItems.setHasFixedSize(true);
        recyclerViewItems.setNestedScrollingEnabled(false);
        recyclerViewItems.setLayoutManager(new LinearLayoutManager(getContext()));
        itemsAdapter.notifyDataSetChanged();
        recyclerViewDeals.setAdapter(dealsAdapter);
        recyclerViewDeals.setHasFixedSize(true);
        recyclerViewDeals.setNestedScrollingEnabled(false);
        recyclerViewDeals.setLayoutManager(new LinearLayoutManager(getContext()));
        dispensariesAdapter.notifyDataSetChanged();
        // The items tab is the default; the empty layout follows the item count, and a null list
        // counts as empty.
        hideKeyboard();
        recyclerViewDeals.setVisibility(View.GONE);
        recyclerViewDispensaries.setVisibility(View.GONE);
        recyclerViewItems.setVisibility(View.VISIBLE);
        if (itemsAdapter.getItems() != null)
            checkEmptyView(itemsAdapter.getItems().size());
        else {
            layoutEmpty.setVisibility(View.VISIBLE);
            if (searched) {
                tvEmptyDetail.setText("no data");
            }
        }
    }

    /**
     * Tab taps show one list and hide the other two; the empty layout then follows the shown
     * list's size, with null treated like an empty list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns to the root screen of the home activity.
            case R.id.icHome:
                ((HomeActivity) getActivity()).popToRootFragment(R.anim.slide_from_right_out);
                break;
            case R.id.tabItem:
                hideKeyboard();
                logFirebaseEvent("TapItems");
                recyclerViewDeals.setVisibility(View.GONE);
                recyclerViewDispensaries.setVisibility(View.GONE);
                recyclerViewItems.setVisibility(View.VISIBLE);
                if (itemsAdapter.getItems() != null)
                    checkEmptyView(itemsAdapter.getItems().size());
                else {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    if (searched) {
                        tvEmptyDetail.setText("no data");
                    }
                }
                break;
            case R.id.tabDeal:
                logFirebaseEvent("TapDeals");
                hideKeyboard();
                recyclerViewDeals.setVisibility(View.VISIBLE);
                recyclerViewDispensaries.setVisibility(View.GONE);
                recyclerViewItems.setVisibility(View.GONE);
                if (dealsAdapter.getDeals() != null)
                    checkEmptyView(dealsAdapter.getDeals().size());
                else {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    if (searched) {
                        tvEmptyDetail.setText("no data");
                    }
                }
                break;
            case R.id.tabDispensary:
                logFirebaseEvent("TapDispensries");
                hideKeyboard();
                recyclerViewDeals.setVisibility(View.GONE);
                recyclerViewDispensaries.setVisibility(View.VISIBLE);
                recyclerViewItems.setVisibility(View.GONE);
                if (dispensariesAdapter.getDispensaries() != null)
                    checkEmptyView(dispensariesAdapter.getDispensaries().size());
                else {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    if (searched) {
                        tvEmptyDetail.setText("no data");
                    }
                }
                break;
            // Before any successful search, tapping the filter does nothing.
            case R.id.tvSortSearchBar:
                logFirebaseEvent("TapFilter");
                // The filter screen opens only after a search has succeeded. It receives the
                // response key and the current configuration. It is added over this screen, which
                // keeps its view, so the filtered results posted on Find are not replaced by a new
                // search from the restored text.
                if (searched) {
                    ((HomeActivity) getActivity()).pushFragment(SearchConfigureFragment.newInstance(searchResponse.getKey(), configureSearch), R.anim.slide_up, true);
                }
                break;
        }
    }

    /**
     * Opens the dispensary profile unless a profile is already on top, so a second tap does not
     * push another copy.
     */
    @Override
    public void onClickItemDispensaryListener(Dispensary dispensary, int pos) {
        // The cast assumes the fragment is hosted by HomeActivity.
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(dispensary, null, null, null, null));
        }
        dispensaryId = dispensary.getDispId();
    }

    @Override
    public void onClickItemResultSearchListener(Product product) {
        // The product is marked selected before the profile opens, and is passed in the fourth
        // argument so the profile receives it.
        product.setSelected(true);
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(product.getDispensary(), null, null, product, null));
        }
        dispensaryId = product.getDispId();
    }

    @Override
    public void onClickDealResultSearchListener(Deal deal) {
        // The deal goes in the fifth argument, and its dispensary supplies the id.
        deal.setSelected(true);
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(deal.getDispensary(), null, null, null, deal));
        }
        dispensaryId = deal.getDispensary().getDispId();
    }

    /**
     * Paging state is shared by the three lists: one page counter and one loading flag, plus a
     * flag per list that turns false once a page brings no rows for that list.
     */
    int page = 1;
    boolean canloadMoreDispensarys = true;
    boolean canloadMoreProducts = true;
    boolean canloadDeals = true;
    boolean isLoading = false;

    /**
     * Fetches page `page` with configureSearch and appends each non-empty list; with no
     * configuration it returns without a request.
     */
    private void serviceFindMore() {
        if (configureSearch != null) {
            isLoading = true;
            // The configuration in use is captured so a response to older parameters can be
            // recognised.
            final ConfigureSearch requestedSearch = configureSearch;
            ApiClient.getService().getDispensaryFilter(configureSearch.getKey(),
                    StringUtil.convertMileToMeters(configureSearch.getMinDistance()),
                    StringUtil.convertMileToMeters(configureSearch.getMaxDistance()),
                    AppPreference.INSTANCE.getLastLat(),
                    AppPreference.INSTANCE.getLastLng(), configureSearch.getCatIds(),
                    configureSearch.getVariantIds(), configureSearch.getSortBy(),
                    configureSearch.getFromPrice(), configureSearch.getToPrice(), page, "").enqueue(new Callback<ListSearchResponse>() {
                @Override
                public void onResponse(Call<ListSearchResponse> call, Response<ListSearchResponse> response) {
                    // isLoading is cleared before the stale check, so a dropped response does not
                    // block later loads.
                    isLoading = false;
                    hideProgressDialog();
                    // A new search or a ConfigureSearch event has replaced the configuration, so
                    // this page belongs to older parameters and is discarded.
                    if (requestedSearch != configureSearch) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            if (page==0){
                                dispensariesAdapter.getDispensaries().clear();
                                dealsAdapter.getDeals().clear();
                                itemsAdapter.getItems().clear();
                            }
                            // A list with no rows on this page stops further loads from that
                            // list's scroll listener, but the other lists keep paging.
                            if (response.body().getDeals().size() == 0) {
                                canloadDeals = false;
                            } else {
                                dealsAdapter.getDeals().addAll(response.body().getDeals());
                                dealsAdapter.notifyDataSetChanged();
                            }
                            if (response.body().getItems().size() == 0) {
                                canloadMoreProducts = false;
                            } else {
                                itemsAdapter.getItems().addAll(response.body().getItems());
                                itemsAdapter.notifyDataSetChanged();
                            }
                            if (response.body().getDispensaries().size() == 0) {
                                canloadMoreDispensarys = false;
                            } else {
                                dispensariesAdapter.getDispensaries().addAll(response.body().getDispensaries());
                                dispensariesAdapter.notifyDataSetChanged();
                            }
                            // The counter advances once per successful page, e.g. from 1 to 2, so
                            // the next scroll asks for the following page.
                            page++;
                        } else {
                            // Only error codes below -1000 are shown to the user; other failures
                            // reported in the body are silent.
                            if (response.body().getCode() < -1000) {
                                showAlert("Message", response.body().getErrorMessage(), getActivity());
                            }
                        }
                    } else {
                        showAlert("Error", response.message());
                    }
                }

                // Page and flags are left as they were, so the next scroll retries the same page.
                @Override
                public void onFailure(Call<ListSearchResponse> call, Throwable t) {
                    isLoading = false;
                    hideProgressDialog();
                    t.printStackTrace();
                    showAlert("Error", t.getMessage());
                }
            });
        }
    }

    /**
     * Runs a keyword search with defaults from preferences: 0 to 50 miles, the stored categories,
     * the first active variant, sort value 1 and prices from 0 to the stored maximum.
     */
    private void serviceFind(final String textSearch, int page) {
        iconLoading.setVisibility(View.VISIBLE);
        // Category ids are joined with a trailing comma, e.g. ids 3 and 7 give "3,7,", and an
        // empty list gives "".
        ArrayList<Category> catFilter = AppPreference.INSTANCE.getCategories();
        StringBuilder categories = new StringBuilder();
        for (Category category :
                catFilter) {
            categories.append(category.getCatId() + ",");
        }
        Log.d("______T", "serviceFind: " + textSearch);
        // Needs at least one active variant, since the first one is read by index.
        ApiClient.getService().getDispensaryFilter(
                textSearch, StringUtil.convertMileToMeters(0),
                StringUtil.convertMileToMeters(50),
                AppPreference.INSTANCE.getLastLat(),
                AppPreference.INSTANCE.getLastLng(), categories.toString(),
                AppPreference.INSTANCE.getVariantsActive().get(0).getVariantId(), 1, String.valueOf(0),
                String.valueOf(AppPreference.INSTANCE.getMaxPrice()), page, "").enqueue(new Callback<ListSearchResponse>() {
            @Override
            public void onResponse(Call<ListSearchResponse> call, Response<ListSearchResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // These two steps run for any successful response, before the key is
                        // compared with the current text.
                        searched = true;
                        CommonMethod.logFlurry("pressSearchButton");
                        // Only show the result if it still matches the current search text
                        if (response.body().getKey().equalsIgnoreCase(etSearch.getText().toString().trim())) {
                            // The configuration is rebuilt only for the current text. Paging and
                            // the filter screen both read this object.
                            configureSearch = new ConfigureSearch(textSearch,
                                    String.valueOf(0), String.valueOf(50),
                                    categories.toString(),
                                    String.valueOf(0), String.valueOf(AppPreference.INSTANCE.getMaxPrice()),
                                    AppPreference.INSTANCE.getVariantsActive().get(0).getVariantId(), 1,
                                    AppPreference.INSTANCE.getLastLat(),
                                    AppPreference.INSTANCE.getLastLng());
                            // The loading icon stays visible when the response is stale, so it
                            // hides only once the current text's response arrives.
                            iconLoading.setVisibility(View.GONE);
                            searchResponse = response.body();
                            // The lists are replaced here, not appended, so the first page of a
                            // new keyword drops the old results.
                            initDataResponse(searchResponse);
                            // A new keyword starts its paging afresh.
                            SearchResultFragment.this.page = 1;
                            // Every list may page again for the new keyword.
                            canloadDeals = canloadMoreProducts = canloadMoreDispensarys = true;
                            Log.d("___", "onResponse: ");
                            // Posting lets other subscribers, such as a filter screen, see the
                            // parameters of the current search.
                            EventBus.getDefault().post(configureSearch);
                        }
                    } else {
                        // The icon is hidden whatever the reported code, but only codes below
                        // -1000 raise an alert.
                        iconLoading.setVisibility(View.GONE);
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                } else {
                    iconLoading.setVisibility(View.GONE);
                    showAlert("Error", response.message());
                }
            }

            // Network failures hide the loading icon and show the error message, leaving the
            // current lists unchanged.
            @Override
            public void onFailure(Call<ListSearchResponse> call, Throwable t) {
                iconLoading.setVisibility(View.GONE);
                t.printStackTrace();
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Puts all three lists of the response into the adapters, then sets the empty layout from
     * whichever list is shown; if none is visible, the empty layout is left as it was.
     */
    private void initDataResponse(ListSearchResponse listSearchResponse) {
        dealsAdapter.setDeals(listSearchResponse.getDeals());
        dispensariesAdapter.setDispensaries(listSearchResponse.getDispensaries());
        itemsAdapter.setItems(listSearchResponse.getItems());
        if (recyclerViewDispensaries.getVisibility() == View.VISIBLE) {
            initLayoutEmpty(listSearchResponse.getDispensaries().size());
        } else if (recyclerViewItems.getVisibility() == View.VISIBLE) {
            initLayoutEmpty(listSearchResponse.getItems().size());
        } else if (recyclerViewDeals.getVisibility() == View.VISIBLE) {
            initLayoutEmpty(listSearchResponse.getDeals().size());
        }
        dealsAdapter.notifyDataSetChanged();
        dispensariesAdapter.notifyDataSetChanged();
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike checkEmptyView, sets the "No data" text on every empty result, whether or not
     * searched is set.
     */
    private void initLayoutEmpty(int size) {
        if (size != 0) {
            layoutEmpty.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
            tvEmptyDetail.setText("No data");
        }
    }
}
