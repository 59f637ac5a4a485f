package com.dalravo.greenlight.fragments;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.views.NavigationTopBar;

/**
 * Base of the app's screens. Alerts, analytics, progress and keyboard helpers go to the hosting
 * BaseActivity; goBack pops the fragment from HomeActivity's stack.
 */
public class BaseFragment extends Fragment {

    public interface AlertListener {
        void yesOnClick();

        void noOnClick();
    }

    /**
     * True until a subclass has set its view up once.
     */
    protected boolean firstLoad = true;

    public boolean canBack() {
        return true;
    }

    /**
     * Subclasses call this first, then set the bar up for their screen. The left button goes back
     * unless a screen gives it another action.
     */
    public void onNavigationUpdate(NavigationTopBar bar) {
        bar.reset();
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, true);
    }

    /**
     * The progress dialog is BaseActivity's single one, so the context must be an activity.
     */
    public static void showProgressDialog(Context context, boolean cancelable) {
        BaseActivity.showProgressDialog((android.app.Activity) context);
    }

    public static void hideProgressDialog() {
        BaseActivity.hideProgressDialog();
    }

    public void showAlert(String title, String message) {
        getBaseActivity().showAlert(title, message);
    }

    public void showAlert(@StringRes int title, @StringRes int message) {
        getBaseActivity().showAlert(title, message);
    }

    public void showAlert(String title, String message, android.app.Activity activity) {
        getBaseActivity().showAlert(title, message, activity);
    }

    public void showAlert(String title, String message, String yes, String no, AlertListener listener) {
        getBaseActivity().showAlert(title, message, yes, no, listener);
    }

    public void logFirebaseEvent(String eventName) {
        getBaseActivity().logFirebaseEvent(eventName);
    }

    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    public void setupUI(View view) {
        getBaseActivity().setupUI(view);
    }

    public void errorEditText(EditText target, @StringRes int message) {
        getBaseActivity().errorEditText(target, message);
    }

    public void showKeyboard(EditText editText) {
        getBaseActivity().showKeyboard(editText);
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public void setSotfInputMode(int mode) {
        getActivity().getWindow().setSoftInputMode(mode);
    }

    public void goBack() {
        ((HomeActivity) getActivity()).popFragment();
    }

    public void goBack(int anim) {
        ((HomeActivity) getActivity()).popFragment(anim);
    }
}
