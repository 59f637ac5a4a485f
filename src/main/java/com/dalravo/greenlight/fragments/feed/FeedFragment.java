/*
 * Shows the home feed of nearby dispensaries: a small map preview you cannot interact with, a
 * list, a location bar, a pickup-time bar, and a banner for the last upcoming reservation.
 * Location comes from the GPS tracker, from the saved last position, or from a place picked
 * through Places autocomplete and place details. The fragment stores it in lat and lng and
 * requests the feed for that point through serviceGetDispensaries. A successful result is cached
 * in AppPreference and drawn by initDataDispensaries. A second screen state, SET_LOCATION_SCREEN,
 * slides an address search panel over the same view, and initView switches between the two states.
 * Once the feed is drawn, feedback prompts for past reservations are shown one order at a time,
 * and deep links read on resume open a dispensary profile.
 */
package com.dalravo.greenlight.fragments.feed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.DispensariesAdapter;
import com.dalravo.greenlight.adapters.TextAdapter;
import com.dalravo.greenlight.fragments.Account.ProfileFragment;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.fragments.FeedProfile.OrderStatusDetailFragment;
import com.dalravo.greenlight.fragments.FeedProfile.ReservationsHistoryFragment;
import com.dalravo.greenlight.fragments.FeedProfile.review.DialogReviewReservation;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.manager.GoogleApiClient;
import com.dalravo.greenlight.manager.location_detector.GPSTracker;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.ObjectDispensaries;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.objects.TimeReserve;
import com.dalravo.greenlight.objects.googleObjs.GA_AddressComponent;
import com.dalravo.greenlight.objects.googleObjs.GA_AutocompletePlaceResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_PlaceDetailResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_Prediction;
import com.dalravo.greenlight.objects.googleObjs.GA_Result;
import com.dalravo.greenlight.objects.googleObjs.GetZipcodeResponse;
import com.dalravo.greenlight.objects.response.ActiveRewardResponse;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.objects.response.DispensaryRespone;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.objects.response.VersionResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.ViewUtils;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.DialogNoShow;
import com.dalravo.greenlight.views.dialogs.DialogPickupAsap;
import com.dalravo.greenlight.views.font_views.AutoResizeTextView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces of its adapters, the pickup dialog, the GPS tracker and the
 * host activity, so onViewCreated registers this instance with each of them. Fields outlive the
 * view: onViewCreated reuses the tracker, adapters and dialog when they are already set.
 */
public class FeedFragment extends BaseFragment implements View.OnClickListener, DispensariesAdapter.OnClickItemDispensary, TextAdapter.OnClickItemText, TextAdapter.OnClickCurrentLocation, HomeActivity.BackPressed, HomeActivity.PushNewFragment, DialogPickupAsap.OnClickDonePickupAsap, GPSTracker.FoundLocation {

