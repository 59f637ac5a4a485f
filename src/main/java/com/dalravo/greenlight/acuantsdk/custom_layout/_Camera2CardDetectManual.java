/*
 * Runs a portrait-locked manual card capture screen on top of the Camera2 preview supplied by
 * _Camera2CardDetectActivityBase. onCreate reads intent extras to pick the window chrome, then,
 * after super.onCreate, stacks overlays into mContentView: optional brackets, an initial message,
 * a hidden final message, an optional watermark and a top bar with cancel and torch toggles.
 * capture() swaps the initial message for the final one. imageCaptured copies the first image
 * plane and hands it to a _CroppingTaskManual. The torch controls change FLASH_MODE on the shared
 * mPreviewBuilder and resubmit the repeating request on mPreviewSession.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.detect.FinalDescriptor;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;
import com.dalravo.greenlight.R;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Camera2 classes such as CaptureRequest and Image exist only from API 21, so the annotation marks
 * this activity as needing that level.
 */
@TargetApi(value = 21)
public class _Camera2CardDetectManual extends _Camera2CardDetectActivityBase {
	private static final String TAG = _Camera2CardDetectManual.class.getCanonicalName();
	/**
	 * Read from the "tablet" extra; addCameraManualViews combines it with canShowBrackets to
	 * decide whether the bracket overlay is drawn.
	 */
	private boolean isTablet = false;
	private boolean showFlashlight;
	private ImageButton flashlightButton;
	/**
	 * Torch state for the button built in setFlashlight; the top bar's flash layouts track their
	 * state through visibility instead.
	 */
	private boolean mTorchEnabled;
	private Drawable drwblFlashlightOn;
	private Drawable drwblFlashlightOff;
	private View initialMessageView;
	private View finalMessageView;

	private boolean showStatusBar = false;
	private boolean showActionBar = false;

	public enum Mode {
		MANUAL,
		AUTOMATIC
	}

	/**
	 * Stays -1 unless the "cardType" extra is present; 0 selects the narrower bracket ratio, and
	 * the value is passed on to the cropping task.
	 */
	protected int cardType = -1;
	/**
	 * Passed to the cropping task inverted, so a front-side capture (false) sends true.
	 */
	protected boolean isBackSide = false;

	private boolean showWatermark = false;

	/**
	 * Only consulted for tablets; phones get brackets regardless.
	 */
	private boolean canShowBrackets = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to be called before content is set, so these two flags are read
		// and applied ahead of super.onCreate.
		if(getIntent().getExtras() != null){
			this.showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
			this.showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
		}

		if(showStatusBar) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

			ActionBar actionBar = getActionBar();

