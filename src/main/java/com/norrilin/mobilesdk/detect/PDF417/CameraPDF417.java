/*
 * Runs a portrait camera scanner for PDF417 barcodes and reports the decoded text, a timeout or a
 * cancel to listeners held by the SDK controller singleton. onCreate configures the recognizer
 * view from intent extras and places an overlay layout on top of it, holding a guide image,
 * watermark, flashlight button and optional tap-to-start message. onScanningDone counts successful
 * scans and reports the fifth scan's text. onMetadataAvailable animates the detection quad and, at
 * the fourth count, hands a JPEG of the frame to CroppingTaskPDF417 when cropping is enabled. A
 * static Handler and Runnable count down ten one-second ticks that the lifecycle methods stop and
 * re-post, and finish reports "NA" when no result was sent.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.task.CroppingTaskPDF417;
import com.norrilin.mobilesdk.util.Utils;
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
 * Scanner activity for PDF417 barcodes. Most flags are static, so every instance shares them and
 * they keep their values between launches. onCreate reloads the ones passed in the intent extras;
 * sendBarcodeResult is cleared by onCreate and set by onScanningDone.
 */
public class CameraPDF417 extends Activity implements MetadataListener, CameraEventsListener, ScanResultListener {
    private RecognizerView mRecognizerView;

    private static boolean showStatusBar;
    private static boolean showActionBar;
    private static boolean showFlashlight;
    public static boolean showWatermark;
    private static boolean canCaptureBarcode;
    private static boolean showInitialMessage;
    public static boolean wasCapturedBarcodeImage;
    /**
     * Length of the timeout countdown in seconds; startTimer resets it to 10 and resumeScanning
     * restarts the countdown from it.
     */
    static int max_counter;
    private static boolean sendBarcodeResult;
    private static boolean canCropBarcode;
    /**
     * Seconds left in the countdown. Zero means it either ran out or was stopped by a delivered
     * result, and onResume then leaves the timer unposted.
     */
    static int counter;

    // intent parameter names
    public static final String EXTRAS_RECOGNIZER_SETTINGS_ARRAY = "EXTRAS_RECOGNIZER_SETTINGS_ARRAY";
    private static final String SHOWSTATUSBAR = "showStatusBar";
    private static final String SHOWACTIONBAR = "showActionBar";
    private static final String FLASHLIGHT = "FLASHLIGHT";
    private static final String WATERMARK = "WATERMARK";
    private static final String SHOWINITIALMESSAGE = "SHOWINITIALMESSAGE";
    private static final String CANCROPBARCODE = "canCropBarcode";

    private Drawable drwblFlashlightOff;
    private Drawable drwblFlashlightOn;

    private ImageButton flashlightImageButton;
    private boolean mTorchEnabled;
    private View initialMessageView;

    static {
        // Static initial values apply only when the class loads; later launches see whatever the
        // previous instance left, apart from the flags onCreate reloads.
        sendBarcodeResult = false;
        canCaptureBarcode = true;
        showFlashlight = true;
        max_counter = 10;
    }

    public CameraPDF417()
    {
        super();
        mScanCount = 0;
    }

    /**
     * Successful scans counted since the last onResume while capture was enabled; a value of 4
     * triggers the frame crop and 5 triggers the result.
     */
    private int mScanCount;
    private QuadViewManager mQvManager = null;

    /**
     * Shared timer state created by startTimer; onResume, onPause, onBackPressed, finish and
     * onScanningDone all cancel or re-post this same runnable.
     */
    private static Handler handler;
    private static Runnable runnable;
    /**
     * Most recently created activity, passed to onBarcodeTimeOut when the countdown reaches zero.
     */
    static private CameraPDF417 instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Both flags default to false when the extra is missing, which selects the full-screen
        // branch below.
        showStatusBar = extras.getBoolean(SHOWSTATUSBAR, false);
        showActionBar = extras.getBoolean(SHOWACTIONBAR, false);

