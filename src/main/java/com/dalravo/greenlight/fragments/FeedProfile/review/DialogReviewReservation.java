/*
 * Shows a bottom-anchored dialog where the user rates a completed order on quality, service and
 * atmosphere, writes a title and a comment, and then posts a new review or edits an existing one.
 * Callers call show with an order and an optional review. initData fills the fields, and the
 * rating and text listeners keep a counter of valid inputs that styles the submit button and gates
 * the click handler. Submitting escapes the text, sends it through ApiClient and reports the
 * outcome through OnResponseSubmit, while closing with the icon calls a keep-review service and
 * marks the order reviewed in the responses cached by AppPreference. The current order sits in a
 * static field, so every instance shares it.
 */
package com.dalravo.greenlight.fragments.FeedProfile.review;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.Review;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.objects.response.ReviewResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the submit button. The dialog is built once in the constructor
 * and can be shown again, so initData has to reset every field on each show.
 */
public class DialogReviewReservation implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private TextView tvDispensaryName;
    private TextView tvReviewTime;
    private TextView tvTimeComplete;
    private ImageView imageAvatar;
    private SimpleRatingBar ratingBarQuality;
    private SimpleRatingBar ratingBarService;
    private SimpleRatingBar ratingBarAtmosphere;
    private ScrollView scrollView;
    private TextView tvInvalid;
    private View btnSubmitEnable;
    private View icnClose;
    private EditText etReviewTitle;
    private EditText etReviewComment;
    /**
     * Set by canReview to whether the text it last checked met that field's minimum length.
     */
    private boolean hasContent;
    /**
     * Set through setOnResponseSubmit. The submit callbacks call it with no null check, so it has
     * to be set before the user can submit.
     */
    private OnResponseSubmit onResponseSubmit;

    // Submit is enabled once this reaches 5 (three ratings, title and comment)
    private int counterValid;
    /**
     * Copied from the order in initData and sent only with a new review; an edit sends the review
     * id instead.
     */
    private int orderId;
    private int dispensaryId;
    /**
     * Null when the dialog is for a new review; onClick uses this to choose between posting and
     * editing.
     */
    private Review review;
    /**
     * Static, so one order is shared by all instances. initData sets it, and the close icon
     * handler and the keep-review call read it.
     */
    public static Order order;
    /**
     * Whether the last layout pass judged the soft keyboard to be open.
     */
    boolean isOpened = false;

    /**
     * Builds the dialog window once: no title, resize for the keyboard, full width, wrapped
     * height, pinned to the bottom over a transparent window background, with a half dim behind
     * it.
     */
    public DialogReviewReservation(Context context) {
        this.context = context;
        this.onResponseSubmit = onResponseSubmit;
        dialog = new Dialog(context);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_review_v2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        params.dimAmount = 0.5f;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        // initView needs the content view set above, because it looks up every child by id.
        initView();


    }

    /**
     * Only ever makes the close icon visible; nothing here hides it again.
     */
    public void showIconClose() {
        if (icnClose != null) {
            icnClose.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        tvDispensaryName = (TextView) dialog.findViewById(R.id.tvDispensaryName);
        tvTimeComplete = (TextView) dialog.findViewById(R.id.tvDayComplete);
        imageAvatar = (ImageView) dialog.findViewById(R.id.imageAvatar);
        tvReviewTime = (TextView) dialog.findViewById(R.id.tvReviewTime);
        ratingBarQuality = (SimpleRatingBar) dialog.findViewById(R.id.ratingBarQuality);
        ratingBarService = (SimpleRatingBar) dialog.findViewById(R.id.ratingBarService);
        ratingBarAtmosphere = (SimpleRatingBar) dialog.findViewById(R.id.ratingBarAtmosphere);
        scrollView = (ScrollView) dialog.findViewById(R.id.scrollView);
        tvInvalid = (TextView) dialog.findViewById(R.id.tvInvalid);


        etReviewTitle = (EditText) dialog.findViewById(R.id.etReviewTitle);
        etReviewComment = (EditText) dialog.findViewById(R.id.etReviewComment);
        btnSubmitEnable = dialog.findViewById(R.id.btnSubmitEnable);
        icnClose = dialog.findViewById(R.id.icnClose);
        // The listeners are attached before any initData call, so the setRating and setText calls
        // there pass through them and change counterValid.
        ratingBarChecker(ratingBarQuality);
        ratingBarChecker(ratingBarService);
        ratingBarChecker(ratingBarAtmosphere);
        editTextChecker(etReviewTitle);
        editTextChecker(etReviewComment);
        icnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no order from an earlier show, the icon only dismisses the dialog.
                if (order != null) {

                    // Both callbacks of the keep-review call are empty, so the cache below is
                    // updated whether or not the server call succeeds.
                    callServiceKeepReview();
                    OrderResponse orderResponse = AppPreference.INSTANCE.getOrderResponse();
                    // The loop variable shadows the static field, which is why the comparison uses
                    // the qualified DialogReviewReservation.order. The first match is marked
                    // reviewed, and the whole response is written back to AppPreference.
                    for (Order order : orderResponse.getPast_reservations()) {

                        if (order.getOrder_id() == DialogReviewReservation.order.getOrder_id()) {
                            order.setIs_reviewed(1);
                            AppPreference.INSTANCE.setOrderResponse(orderResponse);
                            break;
                        }
                    }

                    // The same order id is marked in the dispensary list's completed reservations
                    // as well, so both cached lists show it as reviewed.
                    ListDispensaryResponse listDispensaryResponse = AppPreference.INSTANCE.getListDispensaryResponse();
                    for (Order order : listDispensaryResponse.getCompleted_reservations()) {
                        if (order.getOrder_id() == DialogReviewReservation.order.getOrder_id()) {
                            order.setIs_reviewed(1);
                            AppPreference.INSTANCE.setListDispensaryResponse(listDispensaryResponse);
                            break;
                        }
                    }

                }




                dismiss();
            }
        });
        btnSubmitEnable.setOnClickListener(this);
        // When a field gains focus, the hint below it is refreshed for that field's current text.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    canReview(((EditText) v).getText().toString(), v.getId());
                }
            }
        };
        setListnerToRootView();

        etReviewTitle.setOnFocusChangeListener(onFocusChangeListener);
        etReviewComment.setOnFocusChangeListener(onFocusChangeListener);

    }

    /**
     * Picks the minimum length from the view id (title 5, comment 12, anything else 0). When the
     * text is shorter, it shows the text_submit string filled with the number of characters still
     * needed; for example, a 7-character comment shows 5.
     */
    private boolean canReview(String toString, int viewId) {
        int topTextValid_id = R.string.text_submit;
        int minValid;

        switch (viewId) {
            case R.id.etReviewTitle: {
                minValid = 5;
                break;
            }

            case R.id.etReviewComment: {
                minValid = 12;
                break;
            }

            default: {
                minValid = 0;
                break;
            }
        }
        if (toString.toString().length() < minValid) {
            tvInvalid.setVisibility(View.VISIBLE);
            tvInvalid.setText(getDialog().getContext().getResources().getString(topTextValid_id, String.valueOf(minValid - toString.toString().length())));
            hasContent = false;
            return false;
        }
        hasContent = true;
        tvInvalid.setVisibility(View.GONE);
        return true;
    }

    /**
     * Sends the static order's id as a string and ignores the response.
     */
    private void callServiceKeepReview() {
        ApiClient.getService().keepReview(String.valueOf(order.getOrder_id())).enqueue(
                new Callback<ReviewResponse>() {
                    @Override
                    public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {


                    }

                    @Override
                    public void onFailure(Call<ReviewResponse> call, Throwable t) {

                    }
                }
        );
    }


    /**
     * Walks the view tree from the given view, recursing into every ViewGroup, and gives each
     * non-EditText view a touch listener that hides the keyboard. The listener returns false, so
     * the touch still reaches the view's normal handling.
     */
    private void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Uses the window token of whichever view in the dialog has focus; with no focused view it
     * does nothing.
     */
    protected void hideKeyboard() {
        if (dialog == null) {
            return;
        }
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Does nothing when order is null, so the fields keep whatever the previous show left in them.
     */
    private void initData(Order order, Review review) {
        if (order != null) {
            // Through this, the assignment writes the static field shared by all instances.
            this.order = order;
            this.review = review;
            orderId = order.getOrder_id();
            dispensaryId = order.getDispensary().getDispId();
            // Loads the dispensary logo as a bitmap, with the person icon shown while loading and
            // on error.
            Glide.with(context).load(order.getDispensary().getLogo()).asBitmap().placeholder(R.drawable.person_icon_large).error(R.drawable.person_icon_large).into(new BitmapImageViewTarget(imageAvatar));
            tvTimeComplete.setText(CommonMethod.convertTimeStampToStringDate(order.getPickup_at(), "EEEE, MMM dd yy hh:mm aa"));
            tvDispensaryName.setText(order.getDispensary().getDispName());
            if (review != null) {
                tvReviewTime.setText(DateTimeUtil.getDateFromTimeStamp(review.getCreatedAt(), "EEEE, hh:mm a"));
                ratingBarQuality.setRating(review.getQualityRate());
                ratingBarService.setRating(review.getServiceRate());
                ratingBarAtmosphere.setRating(review.getAtmosphereRate());

                // The submit methods store text escaped with escapeJava, so it is unescaped here
                // before editing.
                etReviewTitle.setText(StringEscapeUtils.unescapeJava(review.getReviewTitle()));
                etReviewComment.setText(StringEscapeUtils.unescapeJava(review.getContent()));
                // An existing review already has three ratings, a title and a comment filled in,
                // so the counter starts at the enabling value of 5. It is set after the fields,
                // whose listeners count each one as it is set.
                counterValid = 5;
            } else {
                // Resetting to zero and empty text fires the listeners, which may lower the
                // counter left over from an earlier show; the counter is then forced to 0.
                ratingBarQuality.setRating(0);
                ratingBarService.setRating(0);
                ratingBarAtmosphere.setRating(0);

                etReviewTitle.setText("");
                etReviewComment.setText("");
                counterValid = 0;
            }
        }
    }

    /**
     * Posts the order and dispensary ids, the trimmed and Java-escaped title and comment, and the
     * three ratings cast to int, so a rating of 3.5 is sent as 3. A progress dialog covers the
     * request and is hidden on every callback path.
     */
    private void serviceSubmitNewReview() {
        BaseFragment.showProgressDialog(context);
        ApiClient.getService().postNewReview(String.valueOf(orderId), dispensaryId, StringEscapeUtils.escapeJava((etReviewTitle.getText().toString().trim())),
                StringEscapeUtils.escapeJava((etReviewComment.getText().toString().trim())),
                (int) ratingBarQuality.getRating(),
                (int) ratingBarService.getRating(),
                (int) ratingBarAtmosphere.getRating()
        ).enqueue(new Callback<ReviewResponse>() {
            @Override
            public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                BaseFragment.hideProgressDialog();
                // Only an HTTP success whose body also reports success dismisses the dialog.
                // Otherwise the body's error message or the HTTP status message is shown, and the
                // dialog stays open.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        dismiss();
                        onResponseSubmit.onSuccessSubmitListener();
                    } else {
                        showAlert("Error", response.body().getErrorMessage());
                        onResponseSubmit.onFailureSubmitListener();
                    }
                } else {
                    showAlert("Error", response.message());
                    onResponseSubmit.onFailureSubmitListener();
                }


            }

            // On a network failure, the throwable's message is shown and the failure callback
            // fires.
            @Override
            public void onFailure(Call<ReviewResponse> call, Throwable t) {
                BaseFragment.hideProgressDialog();
                showAlert("Error", t.getMessage());
                t.printStackTrace();
                onResponseSubmit.onFailureSubmitListener();
            }
        });
    }

    /**
     * Follows the same flow as serviceSubmitNewReview but sends the existing review's id instead
     * of the order and dispensary ids. It needs review to be non-null, which onClick checks before
     * calling it.
     */
    private void serviceSubmitEditReview() {
        BaseFragment.showProgressDialog(context);
        ApiClient.getService().editReview(review.getReviewId(), StringEscapeUtils.escapeJava((etReviewTitle.getText().toString().trim())),
                StringEscapeUtils.escapeJava((etReviewComment.getText().toString().trim())),
                (int) ratingBarQuality.getRating(),
                (int) ratingBarService.getRating(),
                (int) ratingBarAtmosphere.getRating()
        ).enqueue(new Callback<ReviewResponse>() {
            @Override
            public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                BaseFragment.hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        dismiss();
                        onResponseSubmit.onSuccessSubmitListener();
                    } else {
                        showAlert("Error", response.body().getErrorMessage());
                        onResponseSubmit.onFailureSubmitListener();
                    }
                } else {
                    showAlert("Error", response.message());
                    onResponseSubmit.onFailureSubmitListener();
                }


            }

            @Override
            public void onFailure(Call<ReviewResponse> call, Throwable t) {
                BaseFragment.hideProgressDialog();
                showAlert("Error", t.getMessage());
                t.printStackTrace();
                onResponseSubmit.onFailureSubmitListener();
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * initData runs before the dialog is shown, so the fields match this order and review.
     */
    public void show(Order order, Review review) {
        initData(order, review);
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Does nothing when the dialog is not showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            if (dialog.isShowing()) return true;
        }
        return false;
    }

    /**
     * Counts a rating only when it crosses between zero and non-zero: 0 to 3 adds one, 3 to 4
     * changes nothing, and 4 to 0 removes one. After each change the button turns green with white
     * text at a count of 5 or more, and white with the main text color otherwise.
     */
    private void ratingBarChecker(SimpleRatingBar ratingBar) {
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            // Starts from the rating the bar holds when the listener is attached; setRating in
            // initData calls the listener too, so it follows that value.
            float oldRating = ratingBar.getRating();

            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                if (oldRating == 0 && rating > 0) {
                    counterValid++;
                    oldRating = rating;
                } else if (oldRating > 0 && rating == 0) {
                    counterValid--;
                    oldRating = rating;
                }
                int drawableButton_id;
                int textColor_id;
                if (counterValid >= 5) {
                    drawableButton_id = R.drawable.bg_picktime_green;
                    textColor_id = R.color.white;
                } else {
                    drawableButton_id = R.drawable.bg_picktime_white;
                    textColor_id = R.color.main_text_color;
                }
                // The button is only restyled, never disabled, so onClick checks the count itself.
                // The cast requires the button view to be a TextView.
                btnSubmitEnable.setBackground(dialog.getContext().getResources().getDrawable(drawableButton_id));
                ((TextView) btnSubmitEnable).setTextColor(dialog.getContext().getResources().getColor(textColor_id));

            }
        });
    }

    /**
     * Counts a field once its trimmed text reaches the minimum (5 for the title, 12 for any other
     * field) and uncounts it once it drops below. For example, typing the twelfth comment
     * character adds one, deleting it removes one, and typing more changes nothing.
     */
    private void editTextChecker(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Whether the text last counted as long enough, so that, as with the ratings, only
            // crossings of the required length change the counter.
            boolean oldValid = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the hint before the count is updated.
                canReview(s.toString(), editText.getId());
                int requireLength = 0;
                if (editText.getId() == R.id.etReviewTitle) {
                    requireLength = 5;

                } else {
                    requireLength = 12;
                }
                if (s.toString().trim().length() >= requireLength) {
                    if (!oldValid) {
                        counterValid++;
                        oldValid = true;
                    }
                } else if (oldValid) {
                    counterValid--;
                    oldValid = false;
                }
                int drawableButton_id;
                int textColor_id;
                if (counterValid >= 5) {
                    drawableButton_id = R.drawable.bg_picktime_green;
                    textColor_id = R.color.white;
                } else {
                    drawableButton_id = R.drawable.bg_picktime_white;
                    textColor_id = R.color.main_text_color;
                }
                btnSubmitEnable.setBackground(dialog.getContext().getResources().getDrawable(drawableButton_id));
                ((TextView) btnSubmitEnable).setTextColor(dialog.getContext().getResources().getColor(textColor_id));
            }
        });
    }


    /**
     * Shows an alert that can't be cancelled; its only button, OK, closes it.
     */
    protected void showAlert(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Submits only at a count of 5 or more. For example, three ratings and a valid title with an
     * 11-character comment give 4, so the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitEnable) {
            if (counterValid >= 5) {
                if (review != null) {
                    serviceSubmitEditReview();
                } else serviceSubmitNewReview();
            }
        }
    }

    /**
     * Runs on every layout pass of the root view, including those caused by the keyboard resizing
     * the window under SOFT_INPUT_ADJUST_RESIZE.
     */
    public void setListnerToRootView() {
        final View activityRootView = dialog.getWindow().getDecorView().findViewById(R.id.rootView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d("___", "onGlobalLayout: ");
                        // getBottom is the scroll view's bottom edge in its parent, used here as a
                        // scroll offset; ScrollView limits scrollTo to its content range.
                        scrollView.scrollTo(0, scrollView.getBottom());


                        // A large height difference means the soft keyboard is open
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // The threshold is in pixels, since both heights come from getHeight.
                        if (heightDiff > 100) {
                            if (!isOpened) {
                                Log.d("___", "onGloasdadbalLayout: ");
                            }
                            isOpened = true;
                        } else if (isOpened) {
                            isOpened = false;
                        }
                    }
                });
    }

    /**
     * Has to be called before any submit, because the request callbacks call the listener
     * directly.
     */
    public void setOnResponseSubmit(OnResponseSubmit onResponseSubmit) {
        this.onResponseSubmit = onResponseSubmit;
    }

    /**
     * Success fires after the dialog is dismissed. Failure fires after the error alert is shown,
     * with the dialog left open.
     */
    public interface OnResponseSubmit {
        void onSuccessSubmitListener();

        void onFailureSubmitListener();
    }


}
