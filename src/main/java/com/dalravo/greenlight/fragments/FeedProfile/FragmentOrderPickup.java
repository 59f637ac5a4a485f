/*
 * Lets the user book a pickup at one dispensary for a cart, by choosing a time slot, confirming a
 * phone number and optionally adding a note. newInstance puts the cart and its dispensary straight
 * into fields, and onViewCreated reads them to preselect a checked slot and fill the screen. The
 * request button is styled by initViewRequest, which also decides whether a tap opens the
 * confirmation dialog or sends the user back to pick a slot or fix the phone. After confirmation,
 * callServiceReservation posts the reservation. On success it clears the cart, follows the
 * dispensary and opens the order status screen; on any failure it reloads the screen through
 * initData.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.TimeReserve;
import com.dalravo.greenlight.objects.response.FollowResponse;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;
import com.dalravo.greenlight.views.dialogs.DialogPickupAsap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself receives the slot choice from the pickup dialog, taps on its own views, and
 * note results from the note dialog.
 */
public class FragmentOrderPickup extends BaseFragment implements DialogPickupAsap.OnClickDonePickupAsap, View.OnClickListener, CustomViewDialog.OnClickDoneNote {
    private MapView mapView;
    private EditText etPhoneNumber;
    private ImageView imgAvatar;
    private View layoutLoading;
    private NavigationTopBar navigationTopBar;
    private Dispensary dispensary;
    private DialogPickupAsap dialogPickupAsap;
    private TimeReserve timeReserve;
    private TextView tvDayPick, tvTimePick1, tvTimePick2, tvAddress, tvName,
            tvRequest, tvNote, tvEdit, tvDay, tvMonth;
    /**
     * True while the phone field fails checkPhoneNumber; it blocks the request together with a
     * null timeReserve.
     */
    private boolean invalidPhone;
    private View layoutNote, imgIconshadow;
    private View tvInvalid;
    private Cart cart;
    CustomViewDialog dialog;
    CustomViewDialog dialogConfirm, dialogInputPhone;
    /**
     * Sent to the server as 1 when the slot falls within 15 minutes of now and 0 otherwise; set in
     * initTimeView and again at submit time.
     */
    private int is_asap = 0;
    /**
     * Pickup note sent with the reservation, kept in step with the note saved in AppPreference.
     */
    private String note = "";
    private long stamp;

    public FragmentOrderPickup() {
    }

    /**
     * The arguments bundle stays empty, so cart and dispensary exist only on this instance.
     * onViewCreated dereferences dispensary, so the cart must carry one.
     */
    public static FragmentOrderPickup newInstance(Cart cart) {
        Bundle args = new Bundle();
        FragmentOrderPickup fragment = new FragmentOrderPickup();
        fragment.setArguments(args);
        fragment.dispensary = cart.getDispensary();
        fragment.cart = cart;
        return fragment;
    }