        if (!showStatusBar) {
            // Window features must be requested before setContentView, which is why this runs
            // before the recognizer view is created and attached.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // The action bar is shown or hidden only in status-bar mode; in full-screen mode the
            // title feature was removed above.
            ActionBar actionBar = getActionBar();
            if (showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        // Locked to portrait, so the default initial message is rotated 90 degrees in
        // addInitialTextView to suit this fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // first create RecognizerView
        mRecognizerView = new RecognizerView(this);

        if (extras != null) {
            try {
                // An invalid key ends the activity through the finish override below, which also
                // notifies the listener.
                mRecognizerView.setLicenseKey(extras.getString("EXTRAS_LICENSE_KEY"), extras.getString("EXTRAS_LICENSEE"));
            } catch (InvalidLicenceKeyException e) {
                e.printStackTrace();
                finish();
            }

            // recognizer settings were put into Bundle as array of Parcelables,
            // so we have to create array of RecognizerSettings and fill it with
            // Parcelables from Bundle
            Parcelable[] recSettingsArray = extras
                    .getParcelableArray(EXTRAS_RECOGNIZER_SETTINGS_ARRAY);

            // Each Parcelable is cast one by one; an element that is not a RecognizerSettings
            // throws ClassCastException here.
            RecognizerSettings[] settingsArray = new RecognizerSettings[recSettingsArray.length];
            for (int i = 0; i < recSettingsArray.length; ++i) {
                settingsArray[i] = (RecognizerSettings) recSettingsArray[i];
            }

            // prepare RecognitionSettings object which will be more simple to
            // use than plain array of RecognizerSettings
            RecognitionSettings recognitionSettings = new RecognitionSettings();
            recognitionSettings.setRecognizerSettingsArray(settingsArray);
            mRecognizerView.setRecognitionSettings(recognitionSettings);
        }

        // register scan result listener - IMPORTANT! Set it to
        // RecognizerView before adding RecognizerView to
        // layout because in other case you might lose some event that happened
        // before you set the listener
        mRecognizerView.setScanResultListener(this);
        mRecognizerView.setCameraEventsListener(this);

        // set metadata listener for getting access to detection results
        MetadataSettings metadataSettings = new MetadataSettings();
        // Detection metadata drives the quad animation, and the successful-scan frame arrives as
        // ImageMetadata, which feeds the crop in onMetadataAvailable.
        metadataSettings.setDetectionMetadataAllowed(true);
        MetadataSettings.ImageMetadataSettings imageMetadataSettings = new MetadataSettings.ImageMetadataSettings();
        imageMetadataSettings.setSuccessfulScanFrameEnabled(true);
        metadataSettings.setImageMetadataSettings(imageMetadataSettings);
        mRecognizerView.setMetadataListener(this, metadataSettings);

        // animate rotation and let the camera preview fill the whole view
        mRecognizerView.setAnimateRotation(true);
        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        // Now inflate created view
        mRecognizerView.create();

        setContentView(mRecognizerView);

        // The quad manager draws the corner viewfinder over the camera preview and is moved by
        // onMetadataAvailable.
        mQvManager = QuadViewManagerFactory.createQuadViewFromPreset(
                mRecognizerView,
                QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);

		// Overlay that fills the recognizer view and holds every extra widget; it is attached
		// once, after all children are added.
		RelativeLayout parentRelativeLayout = new RelativeLayout(getApplicationContext()); 
		RelativeLayout.LayoutParams parentRelativeLayoutRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parentRelativeLayout.setLayoutParams(parentRelativeLayoutRelativeParams);


		Drawable drawablePDF417 = Utils.getDrawablePDF417();
		if(drawablePDF417 != null) {
			// The guide drawable must be a BitmapDrawable, otherwise this cast throws
			// ClassCastException.
			Bitmap bitmapPDF417 = ((BitmapDrawable)drawablePDF417).getBitmap();
			ImageView imageViewBarcode = new ImageView(this);
			imageViewBarcode.setImageBitmap(bitmapPDF417);
			RelativeLayout.LayoutParams parentbarCodeRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			parentbarCodeRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Aligning to both parent top and bottom stretches the image vertically between the
			// two margins despite WRAP_CONTENT.
			parentbarCodeRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parentbarCodeRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		    
			// Margins go through dpToPx, so 100 becomes about 200 pixels on a screen with an xdpi
			// of 320.
			parentbarCodeRelativeParams.topMargin = dpToPx(100);
			parentbarCodeRelativeParams.bottomMargin = dpToPx(100);
			
			
			imageViewBarcode.setLayoutParams(parentbarCodeRelativeParams);			
			parentRelativeLayout.addView(imageViewBarcode);             
		}

        // Missing extra means false, so no watermark is shown.
        showWatermark = extras.getBoolean(WATERMARK);

        if (showWatermark) {
            TextView tv = new TextView(mRecognizerView.getContext());
            tv.setTextColor(Color.WHITE);
            tv.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            
            RelativeLayout.LayoutParams parentWarterMarkRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		parentWarterMarkRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		parentWarterMarkRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Watermark margins come straight from the controller and are applied as pixels, with
            // no dp conversion.
            parentWarterMarkRelativeParams.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
    				NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
    		tv.setLayoutParams(parentWarterMarkRelativeParams);
    		parentRelativeLayout.addView(tv);
		}

        showFlashlight = extras.getBoolean(FLASHLIGHT);

        if (showFlashlight) {
            // The button is created only when the device reports a camera flash;
            // onCameraPreviewStarted attaches its click handler later.
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {

                drwblFlashlightOff = Utils.getDrawableFlashlightOff();
                drwblFlashlightOn = Utils.getDrawableFlashlightOn();

                flashlightImageButton = new ImageButton(mRecognizerView.getContext());
                flashlightImageButton.setImageDrawable(drwblFlashlightOff);
                
                RelativeLayout.LayoutParams imageButtonLayoutRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageButtonLayoutRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		imageButtonLayoutRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imageButtonLayoutRelativeParams.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(), NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
        				NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(), NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
        		flashlightImageButton.setLayoutParams(imageButtonLayoutRelativeParams);
        		flashlightImageButton.bringToFront();
        		// Clearing the background leaves only the on or off drawable visible.
        		flashlightImageButton.setBackground(null);
        		parentRelativeLayout.addView(flashlightImageButton);
            }
        }
        
        canCropBarcode = extras.getBoolean(CANCROPBARCODE);
        // Cleared on every launch so finish reports "NA" until onScanningDone delivers a real
        // result.
        sendBarcodeResult = false;
        showInitialMessage = extras.getBoolean(SHOWINITIALMESSAGE);      
        if (showInitialMessage) {
        	// a tap hides the initial message and starts scanning and the timeout timer
        	parentRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
  	          @Override
  	          public boolean onTouch(View v, MotionEvent ev) {
  	        	  // Only the first tap while paused acts; later taps are consumed and ignored
  	        	  // because canCaptureBarcode is already true.
  	        	  if (!canCaptureBarcode) {
  	        		  canCaptureBarcode = true;
  	        		  mRecognizerView.resumeScanning(true);
  	        		  initialMessageView.setVisibility(View.GONE);  	        		          		  

  	                  startTimer();
  	        	  }
  	        	  return true;
  	          }
  	        });
        	// Scanning stays paused until the tap. canCaptureBarcode false also makes
        	// onMetadataAvailable and onScanningDone ignore frames and scans.
        	mRecognizerView.pauseScanning();
        	canCaptureBarcode = false;
        	initialMessageView = addInitialTextView(this, parentRelativeLayout);		
		} else {
			// Without an initial message, capture is enabled and the ten-second timeout starts
			// right away.
			canCaptureBarcode = true;
			startTimer();
		}
        
