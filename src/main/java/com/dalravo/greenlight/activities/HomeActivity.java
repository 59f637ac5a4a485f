package com.dalravo.greenlight.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.feed.FeedFragment;
import com.dalravo.greenlight.fragments.signin.LoadingFragment;
import com.dalravo.greenlight.manager.Constants;

/**
 * Holds every screen after sign-in as a stack of fragments, with the feed at its root. The stack
 * and its navigation are ReservationActivity's; this adds the hooks the screens register and the
 * views they show over the content.
 */
public class HomeActivity extends ReservationActivity {

    public interface BackPressed {
        void onBackPressed();
    }

    public interface PushNewFragment {
        void onNewFragment();
    }

    public interface UpdateOrder {
        void onUpdateOrder();
    }

    public UpdateOrder updateOrder;
    private BackPressed backPressed;
    private PushNewFragment pushNewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushFragment(FeedFragment.newInstance(), -1);
        // After sign-in or sign-up, the loading screen covers the feed until it hides itself.
        if (savedInstanceState == null && getIntent().getBooleanExtra(Constants.SHOW_LOADING, false)) {
            getSupportFragmentManager().beginTransaction().add(R.id.loading_content, new LoadingFragment()).commit();
        }
    }

    /**
     * Back on a reservation's status screen (which redraws from the order it was opened with), the
     * status is reloaded from the server.
     */
    @Override
    public void popFragment(int anim, int count) {
        super.popFragment(anim, count);
        if (updateOrder != null && getCurrentFragment() == updateOrder) {
            updateOrder.onUpdateOrder();
        }
    }

    public void setBackPressed(BackPressed backPressed) {
        this.backPressed = backPressed;
    }

    public void setPushNewFragment(PushNewFragment pushNewFragment) {
        this.pushNewFragment = pushNewFragment;
    }

    @Override
    public void onBackPressed() {
        if (backPressed != null) {
            backPressed.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void pushFragment(Fragment fragment, int animIn) {
        if (pushNewFragment != null && !getBackStack().isEmpty()) {
            pushNewFragment.onNewFragment();
        }
        super.pushFragment(fragment, animIn);
    }

    /**
     * Brings the fragment at index in the back stack to the top.
     */
    public void changeTopFragment(Fragment fragment, int index) {
        getBackStack().remove(index);
        pushFragment(fragment, R.anim.slide_up);
    }

    public void showBlurView() {
        findViewById(R.id.blurView).setVisibility(View.VISIBLE);
    }

    public void hideBlurView() {
        findViewById(R.id.blurView).setVisibility(View.GONE);
    }

    /**
     * Shows the feed's update panel; its button opens the app's store page.
     */
    public void showUpdateView() {
        findViewById(R.id.layoutUpdate).setVisibility(View.VISIBLE);
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }

    /**
     * Puts the content below the status bar's space, or under the status bar when below is false.
     */
    public void removeRuleBelow(boolean below) {
        View content = findViewById(R.id.main_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        if (below) {
            params.addRule(RelativeLayout.BELOW, R.id.viewStatusBar);
        } else {
            params.addRule(RelativeLayout.BELOW, 0);
        }
        content.setLayoutParams(params);
    }

    public void updateStatusBarColor(int colorRes) {
        findViewById(R.id.viewStatusBar).setBackgroundColor(ContextCompat.getColor(this, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void showFullScreen() {
        hideStatusBar();
        findViewById(R.id.viewStatusBar).setVisibility(View.GONE);
    }

    public void moveOutFullScreen() {
        View content = findViewById(android.R.id.content);
        content.setSystemUiVisibility(content.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        findViewById(R.id.viewStatusBar).setVisibility(View.VISIBLE);
    }
}
