/*
 * Shows a dialog pinned to the top of the screen with two wheels. The date wheel holds one entry,
 * the text of dataPickTip before the first "-". The time wheel lists the full getTime() string of
 * each TimeReserve in toTime. The constructor fills both wheels once; show() and dismiss() only
 * open and close the window.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.TimeReserve;

import java.util.ArrayList;

public class DialogPickupTime implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private NumberPickerView npDate;
    private NumberPickerView nTime;
    private int datePos;
    private int timePos;
    private CheckBox cbOnlyShowOpen;
    private DialogPickupAsap.OnClickDonePickupAsap onClickDonePickupAsap;
    /**
     * Decides whether initHour does the full wheel setup or only replaces the displayed labels.
     */
    boolean fristLoad = true;

    public DialogPickupTime(final Context context, String dataPickTip, ArrayList<TimeReserve> toTime) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pickup_time);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.dimAmount = 0.7f;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(layoutParams);
        npDate = dialog.findViewById(R.id.cnPickerDate);
        nTime = dialog.findViewById(R.id.cnPickerTime);
        // Only the part before the first "-" is displayed; a string without "-" is shown whole.
        initDate(dataPickTip.split("-")[0]);
        initHour(toTime);
    }

    public void setOnClickDonePickupAsap(DialogPickupAsap.OnClickDonePickupAsap onClickDonePickupAsap) {
        this.onClickDonePickupAsap = onClickDonePickupAsap;
    }

    private void initDate(final String timeSplit) {
        npDate.setDisplayedValues(new String[]{timeSplit});
        npDate.setCustomGravity(2);
        npDate.setMinValue(0);
        // Min and max are both 0, so the date wheel has one fixed entry and cannot scroll.
        npDate.setMaxValue(0);
        npDate.setValue(0);
    }

    /**
     * position ends on the last checked entry, or 0 if none is checked. For example, with entries
     * 1 and 3 checked the wheel opens on 3. An empty list would set a max of -1.
     */
    private void initHour(ArrayList<TimeReserve> timeSplit) {
        String[] data = new String[timeSplit.size()];
        int position = 0;
        for (int i = 0; i < timeSplit.size(); i++) {
            if (timeSplit.get(i).isChecked()) {
                position = i;
            }
            // Unlike the ASAP dialog, the whole time string is shown here, not just the part
            // before "-".
            data[i] = timeSplit.get(i).getTime();
        }
        if (fristLoad) {
            nTime.setDisplayedValues(data);
            nTime.setCustomGravity(Gravity.CENTER_HORIZONTAL);
            nTime.setMinValue(0);
            nTime.setMaxValue(data.length - 1);
            nTime.setValue(position);
        } else {
            nTime.refreshByNewDisplayedValues(data);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public interface OnClickDonePickupAsap {
        /**
         * Carries the chosen date and time wheel indices, plus a separate cancel notice.
         */
        void onClickDonePickupAsapListener(int datePos, int timePos);

        void onCancelPickupAsapListener();
    }
}
