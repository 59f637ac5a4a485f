/*
 * Shows one dispensary's profile: weekly opening hours, description, contact details, logo, and
 * buttons for its social pages, with a share button in the top bar. The dispensary reaches the
 * fragment through newInstance and is restored in onCreate. onViewCreated binds the views and sets
 * up the top bar, then fills the text in initData and hides social buttons with blank handles in
 * initView. Taps go through onClick, which opens maps, email, a call, or a social app with a web
 * fallback. Sharing builds a Branch short link and opens a share chooser for a result, with a
 * progress dialog shown until the chooser returns or no link arrives.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.views.NavigationTopBar;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.apache.commons.lang.StringEscapeUtils;

public class InformationProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Base web address joined with a page name in getFacebookPageURL, both inside the facewebmodal
     * link and as the plain web fallback.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    private Dispensary dispensary;

    private ImageView imgAvatar;
    private TextView tvSunday;
    private TextView tvMonday;
    private TextView tvTuesday;
    private TextView tvWednesday;
    private TextView tvThursday;
    private TextView tvFriday;
    private TextView tvSaturday;
    private TextView tvInfo;
    private TextView tvAddress;
    private TextView tvphone;
    private TextView tvEmail;

    private NavigationTopBar navigationTopBar;
    private View btFb, btIg, bttw;

    /**
     * The dispensary is kept in a field and also stored as JSON in the arguments Bundle, from
     * which onCreate restores it after recreation. Every method here reads it without a null check.
     */
    public static InformationProfileFragment newInstance(Dispensary dispensary) {
        InformationProfileFragment f = new InformationProfileFragment();
        f.dispensary = dispensary;
        Bundle args = new Bundle();
        args.putString("dispensary", new Gson().toJson(dispensary));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was built by newInstance the field is already set. After the system
        // recreates it through the no-argument constructor the field is null, so the dispensary is
        // parsed back from the JSON argument.
        if (dispensary == null && getArguments() != null) {
            dispensary = new Gson().fromJson(getArguments().getString("dispensary"), Dispensary.class);
        }
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getContainerView().setBackground(getResources().getDrawable(R.color.white));
        // The title comes from the dispensary, so this must run after onCreate has set it.
        navigationTopBar.getTitle().setText(dispensary.getDispName());
        navigationTopBar.addRightButton(R.drawable.share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionShare();
            }
        }, 25, 25, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSunday = (TextView) view.findViewById(R.id.tvSunday);
        tvMonday = (TextView) view.findViewById(R.id.tvMonday);
        tvTuesday = (TextView) view.findViewById(R.id.tvTuesday);
        tvWednesday = (TextView) view.findViewById(R.id.tvWednesday);
        tvThursday = (TextView) view.findViewById(R.id.tvThursday);
        tvFriday = (TextView) view.findViewById(R.id.tvFriday);
        tvSaturday = (TextView) view.findViewById(R.id.tvSaturday);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvphone = (TextView) view.findViewById(R.id.tvPhone);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);

        tvAddress.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvphone.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        btFb = view.findViewById(R.id.btFacebook);
        btIg = view.findViewById(R.id.btIg);
        bttw = view.findViewById(R.id.btTwitter);

        btFb.setOnClickListener(this);
        btIg.setOnClickListener(this);
        bttw.setOnClickListener(this);

        // initData fills the text first, then initView hides the social buttons. Both need the
        // view fields looked up above and the dispensary set in onCreate.
        initData();
        initView();
    }

    private void initView() {
        // A social button is hidden when its handle is empty or only whitespace. Facebook stays
        // visible if either the page name or the page id has text, since onClick can open the page
        // from either one.
        if (TextUtils.isEmpty(dispensary.getTwitter().trim()))
            bttw.setVisibility(View.GONE);
        if (TextUtils.isEmpty(dispensary.getFacebook().trim()) && TextUtils.isEmpty(dispensary.getFacebook_id().trim()))
            btFb.setVisibility(View.GONE);
        if (TextUtils.isEmpty(dispensary.getInstagram().trim()))
            btIg.setVisibility(View.GONE);
    }

    private void initData() {
        // Each day row gets its text from getTime. A day with no matching entry gets null, which a
        // TextView shows as empty.
        tvSunday.setText(getTime("sun"));
        tvMonday.setText(getTime("mon"));
        tvTuesday.setText(getTime("tue"));
        tvWednesday.setText(getTime("wed"));
        tvThursday.setText(getTime("thu"));
        tvFriday.setText(getTime("fri"));
        tvSaturday.setText(getTime("sat"));

        // unescapeJava turns escape sequences stored as text into real characters, so a
        // description holding a backslash followed by n shows a line break.
        tvInfo.setText(StringEscapeUtils.unescapeJava(dispensary.getDescription()));
        tvphone.setText(dispensary.getDispPhone());
        tvEmail.setText(dispensary.getManager_email());
        tvAddress.setText(dispensary.getShort_address());

        CommonMethod.loadImage(dispensary.getLogo(), imgAvatar, R.drawable.person_icon_large, 0);
    }

    private String getTime(String day) {
        // The first entry whose day equals the code ignoring case wins, so "Mon" or "MON" both
        // match "mon". The day is shown as closed only when both from and to are -1. Otherwise
        // each time is formatted by DateTimeUtil and the two are joined with " - ".
        for (OpenTime openTime : dispensary.getOpenTimes()) {
            if (openTime.getDay().equalsIgnoreCase(day)) {
                return (openTime.getToTime() == -1 && openTime.getFromTime() == -1) ?
                        "CLOSE ALL DAY" : DateTimeUtil.getOpenTime(openTime.getFromTime()) + " - "
                        + DateTimeUtil.getOpenTime(openTime.getToTime());
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view and picks the action by view id. Ids not listed
        // here do nothing.
        switch (view.getId()) {
            case R.id.tvAddress: {
                CommonMethod.openMapApp(getContext(),dispensary.getLat(),dispensary.getLng());
                break;
            }
            case R.id.tvEmail: {
                CommonMethod.sendEmail(getActivity(), dispensary.getManager_email());
                break;
            }
            case R.id.tvPhone: {
                CommonMethod.makeACall(getActivity(), dispensary.getDispPhone());

                break;
            }
            case R.id.btFacebook: {
                CommonMethod.logFlurry("ShareProfile");
                logFirebaseEvent("ShareProfile");
                try {
                    getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    if (!TextUtils.isEmpty(dispensary.getFacebook_id().trim())) {
                        Log.d("___", "if: ");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + dispensary.getFacebook_id())));
                    } else {
                        Log.d("___", "else: ");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(getContext(), dispensary.getFacebook()))));
                    }
                } catch (Exception e) {
                    // If Facebook does not exist
                    Log.d("___", "catch: " + e.getMessage());
                    // Any other exception lands here too, including a failure to start an activity
                    // for the fb link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + dispensary.getFacebook())));
                }
                break;
            }
            case R.id.btIg: {
                CommonMethod.logFlurry("ShareProfile");
                try {
                    // The instagram.com/_u/ link is tried first. If starting it throws, the handle
                    // is used as-is when it already starts with http, and otherwise it is appended
                    // to the instagram.com address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + dispensary.getInstagram())));
                } catch (Exception e) {
                    // If Instagram does not exist
                    if (dispensary.getInstagram().startsWith("http"))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dispensary.getInstagram())));
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + dispensary.getInstagram())));
                }
                break;
            }
            case R.id.btTwitter: {
                CommonMethod.logFlurry("ShareProfile");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + dispensary.getTwitter())));
                } catch (Exception e) {
                    if (dispensary.getTwitter().startsWith("http"))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dispensary.getTwitter())));
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + dispensary.getTwitter())));
                }
                break;
            }
        }
    }
    private void actionShare() {
        // This progress dialog is hidden in onActivityResult with request code 1001 after the
        // share chooser below has been started, or at once when no url comes back.
        showProgressDialog(getContext());
        final String dispName = dispensary.getDispName();
        // The link title names the dispensary and the preview image is its cover.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setContentImageUrl(dispensary.getCover())
                .setTitle("Check out " + dispName + "'s Profile on Green Light");
        // The control parameters carry the dispensary id and its whole JSON, so the data for the
        // dispensary travels inside the link itself.
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("marketing")
                .setChannel("Email")
                .addControlParameter("target_id", String.valueOf(dispensary.getDispId()))
                .addControlParameter("target_dict", new Gson().toJson(dispensary))
                .addControlParameter("target_type", String.valueOf(1));
        // generateShortUrl reports back asynchronously through the listener. An error shows an
        // alert, but the url check still runs after it, so the chooser opens whenever a non-empty
        // url comes back. With no url the dialog is hidden here, since the chooser never starts
        // and onActivityResult is not reached for it.
        buo.generateShortUrl(getContext(), linkProperties, new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error != null)
                            showAlert("Error", error.getMessage());
                        if (url != null && !TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                            startActivityForResult(Intent.createChooser(intent, "Share using:"), Constants.ACTION_SHARE);
                        } else {
                            hideProgressDialog();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: returning from the share chooser
        if (requestCode == Constants.ACTION_SHARE) {
            // Other request codes are left to the base class call above.
            hideProgressDialog();

        }
    }

    // method to get the right URL to use in the intent
    public String getFacebookPageURL(Context context, String pageId) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL + pageId;
            } else { //older versions of fb app
                return "fb://page/" + pageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the Facebook app installed, the plain web address is returned.
            return FACEBOOK_URL + pageId; //normal web url
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets the activity's results, so only the call request (code 0, from
        // CommonMethod.makeACall) places the call, and only when it was granted. grantResults is
        // empty when the request is cancelled.
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CommonMethod.makeACall(getActivity(), dispensary.getDispPhone());
        }
    }
}
