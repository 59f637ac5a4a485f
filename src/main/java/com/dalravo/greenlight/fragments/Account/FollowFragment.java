/*
 * Shows the user's followed dispensaries in a paged list, starting from the copy held in
 * AppPreference and refreshing it from the server. Pull-to-refresh resets to page 0 and fetches.
 * Scrolling near the end fetches the next page while canLoadMore is set and no request is running.
 * Each response goes through updateListFollowings, which replaces or extends the list and writes
 * it back to AppPreference. A Dispensary event on EventBus makes the list reload from that stored
 * copy, and onDestroyView posts one so other subscribers can resync.
 */
package com.dalravo.greenlight.fragments.Account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.DispensariesAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.utils.ViewUtils;
import com.dalravo.greenlight.views.NavigationTopBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFragment extends BaseFragment implements DispensariesAdapter.OnClickItemDispensary {

    private SwipeRefreshLayout swipeLayout;
    private View layoutEmpty;
    private RecyclerView recyclerView;

    private NavigationTopBar navigationTopBar;
    /**
     * The next page to request. A refresh resets it to 0, and it increases after each response
     * that carries a list.
     */
    private int page;
    /**
     * This is false until the first refresh, so scrolling never fetches before the user has pulled
     * to refresh once. It is set true when a page comes back full with 12 items.
     */
    private boolean canLoadMore;

    /**
     * Set while a request is in flight, so repeated scroll events do not start a second request
     * for the same page.
     */
    private boolean isLoading;
    private ArrayList<Dispensary> dispensaries;
    private DispensariesAdapter dispensariesAdapter;

    private int dispensaryPosition;
    private int hasFollowed;

    public static FollowFragment newInstance() {

        Bundle args = new Bundle();

        FollowFragment fragment = new FollowFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is checked first because onStart can run several times during the
        // fragment's life, and EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(Dispensary dispensary) {
        if (dispensary == null)
            return;
        dispensaries.clear();
        dispensaries.addAll(AppPreference.INSTANCE.getFollowings().getDispensaries());
        dispensariesAdapter.setDispensaries(dispensaries);
        dispensariesAdapter.notifyDataSetChanged();
    }

    public void setHasFollowed(int hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        navigationTopBar.reset();
        navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(R.anim.slide_from_right_out);
            }
        });
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getTitle().setText("Following");
        navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter are built only when null, so a recreated view, for example after
        // returning from a pushed profile, keeps the pages already loaded instead of resetting to
        // the stored copy.
        if (dispensaries == null) {
            dispensaries = new ArrayList<>();
            dispensaries.addAll(AppPreference.INSTANCE.getFollowings().getDispensaries());
        }
        if (dispensariesAdapter == null)
            dispensariesAdapter = new DispensariesAdapter();
        dispensariesAdapter.setDispensaries(dispensaries);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        layoutEmpty = view.findViewById(R.id.emptyLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        recyclerView.setAdapter(dispensariesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dispensariesAdapter.setOnClickItemDispensary(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, and loading starts once fewer than three
                // items remain below the visible ones. For example, with 5 visible, the first
                // visible at position 5 and 12 in total, 5 + 5 + 3 = 13 > 12 triggers the next
                // page.
                if (dy > 0) { //check for scroll down
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisiblesItems) + 3 > totalItemCount) {
                        if (canLoadMore && !isLoading) {
                            callServiveGetFollowing();
                        }
                    }
                }
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                // A refresh restarts from the first page and turns paging back on, even if the
                // last page fetched was short.
                page = 0;
                canLoadMore = true;
                callServiveGetFollowing();
            }
        });
        // The empty layout is shown whenever the adapter has no items, and it is updated again
        // after each response or failure.
        ViewUtils.setVisible(layoutEmpty, dispensariesAdapter.getItemCount() == 0);
    }

    private void updateListFollowings(ArrayList<Dispensary> dispensaries) {
        if (dispensaries == null)
            return;
        // Page 0, which comes from a refresh, replaces the whole list. Later pages are appended
        // item by item, skipping any dispensary the list already contains by equals, so an item
        // that shifted between pages is not shown twice.
        if (page == 0) {
            this.dispensaries.clear();
            this.dispensaries.addAll(dispensaries);
            this.dispensariesAdapter.notifyDataSetChanged();
        } else {
            for (Dispensary dispensary : dispensaries) {
                if (!this.dispensaries.contains(dispensary)) {
                    this.dispensaries.add(dispensary);
                    this.dispensariesAdapter.notifyItemInserted(this.dispensaries.size() - 1);
                }
            }
        }
        // A copy of the whole list shown so far is written into the stored followings. Passing the
        // same object back to setFollowings is what saves it.
        AppPreference.INSTANCE.getFollowings().setDispensaries(new ArrayList<>(this.dispensaries));
        AppPreference.INSTANCE.setFollowings(AppPreference.INSTANCE.getFollowings());
        ViewUtils.setVisible(layoutEmpty, dispensariesAdapter.getItemCount() == 0);
    }

    @Override
    public void onClickItemDispensaryListener(Dispensary dispensary, int position) {
        dispensaryPosition = position;
        // The profile is pushed only when no profile is already on top, so a double tap does not
        // stack two profiles.
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment))
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(dispensary, null, null, null, null));
    }

    private void callServiveGetFollowing() {
        // isLoading is cleared in both callbacks, so a failed request still allows the next scroll
        // to retry.
        isLoading = true;
        ApiClient.getService().getFollowings(page).enqueue(new Callback<ListFollow>() {
            @Override
            public void onResponse(Call<ListFollow> call, Response<ListFollow> response) {
                hideProgressDialog();
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                isLoading = false;
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().getDispensaries() != null) {
                            updateListFollowings(response.body().getDispensaries());
                            // The page is advanced only after the merge, because
                            // updateListFollowings reads page 0 to decide between replacing and
                            // appending.
                            page++;
                            // A full page of 12 means more may follow. A shorter page, including
                            // an empty list, stops scroll loading until the next refresh.
                            canLoadMore = response.body().getDispensaries().size() == 12;
                        }
                    } else {
                        // Only codes below -1000 raise an alert. For example, -1001 shows the
                        // server's message, while -5 leaves the list unchanged with no message.
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }

                } else {
                    showAlert("Error", response.message());
                }
                ViewUtils.setVisible(layoutEmpty, dispensariesAdapter.getItemCount() == 0);
            }

            @Override
            public void onFailure(Call<ListFollow> call, Throwable t) {
                hideProgressDialog();
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                isLoading = false;
                showAlert("Error", t.getMessage());
                ViewUtils.setVisible(layoutEmpty, dispensariesAdapter.getItemCount() == 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The empty Dispensary tells subscribers to reload from stored followings. This fragment
        // stays registered until onDestroy, so its own onEvent also runs.
        EventBus.getDefault().post(new Dispensary());
    }
}
