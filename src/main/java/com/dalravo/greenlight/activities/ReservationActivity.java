/*
 * Hosts a stack of fragments in R.id.main_content and mirrors it in its own Stack. Push, pop,
 * replace and restart operations each change that list and commit a matching FragmentManager
 * transaction. Each transaction is executed at once, with the animating flag raised while it runs,
 * and onBackPressed returns early while that flag is set. On creation it decodes a Cart and a
 * pickup-time list from JSON intent extras. A back press pops one fragment unless the top
 * BaseFragment refuses; at the root, a second press within 2.5 seconds finishes the activity.
 */
package com.dalravo.greenlight.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.objects.ArrayObjectTimePickUp;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.utils.CommonMethod;

import java.util.Stack;

public class ReservationActivity extends BaseActivity {
    private static final String BUNDLE_KEY_TOP_FRAGMENT = "HomeActivity.TopFragment";
    private Stack<Fragment> backStack;
    private boolean hasPressBack;
    private boolean showLoading;
    private BroadcastReceiver broadcastReceiver;
    private View btEdit;
    private boolean isFirstLoad;
    private boolean animating;
    private ArrayObjectTimePickUp arrayObjectTimePickUp;
    private Cart cart;
    String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        // The stack is created here; the push, pop and lookup methods all assume it is non-null.
        if(backStack == null) {
            backStack = new Stack<>();
        }