			if(showActionBar) {
				actionBar.show();
			} else {
				actionBar.hide();
			}

		} else {

			// Get rid of the default Actionbar.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The overlay feature together with FLAG_FULLSCREEN hides the status bar and lets
			// content use the whole screen.
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);
		int width = 0;
		int height = 0;
		// The status and action bar keys are read again with the same defaults, so their values
		// match what the earlier block used. With no extras, width, height and cardType keep 0, 0
		// and -1 and showWatermark stays false, but with extras lacking "showWatermark" it
		// defaults to true.
		if(getIntent().getExtras()!=null) {
			width = getIntent().getExtras().getInt("width");
			height = getIntent().getExtras().getInt("height");
			isTablet = getIntent().getExtras().getBoolean("tablet");
			cardType = getIntent().getExtras().getInt("cardType");
			showWatermark = getIntent().getExtras().getBoolean("showWatermark", true);
			showFlashlight = getIntent().getExtras().getBoolean("FLASHLIGHT", false);
			isBackSide = getIntent().getExtras().getBoolean("isBackSide", false);
			showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
			showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
			canShowBrackets = getIntent().getExtras().getBoolean("canShowBrackets", false);
		}

		// The fallback message views built below are rotated 90 degrees to read correctly in this
		// fixed portrait layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		addCameraManualViews(width, height);
		if(showWatermark){
			setWatermarkText ();
		}

		// Added last and brought to front so the bar sits above the brackets, messages and
		// watermark.
		setNavigationTopBar();
	}

	private void setNavigationTopBar() {

		LayoutInflater inflater = getLayoutInflater();
		// Passing mContentView as parent lets the XML layout params resolve, while attachToRoot
		// false leaves the explicit addView below to attach it.
		final View navigationBar = inflater.inflate(R.layout.navigation_top_bar_id_scan, mContentView, false);
		mContentView.addView(navigationBar);
		navigationBar.bringToFront();

		final View layoutFlashOn = navigationBar.findViewById(R.id.layoutFlashOn);
		final View layoutFlashOff = navigationBar.findViewById(R.id.layoutFlashOff);

		// A clickable view consumes its touches, so taps on the bar do not reach the views
		// underneath.
		navigationBar.setClickable(true);

		navigationBar.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// layoutFlashOn is the one shown while the torch is on; tapping it turns the torch off and
		// swaps which layout is visible. The new FLASH_MODE only takes effect once a rebuilt
		// request is resubmitted as the repeating request, which needs a configured
		// mPreviewSession.
		layoutFlashOn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layoutFlashOff.setVisibility(View.VISIBLE);
				layoutFlashOn.setVisibility(View.GONE);
				try {
					mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
					mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
			}
		});

		// Mirror of the handler above: the visible off layout switches the torch on and swaps
		// itself for the on layout.
		layoutFlashOff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layoutFlashOn.setVisibility(View.VISIBLE);
				layoutFlashOff.setVisibility(View.GONE);
				try {
					mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
					mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the final message on resume unless a crop is already running, in which case it
		// stays visible.
		if(!AppContext.getInstance().isCropping()) {
			setHoldSteadyTextVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * imageCaptured for manual
	 * @param image
	 */
	@Override
	public void imageCaptured(Image image) {
		Utils.appendLog(TAG, image.toString());
		// Only plane 0 is used; its remaining bytes are copied into an array so the cropping task
		// does not depend on the Image buffer after this returns.
		Image.Plane Y = image.getPlanes()[0];
		ByteBuffer yBuffer = Y.getBuffer();

		byte[] data = new byte[yBuffer.remaining()];
		yBuffer.get(data);

		// executeOnExecutor with THREAD_POOL_EXECUTOR lets crops run in parallel instead of
		// queuing on AsyncTask's default serial executor. The width comes from the controller, not
		// from the Image.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new _CroppingTaskManual(this, data, _NorrilinAndroidMobileSDKController.getInstance().getWidth(), cardType, isBackSide ? false : true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new _CroppingTaskManual(this, data, _NorrilinAndroidMobileSDKController.getInstance().getWidth(), cardType, isBackSide ? false : true).execute();
	}

	/**
	 * capture for manual
	 */
	@Override
	public void capture() {
		super.capture();
		// Shows the final message, which also removes the initial message through
		// setHoldSteadyTextVisibility.
		setHoldSteadyTextVisibility(View.VISIBLE);
	}

	private void addCameraManualViews(int width, int height){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Aspect ratio for the bracket overlay: 0.677 by default, 0.637 when cardType is 0.
		float mDisplayRatio = 0.677f;
		if (cardType == 0)
			mDisplayRatio = 0.637f;

		// Equivalent to !isTablet || canShowBrackets: a phone always gets brackets, a tablet only
		// when the "canShowBrackets" extra is true.
		if((isTablet && canShowBrackets) || !isTablet) {
			ViewBracketsView mBracketsView = new ViewBracketsView(this, null,
					mDisplayRatio);
			mBracketsView.setLayoutParams(lp);
			mContentView.addView(mBracketsView, lp);
		}
		// Passing 0 as the type means any fallback text is rotated 90 degrees, and with no
		// configured messages it reads "TAP TO FOCUS". Both views are kept so
		// setHoldSteadyTextVisibility can toggle them later.
		initialMessageView = addInitialTextView(this, mContentView, 0);
		finalMessageView = addFinalTextView(this, mContentView);
	}

	private void setWatermarkText() {
		// The watermark is pinned to the bottom-right corner, offset by the four margins from the
		// controller.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		TextView watermarkTxt = new TextView(this);
		watermarkTxt.setText(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
		watermarkTxt.setTextColor(Color.WHITE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
				_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
				_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
				_NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
		watermarkTxt.setLayoutParams(lp);
		mContentView.addView(watermarkTxt);
	}

	private void setFlashlight() {
		// The button is only built when the device reports a camera flash; otherwise
		// flashlightButton stays null.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			drwblFlashlightOn = Utils.getDrawableFlashlightOn();
			drwblFlashlightOff = Utils.getDrawableFlashlightOff();
			flashlightButton = new ImageButton(this);
			flashlightButton.setImageDrawable(drwblFlashlightOff);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(),
					_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
					_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(),
					_NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
			flashlightButton.setLayoutParams(lp);
			flashlightButton.bringToFront();
			flashlightButton.setBackground(null);
			mContentView.addView(flashlightButton);

			flashlightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// State is flipped first, then the matching FLASH_MODE and icon are applied to
					// the preview and button.
					mTorchEnabled = !mTorchEnabled;
					try {
						if(mTorchEnabled) {
							mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
							mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
							flashlightButton.setImageDrawable(drwblFlashlightOn);
						}else {
							mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
							mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
							flashlightButton.setImageDrawable(drwblFlashlightOff);
						}
					} catch (CameraAccessException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns the view placed for the initial prompt. A non-null InitialDescriptor wins and its
	 * layout is inflated, requiring a non-null layout id or an IllegalArgumentException is thrown.
	 * Otherwise a TextView is built from the "initialMessage" map, which must then hold Integer
	 * values for the four backgroundColor keys. With no map, type 2 gives unrotated "ALIGN AND
	 * TAP" and any other type gives rotated "TAP TO FOCUS". A configured message is rotated unless
	 * the type is 2.
	 */
	@SuppressWarnings("unchecked")
	public static View addInitialTextView(Activity pActivity, RelativeLayout contentView, int pardType) {
		InitialDescriptor alignAndTapDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
		Map<String, Object> alignAndTapMessages = _NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();
		if (alignAndTapDescriptor == null) {
			TextView tvAlignAndTap = new TextView(pActivity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (alignAndTapMessages != null && !alignAndTapMessages.isEmpty()) {
				tvAlignAndTap.setText((String)alignAndTapMessages.get("initialMessage"));
				tvAlignAndTap.setTextSize(33);
				tvAlignAndTap.setTextColor(Color.WHITE);
				tvAlignAndTap.setPadding(60, 15, 60, 15);
				tvAlignAndTap.setGravity(Gravity.CENTER);
				if(pardType!=2) tvAlignAndTap.setRotation(90);
				tvAlignAndTap.setLayoutParams(lp);
				contentView.addView(tvAlignAndTap, lp);
				int red = (Integer) alignAndTapMessages.get("backgroundColorRed");
				int green = (Integer) alignAndTapMessages.get("backgroundColorGreen");
				int blue = (Integer) alignAndTapMessages.get("backgroundColorBlue");
				int alpha = (Integer) alignAndTapMessages.get("backgroundColorAlpha");
				Color color = new Color();
				// argb packs four 0–255 components into one int, so alpha 128 with red, green and
				// blue 0 gives 0x80000000, a half-transparent black.
				tvAlignAndTap.setBackgroundColor(color.argb(alpha, red, green, blue));
			} else if(pardType==2){
				tvAlignAndTap.setText("ALIGN AND TAP");
				tvAlignAndTap.setTextSize(33);
				tvAlignAndTap.setTextColor(Color.WHITE);
				tvAlignAndTap.setPadding(60, 15, 60, 15);
				tvAlignAndTap.setGravity(Gravity.CENTER);
				tvAlignAndTap.setLayoutParams(lp);
				contentView.addView(tvAlignAndTap, lp);
			}else{
				tvAlignAndTap.setText("TAP TO FOCUS");
				tvAlignAndTap.setTextSize(33);
				tvAlignAndTap.setTextColor(Color.WHITE);
				tvAlignAndTap.setPadding(60, 15, 60, 15);
				tvAlignAndTap.setGravity(Gravity.CENTER);
				tvAlignAndTap.setRotation(90);
				tvAlignAndTap.setLayoutParams(lp);
				contentView.addView(tvAlignAndTap, lp);
			}
			return tvAlignAndTap;
		} else {
			if (alignAndTapDescriptor.getIdLayout() == null) {
				throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Inflating with a null root drops the layout's own root params; the centered lp
			// passed to addView applies instead.
			View view = pActivity.getLayoutInflater().inflate(alignAndTapDescriptor.getIdLayout(), null);
			contentView.addView(view, lp);
			return view;
		}
	}

	/**
	 * Same structure as addInitialTextView for the "finalMessage" prompt, but the fallback text is
	 * always rotated and every branch adds its view INVISIBLE so it appears only when capture
	 * shows it.
	 */
	public View addFinalTextView(Activity pActivity, RelativeLayout contentView) {
		FinalDescriptor holdSteadyDescriptor = _NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();
		Map<String, Object> holdSteadyMessages = _NorrilinAndroidMobileSDKController.getInstance().getFinalMessage();
		if (holdSteadyDescriptor == null) {
			TextView tvHoldSteady = new TextView(pActivity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (holdSteadyMessages != null && !holdSteadyMessages.isEmpty()) {
				tvHoldSteady.setText((String)holdSteadyMessages.get("finalMessage"));
				tvHoldSteady.setTextSize(33);
				tvHoldSteady.setTextColor(Color.WHITE);
				tvHoldSteady.setPadding(60, 15, 60, 15);
				tvHoldSteady.setGravity(Gravity.CENTER);

				tvHoldSteady.setRotation(90);
				tvHoldSteady.setLayoutParams(lp);
				tvHoldSteady.setVisibility(View.INVISIBLE);
				contentView.addView(tvHoldSteady, lp);
				int red = (Integer) holdSteadyMessages.get("backgroundColorRed");
				int green = (Integer) holdSteadyMessages.get("backgroundColorGreen");
				int blue = (Integer) holdSteadyMessages.get("backgroundColorBlue");
				int alpha = (Integer) holdSteadyMessages.get("backgroundColorAlpha");
				Color color = new Color();
				tvHoldSteady.setBackgroundColor(color.argb(alpha, red, green, blue));
			} else {
				tvHoldSteady.setText("HOLD STEADY");
				tvHoldSteady.setTextSize(33);
				tvHoldSteady.setTextColor(Color.WHITE);
				tvHoldSteady.setPadding(60, 15, 60, 15);
				tvHoldSteady.setGravity(Gravity.CENTER);
				tvHoldSteady.setRotation(90);
				tvHoldSteady.setLayoutParams(lp);
				tvHoldSteady.setVisibility(View.INVISIBLE);
				contentView.addView(tvHoldSteady, lp);
			}
			return tvHoldSteady;
		} else {
			if (holdSteadyDescriptor.getIdLayout() == null) {
				throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			View view = pActivity.getLayoutInflater().inflate(holdSteadyDescriptor.getIdLayout(), null);
			view.setVisibility(View.INVISIBLE);
			contentView.addView(view, lp);
			return view;
		}
	}

	/**
	 * VISIBLE hides the initial message (GONE) and shows the final one; any other value changes
	 * only the final message. The initial view is never made visible again here, so onResume
	 * passing INVISIBLE after a capture leaves both hidden.
	 */
	public void setHoldSteadyTextVisibility(int visibility) {
		if(initialMessageView!=null && visibility==View.VISIBLE)
			initialMessageView.setVisibility(View.GONE);
		if(finalMessageView!= null)
			finalMessageView.setVisibility(visibility);
	}
}
