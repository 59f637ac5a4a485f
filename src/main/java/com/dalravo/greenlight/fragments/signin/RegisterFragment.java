/*
 * Runs the sign-up screen: it collects name, email, password, birth date and phone, checks them in
 * order, then posts the registration and moves on to the notification prompt. onViewCreated sets
 * up the top bar and resolves the location used in the request. It builds the fields and text
 * spans in initVariable and setTermsOfUse, and starts a dispensary-feed fetch in the background.
 * The sign-up button only takes taps while the terms checkbox is checked, and a tap runs
 * actionNext, which hands valid input to registerAction. The factory chosen sets the mode: with a
 * location it offers Skip into HomeActivity, and without one it shows a login link and toggles
 * full screen on its HomeActivity host.
 */
package com.dalravo.greenlight.fragments.signin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SignInActivity;
import com.dalravo.greenlight.activities.SignUpActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.ProfileResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.CustomCheckbox;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Supplies the zip code, coordinates and address label for the register call; when no factory
     * passed one, onViewCreated loads the stored one.
     */
    private Location location;

    /**
     * Set only by the no-argument factory; true shows the login link, hides Skip and drives the
     * full-screen toggling in onResume and onDestroyView.
     */
    private boolean isShowLogin = false;

    /**
     * Location mode: isShowLogin stays false, so Skip is shown and the login link is hidden.
     */
    public static RegisterFragment newInstance(Location location) {
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.location = location;
        return registerFragment;
    }

    /**
     * Login mode: the location falls back to the stored one, and the host must be a HomeActivity
     * because onResume and onDestroyView cast to it.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.isShowLogin = true;
        return registerFragment;
    }

    private NavigationTopBar navigationTopBar;
    private FontTextView tvTitle;
    private AutoHighlightTextView tvSignUp;
    private CustomCheckbox checkBox;
    private FontTextView tvLogin;
    private EditText edtFullName, edtEmail, edtPassword, edtBirthDate, edtPhone;
    private FontTextView tvTermUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pan rather than resize, so the keyboard shifts the form up instead of shrinking the
        // layout.
        setSotfInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        navigationTopBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // Resolved before the form is usable so registerAction has a location to read when the
        // user submits.
        if (location == null) {
            location = AppPreference.INSTANCE.getLocation();
        }
        // initVariable must run before setTermsOfUse, which writes its spans into the checkbox
        // that initVariable looks up.
        initVariable();
        setTermsOfUse();
        setupUI(view);
    }


    @Override
    public void onNavigationUpdate(NavigationTopBar navBar) {
        super.onNavigationUpdate(navBar);
        navBar.getLeftButton().setVisibility(View.VISIBLE);
        navBar.setPaddingLeftButton(-2);
        navBar.getLeftButton().setImageResource(R.drawable.new_back_icon);
        navBar.setBackground(R.color.transparent);
        FontTextView btSkip = (FontTextView) navBar.addRightButton("Skip", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebaseEvent("TapSkipOnRegister");
                actionSkip();
            }
        });
        btSkip.setSpacing(0.1f);
        // Skip leaves registration for the home screen and is hidden in login mode.
        btSkip.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDestroyView so full screen is entered on each resume and left when the
        // view goes away; both casts need a HomeActivity host.
        if (isShowLogin) {
            ((HomeActivity) getActivity()).showFullScreen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isShowLogin) {
            ((HomeActivity) getActivity()).moveOutFullScreen();
        }
    }

    private void initVariable() {
        tvTitle = (FontTextView) findViewById(R.id.tvRegisterTitle);
        tvTitle.setNormal(true);
        tvTitle.setSpacing(0.1f);
        tvSignUp = (AutoHighlightTextView) findViewById(R.id.tvSignUp);
        tvSignUp.setNormal(true);
        tvSignUp.setSpacing(0.1f);
        // setClickable(false) has to follow setOnClickListener, because attaching a listener makes
        // the view clickable again; the button stays inert until the checkbox below is ticked.
        tvSignUp.setOnClickListener(this);
        tvSignUp.setClickable(false);
        checkBox = (CustomCheckbox) findViewById(R.id.checkboxRegister);
        checkBox.setSpacing(0.1f);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvSignUp.setClickable(isChecked);
            }
        });
        tvLogin = (FontTextView) findViewById(R.id.tvLogIn);
        tvLogin.setNormal(true);
        tvLogin.setSpacing(0.12f);
        // A transparent highlight keeps the tapped Login span from flashing a background;
        // LinkMovementMethod below is what routes taps to the span.
        tvLogin.setHighlightColor(Color.TRANSPARENT);
        tvLogin.setText(generateSignIn());
        tvLogin.setMovementMethod(LinkMovementMethod.getInstance());
        tvLogin.setVisibility(isShowLogin ? View.VISIBLE : View.GONE);
        edtFullName = (EditText) findViewById(R.id.edtFullName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtBirthDate = (EditText) findViewById(R.id.edtBirthDate);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        // Formats the number while typing; actionNext strips the added separators again before
        // counting digits.
        edtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtBirthDate.addTextChangedListener(new TextWatcher() {
            // Text length captured just before each edit; afterTextChanged compares against it so
            // slashes are only added while the text grows, and backspacing over a slash is not
            // undone.
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                // Auto-slash for MM/dd/yyyy: typing "1" then "2" gives length 2 with len 1, so "/"
                // is appended to make "12/"; that append re-enters the watcher with len 2 and
                // length 3, where index 2 is already '/', so nothing more happens. Length 5 adds
                // the second slash after the day the same way.
                if (et.length() == 2 && len < et.length())
                    et.append('/');
                if (et.length() == 5 && len < et.length())
                    et.append('/');
                // Restores a removed slash: deleting the one in "12/" leaves "12" with no append,
                // since len 3 is not less than 2; typing "3" then gives "123", so "/" is inserted
                // at index 2 to make "12/3". Index 5 is handled the same way for the second slash.
                if (et.length() == 3 && len < et.length()) {
                    if (et.toString().charAt(2) != '/')
                        et.insert(2, "/");
                }
                if (et.length() == 6 && len < et.length()) {
                    if (et.toString().charAt(5) != '/')
                        et.insert(5, "/");
                }
            }
        });
        // Started on each view creation and separate from the form; its result only lands in
        // AppPreference.
        serviceGetDispensary();
    }

    /**
     * Turns the checkbox label into text with two tappable phrases, each opening
     * TermConditionFragment in the matching mode on a SignUpActivity or HomeActivity host; on any
     * other host a tap does nothing.
     */
    private void setTermsOfUse() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpannableString textTermCondition = new SpannableString(getString(R.string.terms_of_use));
        ClickableSpan clickableSpanTermCondition = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity)
                    ((SignUpActivity) getActivity()).pushFragment(TermConditionFragment.newInstance(TermConditionFragment.TERMS_CONDITIONS), R.anim.slide_up);
                else if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).pushFragment(TermConditionFragment.newInstance(TermConditionFragment.TERMS_CONDITIONS), R.anim.slide_up);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The clickable span's own underline is turned off; the separate UnderlineSpan
                // added below draws it instead, next to the white ForegroundColorSpan that sets
                // the phrase color.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity)
                    ((SignUpActivity) getActivity()).pushFragment(TermConditionFragment.newInstance(TermConditionFragment.PRIVACY_POLICY), R.anim.slide_up);
                else if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).pushFragment(TermConditionFragment.newInstance(TermConditionFragment.PRIVACY_POLICY), R.anim.slide_up);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Span bounds come from finding the literal phrase in the string resource, so that text
        // must contain "Terms and Conditions" and "Privacy Policy" spelled exactly so. Each phrase
        // gets a click, an underline and a white color span over the same range.
        textTermCondition.setSpan(clickableSpanTermCondition, textTermCondition.toString().indexOf("Terms and Conditions"), textTermCondition.toString().indexOf("Terms and Conditions") + "Terms and Conditions".length(), 0);
        textTermCondition.setSpan(new UnderlineSpan(), textTermCondition.toString().indexOf("Terms and Conditions"), textTermCondition.toString().indexOf("Terms and Conditions") + "Terms and Conditions".length(), 0);
        textTermCondition.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), textTermCondition.toString().indexOf("Terms and Conditions"), textTermCondition.toString().indexOf("Terms and Conditions") + "Terms and Conditions".length(), 0);
        textTermCondition.setSpan(clickableSpanPolicy, textTermCondition.toString().indexOf("Privacy Policy"), textTermCondition.toString().indexOf("Privacy Policy") + "Privacy Policy".length(), 0);
        textTermCondition.setSpan(new UnderlineSpan(), textTermCondition.toString().indexOf("Privacy Policy"), textTermCondition.toString().indexOf("Privacy Policy") + "Privacy Policy".length(), 0);
        textTermCondition.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), textTermCondition.toString().indexOf("Privacy Policy"), textTermCondition.toString().indexOf("Privacy Policy") + "Privacy Policy".length(), 0);

        builder.append(textTermCondition);

        checkBox.setText(builder);
        // Without LinkMovementMethod the checkbox text would not pass taps to the ClickableSpans.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the prompt for tvLogin: the word "Login" inside the already_account string becomes a
     * tappable, underlined, white span that opens SignInActivity, so the resource must contain
     * "Login" in that exact case.
     */
    private SpannableStringBuilder generateSignIn() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpannableString textRegisterAccount = new SpannableString(getString(R.string.already_account));
        ClickableSpan textRegister = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                logFirebaseEvent("TapLoginOnLander");
                startActivity(new Intent(getContext(), SignInActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        textRegisterAccount.setSpan(textRegister, textRegisterAccount.toString().indexOf("Login"), textRegisterAccount.toString().indexOf("Login") + "Login".length(), 0);
        textRegisterAccount.setSpan(new UnderlineSpan(), textRegisterAccount.toString().indexOf("Login"), textRegisterAccount.toString().indexOf("Login") + "Login".length(), 0);
        textRegisterAccount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), textRegisterAccount.toString().indexOf("Login"), textRegisterAccount.toString().indexOf("Login") + "Login".length(), 0);
        builder.append(textRegisterAccount);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // Only tvSignUp is registered with this listener, and it only gets taps once the terms
        // checkbox is checked.
        switch (v.getId()) {
            case R.id.tvSignUp:
                logFirebaseEvent("TapSignUpOnRegister");
                actionNext();
                break;
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, marking that field through
     * errorEditText; registerAction is called only when every check passes.
     */
    private void actionNext() {
        if (edtFullName.getText().toString().trim().isEmpty()) {
            errorEditText(edtFullName, R.string.enter_full_name);
            return;
        }
        // Runs of spaces are collapsed only for validation; the name sent to registerAction is
        // trimmed but keeps any inner repeated spaces.
        if (!StringUtil.validateName(edtFullName.getText().toString().trim().replaceAll(" +", " "))) {
            errorEditText(edtFullName, R.string.enter_valid_name);
            return;
        }
        if (edtEmail.getText().toString().trim().isEmpty()) {
            errorEditText(edtEmail, R.string.enter_email);
            return;
        }
        if (!StringUtil.validateEmail(edtEmail.getText().toString().trim())) {
            errorEditText(edtEmail, R.string.invalid_email);
            return;
        }
        // The password is neither trimmed here nor when sent, so leading or trailing spaces count
        // as part of it.
        if (edtPassword.getText().toString().isEmpty()) {
            errorEditText(edtPassword, R.string.enter_password);
            return;
        }
        if (!StringUtil.validatePassword(edtPassword.getText().toString())) {
            errorEditText(edtPassword, R.string.invalid_password);
            return;
        }
        if (edtBirthDate.getText().toString().trim().isEmpty()) {
            errorEditText(edtBirthDate, R.string.enter_your_birthday);
            return;
        }
        if (edtPhone.getText().toString().trim().isEmpty()) {
            errorEditText(edtPhone, R.string.enter_phone_number);
            return;
        }
        // \W drops every non-word character, so "(555) 123-4567" becomes "5551234567" with 10
        // characters and passes, while a count of 1 to 9 or over 10 is rejected. The cell value
        // submitted is still the trimmed, formatted text, not this stripped form.
        String phoneNumber = edtPhone.getText().toString().trim().replaceAll("\\W", "");
        if (phoneNumber.length() > 0 && phoneNumber.length() < 10 || phoneNumber.length() > 10) {
            errorEditText(edtPhone, R.string.invalid_phone);
            return;
        }

        // Age is computed first, and the combined test below rejects either a negative age or a
        // date that DateTimeUtil.validate refuses.
        int _age = DateTimeUtil.getAge(edtBirthDate.getText().toString().trim());
        if (_age < 0 || !DateTimeUtil.validate(edtBirthDate.getText().toString().trim())) {
            errorEditText(edtBirthDate, R.string.invalid_your_birthday);
            return;
        }

        // Being under 18 raises an alert rather than a field error, and blocks registration.
        if (_age < 18) {
            showAlert("Under 18+", getString(R.string.under_18));
            return;
        }

        // The birth date is sent as the seconds timestamp from convertBirthdateToTimeStamp, not as
        // the typed text.
        registerAction(edtEmail.getText().toString().trim(),
                edtFullName.getText().toString().trim(),
                edtPassword.getText().toString(),
                convertBirthdateToTimeStamp(), edtPhone.getText().toString().trim());
    }

    /**
     * Replaces the whole task with HomeActivity, passing show_loading, then finishes this activity
     * with a slide transition.
     */
    private void actionSkip() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("show_loading", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        getActivity().finish();
    }

    private void serviceGetDispensary() {
        // Current time in Unix seconds, passed as the feed's date.
        long date = Calendar.getInstance().getTimeInMillis() / 1000;
        Callback<ListDispensaryResponse> callback = new Callback<ListDispensaryResponse>() {
            @Override
            public void onResponse(Call<ListDispensaryResponse> call, Response<ListDispensaryResponse> response) {
                // Only a successful body is stored; the event posted is a newly built
                // ListDispensaryResponse rather than the received one, so the received data
                // travels only through AppPreference.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        AppPreference.INSTANCE.setListDispensaryResponse(response.body());
                        EventBus.getDefault().post(new ListDispensaryResponse());
                    }
                }
            }

            @Override
            public void onFailure(Call<ListDispensaryResponse> call, Throwable t) {

            }
        };
        ApiClient.getService().getDispensaryFeed(500000.0f, date, 0, AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng())
                .enqueue(callback);
    }

    private void registerAction(String email, String fullName, String password, String birthDate, String cell) {

        // The progress dialog blocks the screen during the request; both callbacks hide it before
        // doing anything else.
        showProgressDialog(getContext(), true);
        Callback<ProfileResponse> callback = new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    // On success the profile, its access token and the followings are stored
                    // before the next screen is pushed and before registerDevice is called on a
                    // BaseActivity host.
                    if (response.body().isSuccess()) {
                        // Register notification
                        AppPreference.INSTANCE.setProfile(response.body().getProfile());
                        AppPreference.INSTANCE.setAccessToken(response.body().getProfile().getAccessToken());
                        // The followed dispensaries that came with the profile are kept for the follow buttons.
                        ListFollow followings = new ListFollow();
                        followings.setDispensaries(response.body().getFollowings());
                        AppPreference.INSTANCE.setFollowings(followings);
                        if (getActivity() instanceof SignUpActivity)
                            ((SignUpActivity) getActivity()).pushFragment(new EnableNotificationFragment(), R.anim.slide_up);
                        else if (getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).pushFragment(new EnableNotificationFragment(), R.anim.slide_up);
                        }
                        if (getActivity() instanceof BaseActivity)
                            ((BaseActivity) getActivity()).registerDevice();
                    } else {
                        // A 2xx reply with isSuccess false shows the server's error message; a
                        // non-2xx reply uses the body's message if there is a body, otherwise the
                        // HTTP status message.
                        showAlert(getString(R.string.failure), response.body().getErrorMessage());
                    }
                } else
                    showAlert(getString(R.string.failure), response.body() != null ? response.body().getErrorMessage() : response.message());
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                hideProgressDialog();
                // Network or conversion errors surface their exception message in the alert.
                showAlert(getString(R.string.failure), t.getMessage());
            }
        };
        // location must be non-null here; it is the one set by the factory or loaded in
        // onViewCreated.
        ApiClient.getService().register(email, fullName, password, location.getZipCode(), birthDate, cell, AppDevice.getDeviceId(getContext()), 1,
                location.getLat(), location.getLng(), location.getAddressLabel())
                .enqueue(callback);
    }

    /**
     * Converts the MM/dd/yyyy birth date to a Unix timestamp in seconds, taken at noon UTC.
     *
     * @return the timestamp, or null if the date cannot be parsed
     */
    private String convertBirthdateToTimeStamp() {
        // Appending "-120000" lets this pattern parse the typed date at 12:00:00 UTC: "01/02/2000"
        // becomes "01/02/2000-120000", giving 946814400 seconds. Noon UTC falls on the same
        // calendar day for offsets from UTC-12 to UTC+11.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy-HHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = f.parse(edtBirthDate.getText().toString().trim() + "-120000");
            return String.valueOf(date.getTime() / (long) 1000);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when the typed date fails to parse.
        return null;
    }
}
