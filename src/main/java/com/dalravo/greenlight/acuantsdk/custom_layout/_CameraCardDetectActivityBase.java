/*
 * Builds a full-screen, portrait-locked camera screen for photographing a card, with options read
 * from the Intent extras. Subclasses enter through onCreate(Bundle, Mode) with their Mode. That
 * method stacks a brackets overlay, an initial message, a hidden final message, a top bar and an
 * optional watermark in one RelativeLayout, then inserts the camera preview beneath them. The
 * preview reports back through setHoldSteadyTextVisibility, which swaps the initial message for
 * the final one, and through the picture callbacks, which are empty here for subclasses to fill.
 * Pausing and resuming start and stop a background transition timer, and a back press or Cancel
 * tap records the capture as canceled.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.BackgroundStateListener;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.detect.CameraCardDetectBase;
import com.norrilin.mobilesdk.detect.FinalDescriptor;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.detect.PictureTakenListener;
import com.norrilin.mobilesdk.util.Utils;
import com.norrilin.mobilesdk.util.WatermarkTextView;
import com.android.zcardcapture.ViewBracketsView;
import com.dalravo.greenlight.R;

import cvlib.zcard.ZPassport;

import java.util.List;
import java.util.Map;

/**
 * Serves as both the detection callback target and the picture-taken listener handed to the
 * preview.
 */
public class _CameraCardDetectActivityBase extends Activity implements CameraCardDetectBase, PictureTakenListener {

    private static final String TAG = "com.dalravo.greenlight.acuantsdk.custom_layout._CameraCardDetectActivityBase";
    private ImageButton flashlightButton;
    /**
     * Flipped on each tap of the setFlashlight button; it starts false, so the first tap turns the
     * torch on.
     */
    private boolean mTorchEnabled;
    private Drawable drwblFlashlightOn;
    private Drawable drwblFlashlightOff;

    public enum Mode {
        MANUAL,
        AUTOMATIC
    };

    /**
     * Set once in onCreate; the checks use Mode.MANUAL.equals(mode), so anything other than MANUAL
     * takes the non-manual layout branches.
     */
    private Mode mode = null;

    /**
     * Created in addCameraManualViews; the flash click handlers reach the camera through
     * preview.mCamera at click time.
     */
    private _CameraPreviewBase preview = null;
    /**
     * Read from the extras only in MANUAL mode, so in other modes it stays false and the brackets
     * are always drawn.
     */
    private boolean isTablet = false;
    /**
     * Stays -1 when there are no extras; with extras but no "cardType" key, getInt yields 0. It
     * picks the bracket ratio and is passed on to cropping by the subclass.
     */
    protected int cardType = (-1);
    protected boolean isBackSide = false;

    private boolean showWatermark = false;

    private boolean showFlashlight;
    private boolean showStatusBar;
    private boolean showActionBar;
    /**
     * Only consulted on tablets; phones get brackets regardless.
     */
    private boolean canShowBrackets = false;
    private View finalMessageView;
    private View initialMessageView;
    /**
     * Root of the screen; later children draw over earlier ones, which is why the preview is
     * inserted at index 0.
     */
    private RelativeLayout mLayout;

