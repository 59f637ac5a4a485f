/*
 * Builds a full-screen detail view of one past order and shows it from the constructor. It fills a
 * header with the order id, shop name, logo, price and pickup time, followed by three lists for
 * items, deals and reward items and an optional pickup note. Each list gets its own adapter fed
 * with only one of the three order collections, and a section whose collection isNullArray reports
 * as empty is hidden. After construction, the caller picks one of two contact buttons with the
 * show-button methods and sets listeners for the FAQ and contact buttons. Those listener fields
 * are read only when a button is tapped.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.RecyclerItemReservationAdapter;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.utils.CommonMethod;

public class DialogDetailReservation {
    private Dialog dialog;
    private Order order;
    private RecyclerView recyclerViewDeal;
    private RecyclerView recyclerViewReward;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private TextView tvShopName;
    private View btGoToFaq;
    private View layoutDeal;
    private View layoutReward;
    private View layoutItem;
    private View layoutNote;
    private TextView tvEstimated;
    private TextView tvOrderPlaced;
    private ImageView imgAvatar;
    private TextView tvNote;
    private OnClickQestions onClickQestions;
    private OnClickButtonUber onClickButtonUber;
    private OnClickButtonCall onClickButtonCall;
    /**
     * Created at declaration, filled from the window in the constructor, and reused by
     * setAnimationUp.
     */
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    public DialogDetailReservation(Dialog dialog, Order order) {
        this.dialog = dialog;
        this.order = order;
        // Each adapter takes items, deals and reward items in fixed argument positions, with null
        // for the two collections it does not show.
        RecyclerItemReservationAdapter adapter = new RecyclerItemReservationAdapter(order.getItems(), null, null);
        RecyclerItemReservationAdapter adapterDeal = new RecyclerItemReservationAdapter(null, order.getDeals(), null);
        RecyclerItemReservationAdapter adapterReward = new RecyclerItemReservationAdapter(null, null, order.getReward_items());

        // Items use view type 1 while deals and rewards use their Constants types; all three
        // adapters get setNeedShowOutStock(false).
        adapter.setTypeView(1);
        adapter.setNeedShowOutStock(false);
        adapterDeal.setTypeView(Constants.DEAL_TYPE);
        adapterDeal.setNeedShowOutStock(false);
        adapterReward.setTypeView(Constants.REWARD_TYPE);
        adapterReward.setNeedShowOutStock(false);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_past_detail);
        dialog.setCanceledOnTouchOutside(true);

        params.copyFrom(dialog.getWindow().getAttributes());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        // Written into the live window attributes after setAttributes, so the params copy keeps
        // its earlier animation value until setAnimationUp.
        dialog.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(dialog.getContext().getResources().getDrawable(R.color.transparent));
        dialog.getWindow().setDimAmount(0.4f);
        // The dialog is shown before the views are bound; the lookups below still work because
        // setContentView has already inflated the layout.
        dialog.show();

        ((TextView) dialog.findViewById(R.id.tvOrder)).setText(dialog.getContext().getString(R.string.order_id, order.getOrder_alpha_id()));
        dialog.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerViewDeal = (RecyclerView) dialog.findViewById(R.id.recyclerViewDeal);
        recyclerViewReward = (RecyclerView) dialog.findViewById(R.id.recyclerViewReward);
        nestedScrollView = (NestedScrollView) dialog.findViewById(R.id.nestedScrollView);
        tvShopName = (TextView) dialog.findViewById(R.id.tvShopName);
        btGoToFaq = dialog.findViewById(R.id.btGoToFaq);
        layoutDeal = dialog.findViewById(R.id.layoutDeal);
        layoutReward = dialog.findViewById(R.id.layoutReward);
        layoutItem = dialog.findViewById(R.id.layoutItem);
        layoutNote = dialog.findViewById(R.id.layoutNote);
        tvEstimated = (TextView) dialog.findViewById(R.id.tvEstimated);
        tvOrderPlaced = (TextView) dialog.findViewById(R.id.tvOrderPlaced);
        imgAvatar = (ImageView) dialog.findViewById(R.id.imgAvatar);
        tvNote = (TextView) dialog.findViewById(R.id.tvNote);
        tvShopName.setText(order.getDispensary().getDispName());
        String price = CommonMethod.df.format(order.getPrice()) + "";
        // Cuts the first character from the df-formatted price and puts a space in front.
        tvEstimated.setText(" " + price.substring(1, price.length()));
        // Formats the pickup time as day/month/two-digit year with a 12-hour clock and AM/PM
        // marker.
        tvOrderPlaced.setText(dialog.getContext().getString(R.string.order_pickuped) + " " + CommonMethod.convertTimeStampToStringDate(order.getPickup_at(), "dd/MM/yy hh:mm aa"));
        CommonMethod.loadImage(order.getDispensary().getLogo(), imgAvatar, R.drawable.image_feed_profile, 10.0f);

        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewDeal.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewReward.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
        recyclerViewDeal.setAdapter(adapterDeal);
        recyclerViewReward.setAdapter(adapterReward);


        // onClickQestions is read at tap time, so it can be set after construction but must be set
        // before the user taps.
        btGoToFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQestions.onClickButtonQestions();
            }
        });
        // Hidden sections keep their adapters attached; only visibility changes.
        if (CommonMethod.isNullArray(order.getDeals())) {
            layoutDeal.setVisibility(View.GONE);
        } else {
            layoutDeal.setVisibility(View.VISIBLE);
        }

        if (CommonMethod.isNullArray(order.getItems())) {
            layoutItem.setVisibility(View.GONE);
        } else {
            layoutItem.setVisibility(View.VISIBLE);
        }

        if (CommonMethod.isNullArray(order.getReward_items())) {
            layoutReward.setVisibility(View.GONE);
        } else {
            layoutReward.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats null and an empty note alike, and the note view is filled only
        // when a note exists.
        if (TextUtils.isEmpty(order.getPickup_note())) {
            layoutNote.setVisibility(View.GONE);
        } else {
            layoutNote.setVisibility(View.VISIBLE);
            tvNote.setText(order.getPickup_note());
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Reapplies the params copied in the constructor with ShowDialogAnimation, so any window
     * attribute changed on the live window since then is replaced.
     */
    public void setAnimationUp() {
        params.windowAnimations = R.style.ShowDialogAnimation;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Makes btCall the visible contact button and hides the other one. It labels phoneName with
     * the contact string for the shop name and routes taps to onClickButtonCall.
     */
    public void showButtonPhone() {
        dialog.findViewById(R.id.btGetUber).setVisibility(View.GONE);
        dialog.findViewById(R.id.btCall).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.phoneName)).setText(dialog.getContext().getString(R.string.contact, order.getDispensary().getDispName()));
        dialog.findViewById(R.id.btCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButtonCall.onClickButtonCall();
            }
        });
    }

    /**
     * Mirror of showButtonPhone: it hides btCall, shows the other button and sends its taps to its
     * own listener. If both are called, both click listeners stay registered but only the last
     * call's button is visible.
     */
    public void showButtonUber() {
        dialog.findViewById(R.id.btCall).setVisibility(View.GONE);
        dialog.findViewById(R.id.btGetUber).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btGetUber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButtonUber.onClickButtonUber();
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The guard makes dismiss a no-op for a null or already hidden dialog, so the close button and
     * callers can both call it.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnClickButtonCall(OnClickButtonCall onClickButtonCall) {
        this.onClickButtonCall = onClickButtonCall;
    }

    public void setOnClickQestions(OnClickQestions onClickQestions) {
        this.onClickQestions = onClickQestions;
    }

    public void setOnClickButtonUber(OnClickButtonUber onClickButtonUber) {
        this.onClickButtonUber = onClickButtonUber;
    }

    public interface OnClickQestions {
        void onClickButtonQestions();
    }

    public interface OnClickButtonUber {
        void onClickButtonUber();
    }

    public interface OnClickButtonCall {
        void onClickButtonCall();
    }
}