        //process extras data when this activity called
        if(getIntent() != null) {
            if (getIntent().getStringExtra("CART") != null) {
                // Extras arrive as JSON strings and are decoded with CommonMethod.fromGson; a
                // missing extra leaves the field null.
                cart = (Cart) CommonMethod.fromGson(getIntent()
                        .getStringExtra("CART"), Cart.class);
            }

            if(getIntent().getStringExtra("LIST_TIME") != null) {
                arrayObjectTimePickUp = (ArrayObjectTimePickUp) CommonMethod.fromGson(getIntent()
                        .getStringExtra("LIST_TIME"), ArrayObjectTimePickUp.class);
            }

            if(getIntent().getBooleanExtra("re_order", false)) {
            }
        }

    }

    /**
     * Adopts the given stack object itself, so later pushes and pops also change the caller's
     * stack. Its top fragment replaces the current top on screen. An empty stack makes peek throw,
     * which is caught and printed after backStack has already been swapped.
     */
    public void replaceStack(Stack<Fragment> stack) {
        try {
            Fragment currentTopFragment = backStack != null && !backStack.isEmpty() ? backStack.peek() : null;
            backStack = stack;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTopFragment != null) {
                transaction.setCustomAnimations(R.anim.slide_in, 0);
                transaction.remove(currentTopFragment);
            }
            currentTopFragment = backStack.peek();
            animating = true;
            transaction.add(R.id.main_content, currentTopFragment, currentTopFragment.getClass().getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            animating = false;
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (backStack != null && !backStack.isEmpty()) {
            // Only the top fragment's class name is saved, not the fragment's state or the rest of
            // the stack.
            outState.putString(BUNDLE_KEY_TOP_FRAGMENT, backStack.peek().getClass().getName());
        }
    }

    /**
     * Schedules HomeActivity 100 ms ahead through AlarmManager, then ends the process with
     * System.exit, so the app comes back with fresh state.
     */
    private void resetApp() {
        Intent mStartActivity = new Intent(this, HomeActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
            Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * Swaps the top entry, so the stack size stays the same; on an empty stack it falls back to a
     * normal push.
     */
    public void replaceTopFragment(Fragment fragment) {
        if (backStack.isEmpty()) {
            pushFragment(fragment);
            return;
        }
        Fragment currentTopFragment = backStack.pop();
        backStack.add(fragment);
        animating = true;
        getSupportFragmentManager()
                .beginTransaction()
                .remove(currentTopFragment)
                .add(R.id.main_content, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        animating = false;
    }


    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, R.anim.slide_from_left_to_right_in);
    }

    /**
     * An animIn of -1 means no animation. replace removes whatever the container currently shows
     * before adding the new fragment.
     */
    public void pushFragment(Fragment fragment, int animIn) {
        backStack.push(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        animating = true;
        hideKeyboard();
        if (animIn != -1) {
            transaction.setCustomAnimations(animIn, 0);
        }
        transaction.replace(R.id.main_content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        animating = false;
    }

    /**
     * Uses add instead of replace, so the previous fragment stays in the container under the new
     * one, with R.anim.stand as the exit animation.
     */
    public void pushFragment(Fragment fragment, int anim, boolean isAddChildFragManager) {
        backStack.push(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        animating = true;
        hideKeyboard();
        if (anim != -1) {
            transaction.setCustomAnimations(anim, R.anim.stand);
        }
        transaction.add(R.id.main_content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        animating = false;
    }

    public void popFragment() {
        popFragment(R.anim.slide_from_right_out);
    }

    public void popFragment(int anim) {
        popFragment(anim, 1);
    }

    /**
     * Pops size minus one entries so that only the root remains; for example, a stack of 4 pops 3.
     */
    public void popToRootFragment(int anim) {
        if (backStack == null || backStack.size() <= 1) return;
        popFragment(anim, backStack.size() -1);
    }

    /**
     * Pops up to count entries but never below one. For example, size 3 with count 5 pops to size
     * 2, then to size 1, and the loop breaks. The root is then shown in place of the old top.
     */
    public void popFragment(int anim, int count) {
        if (count < 1) return;
        Fragment currentTopFragment = backStack.isEmpty() ? null : backStack.peek();
        // With zero or one entry there is nothing to pop, so a first press shows a toast, and a
        // second press within 2500 ms finishes the activity.
        if (backStack.size() < 2) {
            if (hasPressBack) {
                this.finish();
            } else {
                hasPressBack = true;
                Toast.makeText(ReservationActivity.this,
                        getString(R.string.press_once_more_to_exit),
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets after the delay, so a later back press at the root starts the
                        // double-press check again.
                        hasPressBack = false;
                    }
                }, 2500);
            }
        } else {
            hideKeyboard();
            Fragment oldTop;
            while (count-- > 0) {
                oldTop = backStack.pop();
                if (backStack.size() < 2) break;
            }
            Fragment newTopFragment = backStack.peek();
            animating = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The old top was captured before popping, so it is removed with the exit animation
            // while the new top replaces the container content.
            if (currentTopFragment != null) {
                if (anim != -1) {
                    transaction.setCustomAnimations(0, anim);
                }
                transaction.remove(currentTopFragment);
            }
            transaction.replace(R.id.main_content, newTopFragment, newTopFragment.getClass().getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            animating = false;
        }
    }

    public Stack<Fragment> getBackStack() {
        return backStack;
    }

    public Fragment getCurrentFragment() {
        return getFragmentAtPosition(backStack.size() -1);
    }

    public Fragment getParentFragment() {
        return getFragmentAtPosition(backStack.size() -2);
    }

    /**
     * Out-of-range positions are clamped: negative positions give the first entry, and too-large
     * positions give the last. As a result, getParentFragment on a one-entry stack returns the
     * root itself, and an empty stack makes get throw.
     */
    public Fragment getFragmentAtPosition(int position) {
        if(position < 0) {
            return backStack.get(0);
        }else if(position >= backStack.size()) {
            return backStack.get(backStack.size() -1);
        }
        return backStack.get(position);
    }

    /**
     * Clears the stack and seeds it with the given fragment, which is added on screen in place of
     * the old top; any failure is caught and printed.
     */
    public void restartStack(Fragment fragment) {
        try {
            Fragment currentTopFragment = backStack != null && !backStack.isEmpty() ? backStack.peek() : null;
            backStack.clear();
            backStack.add(fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTopFragment != null) {
                transaction.setCustomAnimations(R.anim.slide_in, 0);
                transaction.remove(currentTopFragment);
            }
            animating = true;
            transaction.add(R.id.main_content, fragment, fragment.getClass().getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            animating = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Presses are ignored while a transaction is running. peek needs a non-empty stack, and a
        // BaseFragment whose canBack returns false consumes the press.
        if (animating) return;
        Fragment fragment = backStack.peek();
        if (fragment instanceof BaseFragment) {
            if (!((BaseFragment) fragment).canBack()) return;
        }
        popFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
