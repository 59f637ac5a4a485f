/*
 * Builds a picker dialog with two NumberPickerView wheels and an "only show open" checkbox: one
 * wheel lists the date label of each ObjectTimePickUp, the other lists the start of each time slot
 * for the chosen date. The constructor and every show() call run initData, so both wheels are
 * rebuilt from objectTimePickUps, and the last confirmed datePos/timePos are restored. Turning the
 * date wheel reloads the hour wheel and locks the checkbox on any date but the first. Tapping Done
 * writes the selection into the chosen TimeReserve, passes it to the listener and closes the
 * dialog.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.AsapPicker;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.TimeReserve;

import java.util.ArrayList;

public class DialogPickupAsap implements View.OnClickListener {
    private Dialog dialog;
    private boolean isClickedDone;
    private AsapPicker asapPicker;
    private CheckBox cbOnlyShowOpen;
    private NumberPickerView npDate;
    private NumberPickerView npHour;
    private String[] dateFormat;
    private String[] dateViewer;
    private boolean isRemoveLastToday;
    /**
     * While true, initHour does the full wheel setup (labels, gravity, min/max); it then turns
     * false, and later calls only swap the labels through refreshByNewDisplayedValues.
     */
    private boolean firstLoad = true;
    private ArrayList<ObjectTimePickUp> objectTimePickUps;
    private OnClickDonePickupAsap onClickDonePickupAsap;
    /**
     * Both stay -1 until Done is first accepted; after that they hold the confirmed indices that
     * initData restores on the next show.
     */
    private int datePos = -1;
    private int timePos = -1;

    public DialogPickupAsap(Context context, int height, ArrayList<ObjectTimePickUp> objectTimePickUps) {
        dialog = new Dialog(context, R.style.SortDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pickup_asap);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width, height, gravity and dim
        // are overridden.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;
        this.objectTimePickUps = objectTimePickUps;
        cbOnlyShowOpen = dialog.findViewById(R.id.checkboxOnlyShowOpen);
        npDate = dialog.findViewById(R.id.cnPickerDate);
        npHour = dialog.findViewById(R.id.cnPickerHour);
        dialog.findViewById(R.id.tvDone).setOnClickListener(this);
        // initData reads index 0 of objectTimePickUps, so the list must hold at least one entry
        // before construction.
        initData();
    }

    public void setOnClickDonePickupAsap(OnClickDonePickupAsap onClickDonePickupAsap) {
        this.onClickDonePickupAsap = onClickDonePickupAsap;
    }

    public void setObjectTimePickUps(ArrayList<ObjectTimePickUp> objectTimePickUps) {
        this.objectTimePickUps = objectTimePickUps;
    }

    public boolean isClickedDone() {
        return isClickedDone;
    }

    private void initDate(final String[] data) {
        npDate.setDisplayedValues(data);
        npDate.setCustomGravity(2);
        npDate.setMinValue(0);
        // An empty array would give a max of -1; the dates array always has one entry per
        // ObjectTimePickUp.
        npDate.setMaxValue(data.length - 1);
        npDate.setValue(0);
        npDate.setBitmapImage(BitmapFactory.decodeResource(dialog.getContext().getResources(), com.dalravo.greenlight.R.drawable.calendar));
        npDate.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal indexes objectTimePickUps directly, which works because initData builds
                // the date labels from that same list in the same order.
                initHour(objectTimePickUps.get(newVal).getArrayTimeSplit());
                // Only the first date lets the user toggle the checkbox; every later date forces
                // it checked and disabled. Going back to date 0 re-enables it but leaves it
                // checked.
                if (newVal == 0) {
                    cbOnlyShowOpen.setEnabled(true);
                } else {
                    cbOnlyShowOpen.setChecked(true);
                    cbOnlyShowOpen.setEnabled(false);
                }
            }
        });
    }

    private void initHour(ArrayList<TimeReserve> arrayList) {
        String[] timeShows = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            String time = arrayList.get(i).getTime();
            // Keeps the text before the first "-", so "09:00-09:30" shows as "09:00"; a time with
            // no "-" is shown whole.
            String timeShow = time.split("-")[0];
            timeShows[i] = timeShow;
        }
        if (firstLoad) {
            npHour.setDisplayedValues(timeShows);
            npHour.setCustomGravity(Gravity.CENTER_HORIZONTAL);
            npHour.setMinValue(0);
            npHour.setMaxValue(timeShows.length - 1);
            firstLoad = false;
        } else {
            // An empty slot list skips the refresh, so the wheel keeps the previous date's labels.
            if (timeShows.length != 0) {
                npHour.refreshByNewDisplayedValues(timeShows);
            }
        }
    }

    private void initData() {
        String[] dates = new String[objectTimePickUps.size()];
        for (int i = 0; i < objectTimePickUps.size(); i++) {
            dates[i] = objectTimePickUps.get(i).getDatePicked();
        }
        initDate(dates);
        // Loads the first date's slots so the hour wheel matches the date wheel, which was just
        // set to 0.
        initHour(objectTimePickUps.get(0).getArrayTimeSplit());
        cbOnlyShowOpen.setEnabled(true);
        if (asapPicker != null) {
            cbOnlyShowOpen.setChecked(cbOnlyShowOpen.isChecked());
            if (asapPicker.getDatePicked() != 0) {
                cbOnlyShowOpen.setChecked(true);
                cbOnlyShowOpen.setEnabled(false);
            }
        } else {
            cbOnlyShowOpen.setChecked(false);
        }
        // Restores the last confirmed choice. A non-zero date gets the same checkbox lock that the
        // date wheel listener applies.
        if (datePos != -1) {
            if (datePos != 0) {
                cbOnlyShowOpen.setChecked(true);
                cbOnlyShowOpen.setEnabled(false);
            }
            npDate.setValue(datePos);
            // The hours are reloaded for the restored date before timePos is applied, so the index
            // refers to that date's slots.
            initHour(objectTimePickUps.get(datePos).getArrayTimeSplit());
            npHour.setValue(timePos);
        }
    }

    public void show() {
        initData();
        if (dialog != null) {
            dialog.show();
            // Reset on each show, so isClickedDone() reports whether Done was accepted since the
            // dialog last opened.
            isClickedDone = false;
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDone:
                // A date with no times leaves the previous hour labels showing; nothing to pick.
                if (npHour.getValue() >= objectTimePickUps.get(npDate.getValue()).getArrayTimeSplit().size()) {
                    break;
                }
                // Saved so that the next show() reopens on this same date and time.
                datePos = npDate.getValue();
                timePos = npHour.getValue();
                TimeReserve timeReserve = objectTimePickUps.get(datePos).getArrayTimeSplit().get(timePos);
                isClickedDone = true;
                timeReserve.setChecked(true);
                timeReserve.setOnlyShowOpen(cbOnlyShowOpen.isChecked());
                // The date label is stored as the prefix, and the wheel indices are stored as
                // datePicked and hourPicked.
                timeReserve.setPrefixTime(objectTimePickUps.get(datePos).getDatePicked());
                objectTimePickUps.get(datePos).getArrayTimeSplit().get(timePos).getDateShow();
                timeReserve.setDatePicked(npDate.getValue());
                timeReserve.setHourPicked(npHour.getValue());
                // A listener must be set before Done is tapped; otherwise this call throws a
                // NullPointerException.
                onClickDonePickupAsap.onClickDonePickupAsapListener(timeReserve);
                dismiss();
                break;
        }
    }

    /**
     * check is applied as a View visibility value (for example View.VISIBLE or View.GONE) on the
     * layoutOnly view.
     */
    public void setViewOnlyVisiable(int check) {
        if (dialog != null) {
            dialog.findViewById(R.id.layoutOnly).setVisibility(check);
        }
    }

    /**
     * Receives the TimeReserve filled in by the Done handler.
     */
    public interface OnClickDonePickupAsap {
        void onClickDonePickupAsapListener(TimeReserve timeReserve);
    }
}