    /**
     * Plain feed with no follow-up screen, so fragmentGoto keeps its default of -1.
     */
    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();
        return fragment;
    }

    /**
     * orderActive is stored in fragmentGoto. checkHideProgress treats
     * Constants.RESERVATION_HISTORY_FRAGMENT and Constants.DISPENSARY_FRAGMENT as screens to open,
     * -1 as nothing to do, and any other value as a reservation id to fetch and show.
     */
    public static FeedFragment newInstance(int orderActive) {
        FeedFragment fragment = new FeedFragment();
        fragment.fragmentGoto = orderActive;
        return fragment;
    }

    /**
     * dispensaryID is read only when orderActive equals Constants.DISPENSARY_FRAGMENT; in that
     * case checkHideProgress fetches and opens that dispensary.
     */
    public static FeedFragment newInstance(int orderActive, int dispensaryID) {
        FeedFragment fragment = new FeedFragment();
        fragment.fragmentGoto = orderActive;
        fragment.disId = dispensaryID;
        return fragment;
    }

    /**
     * Screen states kept in currentScreen. The field's default of 0 equals DEFAULT_SCREEN, so a
     * new instance starts on the feed.
     */
    private static final int DEFAULT_SCREEN = 0;
    private static final int SET_LOCATION_SCREEN = 1;
    /**
     * True after a place is picked from autocomplete and false after choosing the current
     * location. When true, initMap adds an extra pin at lat/lng and recenters on it, and the full
     * map view is given the same flag.
     */
    private boolean searched = false;
    private View rootView;
    private EditText etSearchAddress;
    private RecyclerView recyclerView, recyclerViewAddress;
    private MapView mapView;
    private AutoResizeTextView tvLocation;
    private ImageView blurMap;
    private AutoResizeTextView tvPickupStatus;
    /**
     * -1 means no screen to open after loading; checkShowPopupReview prompts are also suppressed
     * while it holds any other value.
     */
    private int fragmentGoto = -1;
    private ObjectDispensaries objectDispensaries;
    private DispensariesAdapter dispensariesAdapter;
    private int currentScreen;
    private View btnUpdate, layoutSearchLocation, emptyLayout, layoutUpdate;
    private NavigationTopBar navigationTopBar;
    private NestedScrollView scrollView;
    /**
     * Feed scroll offset saved on entering the location search and restored when the search panel
     * slides away.
     */
    private int scrollY;
    private TextAdapter locationAdapter;
    private View icClear;
    private DialogPickupAsap dialogPickupAsap;
    ArrayList<ObjectTimePickUp> objectTimePickUps;
    private SwipeRefreshLayout swipeLayout;
    /**
     * 1 when the pickup dialog asked for open dispensaries only, else 0; set together with
     * timeStamp.
     */
    private int isOnlyOpen;
    private String datePicked, datToConvert;
    /**
     * Pickup time in seconds sent with the feed request. 0 stands for as soon as possible and is
     * replaced by the current time when the request is made.
     */
    private long timeStamp;
    /**
     * Labels re-applied to the location and pickup bars at the end of every initView call.
     */
    private String textLocationPicked, textTimePicked;
    private View viewOrderDetail, viewEarnReward;
    /**
     * Index of the last tapped dispensary row, -1 for none. On the next initData after the first
     * load, hasFollowed is written into that row and both are reset to -1.
     */
    private int dispensaryPosition;
    private int hasFollowed;
    private TextView nameDispensary;
    private OrderResponse orderResponse;
    private GPSTracker gpsTracker;
    private Location location;
    private double lat, lng;
    private DialogReviewReservation dialogReview;
    private Dialog dialogThankyou;
    private Order last_upcoming_order;
    private ArrayList<Order> noshow_reservations, completed_reservations;
    private DialogNoShow dialogNoShow;
    private TimeReserve timeReserve;
    /**
     * Read once when the fragment object is created. Null means no signed-in user: the top-bar
     * buttons then go to registration, and the cart, reward and reservation calls return early.
     */
    private Profile profile = AppPreference.INSTANCE.getProfile();
    private boolean clicked = true;
    private int disId;
    private int numOfBadge;
    private int countLoading;
    private Cart cart;
    boolean checkedVersion;
    String TAG = "___11";
    /**
     * Deep link values, left at -1 and empty when the link does not carry them.
     */
    private int targetId = -1, targetType = -1;
    private String targetDict = "";

    /**
     * Any string event hides the reservation banner. Only "canceled" also reloads the feed, and
     * initDataDispensaries shows the banner again if the server still reports an upcoming order.
     */
    @Subscribe
    public void onEvent(String temp) {
        viewOrderDetail.setVisibility(View.GONE);
        if (temp.equals("canceled")) {
            Log.d(TAG, "onEvent: cancel");
            serviceGetDispensaries();
        }
    }

    /**
     * Kept until initData copies it onto the dispensary at dispensaryPosition and resets it to -1.
     */
    public void setHasFollowed(int hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    /**
     * Resets the bar to the feed state each time it runs, including the call from onViewCreated.
     * The left button leaves the search state, or else opens the profile, or registration when
     * signed out. The receipt button opens the reservation history.
     */
    @Override
    public void onNavigationUpdate(NavigationTopBar bar) {
        super.onNavigationUpdate(bar);
        ((HomeActivity) getActivity()).removeRuleBelow(false);
        bar.setVisibility(View.VISIBLE);
        bar.getLeftButton().setVisibility(View.VISIBLE);
        bar.getTitle().setVisibility(View.VISIBLE);
        // initView writes tvLocation and tvPickupStatus at its end, so onViewCreated binds those
        // views before calling this method.
        initView(DEFAULT_SCREEN);
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebaseEvent("TapAccountSection");
                if (currentScreen == SET_LOCATION_SCREEN) {
                    initView(DEFAULT_SCREEN);
                } else {
                    if (profile == null) {
                        ((HomeActivity) getActivity()).pushFragment(RegisterFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                    } else {
                        ((HomeActivity) getActivity()).pushFragment(ProfileFragment.newInstance(), R.anim.slide_up);
                    }
                }

            }
        });
        // Signed-out users are sent to registration instead of the history screen, the same as
        // with the left button.
        bar.addRightButton(R.drawable.reciept_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile == null) {
                    ((HomeActivity) getActivity()).pushFragment(RegisterFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                } else {
                    ((HomeActivity) getActivity()).pushFragment(ReservationsHistoryFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                }

                CommonMethod.logFlurry("TapReservationHistory");
                logFirebaseEvent("TapReservationHistory");
            }
        }, 30, 30, 0);
    }

    /**
     * Binds views, makes this fragment the activity's back and push handler, then creates or
     * reuses the tracker, adapters and pickup dialog before wiring their listeners. Order matters:
     * the bars used by initView are bound before onNavigationUpdate, and initData runs only after
     * the adapters, the tracker and the map lifecycle are set up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideProgressDialog();
        ((HomeActivity) getActivity()).setBackPressed(this);
        ((HomeActivity) getActivity()).setPushNewFragment(this);
        layoutSearchLocation = view.findViewById(R.id.layoutSearchLocation);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        layoutUpdate = view.findViewById(R.id.layoutUpdate);
        viewOrderDetail = view.findViewById(R.id.viewOrderDetail);
        blurMap = view.findViewById(R.id.blurMap);
        viewOrderDetail.setOnClickListener(this);
        nameDispensary = view.findViewById(R.id.nameDispensary);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        tvLocation = (AutoResizeTextView) view.findViewById(R.id.tvLocation);
        tvPickupStatus = (AutoResizeTextView) view.findViewById(R.id.tvPickupStatus);
        mapView = (MapView) view.findViewById(R.id.mapView);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // Builds the Today and Tomorrow pickup slots now. The dialog below is created with this
        // list, and the list is rebuilt each time the pickup button is tapped.
        objectTimePickUps = getObjectTimePickUps();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        etSearchAddress = (EditText) view.findViewById(R.id.etSearchAddress);
        icClear = view.findViewById(R.id.iconClear);
        rootView = view.findViewById(R.id.rootView);
        recyclerViewAddress = (RecyclerView) view.findViewById(R.id.recyclerViewAddress);
        // The tracker reports new positions through onFoundLocation, which reloads the feed at
        // that point.
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(getContext());
            gpsTracker.setFoundLocation(this);

        }
        if (objectDispensaries == null) {
            objectDispensaries = new ObjectDispensaries();
        }
        // The cached common data may lack settings. The NullPointerException is caught so the
        // location and pickup row keeps its layout default.
        try {
            ViewUtils.setVisible(view.findViewById(R.id.layoutLocation_Asap), AppPreference.INSTANCE.getCommonData().getSettings().getHideCurrentLocationAndPickup() == 0);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (dispensariesAdapter == null) {
            dispensariesAdapter = new DispensariesAdapter();
        }
        if (locationAdapter == null) {
            locationAdapter = new TextAdapter();
        }
        if (dialogPickupAsap == null) {
            // The dialog height is 70 percent of the device height; for example, 1,920 px gives
            // 1,344 px after truncation to int.
            dialogPickupAsap = new DialogPickupAsap(getContext(), (int) (AppDevice.getDeviceHeight() * 0.7), objectTimePickUps);
        }
        locationAdapter.setType(2);
        View rightSerch = view.findViewById(R.id._layoutRightSearch);
        rightSerch.setVisibility(View.GONE);
        view.findViewById(R.id.icHome).setVisibility(View.GONE);
        view.findViewById(R.id.layoutSearchInput).setBackgroundResource(R.drawable.backgroud_button_border_white);
        view.findViewById(R.id.btnStatusLocation).setOnClickListener(this);
        view.findViewById(R.id.btnPickupAsap).setOnClickListener(this);
        view.findViewById(R.id.btnSearchForDispensaries).setOnClickListener(this);
        icClear.setOnClickListener(this);
        dispensariesAdapter.setOnClickItemDispensary(this);
        // Tapped rows arrive in onClickItemTextListener, which casts each item to GA_Prediction,
        // so this adapter must hold only autocomplete predictions.
        locationAdapter.setOnClickItemText(this);
        locationAdapter.setOnClickCurrentLocation(this);
        dialogPickupAsap.setOnClickDonePickupAsap(this);
        dialogPickupAsap.setViewOnlyVisiable(View.GONE);
        // With location services off, pull-to-refresh opens the system location settings instead
        // of loading. onActivityResult then stops the spinner and reloads.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!CommonMethod.isLocationEnabled(getContext())) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CODE_GPS);
                } else {
                    serviceGetDispensaries();
                    callServiceGetCart();
                    callServiceGetReservationHistory();
                }
            }
        });
        etSearchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reacts only in the search state. Blank text, including the reset done while the
            // panel closes, just clears the suggestions and hides the clear icon. Other text
            // starts an autocomplete request, and serviceGetPlace drops replies for text that has
            // changed since.
            @Override
            public void afterTextChanged(Editable s) {
                if (currentScreen == SET_LOCATION_SCREEN) {
                    ViewUtils.setVisible(icClear, !TextUtils.isEmpty(s.toString().trim()));
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        locationAdapter.clearData();
                    } else {
                        serviceGetPlace(s.toString().trim());
                    }
                }
            }
        });
        etSearchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard; returning false leaves the editor's
                // default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                }
                return false;
            }
        });
        recyclerViewAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 2 is MotionEvent.ACTION_MOVE, so dragging the suggestion list hides the
                // keyboard. Returning false lets the list still scroll.
                if (2 == motionEvent.getAction()) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // The preview height is 40 percent of the screen width; for example, 1,080 px wide gives
        // 432 px. The snapshot image gets the same height so it lies exactly over the map.
        mapView.getLayoutParams().height = (int) (AppDevice.getDeviceWidth() * 0.4);
        blurMap.getLayoutParams().height = mapView.getLayoutParams().height;
        // MapView needs its host's lifecycle forwarded. It is created and resumed here, and
        // onResume, onPause, onDestroy and onLowMemory forward to it below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        initData();
        callServiceGetUserReward();
        configBackPress(view);

    }

    /**
     * Runs on every resume. Hands the activity's intent URI to the Branch session. When the
     * session reports a clicked link, it reads target_id, target_type and target_dict (each only
     * if present) and opens the linked dispensary. Session errors are shown as an alert.
     */
    private void getdeepLink() {
        if (getActivity() == null || getActivity().getIntent() == null)
            return;
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.d("___", "onInitFinished: ");
                    try {

                        // isNull is checked first because getBoolean and getInt throw
                        // JSONException for a missing key.
                        if (!referringParams.isNull("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link")) {
                            Log.d("___", "onInitFinished: ");
                            if (!referringParams.isNull("target_id")) {
                                targetId = referringParams.getInt("target_id");
                            }
                            if (!referringParams.isNull("target_type")) {
                                targetType = referringParams.getInt("target_type");
                            }
                            if (!referringParams.isNull("target_dict")) {
                                targetDict = referringParams.getString("target_dict");
                            }
                            processDeepLink(targetType, targetId, targetDict);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlert("Error", error.getMessage());

                }
            }
        }, getActivity().getIntent().getData(), getActivity());
    }

    /**
     * Every deep link is handled as a dispensary id; the lookup runs with targetId alone.
     */
    private void processDeepLink(int targetType, int targetId, String targetDict) {
        callServiceGetDispensary(targetId);
    }

    /**
     * Fetches one dispensary by id and pushes its profile with the current pickup choice. First it
     * removes every FeedProfileFragment already in the activity's back stack, so older profiles
     * are not left beneath the new one.
     */
    private void callServiceGetDispensary(int targetId) {

        showProgressDialog(getContext());
        ApiClient.getService().getDispensary(targetId).enqueue(new Callback<DispensaryRespone>() {
            @Override
            public void onResponse(Call<DispensaryRespone> call, Response<DispensaryRespone> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().getDispensary() != null) {
                            if (((HomeActivity) getActivity()).getBackStack() != null) {
                                for (int i = 0; i < ((HomeActivity) getActivity()).getBackStack().size(); i++) {
                                    if (((HomeActivity) getActivity()).getBackStack().get(i) instanceof FeedProfileFragment) {
                                        ((HomeActivity) getActivity()).getBackStack().remove(i);
                                        // Stepping back after remove keeps the element that
                                        // shifted into index i from being skipped. For example,
                                        // with profiles at 2 and 3, removing 2 moves the other
                                        // profile to 2, which is then checked again.
                                        i--;
                                    }
                                }
                            }
                            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(
                                    response.body().getDispensary(),
                                    response.body().getCategories(),
                                    response.body().getDeal_categories(),
                                    timeReserve));
                        }
                    } else {
                        // Server errors with a code at or above -1000 are dropped silently; only
                        // lower codes raise an alert.
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                } else {
                    showAlert("Message", response.message());
                }
            }

            @Override
            public void onFailure(Call<DispensaryRespone> call, Throwable t) {
                hideProgressDialog();
                showAlert("Message", t.getMessage());
            }
        });
    }

    /**
     * Sets up both lists and the auto-sizing bars. It then either restores state from a previous
     * visit or, on the first load, takes a fresh position and resets the pickup choice to as soon
     * as possible. The cached feed is redrawn when location services are on; otherwise system
     * settings open and onActivityResult loads the feed. Reservations and cart are refreshed every
     * time.
     */
    private void initData() {
        recyclerView.setAdapter(dispensariesAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewAddress.setAdapter(locationAdapter);
        recyclerViewAddress.setHasFixedSize(true);
        recyclerViewAddress.setLayoutManager(new LinearLayoutManager(getContext()));
        // The throwaway TextView converts 13sp into pixels, and getTextSize returns that pixel
        // value. It becomes the minimum size for both auto-resize bars, which start at 500 and are
        // held to one line.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvPickupStatus.setTextSize(500.0f);
        tvPickupStatus.enableSizeCache(false);
        tvPickupStatus.setMinTextSize(tv.getTextSize());
        tvPickupStatus.setMaxLines(1);
        tvLocation.setTextSize(500.0f);
        tvLocation.enableSizeCache(false);
        tvLocation.setMinTextSize(tv.getTextSize());
        tvLocation.setMaxLines(1);
        // After the first load (firstLoad false), the saved last position is used. The follow
        // state from a visited profile is written into its row only when the index is inside the
        // list.
        if (firstLoad == false) {
            lat = AppPreference.INSTANCE.getLastLat();
            lng = AppPreference.INSTANCE.getLastLng();
            ViewUtils.setVisible(emptyLayout, dispensariesAdapter.getItemCount() == 0);
            if (dispensaryPosition >= 0 && dispensaryPosition < dispensariesAdapter.getItemCount()) {
                dispensariesAdapter.getDispensaries().get(dispensaryPosition).setHas_followed(hasFollowed);
                dispensaryPosition = -1;
                hasFollowed = -1;
            }
        } else {
            firstLoad = false;
            // A GPS position is saved for later visits; without one, the last saved position is
            // used.
            if (gpsTracker.canGetLocation()) {
                Log.d(TAG, "canGetLocation: ");
                lat = gpsTracker.getLatitude();
                lng = gpsTracker.getLongitude();
                AppPreference.INSTANCE.setLocation(new Location(lat, lng));
            } else {
                lat = AppPreference.INSTANCE.getLastLat();
                lng = AppPreference.INSTANCE.getLastLng();
            }
            dispensaryPosition = -1;
            hasFollowed = -1;
            textLocationPicked = getString(R.string.current_location);
            textTimePicked = getString(R.string.pickup_asap);
            tvLocation.setText(textLocationPicked);
            tvPickupStatus.setText(textTimePicked);
            // timeStamp 0 means pickup as soon as possible; serviceGetDispensaries substitutes the
            // current time.
            timeStamp = 0;
            isOnlyOpen = 0;
            CommonMethod.setLatLngSearch(lat, lng);
            currentScreen = DEFAULT_SCREEN;
        }

        // Without location services the feed is not redrawn here; returning from the settings
        // screen reloads it in onActivityResult.
        if (!CommonMethod.isLocationEnabled(getContext())) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CODE_GPS);

        } else {
            if (AppPreference.INSTANCE.getListDispensaryResponse() != null) {
                initDataDispensaries();
            }
        }
        callServiceGetReservationHistory();
        callServiceGetCart();
        initView(currentScreen);
    }

    /**
     * Draws the static preview with every gesture and control turned off. It places up to five
     * dispensary pins, plus a pin at the searched point, and centers the camera on lat/lng at zoom
     * 12. Map taps and pin taps open the full MapViewFragment. One second after the map is ready,
     * a snapshot of it is shown in blurMap.
     */
    private void initMap(final ArrayList<Dispensary> dispensaries) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                Log.d(TAG, "onMapReady: ");
                UiSettings settings = googleMap.getUiSettings();
                settings.setCompassEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
                // If neither location permission is granted, it requests both and stops without
                // drawing, because setMyLocationEnabled needs one of them. A grant restarts the
                // current-location flow through onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_LOCATION);
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (dispensaries != null) {
                    // clear also removes a pin added by setPinSearchLocation, so the searched pin
                    // is added again right after when searched is true.
                    googleMap.clear();
                    if (searched) {
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
                    }
                    // only the first five dispensaries get a marker
                    for (int i = 0; i < dispensaries.size(); i++) {
                        if (i == 5)
                            break;
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(dispensaries.get(i).getLat(), dispensaries.get(i).getLng()));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder));
                        builder.include(new LatLng(dispensaries.get(i).getLat(), dispensaries.get(i).getLng()));
                        googleMap.addMarker(markerOptions);
                    }
                    if (dispensaries.size() == 0) {
                        builder.include(new LatLng(AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng()));
                    }
                    // The camera centers on lat/lng at zoom 12 whatever the pins' positions, so
                    // pins far from that point may lie outside the preview.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12.0f));
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // The full map opens only when the adapter holds at least one
                            // dispensary, and not again if a MapViewFragment is already on top.
                            if (dispensariesAdapter != null && dispensariesAdapter.getDispensaries() != null && dispensariesAdapter.getDispensaries().size() > 0) {
                                CommonMethod.logFlurry("tapMapFullView");
                                logFirebaseEvent("tapMapFullView");
                                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof MapViewFragment)) {
                                    ((HomeActivity) getActivity()).pushFragment(MapViewFragment.newInstance(dispensariesAdapter.getDispensaries(), null,searched));
                                }

                            }

                        }
                    });
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (dispensariesAdapter != null && dispensariesAdapter.getDispensaries() != null && dispensariesAdapter.getDispensaries().size() > 0) {
                                CommonMethod.logFlurry("tapMapFullView");
                                logFirebaseEvent("tapMapFullView");
                                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof MapViewFragment)) {
                                    ((HomeActivity) getActivity()).pushFragment(MapViewFragment.newInstance(dispensariesAdapter.getDispensaries(), null,searched));
                                }
                            }
                            // Returning false keeps the map's default marker handling after the
                            // full view is pushed.
                            return false;
                        }
                    });
                }
                // getView is null once the view is gone, and then no snapshot is scheduled.
                // Otherwise the snapshot taken one second later replaces the blurMap image.
                if (getView() != null) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(Bitmap bitmap) {
                                    blurMap.setVisibility(View.VISIBLE);
                                    blurMap.setImageBitmap(bitmap);
                                }
                            });

                        }
                    }, 1000);
                }
            }
        });
        // Runs right after the map is requested, so for a searched place a second map callback
        // also moves the camera to lat/lng.
        if (searched){
            setFocusToLocation(lat,lng);
        }
        Log.d(TAG, "initMap: ");

    }

    /**
     * Switches between the feed and the address search. DEFAULT_SCREEN restores the top bar, with
     * the badge taken from the cached reservation count and hidden when reservations are hidden,
     * and after 150 ms slides the search panel out if it is open. SET_LOCATION_SCREEN saves the
     * scroll offset, focuses the search field with the keyboard, swaps the bar to a back arrow and
     * shows an empty panel. Both cases end by re-applying the picked location and time labels.
     */
    private void initView(int activeScreen) {
        switch (activeScreen) {
            case DEFAULT_SCREEN:
                hideKeyboard();
                if (AppPreference.INSTANCE.getOrderResponse() != null) {
                    numOfBadge = AppPreference.INSTANCE.getOrderResponse().getTotal_upcoming();
                }
                navigationTopBar.getRightContainer().setVisibility(AppPreference.INSTANCE.hideReservation() ? View.GONE : View.VISIBLE);
                navigationTopBar.addRightBadge(AppPreference.INSTANCE.hideReservation() ? 0 : numOfBadge);
                navigationTopBar.getLeftButton().setImageResource(R.drawable.person_icon_large);
                navigationTopBar.getTitle().setText(R.string.green_light);
                navigationTopBar.setPaddingLeftButton(8);
                // The panel closes when the timer finishes, and only while currentScreen is not
                // DEFAULT_SCREEN, so a call for the feed while already on it changes nothing.
                // currentScreen is reset only inside the timer, so for those 150 ms the search
                // state still holds.
                new CountDownTimer(150, 150) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        if (FeedFragment.this.currentScreen != FeedFragment.DEFAULT_SCREEN) {

                            etSearchAddress.setText("");
                            locationAdapter.clearData();
                            // Slides the panel left by its own width over 250 ms, marks it
                            // invisible, and restores the scroll offset saved on entry.
                            TranslateAnimation animation = new TranslateAnimation(0, -layoutSearchLocation.getWidth(), 0, 0);
                            animation.setDuration(250);
                            layoutSearchLocation.startAnimation(animation);
                            layoutSearchLocation.setVisibility(View.INVISIBLE);
                            scrollView.scrollTo(0, scrollY);
                            FeedFragment.this.currentScreen = DEFAULT_SCREEN;
                        }
                    }
                }.start();
                YoYo.with(Techniques.Tada).playOn(navigationTopBar.getBadgeView());
                if (AppPreference.INSTANCE.hideReservation()) {
                    navigationTopBar.getRightContainer().setVisibility(View.GONE);
                }
                break;
            case SET_LOCATION_SCREEN:
                // Saved before the panel covers the feed, so the timer in DEFAULT_SCREEN can
                // scroll back to it.
                scrollY = scrollView.getScrollY();
                etSearchAddress.requestFocus();
                etSearchAddress.setHint(getResources().getString(R.string.search_location));
                showKeyboard(etSearchAddress);
                navigationTopBar.getRightContainer().setVisibility(View.GONE);
                navigationTopBar.getLeftButton().setImageResource(R.drawable.back_icon_black);
                navigationTopBar.getTitle().setText(R.string.set_location);
                navigationTopBar.setPaddingLeftButton(-1);
                navigationTopBar.addRightBadge(0);
                icClear.setVisibility(View.GONE);
                layoutSearchLocation.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(200).playOn(layoutSearchLocation);
                locationAdapter.clearData();
                this.currentScreen = SET_LOCATION_SCREEN;
                break;
        }
        tvLocation.setText(textLocationPicked);
        tvPickupStatus.setText(textTimePicked);
    }

    /**
     * Loads the feed for lat/lng at the chosen pickup time. A successful result is cached in
     * AppPreference before drawing, since initDataDispensaries reads only the cached copy. Every
     * outcome stops the progress dialog and the refresh spinner and updates the empty-state view
     * from the adapter count.
     */
    private void serviceGetDispensaries() {
        long requestTime = timeStamp;
        // For as-soon-as-possible pickup it uses the current time in seconds; for example,
        // 5,400,250 ms becomes 5,400 s after integer division.
        if (requestTime == 0) {
            requestTime = Calendar.getInstance().getTimeInMillis() / 1000;
        }
        ApiClient.getService().getDispensaryFeed(500000.0f, requestTime, 0, lat, lng).enqueue(new Callback<ListDispensaryResponse>() {
            @Override
            public void onResponse(Call<ListDispensaryResponse> call, Response<ListDispensaryResponse> response) {
                hideProgressDialog();
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        AppPreference.INSTANCE.setListDispensaryResponse(response.body());
                        initDataDispensaries();
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                } else {
                    showAlert("Error", response.message());
                }
                ViewUtils.setVisible(emptyLayout, dispensariesAdapter.getItemCount() == 0);
            }

            @Override
            public void onFailure(Call<ListDispensaryResponse> call, Throwable t) {
                hideProgressDialog();
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                showAlert("Error", t.getMessage());
                ViewUtils.setVisible(emptyLayout, dispensariesAdapter.getItemCount() == 0);
            }
        });
    }

    /**
     * Draws the cached feed: map pins, list rows, the reservation badge, and the banner for the
     * last upcoming order. Completed and no-show reservations are merged into one list, completed
     * first, and checked for pending feedback only while fragmentGoto is -1.
     */
    private void initDataDispensaries() {
        ListDispensaryResponse response = AppPreference.INSTANCE.getListDispensaryResponse();
        initMap(response.getDispensaries());
        noshow_reservations = response.getNoshow_reservations();
        completed_reservations = response.getCompleted_reservations();
        // addAll appends the no-show orders to the completed list taken from the cached response,
        // so checkShowPopupReview sees both kinds in one pass.
        completed_reservations.addAll(noshow_reservations);
        last_upcoming_order = response.getLast_upcoming_order();
        objectDispensaries.setDispensaries(response.getDispensaries());
        dispensariesAdapter.setDispensaries(response.getDispensaries());
        dispensariesAdapter.notifyDataSetChanged();
        numOfBadge = response.getTotalUpcoming();
        navigationTopBar.addRightBadge(AppPreference.INSTANCE.hideReservation() ? 0 : numOfBadge);
        // The banner shows only when an upcoming order exists and reservations are not hidden; its
        // text names that order's dispensary.
        if (last_upcoming_order != null && !AppPreference.INSTANCE.hideReservation()) {
            viewOrderDetail.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).playOn(viewOrderDetail);
            dispensariesAdapter.setNeedHolderView(true);
            dispensariesAdapter.notifyDataSetChanged();
            nameDispensary.setText(getContext().getResources().getString(R.string.button_view_reservation, last_upcoming_order.getDispensary().getDispName()));
        } else {
            viewOrderDetail.setVisibility(View.GONE);
        }
        if (fragmentGoto == -1) {
            checkShowPopupReview(completed_reservations);
        }
        navigationTopBar.getRightContainer().setVisibility(AppPreference.INSTANCE.hideReservation() ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares the server's version code with the fixed string below; any other non-empty value
     * shows the activity's blur and update views. Network failures are ignored.
     */
    private void callserviceCheckVersionApp() {
        ApiClient.getService().checkAppVersion(1.0f).enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                Log.d(TAG, "onResponse: " + response.body().getVersion_code());
                Log.d(TAG, "onResponse: 1.4.0");
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getVersion_code())) {
                    if (!response.body().getVersion_code().equalsIgnoreCase("1.4.0")) {
                        ((HomeActivity) getActivity()).showBlurView();
                        ((HomeActivity) getActivity()).showUpdateView();
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Requests Places autocomplete for key and fills the suggestion list with the predictions.
     */
    private void serviceGetPlace(String key) {
        GoogleApiClient.getService().getAutocompletePlace(key, getString(R.string.api_key_google_map)).enqueue(new Callback<GA_AutocompletePlaceResponse>() {
            @Override
            public void onResponse(Call<GA_AutocompletePlaceResponse> call, Response<GA_AutocompletePlaceResponse> response) {
                // A reply whose key no longer matches the trimmed field text is dropped, so a slow
                // earlier request cannot overwrite newer suggestions.
                if (!key.equals(etSearchAddress.getText().toString().trim())) return;
                if (response.isSuccessful()) {
                    if (response.body().isSuccessful()) {
                        ArrayList<GA_Prediction> predictions = response.body().getPredictions();
                        try {
                            // Cuts each description at its last comma; for example, "Main St,
                            // Springfield, USA" becomes "Main St, Springfield". A description with
                            // no comma makes substring throw, and the catch ends the loop there,
                            // leaving that prediction and the later ones as received.
                            for (GA_Prediction g : predictions) {
                                String s = g.getDescription();
                                g.setDescription(s.substring(0, s.lastIndexOf(",")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        locationAdapter.setPredictions(response.body().getPredictions());
                        locationAdapter.notifyDataSetChanged();
                    } else if (response.body().isNoResults()) {
                        locationAdapter.clearData();
                    } else {
                        showAlert("Error", response.body().getErrorMessage());
                    }
                } else {
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<GA_AutocompletePlaceResponse> call, Throwable t) {
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Lets the root view take focus so it receives key events. A back key release is forwarded to
     * the activity's onBackPressed and consumed; acting only on ACTION_UP makes one press trigger
     * a single back.
     */
    private void configBackPress(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Search opens SearchResultFragment, and the clear icon empties the field, after which the
     * text watcher clears the suggestions. The location bar enters the search state, the pickup
     * bar rebuilds the time slots and opens the dialog, and the banner opens the active order
     * unless one is already on top.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSearchForDispensaries:
                logFirebaseEvent("tapSearchBar");
                ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance());
                break;
            case R.id.iconClear:
                etSearchAddress.setText("");
                break;
            case R.id.btnStatusLocation:
                if (currentScreen != SET_LOCATION_SCREEN) {
                    initView(SET_LOCATION_SCREEN);
                    CommonMethod.logFlurry("TapLocationTab");
                    logFirebaseEvent("TapLocationTab");
                }
                break;
            case R.id.btnPickupAsap:
                // Slots are rebuilt on every tap so the Today list starts from the current time.
                dialogPickupAsap.setObjectTimePickUps(getObjectTimePickUps());
                if (getObjectTimePickUps() != null) {
                    dialogPickupAsap.show();
                }
                CommonMethod.logFlurry("TapTimeTab");
                break;
            case R.id.viewOrderDetail:
                // Reads the active order from the cached reservation response saved by
                // callServiceGetReservationHistory.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(OrderStatusDetailFragment.newInstance(AppPreference.INSTANCE.getOrderResponse().getActiveOrder(), false));
                }
                break;
        }
    }

    /**
     * Remembers the row so its follow state can be refreshed on return. It then opens the profile
     * with the current pickup choice, unless a profile is already on top.
     */
    @Override
    public void onClickItemDispensaryListener(Dispensary dispensary, int position) {
        logFirebaseEvent("TapDispensaryProfile");
        dispensaryPosition = position;
        if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
            ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(dispensary, null, timeReserve, null, null));
        }
    }

    /**
     * Signed-in users only. A successful reply is cached in AppPreference, where initView reads
     * the upcoming count for the badge and the banner click reads the active order. Replies that
     * are not successful are ignored.
     */
    public void callServiceGetReservationHistory() {

        if (profile == null)
            return;
        ApiClient.getService().getReservationHistory("both").enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        AppPreference.INSTANCE.setOrderResponse(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Applies a choice from the pickup dialog. It stores the picked time in seconds and the
     * open-only flag, shows "prefix, date" in the pickup bar, keeps the choice in timeReserve for
     * dispensary profiles, and reloads the feed. The date part comes from the dash-separated time
     * string.
     */
    @Override
    public void onClickDonePickupAsapListener(TimeReserve newTime) {
        boolean onlyshowOpen = newTime.isOnlyShowOpen();
        int isOpen = onlyshowOpen ? 1 : 0;
        datePicked = newTime.getPrefixTime() + ", " + CommonMethod.setDatePickUp(newTime.getTime().split("-"));
        String textPick = newTime.getPrefixTime() + ", " + CommonMethod.setDatePickUp(newTime.getTime().split("-"));
        long timePicked = CommonMethod.convertCalenderToTimeStamp(newTime.getCalendar());
        long stamp = timePicked;
        timeStamp = stamp;
        isOnlyOpen = isOpen;
        tvPickupStatus.setText(textPick);
        showProgressDialog(getContext());
        timeReserve = newTime;
        serviceGetDispensaries();
    }

    /**
     * A tapped suggestion closes the search state and shows the place's main text at once, then
     * fetches the place's coordinates. On success it marks the location as searched, pins it, and
     * reloads the feed there.
     */
    @Override
    public void onClickItemTextListener(Object text, int position, int type) {
        initView(DEFAULT_SCREEN);
        final GA_Prediction place = (GA_Prediction) text;
        textLocationPicked = place.getStructuredFormatting().getMainText();
        tvLocation.setText(textLocationPicked);
        showProgressDialog(getContext());
        GoogleApiClient.getService().getDetailPlace(place.getPlaceId(), getString(R.string.api_key_google_map)).enqueue(new Callback<GA_PlaceDetailResponse>() {
            @Override
            public void onResponse(Call<GA_PlaceDetailResponse> call, Response<GA_PlaceDetailResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccessful()) {
                        lat = response.body().getResult().getGeometry().getLocation().getLat();
                        lng = response.body().getResult().getGeometry().getLocation().getLng();
                        CommonMethod.setLatLngSearch(lat, lng);
                        searched = true;
                        setPinSearchLocation(lat, lng);
                        serviceGetDispensaries();
                    } else if (response.body().isNoResults()) {
                        hideProgressDialog();
                        locationAdapter.clearData();
                    } else {
                        hideProgressDialog();
                        showAlert("Error", response.body().getErrorMessage());
                    }
                } else {
                    hideProgressDialog();
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<GA_PlaceDetailResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Adds a plain pin. When the new feed arrives, initMap clears the map and adds the pin again
     * because searched is true.
     */
    private void setPinSearchLocation(final double lat1, final double lng1) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat1, lng1));
                googleMap.addMarker(markerOptions);
            }
        });
    }

    /**
     * Moves the camera only and leaves the markers as they are.
     */
    private void setFocusToLocation(final double lat1, final double lng1) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat1, lng1), 12.0f));
            }
        });

    }

    /**
     * Limits EventBus delivery to the started period: registration happens here and removal in
     * onStop, each guarded by isRegistered.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.d(TAG, "onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws from the cached response in AppPreference, not from the event object.
     */
    @Subscribe
    public void onEvent(ListDispensaryResponse event) {
        initDataDispensaries();
    }

    /**
     * Signed-in users only. A successful cart is kept in the field and in AppPreference; network
     * failures are ignored.
     */
    private void callServiceGetCart() {
        if (profile == null)
            return;
        ApiClient.getService().getCart().enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        cart = response.body().getCart();
                        AppPreference.INSTANCE.setCart(cart);
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shows at most one prompt per call, for the first order in list order that needs one. A
     * completed, unreviewed order gets the review dialog; a no-show without a cancel reason gets
     * the no-show dialog; other orders are skipped. After an answer, the thank-you dialog calls
     * this again, and the updated order no longer matches, so the next pending order is shown.
     */
    private void checkShowPopupReview(ArrayList<Order> completed_reservations) {
        if (completed_reservations != null) {
            for (Order order : completed_reservations) {
                if (order.getParcel_status().equalsIgnoreCase("completed") && order.getIs_reviewed() == 0) {
                    Log.d(TAG, "checkShowPopupReview: ");
                    showDialogReview(order);
                    return;
                } else if (order.getParcel_status().equalsIgnoreCase("noshow")) {
                    if (TextUtils.isEmpty(order.getCancel_reason())) {
                        showDialogNoShow(order);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Opens the no-show feedback dialog with the activity blurred behind it; the blur is removed
     * on any dismissal. On success the submitted reason is copied onto the order so
     * checkShowPopupReview passes over it next time, and the thank-you dialog follows.
     */
    private void showDialogNoShow(Order order) {
        dialogNoShow = new DialogNoShow(new Dialog(getContext()), order);
        dialogNoShow.setActionCallService(new DialogNoShow.ActionCallService() {
            @Override
            public void callservice() {

            }

            @Override
            public void callserviceSuccess(Order orderSubmited) {
                order.setCancel_reason(orderSubmited.getCancel_reason());
                hideProgressDialog();
                dialogNoShow.dismiss();
                showDialogThankyou("FEEDBACK");
            }

            @Override
            public void callserviceFailure(String msg) {
                hideProgressDialog();
                dialogNoShow.dismiss();
                showAlert("Message", msg);
            }
        });
        dialogNoShow.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((HomeActivity) getActivity()).hideBlurView();
            }
        });
        ((HomeActivity) getActivity()).showBlurView();
        dialogNoShow.show();
    }

    /**
     * Built once and reused: a bottom sheet with no title, a transparent background and a 40
     * percent dim. Each call sets the message and shows it; three seconds later it dismisses
     * itself and looks for the next order needing feedback. Without an attached view that delayed
     * step is not scheduled.
     */
    private void showDialogThankyou(String msg) {
        if (dialogThankyou == null) {
            dialogThankyou = new Dialog(getContext());
            // Feature id 1 is Window.FEATURE_NO_TITLE, which must be requested before
            // setContentView.
            dialogThankyou.requestWindowFeature(1);
            dialogThankyou.setContentView(R.layout.dialog_thankyou);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogThankyou.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogThankyou.getWindow().setDimAmount(0.4f);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialogThankyou.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogThankyou.getWindow().setAttributes(lp);
            dialogThankyou.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;
        }
        ((TextView) dialogThankyou.findViewById(R.id.tvMessage)).setText(getResources().getString(R.string.thank_you, msg));
        dialogThankyou.show();

        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogThankyou.dismiss();
                    checkShowPopupReview(completed_reservations);
                }
            }, 3000);
        }
    }

    /**
     * Opens only when no review dialog is showing and this fragment is on top, so prompts are not
     * stacked or shown over another screen. A successful submit marks the order reviewed, which
     * keeps checkShowPopupReview from asking about it again.
     */
    private void showDialogReview(Order order) {
        if ((dialogReview == null || !dialogReview.isShowing()) && (((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedFragment)) {
            dialogReview = new DialogReviewReservation(getContext());
            dialogReview.setOnResponseSubmit(new DialogReviewReservation.OnResponseSubmit() {
                @Override
                public void onSuccessSubmitListener() {
                    order.setIs_reviewed(1);
                    showDialogThankyou("REVIEW");
                }

                @Override
                public void onFailureSubmitListener() {

                }
            });
            dialogReview.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ((HomeActivity) getActivity()).hideBlurView();
                }
            });
            ((HomeActivity) getActivity()).showBlurView();
            Log.d(TAG, "11111111: ");
            dialogReview.show(order, null);
        }
    }


    /**
     * Signed-in users only. When the reply carries active rewards, a new ActiveRewardResponse is
     * posted as a signal and the rewards are saved. Otherwise an alert appears only for codes
     * below -1000.
     */
    private void callServiceGetUserReward() {
        if (profile == null)
            return;
        ApiClient.getService().getUserRewards().enqueue(new Callback<ActiveRewardResponse>() {
            @Override
            public void onResponse(Call<ActiveRewardResponse> call, Response<ActiveRewardResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getActiveRewards() != null) {
                        EventBus.getDefault().post(new ActiveRewardResponse());
                        AppPreference.INSTANCE.setActiveRewards(response.body().getActiveRewards());
                    } else {
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveRewardResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Builds the pickup slots in 15-minute steps. Today runs from the next quarter hour plus 15
     * minutes until midnight; Tomorrow runs from 01:00 until the following midnight. The new list
     * also replaces the field.
     */
    public ArrayList<ObjectTimePickUp> getObjectTimePickUps() {
        objectTimePickUps = new ArrayList<>();
        Calendar calendar, today = Calendar.getInstance(), tomorrow, afterDay;
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                ObjectTimePickUp objectTimePickUp = new ObjectTimePickUp();
                objectTimePickUp.setDatePicked("Today");
                // round the current minute up to the next quarter hour
                int minutes = today.get(Calendar.MINUTE);
                // For example, at 10:07 the loop stops at 15, so the start is set to 10:15 and
                // then moved to 10:30. At 10:00 it stays 0 and becomes 10:15. At 10:53 it stops at
                // 60, which the lenient Calendar rolls to 11:00, giving 11:15.
                for (int m = minutes; ; m++) {
                    if (m % 15 == 0) {
                        minutes = m;
                        break;
                    }
                }
                calendar = Calendar.getInstance();
                calendar.set(Calendar.MINUTE, minutes);
                calendar.add(Calendar.MINUTE, 15);
                tomorrow = Calendar.getInstance();
                tomorrow.set(Calendar.HOUR_OF_DAY, 23);
                // Minute 60 at hour 23 rolls over to 00:00 of the next day under Calendar's
                // default lenient mode, so the range ends at midnight.
                tomorrow.set(Calendar.MINUTE, 60);
                objectTimePickUp.setArrayTimeSplit(CommonMethod.progressSplitTime(calendar, tomorrow, 15, false, "today", true, false));

                objectTimePickUps.add(objectTimePickUp);
            } else if (i == 1) {
                ObjectTimePickUp objectTimePickUp = new ObjectTimePickUp();
                tomorrow = Calendar.getInstance();
                afterDay = Calendar.getInstance();
                // Both ends move one day ahead. They are then set to 01:00 and 23:60, and the
                // latter rolls to the midnight that ends tomorrow.
                tomorrow.add(Calendar.DAY_OF_MONTH, i);
                afterDay.add(Calendar.DAY_OF_MONTH, i);
                if (i == 1)
                    objectTimePickUp.setDatePicked("Tomorrow");
                else objectTimePickUp.setDatePicked(CommonMethod.dayFormat.format(afterDay.getTime()));
                tomorrow.set(Calendar.HOUR_OF_DAY, 1);
                tomorrow.set(Calendar.MINUTE, 0);
                afterDay.set(Calendar.HOUR_OF_DAY, 23);
                afterDay.set(Calendar.MINUTE, 60);
                objectTimePickUp.setArrayTimeSplit(CommonMethod.progressSplitTime(tomorrow, afterDay, 15, false, objectTimePickUp.getDatePicked(), false, false));
                objectTimePickUps.add(objectTimePickUp);
            }
        }
        return objectTimePickUps;
    }

    /**
     * Besides resuming the map, checks for a deep link on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        getdeepLink();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Called from the current-location row of the suggestion list. Clearing searched makes the
     * next map draw leave out the searched pin; then the current-location flow runs.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClickCurrentLocation() {
        searched = false;
        callGoogleApi();
    }

    /**
     * Returns to the feed and takes a GPS position, or the last saved point if there is none. It
     * then reverse-geocodes that point and, when an address with a postal code is found, reloads
     * the feed. A failed geocoding status or HTTP error offers Retry, which repeats the whole
     * method; a network failure only shows an alert.
     */
    private void callGoogleApi() {
        initView(DEFAULT_SCREEN);
        textLocationPicked = "Current Location";
        tvLocation.setText(textLocationPicked);
        showProgressDialog(getContext(), true);
        countLoading++;
        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            lng = gpsTracker.getLongitude();
            AppPreference.INSTANCE.setLocation(new Location(lat, lng));
        } else {
            lat = AppPreference.INSTANCE.getLastLat();
            lng = AppPreference.INSTANCE.getLastLng();
        }
        CommonMethod.setLatLngSearch(lat, lng);
        // The query is "lat,lng"; for example, 40.5 and -74.25 give "40.5,-74.25".
        String latlng = String.valueOf(lat) + "," + String.valueOf(lng);
        GoogleApiClient.getService().getZipcode(latlng, getString(R.string.api_key_google_map)).enqueue(new Callback<GetZipcodeResponse>() {
            @Override
            public void onResponse(Call<GetZipcodeResponse> call, Response<GetZipcodeResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccessfull()) {
                        location = setLocation(response.body().getResults());
                        if (location == null) {
                            showAlert("Illegal State", getString(R.string.illegal_state));
                        } else {
                            // The label reads "City, ST, zip" from the parsed components, while
                            // the coordinates come from the device position, not from the
                            // geocoder.
                            location.setAddressLabel(location.getCity() + ", " + location.getState() + ", " + location.getZipCode());
                            location.setLat(lat);
                            location.setLng(lng);
                            serviceGetDispensaries();
                        }
                    } else {
                        showAlert("Location Error", getString(R.string.location_retrieving_error), "Retry", "Ok", new AlertListener() {
                            @Override
                            public void yesOnClick() {
                                callGoogleApi();
                            }

                            @Override
                            public void noOnClick() {

                            }
                        });
                    }
                } else {
                    showAlert("Location Error", getString(R.string.location_retrieving_error), "Retry", "Ok", new AlertListener() {
                        @Override
                        public void yesOnClick() {
                            callGoogleApi();
                        }

                        @Override
                        public void noOnClick() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetZipcodeResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert(getString(R.string.failure), t.getMessage());
            }
        });
    }

    /**
     * The request comes from initMap; the reload started here redraws the map once permission
     * exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted location permission starts the current-location lookup again.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                callGoogleApi();
                break;
            }
        }
    }

    /**
     * Scans the geocode results in order, building a new Location for each, and returns the first
     * one whose components include a postal code. Country (long name), state (short name) and city
     * are taken only from components before the postal code in that same result. Returns null when
     * the list is null or no result has a postal code.
     */
    private Location setLocation(ArrayList<GA_Result> locations) {
        if (locations == null)
            return null;
        Location location = null;
        for (int i = 0; i < locations.size(); i++) {
            ArrayList<GA_AddressComponent> components = locations.get(i).getAddressComponents();
            location = new Location();
            for (int j = 0; j < components.size(); j++) {
                if (components.get(j).getTypes().contains("country")) {
                    location.setCountry(components.get(j).getLongName());
                }
                if (components.get(j).getTypes().contains("administrative_area_level_1")) {
                    location.setState(components.get(j).getShortName());
                }
                if (components.get(j).getTypes().contains("locality")) {
                    location.setCity(components.get(j).getLongName());
                }
                // The level-2 administrative area is used only while city is still unset, so an
                // earlier locality wins, and a later locality still overwrites the fallback.
                if (location.getCity() == null && TextUtils.isEmpty(location.getCity())) {
                    if (components.get(j).getTypes().contains("administrative_area_level_2")) {
                        location.setCity(components.get(j).getLongName());
                    }
                }
                if (components.get(j).getTypes().contains("postal_code")) {
                    location.setZipCode(components.get(j).getLongName());
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Runs the deep link check, then acts on fragmentGoto. DISPENSARY_FRAGMENT opens dispensary
     * disId, RESERVATION_HISTORY_FRAGMENT opens the history, and -1 does nothing. Any other value
     * is taken as an order id after dismissing an open review dialog. fragmentGoto is reset to -1
     * after the history and order cases but stays set in the dispensary case.
     */
    private void checkHideProgress() {
        getdeepLink();
        if (fragmentGoto != Constants.DISPENSARY_FRAGMENT) {
            switch (fragmentGoto) {
                case Constants.RESERVATION_HISTORY_FRAGMENT:
                    ((HomeActivity) getActivity()).pushFragment(ReservationsHistoryFragment.newInstance());
                    fragmentGoto = -1;
                    break;
                case -1:
                    break;
                default:
                    if (dialogReview != null)
                        dialogReview.dismiss();
                    callserviveGetOrder(fragmentGoto);
                    fragmentGoto = -1;
                    break;
            }
        } else {
            callServiceGetDispensary(disId);
        }

    }

    /**
     * Fetches one reservation by id and opens its status screen. Failed or empty replies and
     * network failures are ignored.
     */
    public void callserviveGetOrder(final int orderID) {
        ApiClient.getService().getReservation(orderID).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                if (response.isSuccessful() && response.body().isSuccess() && response.body().getOrder() != null) {
                    ((HomeActivity) getActivity()).pushFragment(OrderStatusDetailFragment.newInstance(response.body().getOrder(), false));
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {

            }
        });
    }

    /**
     * On return from the system location settings, stops the refresh spinner, asks the tracker for
     * a new position, and reloads the feed if one is available. If location is still turned off,
     * the settings screen opens again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_GPS:
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                gpsTracker.getLocation();
                if (gpsTracker.canGetLocation()) {
                    lat = gpsTracker.getLatitude();
                    lng = gpsTracker.getLongitude();
                    AppPreference.INSTANCE.setLocation(new Location(lat, lng));
                    serviceGetDispensaries();
                } else {
                    if (!CommonMethod.isLocationEnabled(getContext())) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CODE_GPS);
                    }
                }
                break;
        }
    }

    /**
     * Back from the search state returns to the feed; otherwise this fragment is popped.
     */
    @Override
    public void onBackPressed() {
        if (currentScreen == SET_LOCATION_SCREEN) {
            initView(DEFAULT_SCREEN);

        } else {
            ((HomeActivity) getActivity()).popFragment();
        }
    }

    /**
     * Each position reported by the tracker replaces lat/lng, including a point picked from
     * search, and then resets the search center and reloads the feed.
     */
    @Override
    public void onFoundLocation() {
        lat = gpsTracker.getLatitude();
        lng = gpsTracker.getLongitude();
        AppPreference.INSTANCE.setLocation(new Location(lat, lng));
        CommonMethod.setLatLngSearch(lat, lng);
        serviceGetDispensaries();
    }

    /**
     * Callback for HomeActivity.PushNewFragment; dismisses any open review or no-show dialog.
     */
    @Override
    public void onNewFragment() {
        if (dialogReview != null)
            dialogReview.dismiss();
        if (dialogNoShow != null) {
            dialogNoShow.dismiss();
        }

    }
}
