/*
 * Shows a bottom dialog for an order that was not picked up, with the dispensary logo, name and
 * pickup time, and three answer options. Back press and outside touch cannot close it. Tapping any
 * option sends a status update with status noshow and the option's lowercased label as the pickup
 * status. Progress is reported through the ActionCallService listener, which must be set before
 * the first tap. Closing the dialog is left to the caller through dismiss.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.CommonMethod;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogNoShow {
    private TextView tvNoPickup;
    private TextView tvCouldnt;
    private TextView tvChange;
    private TextView tvDispensaryName;
    private TextView tvTimeComplete;
    private Dialog dialog;
    private Order order;
    private ImageView imageAvatar;
    private ActionCallService actionCallService;
    private TextView tvReviewTime;

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Replaces only the reference used by getDialog, show and dismiss; the views and listeners
     * bound in the constructor stay on the original dialog.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public DialogNoShow(Dialog dialog, Order order) {
        this.order = order;
        this.dialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_noshow);
        // With both flags false, only dismiss or the caller's own dialog handling ends the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        // Written into the live window attributes after setAttributes, so the slide style is not
        // lost.
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().setBackgroundDrawable(dialog.getContext().getResources().getDrawable(R.color.transparent));
        tvDispensaryName = (TextView) dialog.findViewById(R.id.tvDispensaryName);
        tvTimeComplete = (TextView) dialog.findViewById(R.id.tvDayComplete);
        imageAvatar = (ImageView) dialog.findViewById(R.id.imageAvatar);
        // Glide loads the logo as a bitmap, showing person_icon_large while loading and again if
        // loading fails.
        Glide.with(dialog.getContext()).load(order.getDispensary().getLogo()).asBitmap().placeholder(R.drawable.person_icon_large).error(R.drawable.person_icon_large).into(new BitmapImageViewTarget(imageAvatar));
        // Formats the time as full weekday, short month, day, two-digit year and 12-hour time with
        // AM/PM.
        tvTimeComplete.setText(CommonMethod.convertTimeStampToStringDate(order.getPickup_at(), "EEEE, MMM dd yy hh:mm aa"));
        tvDispensaryName.setText(order.getDispensary().getDispName());
        // One listener serves all three options. The tapped view's text, lowercased with the
        // default locale, becomes the pickup status, so a label "Ab Cd" is sent as "ab cd".
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idView = v.getId();
                switch (idView) {
                    case R.id.tvChange:
                    case R.id.tvCouldnt:
                    case R.id.tvNoPickup:
                        callServiceUpdateStatus("noshow", ((TextView) v).getText().toString().toLowerCase());
                        break;
                    // Only the three option views get this listener, so the default branch does
                    // nothing.
                    default:
                        break;
                }
            }
        };
        tvChange = (TextView) dialog.findViewById(R.id.tvChange);
        tvCouldnt = (TextView) dialog.findViewById(R.id.tvCouldnt);
        tvNoPickup = (TextView) dialog.findViewById(R.id.tvNoPickup);
        tvChange.setOnClickListener(clickListener);
        tvCouldnt.setOnClickListener(clickListener);
        tvNoPickup.setOnClickListener(clickListener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * callservice fires before the request. callserviceSuccess needs an HTTP success, a success
     * flag and a non-null order, and it also replaces the stored order. An HTTP error or a false
     * success flag calls callserviceFailure; a missing order reaches neither callback.
     */
    private void callServiceUpdateStatus(String status, String pickup_status) {
        // Runs before the request is built, so the listener hears of the call even if the request
        // later fails.
        actionCallService.callservice();
        Call<OrderResponse> call = ApiClient.getService().updateStatus(order.getOrder_id(), status, pickup_status);
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    if (response.body().getOrder() != null) {
                        order = response.body().getOrder();
                        actionCallService.callserviceSuccess(order);
                    }
                } else {
                    // For an HTTP error the message is the HTTP status message; for a 2xx reply
                    // with a false flag, it is the body's error message.
                    actionCallService.callserviceFailure(response.isSuccessful() ? response.body().getErrorMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                // Network or conversion failures pass on the throwable's message, which Java
                // allows to be null.
                actionCallService.callserviceFailure(t.getMessage());
            }
        });
    }

    public void setActionCallService(ActionCallService actionCallService) {
        this.actionCallService = actionCallService;
    }

    public interface ActionCallService {
        void callservice();

        void callserviceSuccess(Order order);

        void callserviceFailure(String message);
    }
}