        mRecognizerView.addChildView(parentRelativeLayout, false);

        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // notify RecognizerView that scanning may start
        if (mRecognizerView != null)
            mRecognizerView.start();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Both reset on each resume, so the scan count and the one-time crop start over after the
		// activity returns from the background.
		wasCapturedBarcodeImage = false;
		mScanCount = 0;
		// Re-posts the countdown only while it is still running: the timer exists, capture is
		// enabled and counter has not reached zero. It resumes from the current counter value, not
		// from ten.
		if (handler != null && canCaptureBarcode && counter > 0) {
			// Removing first ensures the runnable is never queued twice, which would make the
			// countdown tick twice per second.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
		// notify RecognizerView that scanning may start
        if (mRecognizerView != null)
            mRecognizerView.resume();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // This stops the timeout countdown while the activity is in the background; onResume
        // posts it again while it is still running.
        if (handler != null){
        	handler.removeCallbacks(runnable);
        }
        // notify RecognizerView that scanning may be paused
        if (mRecognizerView != null)
            mRecognizerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // notify RecognizerView that scanning may be stopped and camera may be
        // turned off
        if (mRecognizerView != null)
            mRecognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // notify RecognizerView that all resources must be released
        if (mRecognizerView != null)
            mRecognizerView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // notify RecognizerView that screen may have rotated
        if (mRecognizerView != null)
            mRecognizerView.changeConfiguration(config);
    }
    
    @Override
    public void onBackPressed() {
        // The controller's card cropping listener must be registered, since it is called here
        // without a null check.
        setResult(RESULT_CANCELED, null);

        if (handler != null){
        	handler.removeCallbacks(runnable);
        }

        // Back press sends onCancelCapture and then, through finish, also onPDF417Finish("NA") if
        // no result was sent.
        NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture();
        finish();
    }
    
    @Override
    public void onAutofocusFailed() {
    }

    @Override
    public void onAutofocusStarted(Rect[] rects) {

    }

    @Override
    public void onAutofocusStopped(Rect[] rects) {
    }

    @Override
    public void onCameraPermissionDenied() {

    }

