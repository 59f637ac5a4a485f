/*
 * Shows the privacy policy or the terms and conditions in a web view, chosen by the viewId passed
 * to newInstance. Links tapped in that document are not followed there. Instead they open in a
 * second web view inside a link layer that has an address field and back, forward and close
 * buttons. Closing the layer, by its icon or the device back button, hides it and shows the
 * screen's close button again, and that button pops the fragment.
 */
package com.dalravo.greenlight.fragments.Account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.views.NavigationTopBar;

public class PrivacyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are the values of viewId. Any other value leaves the title unset and loads no page.
     */
    public static int PRIVACY_POLICY = 1;
    public static int TERMS_CONDITIONS = 2;
    private View btClose;
    private WebView webView, webView1;
    private NavigationTopBar navigationTopBar;
    /**
     * Holds PRIVACY_POLICY or TERMS_CONDITIONS. It is set directly by newInstance and read back
     * from the arguments in onCreate.
     */
    private int viewId;
    private View layoutMain;
    private View iconX,btBack,btFoward;
    private TextView tvContent;
    private EditText etUrl;
    private View layoutWeb;

    public static PrivacyFragment newInstance(int viewId) {

        Bundle args = new Bundle();
        PrivacyFragment fragment = new PrivacyFragment();
        // viewId is also kept in the arguments bundle, so a fragment recreated by the system
        // restores it in onCreate.
        args.putInt("viewId", viewId);
        fragment.viewId = viewId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the default, so a bundle without the key keeps what
            // newInstance set.
            viewId = getArguments().getInt("viewId", viewId);
        }
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getLeftButton().setVisibility(View.GONE);
        ((HomeActivity)getActivity()).removeRuleBelow(false);
        if (viewId == PRIVACY_POLICY) {
            navigationTopBar.getTitle().setText(R.string.policy);
        } else if (viewId == TERMS_CONDITIONS) {
            navigationTopBar.getTitle().setText(R.string.conditions);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btClose = view.findViewById(R.id.btClose);
        layoutMain = view.findViewById(R.id.layoutmain);
        iconX = view.findViewById(R.id.icnClose);
        btBack = view.findViewById(R.id.btBack);
        btFoward = view.findViewById(R.id.btFoward);

        iconX.setOnClickListener(this);
        btFoward.setOnClickListener(this);
        btBack.setOnClickListener(this);
        etUrl = view.findViewById(R.id.etUrl);
        layoutWeb = view.findViewById(R.id.layoutWeb);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).popFragment();
            }
        });
        webView = view.findViewById(R.id.web_view);
        webView1 = view.findViewById(R.id.web_view1);
        if (viewId == PRIVACY_POLICY)
        webView.loadUrl("https://docs.example/help/policies.html");
        else if (viewId == TERMS_CONDITIONS)
            webView.loadUrl("https://docs.example/help/terms.html");
        // Links tapped in the document open in the secondary web view
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("___", "shouldOverrideUrlLoading: ");
                // Opening a link shows the link layer and hides the close button until the layer
                // is closed.
                layoutWeb.setVisibility(View.VISIBLE);
                btClose.setVisibility(View.GONE);
                etUrl.setText(url);
                webView1.loadUrl(url);
                // Returning true keeps the main web view on the document, so the link loads only
                // in webView1.
                return true;
            }
        });
        webView1.setWebViewClient(new MyWebView());
        etUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key loads the typed text as an address. Returning false lets the
                // editor's default action handling run as well.
                if (actionId== EditorInfo.IME_ACTION_GO){
                    Log.d("___", "onEditorAction: ");
                hideKeyboard();
                webView1.loadUrl(etUrl.getText().toString());
                }
                return false;
            }
        });
        ((HomeActivity) getActivity()).setBackPressed(new HomeActivity.BackPressed() {
            @Override
            public void onBackPressed() {
                // Back presses are routed to the close icon, so while this screen is shown the
                // back button hides the link layer.
                if (iconX!=null)
                    iconX.performClick();
            }
        });
    }


    /**
     * Clears the activity's back handler, which closes this screen's link layer, once its views
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).setBackPressed(null);
    }

    @Override
    public void onClick(View view) {
        // Back and forward move webView1 only when it has history in that direction, so taps at
        // either end do nothing.
        switch (view.getId()){
            case R.id.btBack:
                if (webView1.canGoBack()){
                    webView1.goBack();
                }
                break;
            case R.id.btFoward:
                if (webView1.canGoForward()){
                    webView1.goForward();
                }
                break;
            case R.id.icnClose:
                // Hiding the layer leaves webView1 on its last page until the next link replaces
                // it.
                layoutWeb.setVisibility(View.GONE);
                btClose.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The client for the link web view. Links tapped there also load in webView1 and update the
     * address field, and a progress dialog covers each page load.
     */
    class MyWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("___", "shouldOverrideUrlLoading: ");
            layoutWeb.setVisibility(View.VISIBLE);
            btClose.setVisibility(View.GONE);
            etUrl.setText(url);
            webView1.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with hideProgressDialog in onPageFinished.
            showProgressDialog(getContext());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressDialog();
            // The address field is set again when loading ends, so it shows the page's final
            // address after any redirect.
            etUrl.setText(url);
        }
    }
}
