/*
 * Lets the user turn deal announcements and reminders on or off, mirroring the notification
 * settings stored in the profile in AppPreference. initData sets the switches when the view is
 * created. onPause writes their states back as "1" or "0" into the stored profile and sends them
 * to the server. Because this runs on every pause, backgrounding the app saves the settings as
 * well as leaving the screen.
 */
package com.dalravo.greenlight.fragments.Account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.Notification;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.views.NavigationTopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationFragment extends BaseFragment {

    private NavigationTopBar navigationTopBar;
    private SwitchCompat switchDeals, switchReminders;
    /**
     * Settings object read in initData and written in onPause. onPause relies on initData having
     * set it first.
     */
    private Notification notification;
    private Profile profile;

    public static PushNotificationFragment newInstance() {
        return new PushNotificationFragment();
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationBar) {
        navigationBar.reset();
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(R.anim.slide_from_right_out);

            }
        });
        navigationBar.getTitle().setText("Push Notifications");
        navigationBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchDeals = (SwitchCompat) view.findViewById(R.id.switchDeals);
        switchReminders = (SwitchCompat) view.findViewById(R.id.switchReminders);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        initData();

    }


    private void initData() {
        // A profile with no notification settings counts as both enabled: a fresh Notification is
        // kept and both switches start checked.
        if (AppPreference.INSTANCE.getProfile().getNotification() == null) {
            notification = new Notification();
            switchDeals.setChecked(true);
            switchReminders.setChecked(true);
        } else {
            notification = AppPreference.INSTANCE.getProfile().getNotification();
            // Only the exact string "1" turns a switch on. Any other value leaves the switch in
            // the state the layout inflated it with.
            if (notification.getDeals_announcements().equals("1")) {
                switchDeals.setChecked(true);
            }
            if (notification.getReminders().equals("1")) {
                switchReminders.setChecked(true);
            }
        }
    }

    private void callServiceSetNotification(String deal, String reminder) {
        // Results are not checked: success, error codes and network failure are all ignored. The
        // local copy saved in onPause is kept whether or not the server stored it.
        ApiClient.getService().setNotificationSetting(deal, reminder).enqueue(new Callback<CodeResponse>() {
            @Override
            public void onResponse(Call<CodeResponse> call, Response<CodeResponse> response) {
            }

            @Override
            public void onFailure(Call<CodeResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Switch states are mapped back to the same "1" and "0" strings that initData reads.
        notification.setDeals_announcements(switchDeals.isChecked() ? "1" : "0");
        notification.setReminders(switchReminders.isChecked() ? "1" : "0");
        // The profile is reread rather than reused, so other changes saved since this screen
        // opened are kept. Only its notification settings are replaced.
        profile = AppPreference.INSTANCE.getProfile();
        profile.setNotification(notification);
        AppPreference.INSTANCE.setProfile(profile);
        callServiceSetNotification(String.valueOf(notification.getDeals_announcements()), String.valueOf(notification.getReminders()));
    }

}
