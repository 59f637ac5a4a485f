/*
 * Keeps a toast on screen for a caller-chosen duration by re-showing a short toast every second
 * until a countdown ends. The static factory starts the countdown immediately and returns a handle
 * whose cancel stops both the timer and the toast.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

public class LongToast {
    private Toast toast = null;
    private boolean isCancelled;
    private CountDownTimer countDownTimer = null;

    public static LongToast showToast(Context context, CharSequence text, long duration) {

        final LongToast longToast = new LongToast();

        // LENGTH_SHORT is used because the countdown re-shows the toast on each tick to stretch it
        // to the full duration.
        longToast.toast = Toast.makeText(context, text, Toast.LENGTH_SHORT );
        longToast.toast.setGravity(Gravity.CENTER, 0, 0);


        // With duration 5000, ticks arrive roughly every 1000 ms for about five seconds, and each
        // tick shows the toast again.
        longToast.countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
               if(longToast.isCancelled){
                   return;
               }else {
                   longToast.toast.show();
               }
            }

            // When the countdown ends, the toast is hidden unless cancel already did so.
            public void onFinish() {
                if(longToast.isCancelled){
                    return;
                }else {
                    longToast.toast.cancel();
                }
            }
        };

        longToast.countDownTimer.start();

        return longToast;
    }

    public void cancel(){
        // The flag makes repeated calls harmless, because the fields below are nulled on the first
        // call.
        if(isCancelled){
            return;
        }
        isCancelled=true;
        countDownTimer.cancel();
        toast.cancel();
        toast = null;
        countDownTimer = null;

    }

}
