/*
 * Asks the user during sign-in whether to allow notifications and stores the answer in
 * AppPreference as 1 or 0. It then opens HomeActivity as a fresh task, but only once automatic
 * date & time and automatic time zone are both on. If either is off, it shows an alert whose
 * button opens the system date settings and sets isOpenSetting. onResume then calls goToHome
 * again, so the check repeats each time the user comes back.
 */
package com.dalravo.greenlight.fragments.signin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SignUpActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontTextView;

public class EnableNotificationFragment extends BaseFragment implements View.OnClickListener{
    private AutoHighlightTextView tvTurnOn,tvTurnOff;
    private FontTextView tvEnableNoti,tvIntroNoti;
    /**
     * Set once the user is sent to date settings and never cleared, so every later onResume
     * retries navigation until the check passes.
     */
    private boolean isOpenSetting=false;


    public EnableNotificationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar on either of the two activities that can host this screen; any
        // other host is left unchanged.
        if(getActivity() instanceof SignUpActivity){
            ((SignUpActivity)getActivity()).hideStatusBar();
        }else if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideStatusBar();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enable_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
    }
    //Helpers
    private void initVariable(){
        tvTurnOn=(AutoHighlightTextView)findViewById(R.id.tvTurnOnNoti);
        tvTurnOn.setOnClickListener(this);
        tvTurnOn.setNormal(true);
        tvTurnOn.setSpacing(0.1F);
        tvTurnOff=(AutoHighlightTextView)findViewById(R.id.tvTurnOffNoti);
        tvTurnOff.setOnClickListener(this);
        tvTurnOff.setNormal(true);
        tvTurnOff.setSpacing(0.1F);
        tvEnableNoti=(FontTextView)findViewById(R.id.tvEnableNotification);
        tvEnableNoti.setBold(true);
        tvIntroNoti=(FontTextView)findViewById(R.id.tvIntroNotification);
        tvIntroNoti.setSpacing(0.12F);
        tvIntroNoti.setNormal(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvTurnOffNoti:
                // 0 stores "notifications off", and the branch below stores 1 for on; either way
                // the same time-settings check follows.
                AppPreference.INSTANCE.setEnableNotification(0);
                goToHome();
                break;
            case R.id.tvTurnOnNoti:
                AppPreference.INSTANCE.setEnableNotification(1);
                goToHome();
                break;
        }
    }

    private void goToHome(){
        //go to main home screen once automatic date/time and time zone are enabled
        String settingsAutoTime= Settings.System.getString(getActivity().getContentResolver(),Settings.Global.AUTO_TIME);
        String settingsTImeZone= Settings.System.getString(getActivity().getContentResolver(),Settings.Global.AUTO_TIME_ZONE);
        // A value of "0" means the setting is disabled; either one being off blocks navigation.
        if(settingsAutoTime.contentEquals("0") || settingsTImeZone.contentEquals("0")){
            showAlert("Notification", "Please enable \"automatic date & time\" and \"automatic time zone\" to open app", "I got it", "", new AlertListener() {
                @Override
                public void yesOnClick() {
                    //go to setting screen
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    isOpenSetting=true;
                }

                @Override
                public void noOnClick() {

                }
            });
            // Stops here so HomeActivity is not opened until both settings are on.
            return;
        }

        Intent intent=new Intent(getContext(), HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the sign-up activities, so Back from home
        // cannot return to this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes show_loading=true to HomeActivity.
        intent.putExtra("show_loading", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires when the user returns from the settings screen opened by the alert, and re-runs
        // the same check.
        if(isOpenSetting){
            goToHome();
        }
    }
}
