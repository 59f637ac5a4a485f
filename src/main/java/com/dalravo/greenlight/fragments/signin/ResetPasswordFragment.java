/*
 * Lets a user request a password-reset email and then leave the screen. onViewCreated binds the
 * back button and the Reset button to onClick, and the first Reset tap runs resetPassword, which
 * checks the email and calls forgotPassword. A successful reply sets reserted, relabels the button
 * and hides the email field, so the next tap on the same button pops the fragment instead of
 * sending again. Both buttons pop through a SignInActivity cast, so that activity must host this
 * fragment.
 */
package com.dalravo.greenlight.fragments.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.SignInActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontEditText;
import com.dalravo.greenlight.views.font_views.FontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private NavigationTopBar navigationTopBar;
    private FontEditText edtEmail;
    private AutoHighlightTextView tvReset;
    private FontTextView tvResetStatus;
    private FontTextView tvResetPassword;
    private LinearLayout layoutEmail;
    /**
     * False until a reset email has been accepted; after that tvReset closes the screen instead of
     * sending another request.
     */
    private boolean reserted;

    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        return resetPasswordFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resize rather than pan, so the layout shrinks to fit above the keyboard.
        setSotfInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        navigationTopBar.setPaddingLeftButton(-2);
        // Back taps arrive in onClick, which handles them under the nav_left_button id.
        navigationTopBar.getLeftButton().setOnClickListener(this);
        navigationTopBar.setBackground(R.color.transparent);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getLeftButton().setImageResource(R.drawable.new_back_icon);
        edtEmail = (FontEditText) findViewById(R.id.edtEmail);
        tvReset = (AutoHighlightTextView) findViewById(R.id.tvReset);
        tvReset.setOnClickListener(this);
        tvReset.setNormal(true);
        tvReset.setSpacing(0.1f);
        tvResetStatus = (FontTextView) findViewById(R.id.tvResetStatus);
        tvResetPassword = (FontTextView) findViewById(R.id.tvResetPassword);
        tvResetPassword.setNormal(true);
        tvResetPassword.setSpacing(0.1f);
        layoutEmail = (LinearLayout) findViewById(R.id.rltEmail);
        setupUI(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_button:
                ((SignInActivity) getActivity()).popFragment(R.anim.slide_from_right_out);
                break;
            case R.id.tvReset:
                if (!reserted) {
                    resetPassword();
                } else
                    ((SignInActivity) getActivity()).popFragment(R.anim.slide_from_right_out);
                break;
        }
    }

    private void resetPassword() {
        // Emptiness is checked on the trimmed text, but validation and the request use the raw
        // text, so surrounding spaces reach validateEmail and the server.
        if (edtEmail.getText().toString().trim().isEmpty()) {
            errorEditText(edtEmail, R.string.enter_email);
            return;
        }
        if (!StringUtil.validateEmail(edtEmail.getText().toString())) {
            errorEditText(edtEmail, R.string.invalid_email);
            return;
        }
        // The keyboard is hidden before the progress dialog appears over the form.
        hideKeyboard();
        showProgressDialog(getContext(), true);
        ApiClient.getService().forgotPassword(edtEmail.getText().toString())
                .enqueue(new Callback<CodeResponse>() {
                    @Override
                    public void onResponse(Call<CodeResponse> call, Response<CodeResponse> response) {
                        hideProgressDialog();
                        // The reply can arrive after the fragment has left its activity; returning
                        // here keeps getString and the views from being used while detached.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                tvReset.setText(R.string.done);
                                reserted = true;
                                layoutEmail.setVisibility(View.GONE);
                                tvResetStatus.setText(R.string.email_has_been_sent);
                                // Centers the status text by adding CENTER_IN_PARENT to its
                                // existing params, which relies on its parent being a
                                // RelativeLayout, as the cast requires.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvResetStatus.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                tvResetStatus.setLayoutParams(layoutParams);

                            } else
                                showAlert(getString(R.string.failure), response.body().getErrorMessage());
                        } else
                            showAlert(getString(R.string.failure), response.body() != null ? response.body().getErrorMessage() : response.message());
                    }

                    @Override
                    public void onFailure(Call<CodeResponse> call, Throwable t) {
                        hideProgressDialog();
                        if (getActivity() == null) return;
                        showAlert(getString(R.string.failure), t.getMessage());
                    }
                });
    }
}
