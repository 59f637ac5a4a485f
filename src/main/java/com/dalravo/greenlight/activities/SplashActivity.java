/*
 * Shows the app's landing screen and decides where the user goes next. onCreate asks the API for
 * common data, caches it in AppPreference, and fills the intro ViewPager from its landing pages,
 * using the cached copy if the request fails. With a saved profile the wait layout is shown
 * instead, the dispensary feed is fetched into AppPreference, and after three seconds goToHome
 * opens HomeActivity. Without one, the splash layout offers a clickable "Login" link to
 * SignInActivity and a sign-up button to SignUpActivity. goToHome blocks on an alert while
 * automatic date or time zone is off, and onResume retries it after the user returns from the
 * settings screen.
 */
package com.dalravo.greenlight.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.ViewpagerIntroAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Landing;
import com.dalravo.greenlight.objects.response.CommonDataResponse;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private FontTextView tvLogin;
    private AutoHighlightTextView tvSignUp;
    private FontTextView tvWelcome;
    private ViewPager viewPagerIntro;
    private ViewpagerIntroAdapter introAdapter;
    private CircleIndicator indicator;
    private Intent intentNotification;
    private boolean isFirstOrLastPage;
    private FontTextView tvAppName;
    /**
     * Set once the user has been sent to the date settings, so onResume calls goToHome again on
     * return.
     */
    private boolean isOpenSetting = false;
    int versionCode=1;
    String versionName="1.4.0";
    private int currentPageIndex = 0;

    private View layoutWait;
    private View layoutSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        layoutWait = findViewById(R.id.layoutWait);
        layoutSplash = findViewById(R.id.layoutSplash);

        // The views must be found before the common-data callback below can fill the pager.
        initView();
        registerDevice();

        ApiClient.getService().getCommonData().enqueue(new Callback<CommonDataResponse>() {
            @Override
            public void onResponse(Call<CommonDataResponse> call, Response<CommonDataResponse> response) {
                // A non-2xx reply or an unsuccessful body leaves the pager unset; only onFailure
                // falls back to the cache.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // Stored so a later launch can still build the pager when the request
                        // fails.
                        AppPreference.INSTANCE.setCommonData(response.body());

                        setUpLandingPager(response.body().getLandings());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonDataResponse> call, Throwable t) {
                // This cached copy exists only if an earlier run got a successful reply.
                if (AppPreference.INSTANCE.getCommonData() != null) {
                    setUpLandingPager(AppPreference.INSTANCE.getCommonData().getLandings());
                }
            }
        });

        // A stored profile sends the user straight toward home instead of the landing pages.
        if (AppPreference.INSTANCE.getProfile() != null) {
            layoutSplash.setVisibility(View.GONE);
            layoutWait.setVisibility(View.VISIBLE);
            serviceGetDispensary();
            // The timer runs whether or not the dispensary request has finished.
            waitTime();
        } else {
            layoutSplash.setVisibility(View.VISIBLE);
            layoutWait.setVisibility(View.GONE);
        }
    }

    private void waitTime() {
        // 3000 ms in total with 1000 ms ticks. onTick does nothing, so only onFinish matters.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                goToHome();
            }
        }.start();
    }

    public void getCurrentNetworkTime() {
        String autoTime = Settings.System.getString(getContentResolver(), Settings.Global.AUTO_TIME);
        String autoTimeZone = Settings.System.getString(getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
        if (autoTime.contentEquals("0") || autoTimeZone.contentEquals("0")) {
            Settings.System.putString(getContentResolver(), Settings.Global.AUTO_TIME, "1");
            Settings.System.putString(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, "1");
            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
        }
        Log.d("Date", new Date(System.currentTimeMillis()).toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        View decor = getWindow().getDecorView().findViewById(android.R.id.content);
        if (decor != null) {
            setUpVirtualSoftKey(decor, this);
        }

        tvLogin = findViewById(R.id.btnLogIn);
        tvLogin.setNormal(true);
        tvLogin.setSpacing(0.12f);
        tvLogin.setHighlightColor(Color.TRANSPARENT);
        tvLogin.setText(generateSignIn());
        tvLogin.setMovementMethod(LinkMovementMethod.getInstance());

        tvSignUp = findViewById(R.id.btnSignUp);
        tvSignUp.setOnClickListener(this);
        tvSignUp.setNormal(true);
        tvSignUp.setSpacing(0.1f);

        viewPagerIntro = findViewById(R.id.viewPagerIntro);
        indicator = findViewById(R.id.indicator);
    }

    private void setUpLandingPager(ArrayList<Landing> landings) {
        // A null list is treated as no pages.
        if (landings == null) {
            landings = new ArrayList<>();
        }
        // Keeps every page alive off screen. ViewPager treats a limit below 1, as with an empty
        // list, as 1 and logs a warning.
        viewPagerIntro.setOffscreenPageLimit(landings.size());
        // The adapter is built once, so a later call reuses it with the list it was first given.
        if (introAdapter == null) {
            introAdapter = new ViewpagerIntroAdapter(getSupportFragmentManager(), landings);
        }
        viewPagerIntro.setAdapter(introAdapter);
        indicator.setViewPager(viewPagerIntro);
    }

    /**
     * Builds the sign-in prompt so only the word "Login" inside it is tappable, underlined and
     * white.
     */
    private SpannableStringBuilder generateSignIn() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString text0 = new SpannableString(getString(R.string.already_account));
        ClickableSpan clickableSpan0 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                logFirebaseEvent("TapLoginOnLander");

                Intent sIntent = new Intent(SplashActivity.this, SignInActivity.class);
                startActivity(sIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the link underline ClickableSpan would draw, leaving the UnderlineSpan
                // added below to draw it.
                ds.setUnderlineText(false);
            }
        };
        // The already_account string must contain "Login" exactly. Otherwise indexOf returns -1
        // and setSpan throws an IndexOutOfBoundsException.
        text0.setSpan(clickableSpan0, text0.toString().indexOf("Login"), text0.toString().indexOf("Login") + "Login".length(), 0);
        text0.setSpan(new UnderlineSpan(), text0.toString().indexOf("Login"), text0.toString().indexOf("Login") + "Login".length(), 0); // Underlines the Button
        text0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), text0.toString().indexOf("Login"), text0.toString().indexOf("Login") + "Login".length(), 0);
        builder.append(text0);
        return builder;
    }

    private Bundle getParamAnalytic() {
        Bundle params = new Bundle();

        params.putString("Email", AppPreference.INSTANCE.getProfile() == null ? "" : AppPreference.INSTANCE.getProfile().getEmail());

        return params;
    }

    private void goToHome() {
        // Reusing the launch intent carries its extras and data into HomeActivity.
        Intent intent = getIntent();
        intent.setClass(this, HomeActivity.class);

        String autoTime = Settings.System.getString(getContentResolver(), Settings.Global.AUTO_TIME);
        String autoTimeZone = Settings.System.getString(getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

        // Either setting read as "0" means it is switched off, and the app then refuses to
        // continue.
        if (autoTime.contentEquals("0") || autoTimeZone.contentEquals("0")) {
            showAlert("Notification", "Please enable \"automatic date & time\" and \"automatic time zone\" to open app", "I got it", "",
                    new BaseFragment.AlertListener() {
                        @Override
                        public void yesOnClick() {
                            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            // Combined with the onResume check, goToHome runs again after the
                            // settings screen, and the check repeats until both settings are on.
                            isOpenSetting = true;
                        }

                        @Override
                        public void noOnClick() {

                        }
                    });
        } else {
            // NEW_TASK with CLEAR_TASK clears the existing task, so back from home does not return
            // to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void serviceGetDispensary() {
        // Seconds since the epoch, from milliseconds divided by 1000.
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000L;
        // The feed is requested around the last saved latitude and longitude.
        ApiClient.getService().getDispensaryFeed(500000f, currentTimeStamp, 0, AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng()).enqueue(new Callback<ListDispensaryResponse>() {
            @Override
            public void onResponse(Call<ListDispensaryResponse> call, Response<ListDispensaryResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        AppPreference.INSTANCE.setListDispensaryResponse(response.body());
                        // An empty response is posted only as a signal; subscribers read the real
                        // data from AppPreference.
                        EventBus.getDefault().post(new ListDispensaryResponse());
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), SplashActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ListDispensaryResponse> call, Throwable t) {
                // A network or parsing failure is shown as an alert but does not stop the timer
                // from going home.
                showAlert("Error", t.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLayoutFullScreen();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int viewVisibility = findViewById(android.R.id.content).getSystemUiVisibility();
            // Unlike the sign-in screens, this adds the fullscreen flag, hiding the status bar.
            viewVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            findViewById(android.R.id.content).setSystemUiVisibility(viewVisibility);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        // Retries navigation after returning from the date settings opened by the alert.
        if (isOpenSetting) {
            goToHome();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button uses this listener; the login link is handled by its
        // ClickableSpan.
        if (v.getId() == R.id.btnSignUp) {

            logFirebaseEvent("TapSignUpOnLander");

            Intent intent = new Intent(this, SignUpActivity.class);
            startActivity(intent);
        }
    }
}
