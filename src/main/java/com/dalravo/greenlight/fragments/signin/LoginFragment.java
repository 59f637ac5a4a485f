/*
 * Runs the email and password sign-in screen. A tap on sign-in checks the two fields, then sends
 * them with the device id to the login endpoint. A good reply stores the profile, token and
 * followed dispensaries in AppPreference, registers the device, starts a background dispensary
 * feed fetch and calls goToHome. goToHome opens HomeActivity only when automatic date & time and
 * automatic time zone are both on. Otherwise an alert sends the user to date settings and sets
 * isOpenSetting, so the next onResume runs the same check again.
 */
package com.dalravo.greenlight.fragments.signin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SignInActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.ProfileResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontEditText;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles the back button, the reset link and the sign-in link, telling them apart by
 * view id.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private NavigationTopBar navigationTopBar;
    private AutoHighlightTextView tvSignIn;
    private AutoHighlightTextView tvResetPassword;
    private FontTextView tvLogin;
    private FontEditText edtEmail;
    private FontEditText edtPassword;
    /**
     * Set to true only from the settings alert's button; after that, every onResume calls goToHome
     * again.
     */
    private boolean isOpenSetting = false;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With pan mode the window shifts up when the keyboard opens, so the focused field stays
        // visible without the layout being resized.
        setSotfInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        setupUI(view);
    }

    /**
     * Needs the inflated layout, so it runs from onViewCreated; tvLogin is only styled and gets no
     * click listener.
     */
    private void initView() {
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        navigationTopBar.getLeftButton().setOnClickListener(this);
        navigationTopBar.setBackground(R.color.transparent);
        navigationTopBar.setPaddingLeftButton(-2);
        navigationTopBar.getLeftButton().setImageResource(R.drawable.new_back_icon);

        tvResetPassword = (AutoHighlightTextView) findViewById(R.id.tvResetPassword);
        tvResetPassword.setNormal(true);
        tvResetPassword.setOnClickListener(this);
        tvSignIn = (AutoHighlightTextView) findViewById(R.id.tvSignIn);
        tvSignIn.setOnClickListener(this);
        tvSignIn.setNormal(true);
        tvSignIn.setSpacing(0.1f);
        tvLogin = (FontTextView) findViewById(R.id.tvLogin);
        tvLogin.setNormal(true);
        tvLogin.setSpacing(0.1f);
        edtEmail = (FontEditText) findViewById(R.id.edtEmail);
        edtPassword = (FontEditText) findViewById(R.id.edtPassword);
        edtEmail.setNormal(true);
        edtPassword.setNormal(true);
    }


    @Override
    public void onClick(View v) {
        // nav_left_button is the id of the top bar's left button, which was given this listener in
        // initView.
        switch (v.getId()) {
            case R.id.nav_left_button:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_from_right_to_left_in, R.anim.slide_from_right_out);
                break;
            case R.id.tvResetPassword:
                logFirebaseEvent("TapForgotPassword");
                ((SignInActivity) getActivity()).pushFragment(ResetPasswordFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                break;
            case R.id.tvSignIn:
                logFirebaseEvent("TaoLoginOnLogin");
                checkLogin();
                break;
        }
    }

    private void checkLogin() {
        if (edtEmail.getText().toString().trim().isEmpty()) {
            errorEditText(edtEmail, R.string.enter_email);
            return;
        }
        if (!StringUtil.validateEmail(edtEmail.getText().toString())) {
            errorEditText(edtEmail, R.string.invalid_email);
            return;
        }
        if (edtPassword.getText().toString().trim().isEmpty()) {
            errorEditText(edtPassword, R.string.enter_password);
            return;
        }
        if (!StringUtil.validatePassword(edtPassword.getText().toString())) {
            errorEditText(edtPassword, R.string.invalid_password);
            return;
        }
        loginAction(edtEmail.getText().toString(), edtPassword.getText().toString());
    }

    private void loginAction(String email, String password) {
        showProgressDialog(getContext(), true);
        // Retrofit calls back on the main thread, and both callbacks hide the progress dialog
        // before doing anything else.
        ApiClient.getService().login(email, password, AppDevice.getDeviceId(getContext())).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    // Success has two levels: an HTTP success code, then the success flag inside
                    // the body, whose error message is shown when the flag is false.
                    if (response.body().isSuccess()) {
                        AppPreference.INSTANCE.setProfile(response.body().getProfile());
                        AppPreference.INSTANCE.setAccessToken(response.body().getProfile().getAccessToken());
                        // The followed dispensaries that came with the profile are kept for the follow buttons.
                        ListFollow followings = new ListFollow();
                        followings.setDispensaries(response.body().getFollowings());
                        AppPreference.INSTANCE.setFollowings(followings);
                        // If the fragment is no longer attached, the stored profile and token stay
                        // saved, but device registration, the feed fetch and navigation are
                        // skipped.
                        if (getActivity() == null) return;
                        ((BaseActivity) getActivity()).registerDevice();
                        // The feed request runs in the background; goToHome is called right away
                        // and does not wait for it.
                        serviceGetDispensary();
                        goToHome();

                    } else {
                        showAlert(getString(R.string.failure), response.body().getErrorMessage());
                    }
                } else {
                    // an unsuccessful response carries no parsed body
                    showAlert(getString(R.string.failure), response.message());
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert(getString(R.string.failure), t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the time settings when the user comes back from the date settings screen.
        if (isOpenSetting)
            goToHome();
    }

    private void goToHome() {
        // Home is only opened with automatic date & time and automatic time zone enabled
        String Setting1 = android.provider.Settings.System.getString(getActivity().getContentResolver(), Settings.Global.AUTO_TIME);
        String Setting2 = android.provider.Settings.System.getString(getActivity().getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

        if (Setting1.contentEquals("0") || Setting2.contentEquals("0")) {
            showAlert("Notification", "Please enable \"automatic date & time\" and \"automatic time zone\" to open app", "I got it", "", new AlertListener() {
                @Override
                public void yesOnClick() {
                    startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                    // Set after starting the settings screen so that coming back to this fragment
                    // triggers goToHome through onResume.
                    isOpenSetting = true;
                }

                @Override
                public void noOnClick() {

                }
            });
            return;
        }

        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("show_loading", true);
        // The two flags clear the sign-in task, so pressing back in HomeActivity does not return
        // to this screen; show_loading is passed to HomeActivity as an extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        getActivity().finish();
    }

    private void waitTime() {
        // Runs for 3000 ms with ticks every 1000 ms that do nothing, then calls goToHome once.
        new CountDownTimer(3000L, 1000L) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                goToHome();

            }
        }.start();
    }

    private void serviceGetDispensary() {
        Calendar calendar = Calendar.getInstance();
        // The current time is changed from milliseconds to whole seconds, e.g. 1,700,000,000,500
        // ms becomes 1,700,000,000.
        long lastDate = calendar.getTimeInMillis() / 1000L;
        // The request also sends the last saved latitude and longitude from AppPreference.
        ApiClient.getService().getDispensaryFeed(500000.0f, lastDate, 0, AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng())
                .enqueue(new Callback<ListDispensaryResponse>() {
                    @Override
                    public void onResponse(Call<ListDispensaryResponse> call, Response<ListDispensaryResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                // The full response is stored first; the event posted next is a
                                // new, empty ListDispensaryResponse, so it carries none of the
                                // fetched data.
                                AppPreference.INSTANCE.setListDispensaryResponse(response.body());
                                EventBus.getDefault().post(new ListDispensaryResponse());

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListDispensaryResponse> call, Throwable t) {
                        // Only a network failure shows an alert; an HTTP error or a body flagged
                        // unsuccessful is ignored here.
                        showAlert("Error", t.getMessage());
                    }
                });
    }


}