    // camera preview started, make the flashlight button toggle the torch if supported
    @Override
    public void onCameraPreviewStarted() {
        // The click handler is attached only when the torch is supported; otherwise the button
        // stays inert.
        if (showFlashlight && mRecognizerView.isCameraTorchSupported()) {
            flashlightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // to set torch state, call setTorchState
                    // and pass new SuccessCallback that will be notified
                    // when state has been applied
                    mRecognizerView.setTorchState(!mTorchEnabled, new SuccessCallback() {
                        @Override
                        public void onOperationDone(final boolean success) {
                            // The callback result is posted to the UI thread so the button image
                            // is changed there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // update the button only if the torch state was changed
                                    if (success) {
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

	/**
	 * Converts dp to pixels using the horizontal physical dpi over 160; for example, 100 dp at an
	 * xdpi of 320 gives Math.round(100 * 2.0) = 200 pixels.
	 */
	public int dpToPx(int dp)
	{
	    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
	    int px = Math.round(dp* (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}

    @Override
    public void onCameraPreviewStopped() {
    }

    @Override
    public void onError(Throwable e) {
    }

    // animates the quad view and, on the fifth scan, crops the captured barcode frame
    @Override
    public void onMetadataAvailable(Metadata metadata) {
    	// While capture is disabled, for example before the initial-message tap, all metadata is
    	// ignored and the quad stays where it is.
    	if (canCaptureBarcode && mQvManager != null && metadata instanceof DetectionMetadata) {
            DetectorResult detectionResult = ((DetectionMetadata) metadata).getDetectionResult();
            if (detectionResult == null) {
                if (mQvManager != null) {
                    // restart corner animation
                    mQvManager.animateQuadToDefaultPosition();
                }
            } else {
                if (detectionResult instanceof QuadDetectorResult) {
                    // move the quad to the detected barcode location
                    mQvManager.animateQuadToDetectionPosition((QuadDetectorResult) detectionResult);
                }
            }
        } else if(canCaptureBarcode && mQvManager != null && metadata instanceof ImageMetadata){
        	// Fires while the count equals 4, which happens only after four counted scans.
        	// wasCapturedBarcodeImage limits it to one crop per resume.
        	if (mScanCount == 4) {
        		if (!wasCapturedBarcodeImage && canCropBarcode) {
                    // Set before the work so a second frame arriving at the same count cannot
                    // start another crop.
                    wasCapturedBarcodeImage = true;

	            	Bitmap cardBitmap = ((ImageMetadata) metadata).getImage().convertToBitmap();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        // Encoded as JPEG at full quality so the task receives plain bytes; the
                        // controller's width value is passed along with them.
                        cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        // executeOnExecutor exists from API 11; there, plain execute would queue
                        // tasks serially, so the thread pool runs the crop without waiting behind
                        // other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new CroppingTaskPDF417(this, stream.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new CroppingTaskPDF417(this, stream.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                        }

                    } catch (Exception e) {
                        // Encoding or task failures are only logged; the scan flow continues and
                        // the result is still reported on the fifth scan.
                        Utils.appendLog("Saving ALPHA image: {}", e.toString());
                    } finally {
                        try {
                            // Closed in finally whether or not encoding succeeded; a close failure
                            // is logged the same way.
                            stream.close();
                        } catch (IOException e) {
                            Utils.appendLog("Saving ALPHA image: {}", e.toString());
                        }
                    }
				}
        	}
        } else if(canCaptureBarcode && mQvManager != null)
        {
            mQvManager.animateQuadToDefaultPosition();
        }
    }
    
    @Override
    public void onScanningDone(RecognitionResults results) {
    	if (canCaptureBarcode) {
    		// Scans are counted only while capture is enabled.
    		mScanCount++;
		}

        // after the fifth scan, report the barcode data to the listener
        if (mScanCount >= 5) {
            // Assumes the first recognition result is a Pdf417ScanResult; any other type throws
            // ClassCastException.
            Pdf417ScanResult result = (Pdf417ScanResult)results.getRecognitionResults()[0];
            if (handler != null){
            	handler.removeCallbacks(runnable);
            	// Zeroing counter keeps onResume from re-posting the timeout after a result has
            	// been delivered.
            	counter = 0;
            }
            
            if (initialMessageView != null) {
            	initialMessageView.setVisibility(View.GONE);
    		}

            // With no listener registered, nothing is sent and scanning continues, so each later
            // scan enters this block again.
            if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(result.getStringData());
                sendBarcodeResult = true;
                // With cropping enabled the activity stays open, and scanning is only paused,
                // while the crop task started at the fourth count runs.
                if (!canCropBarcode) {
                	finish();
				}                
                mRecognizerView.pauseScanning();
            }
        }
    }

	@Override
    public void finish() {
        super.finish();
        setResult(RESULT_CANCELED);  //Set Default Status to Cancelled
        // Cancels the countdown so onBarcodeTimeOut cannot fire for an activity that is finishing.
        if (handler != null){
        	handler.removeCallbacks(runnable);
        }
        // Like onBackPressed, this needs the card cropping listener to be registered.
        if (!sendBarcodeResult) {
        	// report "NA" if no barcode result was sent by scanning
        	NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish("NA");	
		}
    }
    
    public final void pauseScanning() {
        mRecognizerView.pauseScanning();
    }

    public final void resumeScanning() {
    	// Restarts the full countdown and relies on startTimer having already created handler and
    	// runnable.
    	counter = max_counter;
    	handler.postDelayed(runnable, 1000);
    	mRecognizerView.resumeScanning(true);
    }
    
    private void startTimer() {
    	// Every start resets the countdown to ten seconds, whatever max_counter held before.
    	max_counter = Integer.valueOf(10);
        counter = max_counter;

        runnable = new Runnable() {

	         @Override
	         public void run() {
	        	 // First tick runs one second after posting: counter goes 10 to 9, and at the
	        	 // tenth tick, ten seconds after the start, it reaches 0 and stops re-posting.
	        	 counter--;

                 // time is up: notify the listener about the barcode timeout
	        	 if (counter == 0) {
	        		 NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onBarcodeTimeOut(instance);
	        	 } else {
		        	 // count down again in one second
	        		 handler.postDelayed(this, 1000);
	        	 }
	         }
	     };

	     // The Handler binds to the calling thread's looper. Both callers, onCreate and the touch
	     // listener, run on the UI thread, so ticks and the timeout callback run there too.
	     handler = new Handler();
	     handler.postDelayed(runnable, 1000);
    }
    
    /**
     * Builds the initial message view, adds it centered to the layout, and returns it so callers
     * can hide it later. The view depends on whether the controller supplies a layout descriptor,
     * a custom message map, or neither.
     */
    public static View addInitialTextView(Activity activity, RelativeLayout layout) {		
		View view;		
		InitialDescriptor initialDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
		Map<String, Object> customInitialMessage = NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();
		if (initialDescriptor == null) {

			view = new TextView(activity);
            TextView textView = (TextView)view;
            RelativeLayout.LayoutParams initialMessageRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            initialMessageRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A null or empty map selects the built-in rotated default text.
            if(customInitialMessage == null || customInitialMessage.isEmpty()) {
                textView.setText("TAP TO FOCUS");
                textView.setTextSize(33);
                textView.setTextColor(Color.WHITE);
                // Padding is in pixels, while setTextSize(33) is in scaled pixels.
                textView.setPadding(60, 15, 60, 15);
                textView.setGravity(Gravity.CENTER);
                textView.setRotation(90);

                view.setLayoutParams(initialMessageRelativeParams);

                layout.addView(view, initialMessageRelativeParams);
            } else {
                // The map must hold a String under "initialMessage"; other types throw
                // ClassCastException.
                String message = (String)customInitialMessage.get("initialMessage");

                textView.setText(message);
                textView.setTextSize(33);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(60, 15, 60, 15);
                textView.setGravity(Gravity.CENTER );

                view.setLayoutParams(initialMessageRelativeParams);

                layout.addView(view, initialMessageRelativeParams);

                // All four color keys must be present as Integers, since unboxing a missing entry
                // throws NullPointerException. Each is used as a 0 to 255 channel value.
                int colorR = (Integer)customInitialMessage.get("backgroundColorRed");
                int colorG = (Integer)customInitialMessage.get("backgroundColorGreen");
                int colorB = (Integer)customInitialMessage.get("backgroundColorBlue");
                int colorA = (Integer)customInitialMessage.get("backgroundColorAlpha");

                Color color = new Color();
                // argb takes alpha first; for example alpha 128 with red 0, green 0 and blue 0
                // gives a half-transparent black background.
                view.setBackgroundColor(color.argb(colorA,colorR,colorG,colorB));

            }

		} else {
			
			// A descriptor without a layout id is rejected with IllegalArgumentException instead
			// of being inflated.
			if (initialDescriptor.getIdLayout() == null) {
		        throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
		    }
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
	    	// Inflated with no parent, so the root's XML layout parameters are dropped and the
	    	// centering parameters above are used instead.
	    	view = activity.getLayoutInflater().inflate(initialDescriptor.getIdLayout(), null);
			layout.addView(view, layoutParams);
		}
        return view;	
	}
}