    /**
     * The order matters: window features must be requested before setContentView, and the overlay
     * views must exist before the preview, which receives the brackets view.
     */
    protected void onCreate(Bundle savedInstanceState, Mode mode)
    {
        super.onCreate(savedInstanceState);
        this.mode = mode;

        // The bar flags are read first because they decide the window setup below; they are read
        // again later with the same defaults, so the values do not change.
        if (getIntent().getExtras() != null){
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar",false);
            showActionBar =  getIntent().getExtras().getBoolean("showActionBar",false);
        }

        if(showStatusBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            ActionBar actionBar = getActionBar();

            if(showActionBar){
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            // Hide the window title.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Overlay mode lets content draw under an action bar; both feature requests come
            // before setContentView, since requesting a window feature afterwards fails.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Both stay 0 when no extras exist or the keys are missing, since getInt defaults to 0;
        // they go straight to the preview.
        int customWidth = 0;
        int customHeight = 0;

        if (getIntent().getExtras() != null){
            customWidth = getIntent().getExtras().getInt("width");
            customHeight = getIntent().getExtras().getInt("height");
            if (Mode.MANUAL.equals(mode)) isTablet = getIntent().getExtras().getBoolean("tablet");
            cardType = getIntent().getExtras().getInt("cardType");

            // The field starts false, but once extras exist a missing "showWatermark" key turns
            // the watermark on.
            showWatermark = getIntent().getExtras().getBoolean("showWatermark", true);
            showFlashlight = getIntent().getExtras().getBoolean("FLASHLIGHT", false);
            isBackSide  = getIntent().getExtras().getBoolean("isBackSide", false);
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar",false);
            showActionBar =  getIntent().getExtras().getBoolean("showActionBar",false);
            canShowBrackets = getIntent().getExtras().getBoolean("canShowBrackets", false);
        }

        mLayout = new RelativeLayout(this);
        mLayout.setBackgroundColor(Color.parseColor("#17170444"));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Brackets and message views go into mLayout now; the preview is only created here and is
        // added after the content view is set.
        addCameraManualViews(customWidth, customHeight);

        setContentView(this.mLayout);
        // The top bar is added after the overlays and brought to front so its Cancel and flash
        // controls stay tappable.
        setNavigationTopBar();
        RelativeLayout.LayoutParams cameraPreviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the camera preview beneath every overlay added earlier.
        mLayout.addView(preview, 0, cameraPreviewParams);
        if(showWatermark){
            // Added last, so the watermark sits above the other views.
            setWatermarkText();
        }
    }

    /**
     * Inflates with mLayout as parent only to get RelativeLayout params, then attaches it
     * manually. The two flash layouts act as a toggle: tapping the off layout turns the torch on
     * and shows the on layout, and tapping the on layout does the reverse.
     */
    private void setNavigationTopBar() {
        View topBar = getLayoutInflater().inflate(R.layout.navigation_top_bar_id_scan, mLayout, false);

        mLayout.addView(topBar);
        topBar.bringToFront();
        final View layoutFlashOn = topBar.findViewById(R.id.layoutFlashOn);
        final View layoutFlashOff = topBar.findViewById(R.id.layoutFlashOff);

        topBar.setClickable(true);

        View cancelTextView = topBar.findViewById(R.id.tvCancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Routing Cancel through onBackPressed makes it record the cancel and notify the
                // listener exactly like the back key.
                onBackPressed();
            }

        });

        layoutFlashOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                layoutFlashOff.setVisibility(View.VISIBLE);
                layoutFlashOn.setVisibility(View.GONE);
                // The camera is taken from the preview at tap time, and startPreview is called
                // again after the parameters are applied.
                Camera.Parameters p = preview.mCamera.getParameters();
                p.setFlashMode("off");
                preview.mCamera.setParameters(p);
                preview.mCamera.startPreview();
            }
        });

        layoutFlashOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                layoutFlashOn.setVisibility(View.VISIBLE);
                layoutFlashOff.setVisibility(View.GONE);

                Camera.Parameters p = preview.mCamera.getParameters();
                List<String> flashModes = p.getSupportedFlashModes();
                // Torch is set only when the camera lists it; otherwise the icons still switch but
                // the flash mode stays unchanged.
                if (flashModes != null && flashModes.contains("torch")) {
                    p.setFlashMode("torch");
                    preview.mCamera.setParameters(p);
                }
                preview.mCamera.startPreview();
            }

        });
    }

    /**
     * In MANUAL mode a plain TextView goes bottom-right with the controller margins in left, top,
     * right, bottom order. Otherwise a WatermarkTextView goes top-right, and the same four margins
     * are passed in bottom, right, top, left order.
     */
    private void setWatermarkText(){
        RelativeLayout.LayoutParams watermarkTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (Mode.MANUAL.equals(mode)) {
            TextView watermarktv = new TextView(this);
            watermarktv.setText(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            watermarktv.setTextColor(Color.WHITE);

            watermarkTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            watermarkTextParams.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
            watermarktv.setLayoutParams(watermarkTextParams);
            mLayout.addView(watermarktv);
        }else{
            WatermarkTextView watermarktv = new WatermarkTextView(this);
            watermarktv.setText(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            watermarktv.setTextColor(Color.WHITE);

            watermarkTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            watermarkTextParams.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft());

            watermarktv.setLayoutParams(watermarkTextParams);
            mLayout.addView(watermarktv);
        }
    }

    /**
     * Builds a standalone flashlight ImageButton only if the device reports a camera flash; it
     * sits top-right in MANUAL mode and top-left otherwise. Each tap toggles mTorchEnabled,
     * applies torch or off, restarts the preview and swaps the icon to match.
     */
    private void setFlashlight(){
        if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            drwblFlashlightOn = Utils.getDrawableFlashlightOn();
            drwblFlashlightOff = Utils.getDrawableFlashlightOff();

            flashlightButton = new ImageButton(this);
            flashlightButton.setImageDrawable(drwblFlashlightOff);
            RelativeLayout.LayoutParams flashlightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if(Mode.MANUAL.equals(mode)){

                flashlightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flashlightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }else{
                flashlightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                flashlightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            flashlightParams.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
            flashlightButton.setLayoutParams(flashlightParams);
            flashlightButton.bringToFront();
            // Clearing the background leaves only the icon drawable visible.
            flashlightButton.setBackground(null);

            mLayout.addView(flashlightButton);

            flashlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTorchEnabled = !mTorchEnabled;

                    if (mTorchEnabled) {
                        Camera.Parameters p = preview.mCamera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        preview.mCamera.setParameters(p);
                        preview.mCamera.startPreview();
                        flashlightButton.setImageDrawable(drwblFlashlightOn);
                    } else {
                        Camera.Parameters p = preview.mCamera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        preview.mCamera.setParameters(p);
                        preview.mCamera.startPreview();
                        flashlightButton.setImageDrawable(drwblFlashlightOff);
                    }
                }
            });
        }
    }

    /**
     * Brackets are always drawn on phones, and on tablets only when canShowBrackets is set; when
     * they are skipped, null is passed to the preview. Example: cardType 0 gives ratio 0.637,
     * while 1 or the unset -1 gives 0.677.
     */
    private void addCameraManualViews(int customWidth, int customHeight){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        ViewBracketsView bracketsView = null;
        if((isTablet && canShowBrackets) || !isTablet){
            // bracket aspect ratio depends on the card type
            bracketsView = new ViewBracketsView(this, (AttributeSet) null, cardType == 0 ? 0.637F : 0.677F);
            bracketsView.setLayoutParams(layoutParams);
            mLayout.addView(bracketsView, layoutParams);
        }

        // Passing 0 rather than 2 selects the rotated "TAP TO FOCUS" style for the default text.
        this.initialMessageView = _CameraCardDetectActivityBase.addInitialTextView(this, mLayout, 0);
        this.finalMessageView = addFinalTextView(this, mLayout);

        // The manual preview is created in every Mode; it gets the brackets, fits to the parent,
        // reads the Intent, takes the custom size and reports back to this activity.
        preview = new _CameraPreviewManual(this, 0, bracketsView, _CameraPreviewBase.LayoutMode.FitToParent, getIntent(), customWidth, customHeight, this);
    }

    /**
     * Picks one of three sources: a non-null initial descriptor inflates its layout; failing that,
     * a non-empty message map supplies text and an ARGB background; failing that, a built-in text
     * is used. rotateCameraView 2 keeps the text upright, and any other value rotates it 90
     * degrees.
     */
    public static View addInitialTextView(Activity activity, RelativeLayout layout, int rotateCameraView) {
        View initialMessageView;
        InitialDescriptor initialDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map<String, ?> initialMessageDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();
        RelativeLayout.LayoutParams alignAndTapLayoutParams;

        if(initialDescriptor == null){
            initialMessageView = new TextView(activity);

            alignAndTapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            alignAndTapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The map must hold Integer values for all four background keys; a missing key makes
            // the unboxing below throw NullPointerException.
            if(initialMessageDescriptor != null && !initialMessageDescriptor.isEmpty()){
                ((TextView) initialMessageView).setText((String) initialMessageDescriptor.get("initialMessage"));
                ((TextView) initialMessageView).setTextSize(33.0F);
                ((TextView) initialMessageView).setTextColor(Color.WHITE);
                ((TextView) initialMessageView).setPadding(60, 15, 60, 15);
                ((TextView) initialMessageView).setGravity(Gravity.CENTER);
                if(rotateCameraView != 2) {
                    ((TextView) initialMessageView).setRotation(90);
                }
                initialMessageView.setLayoutParams(alignAndTapLayoutParams);
                layout.addView(initialMessageView, alignAndTapLayoutParams);

                int bkgCusomColorRed = (Integer) initialMessageDescriptor.get("backgroundColorRed");
                int bkgCusomColorGreen = (Integer) initialMessageDescriptor.get("backgroundColorGreen");
                int bkgCusomColorBlue = (Integer) initialMessageDescriptor.get("backgroundColorBlue");
                int bkgCusomColorAlpha = (Integer) initialMessageDescriptor.get("backgroundColorAlpha");
                Color bkgColor = new Color();
                // argb is static and takes alpha first; for example, alpha 128, red 0, green 0,
                // blue 0 gives a half-transparent black.
                initialMessageView.setBackgroundColor(bkgColor.argb(bkgCusomColorAlpha, bkgCusomColorRed, bkgCusomColorGreen, bkgCusomColorBlue));
            } else {
                // Example: 2 shows an upright "ALIGN AND TAP", while 0 shows "TAP TO FOCUS" turned
                // 90 degrees.
                if(rotateCameraView == 2){
                    ((TextView) initialMessageView).setText("ALIGN AND TAP");
                } else {
                    ((TextView) initialMessageView).setText("TAP TO FOCUS");
                }
                ((TextView) initialMessageView).setTextSize(33.0F);
                ((TextView) initialMessageView).setTextColor(Color.WHITE);
                ((TextView) initialMessageView).setPadding(60, 15, 60, 15);
                ((TextView) initialMessageView).setGravity(Gravity.CENTER);
                if(rotateCameraView != 2) {
                    ((TextView) initialMessageView).setRotation(90);
                }
                initialMessageView.setLayoutParams(alignAndTapLayoutParams);
                layout.addView(initialMessageView, alignAndTapLayoutParams);
            }
        } else {
            if(initialDescriptor.getIdLayout() == null){
                // A descriptor without a layout id is rejected rather than inflating nothing.
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null." );
            }
            alignAndTapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            alignAndTapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inflated with no parent, so the layout's own root params are dropped and the
            // centered params passed to addView apply.
            initialMessageView = activity.getLayoutInflater().inflate(initialDescriptor.getIdLayout(), null);
            layout.addView(initialMessageView, alignAndTapLayoutParams);
        }

        return initialMessageView;
    }

    /**
     * Mirrors addInitialTextView with the final descriptor and message map, but every branch
     * rotates the text 90 degrees, uses "HOLD STEADY" as the built-in text, and starts the view
     * INVISIBLE until setHoldSteadyTextVisibility shows it.
     */
    public View addFinalTextView(Activity activity, RelativeLayout layout) {
        View holdSteadyView;
        FinalDescriptor finalDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();
        Map<String, ?> finalMessageDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getFinalMessage();
        RelativeLayout.LayoutParams holdSteadyLayoutParams;

        if(finalDescriptor == null){
            holdSteadyView = new TextView(activity);

            holdSteadyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holdSteadyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Same requirement as the initial map: all four background keys must map to Integer
            // values.
            if(finalMessageDescriptor != null && !finalMessageDescriptor.isEmpty()){
                ((TextView) holdSteadyView).setText((String) finalMessageDescriptor.get("finalMessage"));
                ((TextView) holdSteadyView).setTextSize(33.0F);
                ((TextView) holdSteadyView).setTextColor(Color.WHITE);
                ((TextView) holdSteadyView).setPadding(60, 15, 60, 15);
                ((TextView) holdSteadyView).setGravity(Gravity.CENTER);
                ((TextView) holdSteadyView).setRotation(90);
                holdSteadyView.setLayoutParams(holdSteadyLayoutParams);
                holdSteadyView.setVisibility(View.INVISIBLE);
                layout.addView(holdSteadyView, holdSteadyLayoutParams);

                int bkgCusomColorRed = (Integer) finalMessageDescriptor.get("backgroundColorRed");
                int bkgCusomColorGreen = (Integer) finalMessageDescriptor.get("backgroundColorGreen");
                int bkgCusomColorBlue = (Integer) finalMessageDescriptor.get("backgroundColorBlue");
                int bkgCusomColorAlpha = (Integer) finalMessageDescriptor.get("backgroundColorAlpha");
                Color bkgColor = new Color();
                holdSteadyView.setBackgroundColor(bkgColor.argb(bkgCusomColorAlpha, bkgCusomColorRed, bkgCusomColorGreen, bkgCusomColorBlue));
            } else {
                ((TextView) holdSteadyView).setText("HOLD STEADY");
                ((TextView) holdSteadyView).setTextSize(33.0F);
                ((TextView) holdSteadyView).setTextColor(Color.WHITE);
                ((TextView) holdSteadyView).setPadding(60, 15, 60, 15);
                ((TextView) holdSteadyView).setGravity(Gravity.CENTER);
                ((TextView) holdSteadyView).setRotation(90);
                holdSteadyView.setLayoutParams(holdSteadyLayoutParams);
                holdSteadyView.setVisibility(View.INVISIBLE);
                layout.addView(holdSteadyView, holdSteadyLayoutParams);
            }
        } else {
            if(finalDescriptor.getIdLayout() == null){
                throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null." );
            }
            holdSteadyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holdSteadyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holdSteadyView = activity.getLayoutInflater().inflate(finalDescriptor.getIdLayout(), null);
            // Custom layouts also start hidden, matching the text branches.
            holdSteadyView.setVisibility(View.INVISIBLE);
            layout.addView(holdSteadyView, holdSteadyLayoutParams);
        }

        return holdSteadyView;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stops the timer that onPause starts, so the two calls pair across each pause and resume.
        BackgroundStateListener.getInstance().stopActivityTransitionTimer();
        // In MANUAL mode, when no cropping is in progress, resuming hides the final message again.
        if(!AppContext.getInstance().isCropping()&&mode==Mode.MANUAL)setHoldSteadyTextVisibility(View.INVISIBLE);
    }
    @Override
    protected void onPause() {
        super.onPause();
        BackgroundStateListener.getInstance().startActivityTransitionTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * super.onBackPressed finishes the activity first; the cancel state and the listener callback
     * follow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        _NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture();
    }

    /**
     * VISIBLE hides the initial message for good (GONE) and shows the final one; any other value
     * only changes the final view, so the initial message is never restored.
     */
    @Override
    public void setHoldSteadyTextVisibility(int visibility) {
        if(this.initialMessageView != null && visibility == View.VISIBLE){
            this.initialMessageView.setVisibility(View.GONE);
        }
        if(this.finalMessageView != null){
            this.finalMessageView.setVisibility(visibility);
        }
    }

    /**
     * Empty here; subclasses such as the manual capture screen supply the handling.
     */
    @Override
    public void processPictureTaken(Camera camera, byte[] imageData) {}

    /**
     * Also empty, so detection results are ignored unless a subclass overrides it.
     */
    @Override
    public void processDetected(int[] contour, byte[] image, ZPassport zCard) {}
}
