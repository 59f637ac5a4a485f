/*
 * Shows the progress of one pickup reservation: the dispensary header, the pickup time, and a
 * three-step track (received, ready, then completed or canceled) whose icons, connectors and
 * colors follow the order's parcel status. The shown order is replaced by an Order event, by the
 * server reload in callserviceUpdate, or by the reply to a cancel request, and each replacement
 * runs updateStatus, which picks the step renderers by substring tests on the status. A cached
 * OrderResponse in AppPreference holds the upcoming and past reservation lists; this fragment
 * edits it to add a new order, to move a canceled one to the past list and to mark a review done.
 * EventBus registration lasts from onStart to onDestroy, and the fragment posts events on Close,
 * on stop and on view destruction.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.Account.SupportFragment;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.review.DialogReviewReservation;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.events.UpdateStatusOrder;
import com.dalravo.greenlight.objects.events.UpdateStatusOrderEvent;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.LogUtil;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.RoundRectCornerImageView;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;
import com.dalravo.greenlight.views.dialogs.DialogDetailReservation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderStatusDetailFragment extends BaseFragment implements View.OnClickListener, DialogReviewReservation.OnResponseSubmit, HomeActivity.UpdateOrder {
    /**
     * Bundle key for the parceled order; onViewCreated and showDialogDetail read the order back
     * from it.
     */
    private static final String ORDER_KEY = "ORDER_KEY";
    private RoundRectCornerImageView imgMap;
    private View btUber, btCancel, btMap;
    private NavigationTopBar navigationTopBar;
    private ImageView imgAvatar, imgOderReceive, imgReadyPickUp, imgComplete, imgStatus1, imgStatus2, imgStatusComplete1, imgStatusComplete2;
    private TextView tvName, tvAddress, tvOderReceive, tvReadyPickUp, tvComplete, tvDate, tvM, tvTime, tvOderId, tvTimeOrder, tvTimeCompete, tvTimePickUp, tvDatePickUp, tvStatusOrder;
    private Dispensary dispensary;
    private CustomViewDialog dialog;
    private Dialog dialogThankyou;
    private Order order;
    private DialogReviewReservation dialogReview;
    private ArrayList<ItemInCart> itemInCarts = new ArrayList<>();
    /**
     * Of these flags only pickUp is read in this class, by initDataCancel, to choose which
     * connector line to hide; it starts false.
     */
    private boolean pickUp = false, cancel = false, complete = false, cancelNoShow = false;
    private boolean hadShowReview = false;
    private boolean actionCancel = false;
    /**
     * Snapshot of the cached reservation lists taken when the fragment object is built;
     * onViewCreated edits and saves it, and callServiceUpdateStatus reloads it from AppPreference
     * before editing.
     */
    private OrderResponse orderResponse = AppPreference.INSTANCE.getOrderResponse();
    private View main_content, rootView;
    private boolean isUpcoming = false;

    /**
     * Fields are set directly as well as through the bundle; only the order is in the arguments,
     * so dispensary, items and the two flags exist only in these fields. isupcoming selects the
     * analytics name logged when Details is tapped.
     */
    public static OrderStatusDetailFragment newInstance(Order order, boolean actionOrder, boolean isupcoming) {
        Bundle ars = new Bundle();
        OrderStatusDetailFragment fragment = new OrderStatusDetailFragment();
        fragment.setArguments(ars);
        // The bundle is filled after setArguments; the fragment keeps the same Bundle object, so
        // the order still reaches getArguments.
        ars.putParcelable(ORDER_KEY, order);
        fragment.order = order;
        fragment.actionOrder = actionOrder;
        // The items and dispensary are kept so callServiceUpdateStatus can attach them again to
        // the order the server returns.
        fragment.itemInCarts = order.getItems();
        fragment.dispensary = order.getDispensary();
        fragment.isUpcoming = isupcoming;
        return fragment;
    }

    /**
     * Same as the three-argument factory but isUpcoming stays false, so a Details tap logs
     * TapViewReservationDetails to Firebase.
     */
    public static OrderStatusDetailFragment newInstance(Order order, boolean actionOrder) {
        Bundle ars = new Bundle();
        OrderStatusDetailFragment fragment = new OrderStatusDetailFragment();
        ars.putParcelable(ORDER_KEY, order);
        fragment.order = order;
        fragment.actionOrder = actionOrder;
        fragment.itemInCarts = order.getItems();
        fragment.dispensary = order.getDispensary();
        fragment.setArguments(ars);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, and EventBus throws if one
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy keeps the fragment receiving events while it is stopped
        // but still alive.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * True when the screen opens right after an order is placed: onViewCreated then caches the
     * order, and Close goes to the reservation history instead of popping back.
     */
    private boolean actionOrder = false;
    /**
     * Stops onViewCreated from adding the same order to the cache again when this instance gets a
     * new view.
     */
    private boolean orderCached = false;

    /**
     * Any Order posted on the default bus replaces the shown order and redraws the track;
     * dispensary and items are left as they were.
     */
    @Subscribe
    public void onEvent(Order order) {
        this.order = order;
        updateStatus();
    }

    /**
     * Receives UpdateStatusOrder events but only writes a debug log.
     */
    @Subscribe
    public void onEvent(UpdateStatusOrder order) {
        Log.d("___", "onfEvent: asjdhakjdhupdate");
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        super.onNavigationUpdate(navigationTopBar);
        // The back arrow is hidden and the left text becomes a Close action.
        navigationTopBar.getLeftButton().setVisibility(View.GONE);
        navigationTopBar.getLeftTxt().setEnabled(true);
        navigationTopBar.getLeftTxt().setText("Close");
        navigationTopBar.getLeftTxt().setVisibility(View.VISIBLE);
        navigationTopBar.getLeftTxt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateStatusOrderEvent points = new UpdateStatusOrderEvent();
                // After a new order the top fragment is replaced by the reservation history;
                // otherwise this fragment is popped.
                if (actionOrder) {
                    ((HomeActivity) getActivity()).replaceTopFragment(ReservationsHistoryFragment.newInstance());
                } else {
                    ((HomeActivity) getActivity()).popFragment();
                }
                // Posted after the navigation call on every Close tap, for subscribers of
                // UpdateStatusOrderEvent.
                EventBus.getDefault().post(points);
            }
        });

        navigationTopBar.addRightButton("Details", R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Firebase event name depends on isUpcoming, while Flurry always gets
                // TapViewReservationDetails.
                if (isUpcoming) {
                    logFirebaseEvent("TapUpcomingReservationView ReservationDetails");
                } else {
                    logFirebaseEvent("TapViewReservationDetails");
                }
                CommonMethod.logFlurry("TapViewReservationDetails");
                showDialogDetail(new Dialog(getContext()), order);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_order_status_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A freshly placed order is put at the head of the cached upcoming list, the upcoming
        // count goes up by one, and the cart is cleared. This runs only when the view is created
        // for the first time while actionOrder is set.
        if (actionOrder && !orderCached) {
            orderCached = true;
            // Inserting at index 0 puts the new order at the head of the cached upcoming list.
            orderResponse.getUpcoming_reservations().add(0, order);
            orderResponse.setTotal_upcoming(orderResponse.getTotal_upcoming() + 1);
            AppPreference.INSTANCE.setOrderResponse(orderResponse);
            AppPreference.INSTANCE.setCart(null);
        }
        // On every view creation the order from the arguments replaces the field, so a status
        // received by event or reload before the view was destroyed is shown again only after the
        // next update.
        if (getArguments() != null) {
            order = getArguments().getParcelable(ORDER_KEY);
        }
        btCancel = view.findViewById(R.id.btCancel);
        btUber = view.findViewById(R.id.btUber);
        btMap = view.findViewById(R.id.btMap);
        rootView = view.findViewById(R.id.rootView);
        tvOderReceive = ((TextView) view.findViewById(R.id.tvOderReceive));
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        imgMap = (RoundRectCornerImageView) view.findViewById(R.id.imgMap);
        // Rounds the map preview corners with a radius of 15.
        imgMap.setRadius(15f);
        imgOderReceive = (ImageView) view.findViewById(R.id.imgOderReceive);
        imgReadyPickUp = (ImageView) view.findViewById(R.id.imgReadyPickUp);
        imgComplete = (ImageView) view.findViewById(R.id.imgComplete);
        imgStatus1 = (ImageView) view.findViewById(R.id.imgStatus1);
        imgStatus2 = (ImageView) view.findViewById(R.id.imgStatus2);
        imgStatusComplete1 = (ImageView) view.findViewById(R.id.imgStatusComplete1);
        imgStatusComplete2 = (ImageView) view.findViewById(R.id.imgStatusComplete2);


        tvTimeOrder = (TextView) view.findViewById(R.id.tvTimeOrder);
        tvTimeCompete = (TextView) view.findViewById(R.id.tvTimeCompete);
        tvTimePickUp = (TextView) view.findViewById(R.id.tvTimePickUp);
        tvReadyPickUp = (TextView) view.findViewById(R.id.tvReadyPickUp);

        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvM = (TextView) view.findViewById(R.id.tvM);
        tvOderId = (TextView) view.findViewById(R.id.tvOderId);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvComplete = (TextView) view.findViewById(R.id.tvComplete);
        tvStatusOrder = (TextView) view.findViewById(R.id.tvStatusOrder);

        // The bar wrapper is built here and onNavigationUpdate is called directly to install Close
        // and Details.
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);

        // All three buttons share onClick, which tells them apart by view id.
        btCancel.setOnClickListener(this);
        btUber.setOnClickListener(this);
        btMap.setOnClickListener(this);
        ((HomeActivity) getActivity()).updateOrder = this;
        // initData must run before updateStatus: it creates dialogReview, and a completed status
        // makes initDataComplete call showDialogReview, which uses that dialog.
        initData();
        updateStatus();
    }

    /**
     * The five checks are separate ifs on the lowercased status, not an else-if chain. Example:
     * "Ready" becomes "ready", only the second test matches, and intitDataPickup runs, which
     * itself draws step one first. The renderers only set views, so steps already drawn stay
     * drawn.
     */
    private void updateStatus() {
        if (order != null) {
            if (order.getParcel_status().toLowerCase().contains("confirmed")) {
                initDataProcess();
            }
            if (order.getParcel_status().toLowerCase().contains("ready")) {
                intitDataPickup();
            }
            if (order.getParcel_status().toLowerCase().contains("completed")) {
                initDataComplete();
            }
            if (order.getParcel_status().toLowerCase().contains("canceled")) {
                initDataCancel(false);
            }
            if (order.getParcel_status().toLowerCase().contains("noshow")) {
                initDataCancel(true);
            }
        }
    }

    /**
     * Fills the dispensary header and the pickup time. The address line adds the distance turned
     * from meters to miles, in parentheses with "mi.".
     */
    private void initData() {
        if (dispensary != null) {
            CommonMethod.loadImage(dispensary.getLogo(), imgAvatar, R.drawable.image_place_holder, 20f);
            tvName.setText(dispensary.getDispName());
            tvAddress.setText(dispensary.getShort_address() + " (" +
                    StringUtil.convertMeterToMiles(dispensary.getDistance()) + " mi.)");
        }
        if (order != null) {
            // With "hh:mm aa" a pickup at half past three in the afternoon gives "03:30 PM"; the
            // split on the space puts "03:30" in tvTime and "PM" in tvM, so index 1 relies on that
            // space.
            String[] timeCreate = CommonMethod.convertTimeStampToStringDate(order.getPickup_at(), "hh:mm aa").split(" ");
            tvTime.setText(timeCreate[0]);
            tvM.setText(timeCreate[1]);
            // Gives the weekday, short month name and two-digit day, followed by " Pickup Time".
            tvDate.setText(CommonMethod.convertTimeStampToStringDate(order.getPickup_at(), "EEEE, MMM dd") + " Pickup Time");

            // Created once and reused, since initData runs again after each server reload.
            if (dialogReview == null) {
                dialogReview = new DialogReviewReservation(getContext());
                dialogReview.setOnResponseSubmit(this);
                dialogReview.showIconClose();
            }
        }
    }

    /**
     * Fetches this order by id; a successful reply replaces the order, then the track and header
     * are drawn again. onFailure does nothing, so the screen keeps its previous state.
     */
    public void callserviceUpdate() {
        ApiClient.getService().getReservation(order.getOrder_id()).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // Both the HTTP status and the success flag in the body must hold before the order
                // is replaced.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        order = response.body().getOrder();
                        updateStatus();
                        initData();
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Draws step one, order received: the "#"-prefixed alpha id, a check icon, the first connector
     * and the creation time.
     */
    private void initDataProcess() {
        tvOderId.setText("#" + order.getOrder_alpha_id());
        imgOderReceive.setImageResource(R.drawable.checkv);
        imgStatus1.setVisibility(View.VISIBLE);
        tvOderReceive.setTextColor(getResources().getColor(R.color.text_color_dank));
        tvTimeOrder.setText(CommonMethod.convertTimeStampToStringDate(order.getCreated_at(), "hh:mm aa"));
    }

    /**
     * Draws step one first, then step two, ready for pickup, with the ready time.
     */
    private void intitDataPickup() {
        initDataProcess();
        // Step one's label turns gray so only the newest step keeps the dark text color.
        tvOderReceive.setTextColor(getResources().getColor(R.color.gray_light2));
        // A color resource given as the image fills the connector with solid green.
        imgStatusComplete1.setImageResource(R.color.green_text);
        imgReadyPickUp.setImageResource(R.drawable.checkv);
        imgStatus2.setVisibility(View.VISIBLE);
        tvTimePickUp.setText(CommonMethod.convertTimeStampToStringDate(order.getReady_at(), "hh:mm aa"));
        tvReadyPickUp.setTextColor(getResources().getColor(R.color.text_color_dank));
    }

    /**
     * Draws steps one and two through intitDataPickup, then step three with the updated_at time as
     * the completion time, hides the cancel button and offers a review when needed.
     */
    private void initDataComplete() {
        intitDataPickup();
        Log.d("___1", "initDataComplete: ");
        tvOderReceive.setTextColor(getResources().getColor(R.color.gray_light2));
        tvReadyPickUp.setTextColor(getResources().getColor(R.color.gray_light2));
        imgStatusComplete2.setImageResource(R.color.green_text);
        imgComplete.setImageResource(R.drawable.checkv);
        tvTimeCompete.setText(CommonMethod.convertTimeStampToStringDate(order.getUpdated_at(), "hh:mm aa"));
        tvComplete.setTextColor(getResources().getColor(R.color.text_color_dank));
        btCancel.setVisibility(View.GONE);
        // 0 means no review yet; onSuccessSubmitListener later sets the flag to 1 in the cached
        // past list.
        if (order.getIs_reviewed() == 0) {
            showDialogReview();
        }
    }


    /**
     * Draws step one, then a canceled step three with an X icon, the canceled_at time and a status
     * message; isNoShow chooses between the no-show and plain canceled texts.
     */
    private void initDataCancel(boolean isNoShow) {
        initDataProcess();
        tvOderReceive.setTextColor(getResources().getColor(R.color.gray_light2));
        tvReadyPickUp.setTextColor(getResources().getColor(R.color.gray_light2));
        // Only one connector is hidden: imgStatus2 when pickUp is true, imgStatus1 otherwise.
        if (pickUp) {
            imgStatus2.setVisibility(View.GONE);
        } else {
            imgStatus1.setVisibility(View.GONE);
        }
        // In the no-show case tvStatusOrder is set only when a cancel reason exists, and then to a
        // fixed string without the reason.
        if (isNoShow) {
            tvComplete.setText("CANCELED - NO SHOW");
            if (!TextUtils.isEmpty(order.getCancel_reason())) {
                tvStatusOrder.setText(getString(R.string.forgot));
            }
        } else {
            tvComplete.setText("CANCELED");
            // Example: reason "Out of stock" gives the your_order text, a line break, then "Out of
            // stock"; an empty or null reason gives the your_order text alone.
            if (!TextUtils.isEmpty(order.getCancel_reason())) {
                tvStatusOrder.setText(getString(R.string.your_order) + "\n" + order.getCancel_reason());
            } else {
                tvStatusOrder.setText(getString(R.string.your_order));
            }
        }
        tvStatusOrder.setTextColor(getResources().getColor(R.color.text_color_choose));
        imgComplete.setImageResource(R.drawable.oval_x);
        tvTimeCompete.setText(CommonMethod.convertTimeStampToStringDate(order.getCanceledAt(), "hh:mm aa"));
        tvComplete.setTextColor(getResources().getColor(R.color.text_color_dank));
        // A canceled order can no longer be canceled, so the button is hidden, as in the completed
        // state.
        btCancel.setVisibility(View.GONE);

    }


    /**
     * Directions and Uber both use the dispensary's latitude and longitude and log the same name
     * to Flurry and Firebase.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btMap:
                CommonMethod.logFlurry("TapDirections");
                logFirebaseEvent("TapDirections");
                CommonMethod.openMapApp(getContext(), dispensary.getLat(), dispensary.getLng());
                break;
            // Cancel opens a confirmation dialog first; the server call happens only after the
            // user confirms.
            case R.id.btCancel:
                showDialog();
                break;
            case R.id.btUber:
                CommonMethod.logFlurry("TapUber");
                logFirebaseEvent("TapUber");
                CommonMethod.onpenUberApp(getContext(), dispensary.getLat(), dispensary.getLng(), dispensary.getDispName());
                break;

        }
    }

    /**
     * Called after a review is submitted: the matching order in the cached past list is marked
     * reviewed, the cache is saved and the thank-you dialog shows.
     */
    @Override
    public void onSuccessSubmitListener() {
        OrderResponse orderResponse = AppPreference.INSTANCE.getOrderResponse();
        // Only past reservations are searched, matched by order id; the loop stops at the first
        // match.
        for (Order item : orderResponse.getPast_reservations()) {
            if (item.getOrder_id() == order.getOrder_id()) {
                item.setIs_reviewed(1);
                AppPreference.INSTANCE.setOrderResponse(orderResponse);
                break;
            }
        }
        // The cache is saved whether or not a match was found.
        AppPreference.INSTANCE.setOrderResponse(orderResponse);
        showDialogThankyou();
        hadShowReview = false;
    }

    @Override
    public void onFailureSubmitListener() {
        LogUtil.d("on failure submit review");
    }


    private void showDialogDetail(Dialog mDialog, Order order) {
        // The dialog shows the order from the arguments, the one given at creation, not the field
        // that status updates replace.
        final Order ord = getArguments().getParcelable(ORDER_KEY);
        DialogDetailReservation dialog = new DialogDetailReservation(mDialog, ord);
        dialog.setAnimationUp();
        dialog.showButtonPhone();
        dialog.setOnClickButtonCall(new DialogDetailReservation.OnClickButtonCall() {
            @Override
            public void onClickButtonCall() {
                CommonMethod.logFlurry("ContactDispensary");
                logFirebaseEvent("TapContactDispensaryReservationHistory");
                showDialogCall();
            }
        });
        dialog.setOnClickQestions(new DialogDetailReservation.OnClickQestions() {
            @Override
            public void onClickButtonQestions() {
                // SupportFragment is pushed only when it is not already the current fragment, so
                // repeated taps don't stack copies.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof SupportFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(SupportFragment.newInstance());
                }
                // The detail dialog closes whether or not a new screen was pushed.
                mDialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the avatar-change layout as a call sheet: button1 is hidden, button2 shows the
     * dispensary phone and places the call, and any other clicked view, here button3, only closes
     * the sheet.
     */
    private void showDialogCall() {
        final CustomViewDialog dialog1 = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_change_avatar);
        dialog1.setAnimationUpDown();
        dialog1.getDialogView().findViewById(R.id.button1).setVisibility(View.GONE);
        ((TextView) dialog1.getDialogView().findViewById(R.id.button2)).setText(getString(R.string.call, dispensary.getDispPhone()));
        ((TextView) dialog1.getDialogView().findViewById(R.id.button2)).setTextColor(getResources().getColor(R.color.text_color_blue));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                // Choice by view id: only button2 calls, every other view falls to the default
                // branch.
                switch (v.getId()) {
                    case R.id.button2: {
                        CommonMethod.makeACall(getActivity(), dispensary.getDispPhone());
                        break;
                    }
                    default: {
                        dialog1.dismiss();
                        break;
                    }
                }
            }
        };
        dialog1.getDialogView().findViewById(R.id.button2).setOnClickListener(click);
        dialog1.getDialogView().findViewById(R.id.button3).setOnClickListener(click);
        dialog1.show();
    }

    /**
     * The review dialog opens only when it is not already showing and this fragment is the current
     * one; the activity's blur is shown with it and hidden when the dialog is dismissed.
     */
    private void showDialogReview() {
        if (!dialogReview.isShowing()) {
            // do not operation when transition screen
            if (((HomeActivity)getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment) {
                ((HomeActivity) getActivity()).showBlurView();
                // The review is shown for the current order field, with null as the second
                // argument.
                dialogReview.show(order, null);
                dialogReview.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((HomeActivity) getActivity()).hideBlurView();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call request (code 0, from CommonMethod.makeACall) places the call, and only when
        // it was granted.
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CommonMethod.makeACall(getActivity(), dispensary.getDispPhone());
        }
    }

    /**
     * Sends a new status and reason to the server with a progress dialog shown until a reply or
     * failure. On success the returned order replaces the field and the track is drawn again; a
     * canceled or no-show result also moves the order from upcoming to past in the cache.
     */
    private void callServiceUpdateStatus(final String status, String reason) {
        showProgressDialog(getContext());
        ApiClient.getService().updateStatus(order.getOrder_id(), status, reason).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().getOrder() != null) {
                            order = response.body().getOrder();
                            // The screen's dispensary and items are attached again to the order
                            // returned by the server.
                            order.setDispensary(dispensary);
                            order.setItems(itemInCarts);
                            updateStatus();
                            // An exact, case-insensitive match here, unlike the substring tests in
                            // updateStatus.
                            actionCancel = order.getParcel_status().equalsIgnoreCase("canceled") || order.getParcel_status().equalsIgnoreCase("noshow");
                            if (actionCancel) {
                                orderResponse = AppPreference.INSTANCE.getOrderResponse();
                                // Example: with 3 upcoming and 5 past, canceling a listed order
                                // gives 2 upcoming and 6 past, with the order at the head of the
                                // past list.
                                for (Order item : orderResponse.getUpcoming_reservations()) {
                                    if (order.getOrder_id() == item.getOrder_id()) {
                                        orderResponse.setTotal_past(orderResponse.getTotal_past() + 1);
                                        orderResponse.setTotal_upcoming(orderResponse.getTotal_upcoming() - 1);
                                        orderResponse.getPast_reservations().add(0, order);
                                        // The break right after remove is required: continuing the
                                        // for-each loop over a list just changed would throw
                                        // ConcurrentModificationException.
                                        orderResponse.getUpcoming_reservations().remove(item);
                                        break;
                                    }
                                }
                                // Saved even when the order was not in the upcoming list, in which
                                // case the counts are unchanged.
                                AppPreference.INSTANCE.setOrderResponse(orderResponse);
                                // The history screens reload their lists from the cache saved
                                // just above.
                                EventBus.getDefault().post(orderResponse);
                            }
                        }
                    } else {
                        // A failed body shows an alert only when its code is below -1000; other
                        // failure codes show nothing.
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), (getActivity()));
                        }

                    }
                } else {
                    // HTTP errors show the response's status message.
                    showAlert("Error", response.message());
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                // The progress dialog is hidden on network failure too, before the error alert.
                hideProgressDialog();
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Each stop posts a new empty Order and a new empty Cart to the default bus.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().post(new Order());
        EventBus.getDefault().post(new Cart());
    }

    private void showDialog() {
        dialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_new_cart);
        // Confirmation text with "nevermind" and "yes" buttons; the final 2 is passed to
        // CustomViewDialog as it stands.
        dialog.setActionNewCartDialog(getString(R.string.are_you_sure_cancel),
                getString(R.string.message_cancal), "nevermind", "yes", 2);
        dialog.setGravity(Gravity.CENTER, -1, -1);
        dialog.show();
        dialog.setClickDialogNewCart(new CustomViewDialog.OnClickDialogNewCart() {
            @Override
            public void onClickContinue() {

            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void onClickSubmit(String message) {
                dialog.dismiss();
                // The message typed in the dialog goes to the server as the cancel reason, with
                // the status "canceled" that callServiceUpdateStatus checks for.
                callServiceUpdateStatus("canceled", message);
                CommonMethod.logFlurry("TapCancelReservation");
                logFirebaseEvent("TapCancelReservation");
            }
        });
    }

    /**
     * The thank-you dialog is built once and kept: full width, at the bottom, dimmed at 0.4 behind
     * a transparent background, with REVIEW in its message.
     */
    private void showDialogThankyou() {
        if (dialogThankyou == null) {
            dialogThankyou = new Dialog(getContext());
            dialogThankyou.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogThankyou.setContentView(R.layout.dialog_thankyou);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialogThankyou.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            dialogThankyou.getWindow().setDimAmount(0.4f);
            dialogThankyou.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogThankyou.getWindow().setAttributes(params);
            dialogThankyou.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;
            ((TextView) dialogThankyou.findViewById(R.id.tvMessage)).setText(getResources().getString(R.string.thank_you, "REVIEW"));
        }
        dialogThankyou.show();
        // The dialog closes by itself after 3000 ms only when the fragment still has a view;
        // without one it stays until the user dismisses it.
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogThankyou.dismiss();
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The plain String "canceled" goes to String subscribers each time this view is destroyed.
        EventBus.getDefault().post("canceled");
    }

    /**
     * HomeActivity calls this through the updateOrder listener set in onViewCreated.
     */
    @Override
    public void onUpdateOrder() {
        // reload this order from the server
        callserviceUpdate();
    }
}
