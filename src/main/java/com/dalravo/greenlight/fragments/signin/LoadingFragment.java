/*
 * Shows a loading screen with the app name and an animated icon. After 2500 ms, it turns the
 * host's status bar white and hides its own root view.
 */
package com.dalravo.greenlight.fragments.signin;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.font_views.FontTextView;

public class LoadingFragment extends BaseFragment {
    private FontTextView tvAppName;
    private View imgIconShadow;
    /**
     * Holds the inflated root; the parameter of the same name in onViewCreated shadows it, but
     * both refer to the same view.
     */
    private View view;

    public LoadingFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_loading, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAppName = (FontTextView) findViewById(R.id.tvAppName);
        tvAppName.setNormal(true);
        tvAppName.setSpacing(0.1F);

        // A Handler built with no looper argument posts to the current thread's looper, here the
        // main thread, so the delayed code may touch views.
        Handler handler = new Handler();
        CommonMethod.animationLoading(view.findViewById(R.id.iconLoading));

        //handle change status bar color

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the fragment was detached during the delay; otherwise the
                // host must be HomeActivity for the cast below.
                if (getActivity() == null) return;
                ((HomeActivity) getActivity()).updateStatusBarColor(R.color.white);
                // Hides the loading view instead of removing the fragment, so the fragment stays
                // attached.
                view.setVisibility(View.GONE);
            }
        }, 2500);
    }

}
