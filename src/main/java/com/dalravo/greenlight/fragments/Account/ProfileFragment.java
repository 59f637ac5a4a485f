/*
 * Shows the signed-in user's account screen with name, avatar, join month, active reward count and
 * up to five followed dispensaries. It also has buttons that push settings and info screens onto
 * the HomeActivity stack. Display data is reread from AppPreference in initData, which runs when
 * the view is created, when an EventBus Profile event arrives, and after the reward fetch stores
 * its result. A Dispensary event refreshes only the follow strip. Logging out asks for
 * confirmation, calls the server with the device id, clears stored data and restarts at
 * SplashActivity in a fresh task.
 */
package com.dalravo.greenlight.fragments.Account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SplashActivity;
import com.dalravo.greenlight.adapters.FollowAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.objects.response.ActiveRewardResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.NavigationTopBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for every button on the screen and as the follow adapter's item
 * callback, so one fragment instance routes all taps.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, FollowAdapter.OnCLickItemDispensary {
    private View btEdit, btDone, btPushNotifi, btSupport, btPrivacy, btTerm, layoutFollow, btLogOut, btMyRewards;
    private Profile profile;
    private TextView tvName;
    private TextView tvNumberActive;
    private TextView tvJoined;
    private ImageView imageAvatar;
    private NavigationTopBar navigationTopBar;
    private RecyclerView recyclerView;
    private FollowAdapter followAdapter;
    /**
     * Reused buffer for the follow strip: getFineDispensarys clears and refills this same list,
     * and the adapter is handed this one object each time.
     */
    private ArrayList<Dispensary> listFollow;
    private TextView tvVersion;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationBar) {
        super.onNavigationUpdate(navigationBar);
        navigationBar.getLeftButton().setVisibility(View.GONE);
        navigationBar.getTitle().setText("My Account");
        navigationBar.getContainerView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_50));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which spans view recreation. The
        // isRegistered check avoids registering twice, which EventBus rejects with an exception.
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
    public void onEvent(Profile profile) {
        // The posted Profile is ignored. The stored copy in AppPreference is read instead, and the
        // whole screen is redrawn from it.
        this.profile = AppPreference.INSTANCE.getProfile();
        Log.d("___profile", "onEvent: " + this.profile.getAvatar());
        initData();
    }

    @Subscribe
    public void onEvent(Dispensary dispensary) {

        // The adapter is null until onViewCreated first runs, so an event before then is dropped.
        // Otherwise only the follow strip is refreshed, which expects getFollowings() to return a
        // value.
        if (followAdapter != null) {
            followAdapter.setDispensaries(getFineDispensarys());
            followAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btEdit = view.findViewById(R.id.btEdit);
        btDone = view.findViewById(R.id.btClose);
        btPushNotifi = view.findViewById(R.id.btPush);
        btSupport = view.findViewById(R.id.btSupport);
        btPrivacy = view.findViewById(R.id.btPrivacy);
        btTerm = view.findViewById(R.id.btTerm);
        layoutFollow = view.findViewById(R.id.layoutFollow);
        btLogOut = view.findViewById(R.id.btLogout);
        btMyRewards = view.findViewById(R.id.btMyRewards);
        // The rewards entry is hidden whenever the stored hideReservation flag is set.
        btMyRewards.setVisibility(AppPreference.INSTANCE.hideReservation() ? View.GONE : View.VISIBLE);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvNumberActive = view.findViewById(R.id.tvNumberActive);
        tvJoined = view.findViewById(R.id.tvJoined);
        imageAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // Followed dispensaries scroll sideways in one row, and nested scrolling is turned off for
        // this list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter outlives the view. When the fragment's view is rebuilt, the existing adapter
        // and its data are reattached to the new RecyclerView instead of being recreated, but the
        // click callback is set again each time.
        if (followAdapter == null) {
            followAdapter = new FollowAdapter();
        }
        followAdapter.setOnCLickItemDispensary(this);
        recyclerView.setAdapter(followAdapter);
        btDone.setOnClickListener(this);
        btPushNotifi.setOnClickListener(this);
        btSupport.setOnClickListener(this);
        btPrivacy.setOnClickListener(this);
        btTerm.setOnClickListener(this);
        btEdit.setOnClickListener(this);
        btLogOut.setOnClickListener(this);
        layoutFollow.setOnClickListener(this);
        btMyRewards.setOnClickListener(this);
        // Must run after every view above is bound, since it writes into them.
        initData();
    }

    private void initData() {
        profile = AppPreference.INSTANCE.getProfile();
        // There are three cases. A cached non-empty list shows its size, so 3 rewards fill the
        // active_rewards string with "3". A cached empty list leaves the text as inflated. No
        // cached list starts a fetch, whose callback caches the result and calls initData again,
        // which then takes one of the first two branches.
        if (AppPreference.INSTANCE.getActiveRewards() != null) {
            if (AppPreference.INSTANCE.getActiveRewards().size() > 0) {
                tvNumberActive.setText(getResources().getString(R.string.active_rewards, String.valueOf(AppPreference.INSTANCE.getActiveRewards().size())));
            }
        } else {
            callServiceGetUserReward();
        }
        // With no stored followings the adapter is given null instead of a list.
        if (AppPreference.INSTANCE.getFollowings() != null) {
            followAdapter.setDispensaries(getFineDispensarys());
        } else {
            followAdapter.setDispensaries(null);
        }
        followAdapter.notifyDataSetChanged();
        tvName.setText(profile.getFullName());
        CommonMethod.loadImage(profile.getAvatar(), imageAvatar, R.drawable.person_icon_large, 0);
        // joinedAt is a numeric string parsed to a long timestamp and formatted as month and year.
        // A non-numeric value makes Long.parseLong throw NumberFormatException.
        tvJoined.setText(getString(R.string.member_since, CommonMethod.convertTimeStampDispensaryToMyDate(Long.parseLong(profile.getJoinedAt()), "MMM yyyy")));
        tvVersion.setText("version 1.4.0");
    }

    private void callServiceGetUserReward() {
        ApiClient.getService().getUserRewards().enqueue(new Callback<ActiveRewardResponse>() {
            @Override
            public void onResponse(Call<ActiveRewardResponse> call, Response<ActiveRewardResponse> response) {
                // Drops the response once the fragment is detached, since both the alert and
                // initData need an activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getActiveRewards() != null) {
                        AppPreference.INSTANCE.setActiveRewards(response.body().getActiveRewards());
                        initData();
                    } else if (response.body().getCode() < -1000) {
                        showAlert("Message", response.body().getErrorMessage(), getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveRewardResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Copies at most the first five followed dispensaries into listFollow, so 7 followings give
     * items 0 to 4 and 3 give all three. The loop breaks as soon as the index reaches the list
     * size. It expects getFollowings() to return a value.
     */
    private ArrayList<Dispensary> getFineDispensarys() {
        if (listFollow == null) {
            Log.d("___", "getFineDispensarys:1");
            listFollow = new ArrayList<>();
        } else {
            Log.d("___", "getFineDispensarys:2");
            listFollow.clear();
        }
        for (int i = 0; i < 5; i++) {
            if (i < AppPreference.INSTANCE.getFollowings().getDispensaries().size()) {
                listFollow.add(AppPreference.INSTANCE.getFollowings().getDispensaries().get(i));
            } else {
                break;
            }
        }
        return listFollow;
    }

    @Override
    public void onClick(View view) {
        // Each push except the rewards one first checks the top fragment's type, so a second tap
        // doesn't stack a duplicate screen. The casts require the host activity to be
        // HomeActivity.
        switch (view.getId()) {
            case R.id.btClose:
                // Pops this screen with a slide-down animation.
                goBack(R.anim.slide_down);
                break;
            case R.id.btEdit:

                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof ProfileDetailsFragment))
                    ((HomeActivity) getActivity()).pushFragment(ProfileDetailsFragment.newInstance(), R.anim.slide_up);
                CommonMethod.logFlurry("editProfile");
                logFirebaseEvent("TapEditProfile");
                break;
            case R.id.btPrivacy:
                // Privacy and terms share PrivacyFragment with a different mode constant. While
                // either is on top, the type check also blocks pushing the other.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof PrivacyFragment))
                    ((HomeActivity) getActivity()).pushFragment(PrivacyFragment.newInstance(PrivacyFragment.PRIVACY_POLICY));
                CommonMethod.logFlurry("SelectPrivacyPolicy");
                logFirebaseEvent("SelectPrivacyPolicy");

                break;
            case R.id.btMyRewards:
                ((HomeActivity) getActivity()).pushFragment(MyRewardFragment.newInstance());
                break;
            case R.id.btPush:

                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof PushNotificationFragment))
                    ((HomeActivity) getActivity()).pushFragment(PushNotificationFragment.newInstance());
                CommonMethod.logFlurry("tapToPushNotifications");
                logFirebaseEvent("TapToPushNotifications");

                break;
            case R.id.btSupport:
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof SupportFragment))
                    ((HomeActivity) getActivity()).pushFragment(SupportFragment.newInstance());
                CommonMethod.logFlurry("tapSupport");
                logFirebaseEvent("TapSupport");

                break;
            case R.id.btLogout:
                logFirebaseEvent("logout");
                CommonMethod.logFlurry("logout");

                logout();
                break;
            case R.id.btTerm:
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof PrivacyFragment))
                    ((HomeActivity) getActivity()).pushFragment(PrivacyFragment.newInstance(PrivacyFragment.TERMS_CONDITIONS));
                logFirebaseEvent("SelectTermsAndConditions");
                CommonMethod.logFlurry("SelectTermsAndConditions");
                break;
            case R.id.layoutFollow:
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FollowFragment))
                    ((HomeActivity) getActivity()).pushFragment(FollowFragment.newInstance());
                CommonMethod.logFlurry("TapFollowingList");
                logFirebaseEvent("TapFollowing");
                break;
        }
    }

    private void logout() {
        // Nothing happens until the user confirms; NO just closes the dialog.
        showAlert("Message", "Are you sure you want to log out?", "YES", "NO", new AlertListener() {
            @Override
            public void yesOnClick() {
                showProgressDialog(getContext());

                // The server logout is keyed by this device's id.
                ApiClient.getService().logout(AppDevice.getDeviceId(getContext())).enqueue(new Callback<CodeResponse>() {
                    @Override
                    public void onResponse(Call<CodeResponse> call, Response<CodeResponse> response) {
                        // The progress dialog is hidden first on every outcome: success, server
                        // refusal or network failure.
                        hideProgressDialog();

                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                // Local data is cleared only after the server confirms. The
                                // NEW_TASK and CLEAR_TASK flags drop the whole back stack so
                                // signed-in screens can't be returned to, and finish() closes the
                                // current activity.
                                AppPreference.INSTANCE.signOut();
                                Intent intent = new Intent(getContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // A server refusal shows its own error text, while an HTTP error
                                // shows the response's status message.
                                showAlert(getString(R.string.failure), response.body().getErrorMessage());
                            }
                        } else {
                            showAlert(getString(R.string.failure), response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CodeResponse> call, Throwable t) {
                        hideProgressDialog();
                        showAlert(getString(R.string.failure), t.getMessage());
                    }
                });


            }

            @Override
            public void noOnClick() {

            }
        });
    }

    @Override
    public void onClickItemDispensary(Dispensary dispensary) {
        // Opens the tapped dispensary's feed, passing only the dispensary and null for the other
        // four arguments, unless a feed profile is already on top.
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment))
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(dispensary, null, null, null, null));
    }
}
