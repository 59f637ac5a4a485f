/*
 * Lists the user's active rewards in a two-column grid, where each reward opens the profile of its
 * dispensary. The grid first shows rewards cached in AppPreference. A server request then replaces
 * both the cache and the shown list when it returns a list. The top bar's right button opens a
 * reward info dialog that is built once and reused.
 */
package com.dalravo.greenlight.fragments.Account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.DispensaryRewardAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.ActiveReward;
import com.dalravo.greenlight.objects.response.ActiveRewardResponse;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyRewardFragment extends BaseFragment {
    RecyclerView rvDisRewards;
    NavigationTopBar navigation_bar;
    DispensaryRewardAdapter rewardAdapter;
    /**
     * The list the adapter shows. It starts as the cached rewards and is swapped for the server
     * list, and tapped positions are resolved against it.
     */
    ArrayList<ActiveReward> activeRewards ;
    CustomViewDialog infoDialog;
    public static MyRewardFragment newInstance() {
        Bundle args = new Bundle();
        MyRewardFragment fragment = new MyRewardFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getTitle().setEnabled(true);
        navigationTopBar.getTitle().setText("My Rewards");
        navigationTopBar.getRightButton().setEnabled(true);
        navigationTopBar.getRightButton().setVisibility(View.VISIBLE);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getRightButton().setImageResource(R.drawable.rewards_info_icon);
        navigationTopBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogInfoReward();
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached rewards are shown at once, so the grid has content while the request runs.
        activeRewards = AppPreference.INSTANCE.getActiveRewards();
        rvDisRewards =  view.findViewById(R.id.rvDisRewards);
        navigation_bar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        rewardAdapter = new DispensaryRewardAdapter();
        rewardAdapter.setRewards(activeRewards);
        onNavigationUpdate(navigation_bar);
        rvDisRewards.setLayoutManager(new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false));
        rvDisRewards.setAdapter(rewardAdapter);
        rewardAdapter.setActionActiveReward(new DispensaryRewardAdapter.ActionClickActiveReward() {
            @Override
            public void onCLickActiveReward(int position) {
                // Taps are ignored when a profile is already on top, so profiles do not stack. The
                // position is looked up in activeRewards, the list currently shown.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(activeRewards.get(position).getDispensary(), null, null, null, null));
                }
            }
        });
        // The request starts on every view creation, so returning to this screen fetches the
        // rewards again.
        callServiceGetUserReward();
    }

    private void callServiceGetUserReward() {
        ApiClient.getService().getUserRewards().enqueue(new Callback<ActiveRewardResponse>() {
            @Override
            public void onResponse(Call<ActiveRewardResponse> call, Response<ActiveRewardResponse> response) {
                    // The cache and the grid change only on a successful response with a non-null
                    // list. An error status or a null list leaves the cached rewards on screen.
                    if (response.isSuccessful() && response.body().getActiveRewards()!=null) {
                        AppPreference.INSTANCE.setActiveRewards(response.body().getActiveRewards());
                        // activeRewards is reassigned so the tap handler looks up positions in the
                        // same list the adapter now shows.
                        activeRewards = response.body().getActiveRewards();
                        rewardAdapter.setRewards(activeRewards);
                        rewardAdapter.notifyDataSetChanged();
                    }
            }

            @Override
            public void onFailure(Call<ActiveRewardResponse> call, Throwable t) {

            }
        });
    }

    private void showDialogInfoReward() {

        // The dialog is created on first use and reused after that, so later taps show the same
        // instance.
        if (infoDialog== null)
        infoDialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_reward_info);
        infoDialog.setGravity(Gravity.CENTER,-1,-2);
        View view = infoDialog.getDialogView().findViewById(R.id.btnSubmitEnable);
        // The close listener is set again on every show, and each new one replaces the previous
        // one on the same view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }
}
