/*
 * Runs the sign-up flow as a stack of fragments in the containerSignUp container. The first screen
 * is a ShareLocationFragment added with no animation. Screens move forward with pushFragment and
 * back with popFragment, which finishes the activity when fewer than two fragments are tracked.
 * The class-level Stack mirrors what is shown, and the animating flag shared with onBackPressed
 * ignores back presses during a transaction. Back is also blocked on a LoadingFragment, on an
 * EnableNotificationFragment, and on any BaseFragment whose canBack returns false.
 */
package com.dalravo.greenlight.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.signin.EnableNotificationFragment;
import com.dalravo.greenlight.fragments.signin.LoadingFragment;
import com.dalravo.greenlight.fragments.signin.ShareLocationFragment;

import java.util.Stack;

public class SignUpActivity extends BaseActivity {

    /**
     * The visible fragment is on top. The stack is changed only by pushFragment and popFragment,
     * and popFragment always leaves one fragment in it.
     */
    private Stack<Fragment> backStack;

    private boolean animating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // A fresh instance always has a null field here, so each onCreate builds a new, empty
        // stack.
        if (backStack == null) {
            backStack = new Stack<>();
        }

        ShareLocationFragment fragment = new ShareLocationFragment();
        // -1 is the no-animation value checked in pushFragment.
        pushFragment(fragment, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLayoutFullScreen();

        // The light-status-bar flag needs API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int viewVisibility = findViewById(android.R.id.content).getSystemUiVisibility();
            viewVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            findViewById(android.R.id.content).setSystemUiVisibility(viewVisibility);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        View decor = getWindow().getDecorView().findViewById(android.R.id.content);
        if (decor != null) {
            setUpVirtualSoftKey(decor, this);
        }
    }


    public void pushFragment(@NonNull Fragment fragment) {
        pushFragment(fragment, R.anim.slide_up);
    }

    public void pushFragment(@NonNull Fragment fragment, int enterAnimResId) {
        // The current top is captured before pushing, so the transaction can take it off the
        // container.
        Fragment currentFragment = backStack.isEmpty() ? null : backStack.peek();
        backStack.push(fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        animating = true;
        // With -1 no custom animation is set; otherwise the new fragment slides in and the old one
        // gets no exit animation.
        if (enterAnimResId != -1) {
            fragmentTransaction.setCustomAnimations(enterAnimResId, 0);
        }

        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
        }

        hideKeyboard();

        // Uses add rather than replace, so only the fragment removed above leaves the container.
        fragmentTransaction
                .add(R.id.containerSignUp, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // Executing at once means animating stays true until the new fragment is actually in
        // place.
        fm.executePendingTransactions();
        animating = false;
    }

    public void popFragment() {
        popFragment(R.anim.slide_down);
    }

    public void popFragment(int exitAnimResId) {
        popFragment(exitAnimResId, 1);
    }

    public void popFragment(int exitAnimResId, int backCount) {
        // A count below 1 is ignored.
        if (backCount < 1) return;

        Fragment currentFragment = backStack.isEmpty() ? null : backStack.peek();

        // Closes the activity when no earlier screen is tracked.
        if (backStack.size() < 2) {
            finish();
            return;
        }

        hideKeyboard();

        // Pops up to backCount fragments but never below one. For example, size 3 with backCount 1
        // pops once and shows the second fragment.
        while (backCount > 0) {
            backStack.pop();
            backCount--;
            if (backStack.size() < 2) break;
        }

        // The fragment now on top was removed when it was covered, so it is added back.
        Fragment newFragment = backStack.peek();

        animating = true;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if (exitAnimResId != -1) {
            // Only the exit animation is set, and it applies to the fragment being removed.
            fragmentTransaction.setCustomAnimations(0, exitAnimResId);
        }

        // Intermediate fragments skipped by a multi-step pop are already off the container, so
        // only the visible one needs removing.
        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
        }

        fragmentTransaction
                .add(R.id.containerSignUp, newFragment, newFragment.getClass().getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();

        fm.executePendingTransactions();
        animating = false;
    }

    @Override
    public void onBackPressed() {
        if (animating) {
            return;
        }

        // peek cannot hit an empty stack here, since onCreate always pushes and pops keep at least
        // one.
        Fragment topFragment = backStack.peek();

        if (topFragment instanceof LoadingFragment) {
            return;
        }

        // The notification step also cannot be left with the back key.
        if (topFragment instanceof EnableNotificationFragment) {
            return;
        }

        if (topFragment instanceof BaseFragment && !((BaseFragment) topFragment).canBack()) {
            return;
        }

        popFragment(R.anim.slide_from_right_out);
        // This takes effect when popFragment finished the activity, and animates the activity
        // change.
        overridePendingTransition(R.anim.slide_from_right_to_left_in, R.anim.slide_from_right_out);
    }

}