    /**
     * Clears any right-side views, sets the pickup title, and makes the left arrow pop this
     * fragment from HomeActivity.
     */
    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        this.navigationTopBar = navigationTopBar;
        navigationTopBar.getRightContainer().removeAllViews();
        navigationTopBar.getTitle().setText(getString(R.string.order_pickup));
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
        navigationTopBar.getLeftButton().setImageResource(R.drawable.arrow_left);
        navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).popFragment();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_pickup, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Panning keeps the phone field visible when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        layoutLoading = view.findViewById(R.id.layoutLoading);
        // The fragment builds its own top bar from the layout instead of using the activity's.
        navigationTopBar = new NavigationTopBar(view.findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        imgIconshadow = view.findViewById(R.id.imgIconshadow);
        tvInvalid = view.findViewById(R.id.tvInvalid);
        layoutNote = view.findViewById(R.id.layoutNote);
        tvNote = (TextView) view.findViewById(R.id.tvNote);
        tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        tvDay = (TextView) view.findViewById(R.id.tvDay);
        tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        tvDayPick = (TextView) view.findViewById(R.id.tvDayPick);
        tvTimePick1 = (TextView) view.findViewById(R.id.tvTimePick1);
        tvTimePick2 = (TextView) view.findViewById(R.id.tvTimePick2);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvRequest = (TextView) view.findViewById(R.id.tvRequest);
        etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
        // The country-code constructor of PhoneNumberFormattingTextWatcher exists from API 21
        // only; older devices fall back to the default-locale formatter.
        if (Build.VERSION.SDK_INT >= 21) {
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
        // Added after the formatter, so every edit revalidates the number and restyles the request
        // button. Text set in code, such as the saved phone in initData, passes through here too.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPhoneNumber();
                initViewRequest();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand; onResume, onPause, onDestroy and
        // onLowMemory at the end of the class do the rest.
        mapView.onCreate(savedInstanceState);

        tvEdit.setOnClickListener(this);
        layoutNote.setOnClickListener(this);
        tvRequest.setOnClickListener(this);
        // The break leaves only the inner loop. A checked slot on a later day therefore replaces
        // one found on an earlier day.
        for (ObjectTimePickUp timePickUp : dispensary.getObjectTimePickUps()) {
            for (TimeReserve timeReserve : timePickUp.getArrayTimeSplit()) {
                if (timeReserve.isChecked()) {
                    this.timeReserve = timeReserve;
                    break;
                }
            }
        }
        // initData may open the slot picker when nothing is checked, and initViewRequest then
        // styles the button for the current slot and phone state.
        initData();
        initViewRequest();
    }

    /**
     * Fills the screen from the dispensary and saved preferences. It also runs after a failed
     * submission: timeReserve is still set then, so the time view is redrawn instead of the picker
     * opening again.
     */
    private void initData() {
        if (timeReserve != null) {
            initTimeView(timeReserve);
        } else {
            showDialogPickup();
        }
        tvAddress.setText(dispensary.getShort_address());
        tvName.setText(dispensary.getDispName());
        // Prefills the profile phone. Setting the text also fires the change watcher, and the
        // explicit check keeps invalidPhone right either way.
        if (!TextUtils.isEmpty(AppPreference.INSTANCE.getProfile().getPhoneNumber())) {
            etPhoneNumber.setText(AppPreference.INSTANCE.getProfile().getPhoneNumber());
            checkPhoneNumber();
        }
        Glide.with(this).load(dispensary.getLogo()).asBitmap().into(imgAvatar);
        setFocusToLocation(dispensary.getLat(), dispensary.getLng());
        // Restores a note saved by an earlier visit, so it is still sent if the user does not
        // reopen the note dialog.
        if (!TextUtils.isEmpty(AppPreference.INSTANCE.getNotePickup())) {
            note = AppPreference.INSTANCE.getNotePickup();
            tvNote.setText(note);
        }
    }

    /**
     * Two tests must both pass: Patterns.PHONE, then a count of the characters left after
     * punctuation and spaces are stripped. For example, "(555) 123-4567" leaves 10 and is valid.
     * "+1 555 123 4567" leaves 11 and is flagged invalid.
     */
    private void checkPhoneNumber() {
        Matcher m = Patterns.PHONE.matcher(etPhoneNumber.getText().toString());
        if (!m.matches()) {
            invalidPhone = true;
            errorEditText(etPhoneNumber, R.string.invalid_phone_number);
        } else {
            // \W removes every character that is not a letter, digit or underscore, so only the
            // digits count toward the length of 10.
            String str = etPhoneNumber.getText().toString().replaceAll("\\W", "");
            if ((str.length() > 0 && str.length() < 10) || (str.length() > 10)) {
                invalidPhone = true;
                errorEditText(etPhoneNumber, R.string.invalid_phone_number);
            } else {
                invalidPhone = false;
            }
        }
    }

    /**
     * Turns the map into a static preview: toolbar, gestures, compass and controls are switched
     * off before a marker is placed at the dispensary and the camera animates to zoom level 15.
     */
    private void setFocusToLocation(final double lat, final double lng) {

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                    }
                });
            }
        });
    }


    /**
     * Shows the slot's time, day-of-month and month name, then decides is_asap. The labels are
     * formatted before the slot may be moved forward, so the screen keeps showing the slot's own
     * time.
     */
    private void initTimeView(TimeReserve timeReserve) {
        Calendar calendar = timeReserve.getCalendar();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM", Locale.US);
        String date = simpleDateFormat.format(calendar.getTime());
        Log.d("____a", "initTimeView: " + timeReserve.getCalendar().get(Calendar.DAY_OF_MONTH));
        // Any slot whose time text contains "asap" in any case shows the fixed ASAP label, and the
        // first time line is blanked.
        if (timeReserve.getTime().toLowerCase().contains("asap")) {
            tvTimePick2.setText("ASAP 15 min");
            tvTimePick1.setText("");
        } else {
            tvTimePick2.setText(date);
        }
        // The day label comes from the slot's own prefix text, not from the calendar.
        tvDayPick.setText(timeReserve.getPrefixTime());
        tvDay.setText(sdfDate.format(calendar.getTime()));
        tvMonth.setText(sdfMonth.format(calendar.getTime()));
        stamp = CommonMethod.convertStringDateToTimeStamp(CommonMethod.dateFormat.format(timeReserve.getCalendar().getTime()), "EEEE, MMM dd yy hh:mm aa");
        // Example: at 10:00, a 10:10 slot is at or before 10:15, so is_asap becomes 1 and the slot
        // is moved to 10:15. A 10:30 slot keeps its time with is_asap 0. The move changes the
        // passed TimeReserve in place.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MINUTE, 15);
        if (calendar.getTimeInMillis() <= calendar1.getTimeInMillis()) {
            is_asap = 1;
            timeReserve.setCalendar(calendar1);
        } else {
            is_asap = 0;
        }
    }

    /**
     * Returns whether a reservation can be requested: a slot is chosen and the phone passed
     * checkPhoneNumber. When it cannot, the button loses its tint and gets the status_complete
     * text colour; otherwise it turns green with white text.
     */
    private boolean initViewRequest() {
        if (timeReserve == null || invalidPhone) {
            ViewCompat.setBackgroundTintList(tvRequest, null);
            tvRequest.setTextColor(getActivity().getResources().getColor(R.color.status_complete));
            return false;
        }
        tvRequest.setTextColor(getActivity().getResources().getColor(R.color.white));
        ViewCompat.setBackgroundTintList(tvRequest, getResources().getColorStateList(R.color.green));
        return true;
    }


    /**
     * The dialog is built once, at 70% of the device height, with the dispensary's slot lists;
     * later calls reopen the same instance.
     */
    private void showDialogPickup() {
        if (dialogPickupAsap == null) {
            int height = (int) (AppDevice.getDeviceHeight() * 0.7);
            dialogPickupAsap = new DialogPickupAsap(getContext(), height, dispensary.getObjectTimePickUps());
            dialogPickupAsap.setOnClickDonePickupAsap(this);
        }
        dialogPickupAsap.show();
    }

    /**
     * Called by the pickup dialog with the chosen slot; the time view and button are refreshed to
     * match.
     */
    @Override
    public void onClickDonePickupAsapListener(TimeReserve timeReserve) {
        this.timeReserve = timeReserve;
        initTimeView(timeReserve);
        initViewRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                showDialogPickup();
                break;
            case R.id.layoutNote:
                showDialogNote();
                break;
            // A blocked request routes the user to the first missing piece. The slot picker comes
            // before the phone prompt.
            case R.id.tvRequest:
                logFirebaseEvent("TapContinueOnSubmitReservation");
                if (initViewRequest()) {
                    dialogComfirm();
                } else {
                    if (timeReserve == null) {
                        showDialogPickup();
                    } else if (invalidPhone) {
                        showDialogInputPhone();
                    }
                }
                break;
        }
    }

    /**
     * The dialog is built once, but its listener is set again on every show. Continue dismisses
     * first, then submits.
     */
    private void dialogComfirm() {
        if (dialogConfirm == null) {
            dialogConfirm = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_new_cart);
            dialogConfirm.setActionNewCartDialog("Submit Reservation", getString(R.string.message_reservation), "cancel", "submit", 1);
            dialogConfirm.setGravity(Gravity.CENTER, -1, -1);
            TextView btnCancel = (TextView) dialogConfirm.getDialogView().findViewById(R.id.btnCancel);
            btnCancel.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        dialogConfirm.show();
        dialogConfirm.setClickDialogNewCart(new CustomViewDialog.OnClickDialogNewCart() {
            @Override
            public void onClickCancel() {
                logFirebaseEvent("TabCancelOnReservationPopUp");
                dialogConfirm.dismiss();
            }

            @Override
            public void onClickContinue() {
                logFirebaseEvent("TabSubmitOnReservationPopUp");
                dialogConfirm.dismiss();
                callServiceReservation();
            }

            @Override
            public void onClickSubmit(String value) {

            }
        });
    }

    /**
     * Built once; the entered text comes back through onClickDone or onDismissDialog.
     */
    private void showDialogNote() {
        if (dialog == null) {
            dialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_note);
            dialog.setActionNoteDone();
            dialog.setAnimationUpDown();
            dialog.setOnClickDoneNote(FragmentOrderPickup.this);
        }
        dialog.show();
    }

    /**
     * After the prompt is dismissed, focus and the keyboard move to the phone field so the user
     * can correct it.
     */
    private void showDialogInputPhone() {
        if (dialogInputPhone == null) {
            dialogInputPhone = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_input_phone);
        }
        dialogInputPhone.setGravity(Gravity.CENTER, -1, -1);
        dialogInputPhone.show();
        dialogInputPhone.setActionInputPhone();
        dialogInputPhone.setOnClickInputPhone(new CustomViewDialog.OnClickInputPhone() {
            @Override
            public void onClickInputPhone() {
                dialogInputPhone.dismiss();
                showKeyboard(etPhoneNumber);
            }
        });
    }


    /**
     * Hides the top bar behind a fading loading overlay until the call returns; every response
     * path shows the bar again.
     */
    private void callServiceReservation() {
        navigationTopBar.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(100).playOn(layoutLoading);
        CommonMethod.animationLoading(imgIconshadow);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd yy hh:mm aa");
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MINUTE, 15);
        // This repeats the 15-minute floor at submit time, because the clock moves on while the
        // screen stays open. A slot moved to the floor is sent as ASAP.
        if (timeReserve.getCalendar().before(calendar1)) {
            timeReserve.setCalendar(calendar1);
            is_asap = 1;
        }
        // The server receives the slot as a timestamp, the phone exactly as typed with its
        // formatting, the ASAP flag and the note.
        long timeStamp = CommonMethod.convertCalenderToTimeStamp(timeReserve.getCalendar());
        ApiClient.getService().requestReservation(timeStamp, etPhoneNumber.getText().toString(), is_asap, note).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                layoutLoading.setVisibility(View.GONE);
                navigationTopBar.setVisibility(View.VISIBLE);
                // Three failure levels exist: an HTTP error shows the status message, a body
                // without success shows its error message, and a network failure shows the
                // exception message. Each reloads the screen.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // The saved note is cleared once the server reports success, even if no
                        // order comes back.
                        AppPreference.INSTANCE.setNotePickup("");
                        if (response.body().getOrder() != null) {
                            if(cart.isReorder()) {
                                CommonMethod.logFlurry("TapRequestReservationReOrder");
                            }
                            else {
                                CommonMethod.logFlurry("TapRequestReservation");
                            }
                            // The phone that just worked is saved to the profile, so initData
                            // prefills it next time.
                            AppPreference.INSTANCE.getProfile().setPhoneNumber(etPhoneNumber.getText().toString());
                            AppPreference.INSTANCE.setCart(null);
                            callServiceFollow();
                            // Navigation is skipped if the fragment is detached or the status
                            // screen is already on top. Otherwise the first OrderFragment in the
                            // back stack is removed before this screen is replaced, so back does
                            // not return to that earlier order screen.
                            if (getActivity() != null && !(((HomeActivity) getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment)) {
                                for (Fragment fragment : ((HomeActivity) getActivity()).getBackStack()) {
                                    if (fragment instanceof OrderFragment) {
                                        ((HomeActivity) getActivity()).getBackStack().remove(fragment);
                                        break;
                                    }
                                }
                                ((HomeActivity) getActivity()).replaceTopFragment(OrderStatusDetailFragment.newInstance(response.body().getOrder(), true));
                            }
                        } else {
                            // Without an order, an alert appears only for codes below -1000; other
                            // codes reload the screen silently.
                            if (response.body().getCode() < -1000) {
                                showAlert("Message", response.body().getErrorMessage(), getActivity());
                            }
                            initData();
                        }
                        // Runs on every successful body, so the cart is cleared even when no order
                        // was returned.
                        AppPreference.INSTANCE.setCart(null);
                    } else {
                        showAlert("Message", response.body().getErrorMessage());
                        initData();
                    }
                } else {
                    showAlert("Message", response.message());
                    initData();
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                showAlert("Message", t.getMessage());
                layoutLoading.setVisibility(View.GONE);
                navigationTopBar.setVisibility(View.VISIBLE);
                initData();
            }
        });
    }

    /**
     * The dispensary is marked followed before the request is sent, so repeat reservations skip
     * the call. A failed call leaves the local flag at 1.
     */
    private void callServiceFollow() {
        if (dispensary.getHas_followed() == 1)
            return;
        dispensary.setHas_followed(1);
        ApiClient.getService().followDespensary(dispensary.getDispId(), 1).enqueue(new Callback<FollowResponse>() {
            @Override
            public void onResponse(Call<FollowResponse> call, Response<FollowResponse> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    if (response.body().getIs_follow() == 1) {
                        // The dispensary is added to the cached followings only when the server
                        // confirms the follow.
                        AppPreference.INSTANCE.getFollowings().getDispensaries().add(dispensary);
                    }
                    // The matching entry in the cached dispensary list is a separate object, so it
                    // is found by id and flagged too.
                    for (Dispensary dispensary : AppPreference.INSTANCE.getListDispensaryResponse().getDispensaries()) {
                        if (dispensary.getDispId() == FragmentOrderPickup.this.dispensary.getDispId()) {
                            dispensary.setHas_followed(1);
                            break;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<FollowResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Stores and saves the note. An empty note still saves as empty but shows the placeholder
     * label.
     */
    @Override
    public void onClickDone(String value) {
        note = value;
        tvNote.setText(value);
        AppPreference.INSTANCE.setNotePickup(value);
        if (TextUtils.isEmpty(value)) {
            tvNote.setText("ADD PICKUP NOTES");
        }
    }

    /**
     * Closing the note dialog keeps whatever was typed, exactly as Done does.
     */
    @Override
    public void onDismissDialog(String value) {
        note = value;
        tvNote.setText(value);
        AppPreference.INSTANCE.setNotePickup(value);
        if (TextUtils.isEmpty(value)) {
            tvNote.setText("ADD PICKUP NOTES");
        }
    }


    /**
     * Each lifecycle callback is passed to the MapView, which needs them to start, pause and
     * release the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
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
}
