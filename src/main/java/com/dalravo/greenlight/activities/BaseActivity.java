/*
 * Shared base for the app's activities. It keeps one process-wide progress dialog in a static
 * field and builds alert dialogs with a common bold title view. It also provides keyboard,
 * full-screen and navigation-bar margin helpers. Alerts are posted through runOnUiThread, so
 * background callers can show them. registerDevice reads a cached Firebase token or fetches one,
 * stores it in AppPreference, then sends it with the device id and optional user id to the
 * backend. Permission results are forwarded to every attached fragment, so fragments that asked
 * for a permission receive the callback.
 */
package com.dalravo.greenlight.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one progress dialog is tracked across all activities; showProgressDialog hides
     * the previous one before replacing the reference.
     */
    static ProgressDialog dialog;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate; logFirebaseEvent depends on it, so it must not be called before this
        // activity's onCreate has run.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    public void logFirebaseEvent(String eventName) {
        Bundle bundle = new Bundle();
        // When no profile is saved the Email parameter is an empty string, so every logged event
        // still carries the key.
        String email = AppPreference.INSTANCE.getProfile() == null ? "" : AppPreference.INSTANCE.getProfile().getEmail();
        bundle.putString("Email", email);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /* Start Progress dialog */
    public static void showProgressDialog(Activity activity) {
        try {
            // The old dialog is dismissed before the field is overwritten; otherwise it would stay
            // on screen with no reference left to hide it.
            hideProgressDialog();
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(true);
            // A transparent window background and zero dim leave only the custom loading layout
            // visible over the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0f);
            dialog.show();
            // This is called after show(), because ProgressDialog sets its own content during
            // creation, which show() triggers; content set earlier would be replaced.
            dialog.setContentView(R.layout.progress_loading);
        } catch (Exception e) {
        }
    }

    public static void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isShowProgressDialog() {
        return dialog != null && dialog.isShowing();
    }

    private TextView getCustomTitle(String title) {
        TextView titleView = new TextView(BaseActivity.this);
        titleView.setText(title);
        // Despite the name, this holds 12 dp in pixels. The title gets twice that on the left,
        // once on top and right, and no bottom padding.
        int dp24 = AppDevice.convertDpToPixel(BaseActivity.this, 12);
        titleView.setPadding(dp24 * 2, dp24, dp24, 0);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;

    public void showAlert(final String title, final String message) {
        // The early return keeps the dialog from attaching to an activity that is closing; this
        // check and the later ones run on the calling thread, before the post.
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                // The custom title view is what appears; setTitle is followed by setCustomTitle,
                // which takes over the title area.
                builder.setTitle(title)
                        .setCustomTitle(getCustomTitle(title))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    public void showAlert(@StringRes final int titleId, @StringRes final int messageId) {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setCustomTitle(getCustomTitle(getString(titleId)))
                        .setMessage(messageId)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    public void showAlert(@StringRes final int titleId, @StringRes final int messageId, final String tmpNeg) {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setCustomTitle(getCustomTitle(getString(titleId)))
                        .setMessage(messageId)
                        .setCancelable(false)
                        .setNegativeButton(tmpNeg, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Unlike the earlier overloads, this one has no isFinishing check. The listener's yesOnClick
     * runs only when OK is pressed, and a null listener just closes the dialog.
     */
    public void showAlert(final String title, final String message, final BaseFragment.AlertListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setCustomTitle(getCustomTitle(title))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.yesOnClick();
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * The OK button signs the user out and restarts at SplashActivity. The activity argument is
     * only used as the Intent's context.
     */
    public void showAlert(final String title, final String message, final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                builder
                        .setCustomTitle(getCustomTitle(title))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreference.INSTANCE.signOut();
                                Intent intent = new Intent(activity, SplashActivity.class);
                                // Clearing the task means no screen from the signed-in session
                                // remains in the back stack after sign-out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                            }
                        })
                        .create();
                // builder.show() creates and shows the dialog that is kept in alertDialog, so the
                // OK handler can dismiss it; each call overwrites the field.
                alertDialog = builder.show();
            }
        });
    }

    /**
     * yes maps to the positive button and no to the negative one. With a null listener, both
     * buttons just close the dialog.
     */
    public void showAlert(final String title, final String s, final String yes, final String no, final BaseFragment.AlertListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(BaseActivity.this);
                builder
                        .setCustomTitle(getCustomTitle(title))
                        .setMessage(s)
                        .setCancelable(false)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.yesOnClick();
                                }
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.noOnClick();
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment from the support manager gets the result, not just the requester; the
        // list can hold null entries, hence the check.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void showToast(String s) {
        Toast.makeText(BaseActivity.this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * show soft keypad for the given view
     */
    public void showKeyboard(View v) {
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // The focused view's window token is needed to hide the keyboard; with nothing focused,
        // the call does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideStatusBar() {
        setLayoutFullScreen();

        // Only on API 23 and above, the FULLSCREEN flag is OR-ed into the content view's existing
        // flags instead of replacing them, and the status bar colour is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int viewVisibility = findViewById(android.R.id.content).getSystemUiVisibility();
            viewVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            findViewById(android.R.id.content).setSystemUiVisibility(viewVisibility);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    public void setLayoutFullScreen() {
        // These layout flags let content draw behind the status and navigation bars without hiding
        // them, and they overwrite any flags the decor view had.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursing through every child applies the listener to the whole subtree under the
            // given root.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
    public void errorEditText(EditText target, @StringRes int message) {
        target.setError(getString(message));
        target.requestFocus();
    }

    public void registerDevice() {
        // The cached token is used when present; Firebase is queried only when it is empty.
        String token = AppPreference.INSTANCE.getDeviceToken();

        if(TextUtils.isEmpty(token)) {
            // FirebaseApp is initialized before the instance id is requested. getToken can return
            // null before a token exists, in which case registration is skipped until a later
            // call.
            FirebaseApp.initializeApp(this);
            token = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(token)) return;

            AppPreference.INSTANCE.setDeviceToken(token);
        } else {
            Log.d("__token firebase", AppPreference.INSTANCE.getDeviceToken());

        }

        // The user id stays null when no profile is saved, so anonymous devices register without
        // one.
        String userId = null;
        if(AppPreference.INSTANCE.getProfile() != null) {
            userId = String.valueOf(AppPreference.INSTANCE.getProfile().getUserId());
        }
        // The response and any failure are ignored, so registration errors never reach the user or
        // the cache.
        ApiClient.getService().registerDevice(AppDevice.getDeviceId(this), "1", token, userId)
                .enqueue(new Callback<CodeResponse>() {
                    @Override
                    public void onResponse(Call<CodeResponse> call, Response<CodeResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<CodeResponse> call, Throwable t) {
                    }
                });

    }


    /**
     * On API 17 and above, the real display size is compared with the size available to the app.
     * For example, a real height of 1920 against a usable height of 1794 leaves 126 px taken by a
     * bar, which gives true. Older devices count as having soft keys when they have neither a menu
     * key nor a back key.
     */
    private boolean hasSoftKeys(Context context) {
        boolean hasSoftwareKeys = true;
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    private int getHeightVirtualKey(Context context) {
        Resources resources = context.getResources();
        // This looks up the platform's own navigation_bar_height dimension by name; if the
        // resource does not exist, the identifier is 0 and 0 is returned.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The target's layout params must be MarginLayoutParams, or the cast throws. When soft keys
     * are detected, the bottom margin is replaced by the navigation bar height; otherwise it is
     * kept as it was.
     */
    public void setUpVirtualSoftKey(View viewTarget, Context context) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewTarget.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        if(hasSoftKeys(context)) {
            bottomMargin = getHeightVirtualKey(context);
        }

        LogUtil.d("height of soft key", hasSoftKeys(context) + "|" + bottomMargin);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
        viewTarget.setLayoutParams(layoutParams);

    }
}
