/*
 * Runs a full-screen, portrait camera activity that scans a PDF417 barcode through a
 * RecognizerView and hands the decoded text, and optionally a cropped frame, back through the SDK
 * controller's listeners. onCreate reads its options from the intent extras and builds an overlay
 * with a logo, watermark, flashlight button, optional tap-to-start message and top bar. It then
 * either waits for the first tap or starts a one-second countdown at once. Scans count only while
 * canCaptureBarcode is set: at the fourth counted scan the image metadata callback sends a JPEG of
 * the frame to _CroppingTaskPDF417, and the fifth sends the string data and stops the countdown.
 * If the countdown reaches zero first, the PDF417 listener is told of the timeout with the saved
 * instance, and resumeScanning restarts it. The flags, timer and instance are static, so they are
 * shared by every instance of the activity in the process.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.util.Utils;
import com.dalravo.greenlight.R;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.hardware.SuccessCallback;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Acts as its own metadata, camera-event and scan-result listener, so the recognizer view calls
 * back into the methods below; the static fields make part of its state process-wide rather than
 * per instance.
 */
public class _CameraPDF417 extends Activity implements MetadataListener, CameraEventsListener, ScanResultListener {

    /**
     * Window and overlay options read from the intent extras in onCreate; being static, each
     * launch overwrites the values left by the previous one.
     */
    private static boolean showStatusBar;
    private static boolean showActionBar;
    /**
     * The true default only holds until onCreate reads the FLASHLIGHT extra, where a missing key
     * gives false; onCameraPreviewStarted reads this flag again before wiring the button.
     */
    private static boolean showFlashlight = true;
    private static boolean showInitialMessage;
    /**
     * Extra keys under which the launching intent passes the flags above; the caller must use the
     * same strings when filling the extras.
     */
    private static final String SHOWSTATUSBAR = "showStatusBar";
    private static final String SHOWACTIONBAR = "showActionBar";
    private static final String FLASHLIGHT = "FLASHLIGHT";
    private static final String SHOWINITIALMESSAGE = "SHOWINITIALMESSAGE";

    /**
     * Public and static, so other code can read whether the current scan screen draws a watermark;
     * set from the WATERMARK extra in onCreate.
     */
    public static boolean showWatermark;
    private static final String WATERMARK = "WATERMARK";

    /**
     * True once onPDF417Finish has received decoded data for this launch; onCreate clears it and
     * finish reads it.
     */
    private static boolean sendBarcodeResult;
    /**
     * Gates scan counting and quad animation: false while the initial message waits for a tap,
     * true otherwise; the touch listener, onResume, onMetadataAvailable and onScanningDone all
     * check it.
     */
    private static boolean canCaptureBarcode = true;

    /**
     * When true, a frame is cropped and the activity stays open after the result so the crop can
     * run; when false, onScanningDone finishes right after sending the text.
     */
    private static boolean canCropBarcode;
    private static final String CANCROPBARCODE = "canCropBarcode";

    /**
     * Lets at most one frame per resume go to the cropping task; onResume clears it and
     * onMetadataAvailable sets it before compressing.
     */
    public static boolean wasCapturedBarcodeImage;
    /**
     * Countdown length in one-second ticks; startTimer resets it to 10 and copies it to counter,
     * so the timeout fires about ten seconds after the timer starts.
     */
    static int max_counter = 10;
    /**
     * Ticks left in the countdown; onScanningDone sets it to 0 so onResume will not repost the
     * tick after a result.
     */
    static int counter;
    /**
     * Created in startTimer and null until then, which is why the lifecycle methods check it
     * before removing callbacks; resumeScanning uses it unchecked, so startTimer must have run
     * first.
     */
    private static Handler handler;
    /**
     * The tick task built in startTimer; each removeCallbacks call cancels its pending post.
     */
    private static Runnable runnable;
    /**
     * Set at the end of onCreate and passed to onBarcodeTimeOut when the countdown ends.
     */
    private static _CameraPDF417 instance;


    /*
      Camera preview
     */
    private RecognizerView mRecognizerView;
    /*
      Detection metadata
     */
    private QuadViewManager mQvManager = null;

    /*
     Scan counter
     */
    private int mScanCount = 0;

    /**
     * Created only when the FLASHLIGHT extra is set and the device reports a camera flash;
     * otherwise it stays null.
     */
    private ImageButton flashlightImageButton;

