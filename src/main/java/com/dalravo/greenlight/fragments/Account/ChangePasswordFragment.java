/*
 * Lets the user change their password through three fields: current, new and confirmation. The
 * update button in the top bar checks format and match, then the non-empty rule, and sends the
 * current and confirmation texts to the API's changePassword call. A text watcher reruns the
 * non-empty check after every edit. It colors the update button green when all three fields hold
 * text and restores its original colors otherwise. Tapping a row container moves focus into its
 * field. A successful response pops the fragment from HomeActivity, and any other outcome shows an
 * alert.
 */
package com.dalravo.greenlight.fragments.Account;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance is both the click listener for the three row containers and the text watcher for
 * the three fields, so the onClick and afterTextChanged overrides serve all of them.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private EditText etCurrentPass;
    private EditText etNewPass;
    private EditText etConfirmPass;
    private NavigationTopBar navigationTopBar;
    private View rightButton;
    /**
     * Colors the update button had when it was created, kept so checkFillContent can put them back
     * after turning the button green.
     */
    private ColorStateList rightButtonDefaultColors;
    /**
     * Row containers around each field; clicking one focuses the matching EditText through
     * onClick.
     */
    private View currentPass;
    private View newPass;
    private View confirmPass;

    public static ChangePasswordFragment newInstance() {

        // The bundle is left empty; nothing is read back from it.
        Bundle args = new Bundle();

        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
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
        navigationTopBar.getTitle().setText(getString(R.string.edit_password));

        // The service is called only when the format and match checks and then the non-empty check
        // all return true.
        rightButton = navigationTopBar.addRightButton(getString(R.string.update), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkValidatePassword()) return;
                if (!checkFillContent()) return;
               callServiceUpdatePassWord();
            }
        });
        // Read right after the button is built, so the original colors are known before any edit;
        // rightButton is treated as a TextView here and in checkFillContent.
        rightButtonDefaultColors = ((TextView)rightButton).getTextColors();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etCurrentPass = (EditText) view.findViewById(R.id.etCurrentPass);
        etNewPass = (EditText) view.findViewById(R.id.etNewPass);
        etConfirmPass = (EditText) view.findViewById(R.id.etConfirmPass);
        // The bar is built before the watchers are attached, so rightButton is already set when
        // afterTextChanged first calls checkFillContent.
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        currentPass = view.findViewById(R.id.currentPass);
        newPass = view.findViewById(R.id.newPass);
        confirmPass = view.findViewById(R.id.confirmPass);
        etCurrentPass.addTextChangedListener(this);
        etNewPass.addTextChangedListener(this);
        etConfirmPass.addTextChangedListener(this);
        currentPass.setOnClickListener(this);
        newPass.setOnClickListener(this);
        confirmPass.setOnClickListener(this);
    }
    /**
     * Returns true only when all three fields exist and each holds at least one character, and it
     * also sets the button color. Whitespace counts as content, so a single space passes.
     */
    private boolean checkFillContent(){
        if (etCurrentPass != null && etNewPass != null && etConfirmPass != null && !etCurrentPass.getText().toString().isEmpty() && !etNewPass.getText().toString().isEmpty() && !etConfirmPass.getText().toString().isEmpty()){
            ((TextView)rightButton).setTextColor(getResources().getColor(R.color.green));
            return true;
        }
        if (rightButton != null && rightButtonDefaultColors != null) {
            ((TextView)rightButton).setTextColor(rightButtonDefaultColors);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id fall through with no action.
        switch (v.getId()){
            case R.id.currentPass:
                etCurrentPass.requestFocus();
                break;
            case R.id.newPass:
                etNewPass.requestFocus();
                break;
            case R.id.confirmPass:
                etConfirmPass.requestFocus();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An edit in any one field re-evaluates all three, so the button color tracks their
        // combined state.
        checkFillContent();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Checks current, then new, then confirmation with StringUtil.validatePassword. The
     * confirmation must equal the new password exactly, so "abc1" against "abc1 " is rejected as a
     * mismatch.
     */
    private boolean checkValidatePassword(){
        if (StringUtil.validatePassword(etCurrentPass.getText().toString()) == false){
            errorEditText(etCurrentPass,R.string.invalid_password);
            return false;
        }
        if (StringUtil.validatePassword(etNewPass.getText().toString()) == false){
            errorEditText(etNewPass,R.string.invalid_password);
            return false;
        }
        if (StringUtil.validatePassword(etConfirmPass.getText().toString()) == false) {
            errorEditText(etConfirmPass,R.string.invalid_password);
        }
        if ( etConfirmPass.getText().toString().equals(etNewPass.getText().toString()) == false){
            errorEditText(etConfirmPass,R.string.password_not_match);
            return false;
        }
        return true;
    }

    /**
     * Rechecks only the view passed in. A format failure puts invalid_password on that field.
     * Otherwise, if it is the new or confirmation field and the two differ, the mismatch error
     * goes on the confirmation field.
     */
    private void checkPasswordMatch(View view) {
        EditText editText = (EditText) view;
        if (StringUtil.validatePassword(editText.getText().toString()) == false) {
            editText.setError(getString(R.string.invalid_password));
        } else if ((view.getId() == R.id.etConfirmPass || view.getId() == R.id.etNewPass)
                && !etConfirmPass.getText().toString().equals(etNewPass.getText().toString())) {
            etConfirmPass.setError(getString(R.string.password_not_match));
        }
    }

    private void callServiceUpdatePassWord(){
        hideKeyboard();
        // Only the field that currently holds focus is rechecked here.
        checkPasswordMatch(getActivity().getCurrentFocus());
        // Stop if any password field still shows an error
        if (etConfirmPass.getError() != null || etCurrentPass.getError() != null || etNewPass.getError() != null) {
            return;
        }
        showProgressDialog(getContext());
        // The confirmation text is sent as the new password; the checks before this call require
        // it to equal the new field.
        ApiClient.getService().changePassword(etCurrentPass.getText().toString(),etConfirmPass.getText().toString()).enqueue(new Callback<CodeResponse>() {
            @Override
            public void onResponse(Call<CodeResponse> call, Response<CodeResponse> response) {
                BaseFragment.hideProgressDialog();
                // isSuccessful covers HTTP 2xx replies. Within those, the body's own success flag
                // and code decide between closing the screen and which alert to show.
                if (response.isSuccessful()){
                    if (response.body().isSuccess()){
                        showToast("Your password has been updated");
                        ((HomeActivity) getActivity()).popFragment();
                    } else if (response.body().getCode() < -1000) {
                        showAlert("Message", response.body().getErrorMessage(), getActivity());
                    } else {
                        showAlert("Message", response.body().getErrorMessage());
                    }
                }else {
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<CodeResponse> call, Throwable t) {
                // The progress dialog is hidden on both the response and the failure path.
                BaseFragment.hideProgressDialog();
                showAlert("Error",t.getMessage());
            }
        });
    }
}
