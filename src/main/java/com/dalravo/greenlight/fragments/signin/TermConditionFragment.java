/*
 * Shows either the terms and conditions or the privacy policy page in a WebView, chosen by an int
 * type. newInstance stores the type in both a field and the fragment arguments. onViewCreated
 * reads the type back and loads the matching URL, with a progress dialog covering each page load.
 * Either close control pops the fragment from whichever of the two known host activities holds it.
 */
package com.dalravo.greenlight.fragments.signin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.activities.SignUpActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.dalravo.greenlight.views.font_views.FontTextView;

public class TermConditionFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Pass these to newInstance; any other value leaves the title unset and loads no page.
     */
    public static int PRIVACY_POLICY = 1;
    public static int TERMS_CONDITIONS = 2;

    private NavigationTopBar navigationTopBar;
    private FontTextView tvTermCondition;
    private AutoHighlightTextView tvClose;
    private WebView webView;
    private int type;

    /**
     * type is written into the field and into the fragment arguments.
     */
    public static TermConditionFragment newInstance(int type){
        TermConditionFragment termConditionFragment = new TermConditionFragment();
        termConditionFragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        termConditionFragment.setArguments(args);
        return termConditionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_term_conndition,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvClose = (AutoHighlightTextView) findViewById(R.id.tvClose);
        tvClose.setOnClickListener(this);
        tvClose.setNormal(true);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        navigationTopBar.setBackground(R.color.white);
        navigationTopBar.setPaddingLeftButton(-1);
        navigationTopBar.setFontNormalTitle(true);
        navigationTopBar.setTitleSpacing(0.1f);
        navigationTopBar.getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent));
        navigationTopBar.getLeftButton().setVisibility(View.GONE);
        navigationTopBar.getLeftButton().setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.web_view);
        if(getArguments() != null){
            // The field is kept as the default, so a fragment whose arguments lack the key still
            // uses the value newInstance set. A re-created fragment, whose field is back at 0,
            // still gets the type from its arguments.
            type = getArguments().getInt("type", type);
        }
        if(type == TERMS_CONDITIONS){
            navigationTopBar.getTitle().setText(R.string.terms_conditions);
            webView.loadUrl("https://app.example/help/terms.html");
        }else if(type == PRIVACY_POLICY){
            navigationTopBar.getTitle().setText(R.string.policy);
            webView.loadUrl("https://app.example/help/policies.html");
        }

        // The dialog is shown on every page start, including links followed inside the WebView,
        // and is hidden when that page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog(getContext());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left button is hidden above, so this case only runs if it is made visible again.
            case R.id.nav_left_button:
                // Only SignUpActivity and HomeActivity are handled; in any other host activity the
                // tap does nothing.
                if(getActivity() instanceof SignUpActivity){
                    ((SignUpActivity) getActivity()).popFragment(R.anim.slide_from_right_out);
                } else if(getActivity() instanceof HomeActivity){
                    ((HomeActivity) getActivity()).popFragment(R.anim.slide_from_right_out);
                }
                break;
            // Close uses a slide-down animation, while the back button uses a slide-out to the
            // right.
            case R.id.tvClose:
                if(getActivity() instanceof SignUpActivity){
                    ((SignUpActivity) getActivity()).popFragment(R.anim.slide_down);
                } else if(getActivity() instanceof HomeActivity){
                    ((HomeActivity) getActivity()).popFragment(R.anim.slide_down);
                }
                break;
        }
    }
}