    /**
     * Icon shown while the torch is off; swapped with drwblFlashlightOn after each successful
     * torch change.
     */
    private Drawable drwblFlashlightOff;

    private Drawable drwblFlashlightOn;
    /*
      Intent data pass key
     */
    public static final String EXTRAS_RECOGNIZER_SETTINGS_ARRAY = "EXTRAS_RECOGNIZER_SETTINGS_ARRAY";

    /**
     * The prompt returned by addInitialTextView; null when no initial message is shown, which
     * onScanningDone checks before hiding it.
     */
    private View initialMessageView;

    /**
     * Torch state as last confirmed by the recognizer view; it flips only when setTorchState
     * reports success, so a failed request leaves it unchanged.
     */
    private boolean mTorchEnabled;

    /**
     * Builds the whole screen from the intent extras: window flags, license and recognizer
     * settings, metadata listeners, the overlay, and either the wait-for-tap state or the
     * countdown.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();

        // getBoolean with a false default means a missing key leaves the status bar and action bar
        // off.
        showStatusBar = extras.getBoolean(SHOWSTATUSBAR, false);
        showActionBar = extras.getBoolean(SHOWACTIONBAR, false);

        if (showStatusBar) {
            View decorView = getWindow().getDecorView();
            // Hide the navigation bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);

            ActionBar actionBar = getActionBar();

            if (showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            // remove title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // remove notification bar
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The screen is locked to portrait; onConfigurationChanged still forwards any other
        // configuration change to the recognizer view.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mRecognizerView = new RecognizerView(this);

        if (extras != null) {
            try {
                // An invalid key logs the trace and calls finish; finish only asks Android to
                // close the activity, so the rest of onCreate still runs after it.
                mRecognizerView.setLicenseKey(extras.getString("EXTRAS_LICENSE_KEY"), extras.getString("EXTRAS_LICENSEE"));

            } catch (InvalidLicenceKeyException e) {
                e.printStackTrace();

                finish();
            }
            // Prepare all recognizer settings
            Parcelable[] recognizerSettingsArray = extras.getParcelableArray(EXTRAS_RECOGNIZER_SETTINGS_ARRAY);
            RecognizerSettings[] recognizerSettings = new RecognizerSettings[recognizerSettingsArray.length];

            for (int i = 0; i < recognizerSettingsArray.length; ++i) {
                RecognizerSettings recognizerSetting = (RecognizerSettings) recognizerSettingsArray[i];
                recognizerSettings[i] = recognizerSetting;
            }
            RecognitionSettings recognitionSettings = new RecognitionSettings();
            recognitionSettings.setRecognizerSettingsArray(recognizerSettings);
            mRecognizerView.setRecognitionSettings(recognitionSettings);
        }

        // set this activity as listener for scanning results of built-in recognizers
        mRecognizerView.setScanResultListener(this);
        // set this activity as listener for camera events
        mRecognizerView.setCameraEventsListener(this);

        // Detection metadata drives the quad animation, and enabling the successful-scan frame
        // makes the view deliver the ImageMetadata that onMetadataAvailable turns into a cropped
        // image.
        MetadataSettings metadataSetting = new MetadataSettings();
        metadataSetting.setDetectionMetadataAllowed(true);
        // setup imageMetadataSettings to fetch alpha image
        MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();
        ims.setSuccessfulScanFrameEnabled(true);
        metadataSetting.setImageMetadataSettings(ims);

        mRecognizerView.setMetadataListener(this, metadataSetting);

        // enable animated rotation of mRecognizerView in case application has rotation enabled
        mRecognizerView.setAnimateRotation(true);

        // set to make camera preview fill available space
        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        // All settings and listeners above are applied before create, and the view becomes the
        // content view only afterwards.
        mRecognizerView.create();

        setContentView(mRecognizerView);

        // The quad manager is attached to the recognizer view, which is already the content view;
        // onMetadataAvailable moves its corners to each detection.
        mQvManager = QuadViewManagerFactory.createQuadViewFromPreset(mRecognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);


        // One full-screen RelativeLayout holds every overlay, added in the order logo, watermark,
        // flashlight button, initial message, top bar, so later views draw on top.
        RelativeLayout v = new RelativeLayout(getApplicationContext());
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // The logo is drawn only when the SDK supplies one, and it must be a BitmapDrawable for
        // the cast to work.
        Drawable logo1 = Utils.getDrawablePDF417();
        if (logo1 != null) {
            Bitmap mBitmap = ((BitmapDrawable) logo1).getBitmap();

            ImageView img = new ImageView(this);

            img.setImageBitmap(mBitmap);

            RelativeLayout.LayoutParams ivLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // With both the top and bottom rules and 100 dp margins, the logo's box spans the
            // screen height minus those margins, centered horizontally.
            ivLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ivLP.topMargin = dpToPx(100);
            ivLP.bottomMargin = dpToPx(100);
            img.setLayoutParams(ivLP);


            v.addView(img);

        }


        // The watermark text and all four margins come from the SDK controller; the text is white
        // and sits in the bottom right corner.
        showWatermark = extras.getBoolean(WATERMARK);
        if (showWatermark) {
            TextView watermark = new TextView(mRecognizerView.getContext());
            watermark.setTextColor(Color.WHITE);
            watermark.setText(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());

            RelativeLayout.LayoutParams watermarkLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            watermarkLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            watermarkLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            watermarkLP.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(), _NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());

            watermark.setLayoutParams(watermarkLP);

            v.addView(watermark);
        }

        // The button also needs the device to report a camera flash, and its click handler is
        // attached later in onCameraPreviewStarted, only when the torch is supported.
        showFlashlight = extras.getBoolean(FLASHLIGHT);
        // prepare and add flashlight button
        if (showFlashlight && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // prepare drawables which will be placed inside button
            drwblFlashlightOff = Utils.getDrawableFlashlightOff();
            drwblFlashlightOn = Utils.getDrawableFlashlightOn();

            flashlightImageButton = new ImageButton(mRecognizerView.getContext());
            flashlightImageButton.setImageDrawable(drwblFlashlightOff);

            RelativeLayout.LayoutParams flashlightImageButtonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            flashlightImageButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            flashlightImageButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            flashlightImageButtonLP.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(), _NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
            flashlightImageButton.setLayoutParams(flashlightImageButtonLP);
            flashlightImageButton.bringToFront();
            // A null background leaves only the icon, without the default button frame.
            flashlightImageButton.setBackground(null);

            v.addView(flashlightImageButton);
        }

        canCropBarcode = extras.getBoolean(CANCROPBARCODE);
        // Cleared for each launch, so finish reports "NA" until this launch has sent decoded data.
        sendBarcodeResult = false;

        showInitialMessage = extras.getBoolean(SHOWINITIALMESSAGE);
        // With an initial message, scanning starts paused and capture disabled, and the countdown
        // waits for the first touch on the overlay.
        if (showInitialMessage) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first touch acts: it enables capture, resumes scanning, hides the
                    // message and starts the countdown. Later touches find canCaptureBarcode true,
                    // and all touches are consumed by returning true.
                    if (!canCaptureBarcode) {
                        canCaptureBarcode = true;
                        mRecognizerView.resumeScanning(true);
                        initialMessageView.setVisibility(View.GONE);
                        startTimer();
                    }

                    return true;
                }
            });

            // Pausing and clearing the flag keep onScanningDone and onMetadataAvailable from
            // counting or animating until the tap.
            mRecognizerView.pauseScanning();
            canCaptureBarcode = false;

            initialMessageView = addInitialTextView(this,v);
        } else {
            // Without an initial message, capture is allowed at once and the timeout countdown
            // starts immediately.
            canCaptureBarcode = true;
            startTimer();
        }

        // The top bar is added last, so it draws above every other overlay.
        setNavigationTopBar(v);

        mRecognizerView.addChildView(v, false);

        // The first tick was posted one second out on this same thread, so it cannot run before
        // onCreate returns and instance is set here.
        instance = this;
    }

    /**
     * Inflates the top bar into the overlay, sets its title and cancel action, and wires two flash
     * toggles that swap visibility when tapped and then ask the recognizer view to flip the torch.
     */
    private void setNavigationTopBar(RelativeLayout mainContainer) {

        // Inflating with the container as parent but attachToRoot false gives the bar the
        // container's layout params; it is added on the next line.
        View navTopBar = getLayoutInflater().inflate(R.layout.navigation_top_bar_id_scan, mainContainer,false);
        mainContainer.addView(navTopBar);
        navTopBar.bringToFront();
        View layoutFlashOn = navTopBar.findViewById(R.id.layoutFlashOn);
        View layoutFlashOff = navTopBar.findViewById(R.id.layoutFlashOff);
        // keep touches on the top bar from reaching the views below
        navTopBar.setClickable(true);
        TextView tvTitle = (TextView) navTopBar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.back_of_id));
        View tvCancel = navTopBar.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so it stops the countdown and reports a
                // cancel to the cropping listener.
                _CameraPDF417.this.onBackPressed();
            }
        });

        layoutFlashOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The visible view is swapped before the torch answers; if the request succeeds
                // and the torch ends up off, the views are set to the off state again. A failed
                // request leaves the swapped views and mTorchEnabled as they are.
                layoutFlashOff.setVisibility(View.VISIBLE);
                layoutFlashOn.setVisibility(View.GONE);
                mRecognizerView.setTorchState(!mTorchEnabled, new SuccessCallback() {

                    @Override
                    public void onOperationDone(final boolean success) {
                        // runOnUiThread puts the flag and view updates on the UI thread whichever
                        // thread calls back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // successfully changed torch state
                                    mTorchEnabled = !mTorchEnabled;

                                    if(!mTorchEnabled) {
                                        layoutFlashOff.setVisibility(View.VISIBLE);
                                        layoutFlashOn.setVisibility(View.GONE);

                                    }
                                }
                            }
                        });
                    }
                });
            }
        });

        layoutFlashOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mirror of the handler above: shows layoutFlashOn at once and, once the torch is
                // confirmed on, sets both views to the on state.
                layoutFlashOn.setVisibility(View.VISIBLE);
                layoutFlashOff.setVisibility(View.GONE);
                mRecognizerView.setTorchState(!mTorchEnabled, new SuccessCallback() {
                    @Override
                    public void onOperationDone(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // successfully changed torch state
                                    mTorchEnabled = !mTorchEnabled;

                                    if(mTorchEnabled) {

                                        layoutFlashOn.setVisibility(View.VISIBLE);
                                        layoutFlashOff.setVisibility(View.GONE);


                                    }

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Lifecycle calls are forwarded to the recognizer view in matching order: start, resume,
     * pause, stop, destroy, each guarded against a missing view.
     */
    @Override
    protected void onStart() {
        super.onStart();



        if (mRecognizerView != null) {
            mRecognizerView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume allows one new frame crop and restarts the scan count at zero, so five more
        // counted scans are needed before a result is sent.
        wasCapturedBarcodeImage = false;

        mScanCount = 0;
        // The tick is reposted only if the timer was started, capture is enabled and ticks remain;
        // removing first leaves a single pending tick. counter is not reset, so the countdown
        // continues from where onPause stopped it.
        if (handler != null && canCaptureBarcode && counter > 0) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
        if (mRecognizerView != null) {
            mRecognizerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The countdown is removed here, and onResume posts it again while it is still
        // running.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mRecognizerView != null) {
            mRecognizerView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRecognizerView != null) {
            mRecognizerView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mRecognizerView != null) {
            mRecognizerView.destroy();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRecognizerView != null) {
            mRecognizerView.changeConfiguration(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED, stops the countdown and tells the cropping listener the capture
        // was cancelled; this call expects that listener to be set. finish then also sends "NA"
        // unless a result was already sent.
        setResult(RESULT_CANCELED, null);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        _NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture();

        finish();

    }

    /**
     * Without torch support the button stays on screen but has no click handler.
     */
    @Override
    public void onCameraPreviewStarted() {
        // camera preview was started; enable the flashlight button if the torch is supported
        if (showFlashlight && mRecognizerView.isCameraTorchSupported()) {
            flashlightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecognizerView.setTorchState(!mTorchEnabled, new SuccessCallback() {

                        @Override
                        public void onOperationDone(final boolean success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag flips only on success and the icon follows it, so
                                    // the on icon shows only while the torch is confirmed on.
                                    if (success) {
                                        // successfully changed torch state
                                        mTorchEnabled = !mTorchEnabled;

                                        if (mTorchEnabled) {
                                            flashlightImageButton.setImageDrawable(drwblFlashlightOn);
                                        } else {
                                            flashlightImageButton.setImageDrawable(drwblFlashlightOff);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCameraPreviewStopped() {
        // camera preview was stopped
    }

    @Override
    public void onError(Throwable throwable) {
        // called if an exception is thrown during opening or starting of camera.
        // The exception is passed as the first argument.

    }

    @Override
    public void onCameraPermissionDenied() {
        // called if camera permission is denied.
    }

    @Override
    public void onAutofocusFailed() {
        // called when camera focusing has failed. Camera frame may become blurred.
    }

    @Override
    public void onAutofocusStarted(Rect[] areas) {
        // called when camera focusing has started.
    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {
        // called when camera focusing has stopped.
    }

    /**
     * Converts dp to pixels using the screen's horizontal physical dpi over the 160 dpi baseline,
     * rounded to the nearest pixel.
     */
    public int dpToPx(int dp) {
        Resources r = getApplicationContext().getResources();
        // Example: with an xdpi of 480, dpToPx(100) gives round(100 * 480 / 160) = 300 px.
        int px = Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Pauses recognition without touching the countdown.
     */
    public final void pauseScanning() {
        mRecognizerView.pauseScanning();
    }

    /**
     * Restarts the countdown from max_counter and resumes scanning; handler and runnable must
     * already exist from startTimer.
     */
    public final void resumeScanning() {
        counter = max_counter;
        handler.postDelayed(runnable, 1000);
        mRecognizerView.resumeScanning(true);
    }

    @Override
    public void finish() {
        // "NA" reports a finish without a barcode. sendBarcodeResult is set in onScanningDone and
        // cleared in onCreate, so only an instance that sent a result skips this.
        super.finish();
        setResult(RESULT_CANCELED);

        // Stopping the countdown here covers each path that calls finish, including onScanningDone
        // and the license failure in onCreate.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        if (!sendBarcodeResult) {
            _NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish("NA");
        }
    }

    /**
     * Builds a fresh runnable and handler on each call and posts the first tick one second out.
     * Each tick lowers counter; at zero it calls onBarcodeTimeOut with the saved instance and
     * stops posting, otherwise it reposts itself. Starting from 10, the timeout comes on the tenth
     * tick, about ten seconds after the start.
     */
    private void startTimer() {
        max_counter = Integer.valueOf(10);
        counter = max_counter;
        runnable = new Runnable() {
            @Override
            public void run() {
                counter--;
                if (counter == 0) {
                    _NorrilinAndroidMobileSDKController.getInstance().get_PDF417Listener().onBarcodeTimeOut(instance);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // new Handler() binds to the calling thread's looper, here the UI thread, so the ticks run
        // on the UI thread.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Does nothing while canCaptureBarcode is false. Detection metadata moves the quad to the
     * detected corners, or back to default when no detection is reported; image metadata may
     * trigger the single frame crop; any other metadata resets the quad.
     */
    @Override
    public void onMetadataAvailable(Metadata metadata) {
        if (canCaptureBarcode && mQvManager != null && metadata instanceof DetectionMetadata) {
            // detection metadata, for example animate quad view to detection location
            DetectorResult dr = ((DetectionMetadata) metadata).getDetectionResult();

            if (dr == null) {
                if (mQvManager != null) {
                    mQvManager.animateQuadToDefaultPosition();
                }
            } else if (dr instanceof QuadDetectorResult) {
                mQvManager.animateQuadToDetectionPosition((QuadDetectorResult) dr);
            }

        } else if (canCaptureBarcode && mQvManager != null && metadata instanceof ImageMetadata) {
            // The crop runs when the count is exactly 4, one counted scan before onScanningDone
            // sends the text at 5, at most once per resume, and only if cropping was requested.
            if (mScanCount == 4 && !wasCapturedBarcodeImage && canCropBarcode) {
                wasCapturedBarcodeImage = true;

                // fetch full camera frame
                com.microblink.image.Image cameraFrame = ((ImageMetadata) metadata).getImage();
                // convert it to bitmap
                Bitmap cameraBitmap = cameraFrame.convertToBitmap();
                // The frame is encoded as a JPEG at quality 100 in memory, and those bytes, with
                // the width from the SDK controller, go to _CroppingTaskPDF417.
                ByteArrayOutputStream vne_clipboard_out = new ByteArrayOutputStream();
                try {
                    cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, vne_clipboard_out);
                    // From API 11 the task runs on the thread pool executor so it does not queue
                    // behind other AsyncTasks on the serial executor; older versions use execute.
                    if (Build.VERSION.SDK_INT >= 11) {
                        new _CroppingTaskPDF417(this, vne_clipboard_out.toByteArray(), _NorrilinAndroidMobileSDKController.getInstance().getWidth()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        new _CroppingTaskPDF417(this, vne_clipboard_out.toByteArray(), _NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                    }
                } catch (Exception e) {
                    // A failure while compressing or starting the task is only logged;
                    // wasCapturedBarcodeImage stays true, so no other frame is tried until the
                    // next resume.
                    Utils.appendLog("Saving ALPHA image: {}", e.toString());
                } finally {
                    try {
                        // Closing a ByteArrayOutputStream has no effect on the data, which
                        // toByteArray already copied.
                        vne_clipboard_out.close();
                    } catch (IOException e) {
                        Utils.appendLog("Saving ALPHA image: {}", e.toString());
                    }
                }
            }
        } else if (canCaptureBarcode && mQvManager != null) {
            mQvManager.animateQuadToDefaultPosition();
        }
    }

    /**
     * Counts scan results only while capture is enabled and acts once the count reaches 5. The
     * first recognition result is cast to Pdf417ScanResult, so the settings must place a PDF417
     * recognizer first.
     */
    @Override
    public void onScanningDone(RecognitionResults results) {

        // this method is from ScanResultListener and will be called when scanning completes
        if (canCaptureBarcode) {
            mScanCount++;
        }

        if (mScanCount >= 5) {

            Pdf417ScanResult result = (Pdf417ScanResult) results.getRecognitionResults()[0];

            // Stopping the countdown and zeroing counter keeps the timeout from firing and stops
            // onResume from reposting it.
            if (handler != null) {
                handler.removeCallbacks(runnable);
                counter = 0;
            }

            if(initialMessageView != null) {
                initialMessageView.setVisibility(View.GONE);
            }


            // When no cropping listener is set, nothing is sent and scanning is not paused.
            if (_NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                _NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(result.getStringData());
                sendBarcodeResult = true;

                // Without cropping the activity closes at once; otherwise it stays open with
                // scanning paused while the crop task started at the fourth scan runs.
                if (canCropBarcode == false){
                    finish();
                }

                // After PDF417 barcode is successfully scanned we pause it so that the image metadata callback
                // can still crop the barcode image
                mRecognizerView.pauseScanning();
            }
        }
    }

    /**
     * Builds the centered prompt shown before the first tap and adds it to the overlay. Without an
     * initial descriptor it makes a TextView, either a default white prompt rotated 90 degrees
     * when the controller has no message map, or the map's text over a background colour. With a
     * descriptor it inflates the descriptor's layout instead; the returned view is the one hidden
     * later.
     */
    public static View addInitialTextView(Activity camera, RelativeLayout v) {

        View view = null;
        InitialDescriptor initialDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map initialMessage = _NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();

        if (initialDescriptor == null) {
            view = new TextView(camera);

            RelativeLayout.LayoutParams initialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            initialParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            if(initialMessage == null || initialMessage.isEmpty()){
                ((TextView) view).setText("TAP TO FOCUS");
                ((TextView) view).setTextSize(33);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setPadding(60, 15, 60, 15);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setRotation(90);

                view.setLayoutParams(initialParams);

                v.addView(view, initialParams);
            }
            else {
                ((TextView) view).setText((String) initialMessage.get("initialMessage"));
                ((TextView) view).setTextSize(33);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setPadding(60, 15, 60, 15);
                ((TextView) view).setGravity(Gravity.CENTER);

                view.setLayoutParams(initialParams);

                v.addView(view, initialParams);

                int colorRed = (Integer) initialMessage.get("backgroundColorRed");
                int colorGreen = (Integer) initialMessage.get("backgroundColorGreen");
                int colorBlue = (Integer) initialMessage.get("backgroundColorBlue");
                int colorAlpha = (Integer) initialMessage.get("backgroundColorAlpha");


                new Color();
                // Color.argb takes alpha first, then red, green and blue, each in the range 0 to
                // 255.
                view.setBackgroundColor(Color.argb(colorAlpha, colorRed, colorGreen, colorBlue));
            }
        } else {
            // A descriptor without a layout id is rejected with IllegalArgumentException before
            // anything is added to the overlay.
            if (initialDescriptor.getIdLayout() == null) {
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }

            RelativeLayout.LayoutParams initialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            initialParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Inflating with a null parent drops the layout root's own params, so the centered
            // params are applied when the view is added.
            view = camera.getLayoutInflater().inflate(initialDescriptor.getIdLayout(), null);

            v.addView(view, initialParams);
        }

        return view;
    }

}
