/*
 * Keeps one shared controller that checks and activates a license, opens the capture screens and
 * sends captured card images to a web service for processing. Each getInstance overload that takes
 * an Activity creates or reuses the static instance and rebinds its activity; a new non-blank
 * license key starts validation. Validation fills norrilinLicenseDetails, which every later camera
 * launch checks through validateUserAction, and it may open a camera that
 * getInstanceAndShowCameraInterface deferred. Capture activities report through the internal
 * cropping and PDF417 listeners, which forward to the app's listener. callProcessImageServices
 * builds a URL for each card type and runs an HTTP task, and processImageRequestCompleted turns
 * the reply into a card object or an error code. Progress of each task lives in TaskState values
 * shared through AppContext.
 */
package com.norrilin.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.norrilin.mobilesdk.detect.Camera2CardDetectManual;
import com.norrilin.mobilesdk.detect.Camera2FacialRecognitionManual;
import com.norrilin.mobilesdk.detect.CameraCardDetectManual;
import com.norrilin.mobilesdk.detect.FinalDescriptor;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.util.HttpActivateLicenseRequestTask;
import com.norrilin.mobilesdk.util.HttpProcessImageRequestTask;
import com.norrilin.mobilesdk.util.HttpValidateLicenseRequestTask;
import com.norrilin.mobilesdk.util.NetworkListener;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NorrilinAndroidMobileSDKController {
	
	private static final String TAG = NorrilinAndroidMobileSDKController.class.getName();
	/**
	 * The one shared controller. Any getInstance overload that takes an Activity creates it on
	 * first use; the no-argument overload throws while it is still null. Settings made on it
	 * persist across later getInstance calls because the same object is returned.
	 */
	protected static NorrilinAndroidMobileSDKController instance = null;
    // License for the barcode scanner
    private static final String LICENSE = "YOUR_BARCODE_LICENSE_KEY";
    private static final String OWNER = "card-reader";
	/**
	 * Empty until a non-blank key is given. New keys are trimmed and compared to it without regard
	 * to case, so passing the same key again does not start a second validation.
	 */
	private String licensekey = "";

	private static final String NORRILIN_WEB_SERVER = "cssnwebservices.com";
	
	private String cloudUrl = NORRILIN_WEB_SERVER;
	/**
	 * Null until a validation reply parses; each validation completion clears it first.
	 * validateUserAction, and so every camera launch, fails while it is null.
	 */
	private LicenseDetails norrilinLicenseDetails;
	private Activity context;
	/**
	 * Codes used by the switches below: 0 driver's license, 1 medical card, 2 passport, 3 facial.
	 * The camera launch methods and callProcessImageServices write it, and
	 * processImageRequestCompleted reads it later to pick a parser, so a launch that runs between
	 * a request and its reply changes how the reply is parsed.
	 */
	private int cardType = 0;
    /**
     * Regions 0 and 1 send a driver's license back side to PDF417 scanning, and they make
     * checkResponseErrorCodes read the barcode processing code.
     */
    private int cardRegion;
	private boolean isBackSide = false;
	private boolean canShowBrackets = false;
	private WebServiceListener webServiceListener = null;
	private CardCroppingListener norrilinCardCroppingListener = null;
	private NorrilinErrorListener norrilinErrorListener = null;
	private Activity activityparent ;
	/**
	 * Stays "NA" until onPDF417Finish stores a scan. checkResponseErrorCodes compares it with "NA"
	 * to decide whether the state detection codes are checked.
	 */
	private String barcodeString = "NA";
	/**
	 * Set only by the barcode timeout callback. The pause, resume and finish methods act on it,
	 * and finishScanningBarcodeCamera clears it.
	 */
	private CameraPDF417 cameraPdf417Activity = null;
	private FacialRecognitionListener facialListener = null;
    private Drawable mPdf417BarcodeImageDrawable;
    private Drawable mFlashlightOnImageDrawable;
    private Drawable mFlashlightOffImageDrawable;

    public void setFacialListener(FacialRecognitionListener facialListener) {
        this.instance.facialListener = facialListener;
	}
	public FacialRecognitionListener getFacialListener() {
		return this.instance.facialListener;
	}

    public void setPdf417BarcodeImageDrawable(Drawable drawable){
        this.mPdf417BarcodeImageDrawable = drawable;
    }
    public void setFlashlightImageDrawable(Drawable drawableLightOn, Drawable drawableLightOff){
        this.mFlashlightOnImageDrawable = drawableLightOn;
        this.mFlashlightOffImageDrawable = drawableLightOff;
    }

    /**
     * On a barcode timeout it remembers the scanning activity so the app can later pause, resume
     * or finish it through this controller, then passes the timeout on.
     */
    private PDF417Listener pdf417Listener = new PDF417Listener(){

		@Override
		public void onBarcodeTimeOut(CameraPDF417 cameraPdf417) {
			cameraPdf417Activity = cameraPdf417;
			if (internalCardCroppingListener != null) {
				internalCardCroppingListener.onBarcodeTimeOut();
			}

		}
		
	};
	
	/**
	 * Given to capture activities through getCardCroppingListener. Each callback forwards to the
	 * app's listener only when setCardCroppingListener has set one; otherwise the event is
	 * dropped.
	 */
	private CardCroppingListener internalCardCroppingListener = new CardCroppingListener() {
		
		@Override
		public void onCardCroppingStart(Activity context) {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onCardCroppingStart(context);
			}
			
		}
		
		@Override
		public void onOriginalCapture(Bitmap originalImage) {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onOriginalCapture(originalImage);
			}
			
		}
		@Override
		public void onCancelCapture() {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onCancelCapture();
			}
			
		}
		
		@Override
		public void onBarcodeTimeOut() {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onBarcodeTimeOut();
			}			
		}

		@Override
		public void onCardCroppingFinish(Bitmap image) {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onCardCroppingFinish(image);
			}			
		}
		
		@Override
		public void onCardCroppingFinish(Bitmap image, boolean used) {
			if (norrilinCardCroppingListener != null) {
				norrilinCardCroppingListener.onCardCroppingFinish(image, used);
			}			
		}

		@Override
		public void onPDF417Finish(String barcode) {
			if (norrilinCardCroppingListener != null) {
				// The barcode is stored only when an app listener exists, so without one
				// barcodeString keeps its earlier value, which is "NA" at first.
				barcodeString = barcode;
				norrilinCardCroppingListener.onPDF417Finish(barcode);
			}			
		}
	};
	
	/**
	 * Sent to the manual and facial cameras as the "width" and "height" extras; setWidth is the
	 * only writer of width.
	 */
	private int width = 0;
	private int height = 0;

	//Show initial message
	private int screenWidth = -1; 
	private int screenHeight = -1; 
	private InitialDescriptor initialDescriptor = null;
	private FinalDescriptor finalDescriptor = null;
	/**
	 * Filled by the String form of setInitialMessageDescriptor. getInitialMessage returns this
	 * same map object, so a caller's edits change what the controller holds.
	 */
	private Map<String, Object> initialMessage = new HashMap<String, Object>();
	private Map<String, Object> finalMessage = new HashMap<String, Object>();
	
	

	private boolean canCropBarcode = false;
	
	private boolean showStatusBar = false;
	
	private boolean showActionBar = false;
	
	// Watermark
	private boolean showWatermark = true;
	
	private boolean showInitialMessage = false;
	
	/**
	 * setShowInitialMessageAndStopCapture sets it to true and setShowInitialMessage sets it to
	 * false. It reaches only the PDF417 camera, as the "stopScanning" extra.
	 */
	private  boolean stopScanning = false;
	
	/**
	 * Default watermark text; setWatermarkText replaces it and also turns showWatermark on.
	 */
	private String watermark = "Powered By Norrilin";
	
	private String instructionText = "Blink Slowly";
	
	private int watermarkMarginLeft = 0;
	private int watermarkMarginRight = 30;
	private int watermarkMarginTop = 0;
	private int watermarkMarginBottom = 0;
	private int instructionMarginLeft = 100;
	private int instructionMarginTop = 0;
	/**
	 * Stays null until setInstructionText runs; that call supplies a default paint when it is
	 * given null.
	 */
	private Paint instructionPaint = null;
	
	//Flashlight
	private boolean showFlashlight = false;
	
	private int flashlightMarginLeft = 0;
	private int flashlightMarginRight = 30;
	private int flashlightMarginTop = 0;
	private int flashlightMarginBottom = 0;
	/**
	 * Set by getInstanceAndShowCameraInterface and cleared the next time a validation reply
	 * parses, which then opens the requested camera. If no validation starts, it stays set until a
	 * later one completes.
	 */
	private boolean canShowCamera = false;
	
	/**
	 * The cloudUrl argument is stored before the key check, but a new key runs
	 * callValidateLicenseKeyService, which puts the default host back. The passed value therefore
	 * lasts only when no validation starts.
	 */
	public static NorrilinAndroidMobileSDKController getInstance(Activity context, String cloudUrl, String licensekey) {
		if(instance == null) {
			instance = new NorrilinAndroidMobileSDKController();
		}
		
		instance.setContext(context);
		instance.cloudUrl = cloudUrl;
		// Example: with "ABC" stored, passing " abc " trims to "abc", matches without regard to
		// case, and starts nothing. A different key is stored untrimmed and validated at once.
		if (licensekey != null && !licensekey.trim().equalsIgnoreCase("") &&
				!licensekey.trim().equalsIgnoreCase(instance.licensekey)) {
			instance.licensekey = licensekey;
			instance.callValidateLicenseKeyService(licensekey);
		}
		return instance;
	}
	public static NorrilinAndroidMobileSDKController getInstance(Activity context, String licensekey) {
		if(instance == null) {
			instance = new NorrilinAndroidMobileSDKController();
		}
		
		instance.setContext(context);
		if (licensekey != null && !licensekey.trim().equalsIgnoreCase("") &&
				!licensekey.trim().equalsIgnoreCase(instance.licensekey)) {
			instance.licensekey = licensekey;
			instance.callValidateLicenseKeyService(licensekey);
		}
		return instance;
	}
	
	public static NorrilinAndroidMobileSDKController getInstance(Activity context) {
		if(instance == null) {
			instance = new NorrilinAndroidMobileSDKController();
		}
		instance.setContext(context);
		return instance;
	}
	
	/**
	 * For code that runs after an Activity overload has created the instance; calling it first
	 * throws IllegalStateException.
	 */
	public static NorrilinAndroidMobileSDKController getInstance(){
		if(instance == null){
			throw new IllegalStateException("You must call 'public static NorrilinMobileSdkController getInstance(Activity contextActivity)' first.");
		}
		return instance;
	}
	
	/**
	 * The camera is not opened here. The card type, region, side and parent are stored and
	 * canShowCamera is set, and validateLicenseKeyCompleted opens the camera once a reply parses.
	 */
	public static NorrilinAndroidMobileSDKController getInstanceAndShowCameraInterface(Activity context, final String licensekey, Activity activityparent, final int cardType, int cardRegion, final boolean isBackSide ) {
		if(instance == null) {
			instance = new NorrilinAndroidMobileSDKController();
		}
		
		instance.setContext(context);
		if (licensekey != null && !licensekey.trim().equalsIgnoreCase("") &&
				!licensekey.trim().equalsIgnoreCase(instance.licensekey)) {
			instance.licensekey = licensekey;
			instance.callValidateLicenseKeyService(licensekey);
		}
		instance.cardRegion = cardRegion;
		instance.cardType = cardType;
		instance.activityparent = activityparent;
		instance.isBackSide = isBackSide;
		// If the key matches the stored one, no validation starts in this call, so the camera
		// waits for some later validation to complete.
		instance.canShowCamera = true;
		return instance;
	}
	
	public void setCloudUrl(String cloudUrl) {
		this.cloudUrl = cloudUrl;
	}
	
	public void setShowStatusBar(boolean showSatusBar) {
		this.showStatusBar = showSatusBar;
	}
	
	public void setShowActionBar(boolean showSatusBar) {
		this.showActionBar = showSatusBar;
	}

	public void setShowWatermark(boolean showWatermark) {
		this.showWatermark = showWatermark;
	}
	
	public void setShowInitialMessage(boolean showInitialMessage) {
		this.showInitialMessage = showInitialMessage;
		// Clears stopScanning, so a PDF417 camera opened afterwards keeps scanning while the
		// initial message is shown.
		this.stopScanning = false;
	}
	
	public void setShowInitialMessageAndStopCapture(boolean showInitialMessage) {
		this.showInitialMessage = showInitialMessage;
		// Same as setShowInitialMessage but sets stopScanning, which is passed to the PDF417
		// camera.
		this.stopScanning = true;
	}
	
	public void setWatermarkText(String watermark, int watermarkMarginLeft, int watermarkMarginTop, int watermarkMarginRight, int watermarkMarginBottom) {
		this.watermark = watermark;
		this.watermarkMarginLeft = watermarkMarginLeft;
		this.watermarkMarginTop = watermarkMarginTop;
		this.watermarkMarginRight = watermarkMarginRight;
		this.watermarkMarginBottom = watermarkMarginBottom;
		// Giving custom text and margins also turns the watermark back on, even after
		// setShowWatermark(false).
		this.showWatermark = true;
	}
	
	public void setInstructionText(String instructionText, int instructionMarginLeft, int instructionMarginTop, Paint instructionPaint) {
		this.instructionText = instructionText;
		this.instructionMarginLeft = instructionMarginLeft;
		this.instructionMarginTop = instructionMarginTop;
		// With a null paint, an anti-aliased, dithered, white, bold, size-50, left-aligned paint
		// is built; otherwise the caller's paint object is kept.
		if(instructionPaint ==null){
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); 
			Typeface currentTypeFace = mPaint.getTypeface();
			Typeface bold = Typeface.create(currentTypeFace, Typeface.BOLD);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(50);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTypeface(bold);
			this.instructionPaint = mPaint;
		}
		else{
			this.instructionPaint = instructionPaint;
		}
	}
	
	public void setFlashlight(boolean showFlashlight) {
		this.showFlashlight = showFlashlight;
	}
	
	public void setFlashlight(int flashlightMarginLeft, int flashlightMarginTop, int flashlightMarginRight, int flashlightMarginBottom) {
		this.flashlightMarginLeft = flashlightMarginLeft;
		this.flashlightMarginTop = flashlightMarginTop;
		this.flashlightMarginRight = flashlightMarginRight;
		this.flashlightMarginBottom = flashlightMarginBottom;
		// Setting margins also turns the flashlight on, unlike the boolean setFlashlight.
		this.showFlashlight = true;
	}
	
	public void setCropBarcode(boolean cropBarcode) {
		this.canCropBarcode = cropBarcode;
	}
	
	public void setLicensekey(String licensekey){
		if (licensekey != null && !licensekey.trim().equalsIgnoreCase("") &&
				!licensekey.trim().equalsIgnoreCase(instance.licensekey)) {
			this.licensekey = licensekey;
			callValidateLicenseKeyService(this.licensekey);
		}
	}

	public void setWebServiceListener(WebServiceListener listener) {
		this.webServiceListener = listener;
	}
	
	public void setCanShowBracketsOnTablet(boolean canShowBrackets) {
		this.canShowBrackets = canShowBrackets;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public CardCroppingListener getCardCroppingListener() {
		// Returns the forwarding listener, not the one the app set, so capture activities always
		// go through the forwarder.
		return internalCardCroppingListener;
	}
	
	public NorrilinErrorListener getNorrilinErrorListener() {
		return norrilinErrorListener;
	}

	public void setCardCroppingListener(CardCroppingListener listener) {
		this.norrilinCardCroppingListener = listener;
	}
	
	public void setNorrilinErrorListener(NorrilinErrorListener listener) {
		this.norrilinErrorListener = listener;
	}

	public PDF417Listener getPDF417Listener() {
		return pdf417Listener;
	}
	
	public Context getBarcodeCameraContext(){
		// Null until a barcode scan has timed out and again after finishScanningBarcodeCamera.
		return cameraPdf417Activity;
	}
	
	public void pauseScanningBarcodeCamera(){
		// These three methods need a prior barcode timeout, since that is the only place
		// cameraPdf417Activity is set.
		cameraPdf417Activity.pauseScanning();
	}
	
	public void resumeScanningBarcodeCamera(){
		cameraPdf417Activity.resumeScanning();
	}
	
	public void finishScanningBarcodeCamera(){
		cameraPdf417Activity.finish();
		cameraPdf417Activity = null;
	}
	
	
	public TaskState getValidationState() {
		// Task states live in the shared AppContext, not in this controller, so every caller sees
		// the same values.
		return AppContext.getInstance().getValidationState();
	}
	
	public TaskState getActivationState() {
		return	AppContext.getInstance().getActivationState();
	}
	
	public TaskState getCroppingState(){
		return AppContext.getInstance().getCroppingState();
	}
	
	public TaskState getCardProcessingState() {
		return AppContext.getInstance().getCardProcessingState();
	}
	
	/**
	 *  Resets all TaskStates so they can be used again.
	 */
	public synchronized void reinitTaskStates(){
		// No checks are made; a task that is still running keeps running, but its state reads
		// NEVER_STARTED until its completion sets FINISHED.
		AppContext.getInstance().setValidationState(TaskState.NEVER_STARTED);
		AppContext.getInstance().setActivationState(TaskState.NEVER_STARTED);
		AppContext.getInstance().setCroppingState(TaskState.NEVER_STARTED);
		AppContext.getInstance().setCardProcessingState(TaskState.NEVER_STARTED);
	}
		
	/*
	 * Initial Message Default Layout
	 * **/

	public void setInitialMessageDescriptor(Integer idLayout) {
		// Each call replaces the descriptor with a new one holding only the layout id. The String
		// overload writes a separate map and does not touch this descriptor.
		this.initialDescriptor = new InitialDescriptor();
		this.initialDescriptor.setIdLayout(idLayout);
	}
	
	public void setInitialMessageDescriptor(String initialMessage, int backgroundColorRed, int backgroundColorGreen, int backgroundColorBlue, int backgroundColorAlpha) {

		// Repeated calls overwrite the same five keys, so only the latest message and colour
		// remain.
		this.initialMessage.put("initialMessage", initialMessage);
		this.initialMessage.put("backgroundColorRed", backgroundColorRed);
		this.initialMessage.put("backgroundColorGreen", backgroundColorGreen);
		this.initialMessage.put("backgroundColorBlue", backgroundColorBlue);
		this.initialMessage.put("backgroundColorAlpha", backgroundColorAlpha);
		
	}
	
	/*
	 * Final Message Default Layout
	 * **/

	public void setFinalMessageDescriptor(Integer idLayout) {
		// Builds a fresh final descriptor on each call, like the initial descriptor.
		this.finalDescriptor = new FinalDescriptor();
		this.finalDescriptor.setIdLayout(idLayout);
	}

	public void setFinalMessageDescriptor(String finalMessage, int backgroundColorRed, int backgroundColorGreen, int backgroundColorBlue, int backgroundColorAlpha) {

		// Same five-key layout as the initial message, with "finalMessage" as the text key.
		this.finalMessage.put("finalMessage", finalMessage);
		this.finalMessage.put("backgroundColorRed", backgroundColorRed);
		this.finalMessage.put("backgroundColorGreen", backgroundColorGreen);
		this.finalMessage.put("backgroundColorBlue", backgroundColorBlue);
		this.finalMessage.put("backgroundColorAlpha", backgroundColorAlpha);
	}

	public InitialDescriptor getInitialDescriptor() {
		return initialDescriptor;
	}
	
	public Map getInitialMessage() {
		return initialMessage;
	}
	
	public FinalDescriptor getFinalDescriptor() {
		return finalDescriptor;
	}
	
	public Map getFinalMessage() {
		return finalMessage;
	}
	
	public synchronized void callProcessImageServices(final Bitmap frontImageBitmap, final Bitmap backImageBitmap, final String barcodeString, final Activity activity, ProcessImageRequestOptions options) {
		
		// A running call is only logged; this call still goes on, and the state remains RUNNING.
		if(TaskState.RUNNING.equals(AppContext.getInstance().getCardProcessingState())){
			Utils.appendLog("Alert", "You already have a processing call in progress.");
		}

		// Marked RUNNING before the inputs are checked, so each early return below sets the state
		// back to FINISHED.
		AppContext.getInstance().setCardProcessingState(TaskState.RUNNING);
		// Stored in the field because the completion handler reads cardType to choose a parser.
		cardType = options.norrilinCardType;
		if (cloudUrl == null) {
			cloudUrl = NORRILIN_WEB_SERVER;
		}
		
		// The code 200 here is a starting value; every failure path overwrites both fields before
		// reporting.
		final CodeMessageValue rValue = new CodeMessageValue("", 200);
		
		if(frontImageBitmap == null){
			rValue.code = 2;
			rValue.message = "Failed to process card because a front image was not provided.";
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
			}
			AppContext.getInstance().setCardProcessingState(TaskState.FINISHED);
			return;
		}
		

		// Only a driver's license needs a back image or a barcode string; the other types proceed
		// with the front image alone.
		if(backImageBitmap == null && barcodeString == null && cardType == 0) {
			rValue.code = 2;
			rValue.message = "Failed to process card because a back image or PDF417 string was not provided.";
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
			}
			AppContext.getInstance().setCardProcessingState(TaskState.FINISHED);
			return;
		}
		
		String str_url ="";
		switch(cardType) {
		case 0: //DL
			cardRegion = options.iRegion;
			// Example: region 0 always uses ProcessDLDuplexBS; region 1 with a barcode string also
			// uses BS; region 1 without one, or any other region such as 2, uses ProcessDLDuplex.
			if(cardRegion != 0 && (1 != cardRegion || barcodeString == null)){
					str_url = "https://"+cloudUrl+"/CSSNService/CardProcessor/ProcessDLDuplex/"+
							options.iRegion+"/"+options.autoDetectState+"/"+
							options.stateID+"/"+options.faceDetec+"/"+
							options.signDetec+"/"+options.reformatImage+"/"+
							options.reformatImageColor+"/"+options.DPI+"/"+
							options.imageSource;
			}else{
				str_url = "https://"+cloudUrl+"/CSSNService/CardProcessor/ProcessDLDuplexBS/"+
						options.iRegion +"/"+options.autoDetectState+"/"+
						options.stateID+"/"+options.faceDetec+"/"+
						options.signDetec+"/"+options.reformatImage+"/"+
						options.reformatImageColor+"/"+options.DPI+"/"+
						options.imageSource;
			}
			break;
		case 1: // Medical Card
			// Medical URLs carry image format options and cropImage but no face, signature or
			// source segments.
			str_url = "https://"+cloudUrl+"/CSSNService/CardProcessor/ProcessMedInsuranceCard/"+
					options.reformatImage+"/"+options.reformatImageColor+"/"+
					options.DPI+"/"+options.cropImage;
			break;
		case 2: //Passport
			// Passport URLs add face and signature detection and the image source to the medical
			// card segments.
			str_url = "https://"+cloudUrl+"/CSSNService/CardProcessor/ProcessPassport/"+
					options.faceDetec+"/"+options.signDetec+"/"+options.reformatImage+"/"+
					options.reformatImageColor+"/"+options.DPI+"/"+options.cropImage
					+"/"+ options.imageSource;
			break;
		case 3: //Facial
			// Facial matching uses a fixed path and sends no option segments.
			str_url = "https://"+cloudUrl+"/CSSNService/CardProcessor/FacialMatch";
			break;
		default:
			throw new IllegalArgumentException("The "+"options.NorrilinCardType"+" can not be processed. " +
					"This method is wrong implemented or you passed wrong values.");
		}
		
		URI url = null;
		try {
			 url = new URI(str_url);
			} catch (URISyntaxException e) {
			  Utils.appendLog(TAG, "Error while parsing url in for the webservice");
			}
		
		// toASCIIString percent-encodes any non-ASCII characters in the URL before it is handed to
		// the task.
		final String finalUrl = url.toASCIIString();
		// The task is built and started on the activity's UI thread; its listener calls
		// processImageRequestCompleted, which sets the processing state back to FINISHED.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// cardRegion is set from the options only in the driver's license case, so other
				// types send whatever region the field last held.
				HttpProcessImageRequestTask processTask = new HttpProcessImageRequestTask(activity.getApplicationContext(), 
						frontImageBitmap, backImageBitmap, cardType, cardRegion, licensekey, barcodeString);
				processTask.setListener(new NetworkListener() {							
					
					@Override
					public void networkRequestCompleted(String result, int code) {
						processImageRequestCompleted(result, code);
					}
				});		
				
				processTask.execute(finalUrl);
			}
		});

	}
	
	/**
	 * Needs a context from a getInstance overload, because the task is posted through
	 * this.context.runOnUiThread.
	 */
	public synchronized void callActivateLicenseKeyService(final String licenseKey) {
		
		// As with processing, a running activation is only logged and a new one still starts.
		if(TaskState.RUNNING.equals(AppContext.getInstance().getActivationState())){
			Utils.appendLog("Alert", "You already have a activation call in progress.");
		}
		
		if(TextUtils.isEmpty(cloudUrl)){
			cloudUrl = NORRILIN_WEB_SERVER;
		}
		
		AppContext.getInstance().setActivationState(TaskState.RUNNING);
		this.context.runOnUiThread(new Runnable() {
			public void run() {
				HttpActivateLicenseRequestTask activateLicTask = new HttpActivateLicenseRequestTask(getContext().getApplicationContext());
				activateLicTask.setCloudAddress(cloudUrl);
				activateLicTask.setLicenseKey(licenseKey);
				activateLicTask.setListener(new NetworkListener() {
							
					@Override
					public void networkRequestCompleted(String result, int code) {
						activateLicenseKeyRequestCompleted(result, code);
					}
				});
	            
				// From API 11 on, AsyncTask.execute() runs tasks one at a time, so the thread pool
				// executor is used to let activation run alongside other requests.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					activateLicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            } else {
	            	activateLicTask.execute();
	            }
				
			}
		});

	}
	
	
	/**
	 * Runs on the calling thread, not posted to the UI thread. It also stores the key and resets
	 * cloudUrl to the default host, so validation always goes to that host.
	 */
	public synchronized void callValidateLicenseKeyService(String licensekey){
		
		if(TaskState.RUNNING.equals(AppContext.getInstance().getValidationState())){
			Utils.appendLog("Alert", "You already have a validation call in progress.");
		}
		
		AppContext.getInstance().setValidationState(TaskState.RUNNING);
		this.licensekey = licensekey;
		this.cloudUrl = NORRILIN_WEB_SERVER;
		HttpValidateLicenseRequestTask validateLicTask = new HttpValidateLicenseRequestTask(context);
		validateLicTask.setCloudAddress(cloudUrl);
		validateLicTask.setLicenseKey(this.licensekey);
		validateLicTask.setListener(new NetworkListener() {
			
			@Override
			public void networkRequestCompleted(String result, int code) {
				validateLicenseKeyCompleted(result, code);
			}
			
		});

		// Same executor choice as activation, so validation is not queued behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			validateLicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	validateLicTask.execute();
        }
		
	}
	
	@Deprecated
	public synchronized void showCameraInterface(Activity parentActivity, int cardType, int cardRegion, boolean getBack) {
		this.cardRegion = cardRegion;
		this.cardType = cardType;
		this.activityparent = parentActivity;
		this.isBackSide = getBack;

		switch(cardType) {
		case 0:
			if((this.cardRegion == 0||this.cardRegion == 1) &&  this.isBackSide ){
				showCameraInterfacePDF417(activityparent,cardType, cardRegion);
			}else{
				showManualCameraInterface(activityparent, cardType, cardRegion, this.isBackSide);
			}
			break;
		case 1:
			showManualCameraInterface(activityparent, cardType, cardRegion, false);
			break;
		case 2:
			showManualCameraInterface(activityparent, cardType, cardRegion, false);
			break;
		default:
			break;
		}
	}

    /**
     * Stores the request, checks connection and license, marks cropping RUNNING, then opens the
     * Camera2 or the legacy capture activity; both get the same extras.
     */
    public synchronized void showManualCameraInterface(final Activity parentActivity, final int cardType, int cardRegion, final boolean getBack) {
		this.cardRegion = cardRegion;
		this.cardType = cardType;
		this.activityparent = parentActivity;
		this.isBackSide = getBack;

		// Only reports an offline state to the error listener; it returns nothing, so the launch
		// goes on.
		validateUserConnection();
		
		// Returns before the cropping state changes, so a refused launch leaves that state as it
		// was.
		if (!validateUserAction()){
			return;
		}
		
		if(TaskState.RUNNING.equals(AppContext.getInstance().getCroppingState())){
			Utils.appendLog("Alert", "You already have a cropping in progress.");
		}
		
		AppContext.getInstance().setCroppingState(TaskState.RUNNING);
		

		Intent cameraManualIntent;
		
		//Check if camera2 is available
		if(supportCamera2(parentActivity)){
			Utils.appendLog(TAG, "camera2 selected");
			cameraManualIntent = new Intent(parentActivity, Camera2CardDetectManual.class);
			cameraManualIntent.putExtra("cardType", cardType);
			cameraManualIntent.putExtra("isBackSide", isBackSide);
			cameraManualIntent.putExtra("width", width);
			cameraManualIntent.putExtra("height", height);
			cameraManualIntent.putExtra("showWatermark", showWatermark);
			cameraManualIntent.putExtra("FLASHLIGHT", showFlashlight);
			cameraManualIntent.putExtra("showStatusBar", showStatusBar);
			cameraManualIntent.putExtra("showActionBar", showActionBar);
			cameraManualIntent.putExtra("canShowBrackets", canShowBrackets);
            // The flashlight icons are handed over through static setters on Utils, not the
            // intent, so they must be set before startActivity.
            Utils.setDrawableFlashlightOn(mFlashlightOnImageDrawable);
            Utils.setDrawableFlashlightOff(mFlashlightOffImageDrawable);
			parentActivity.startActivity(cameraManualIntent);
		}else{
			Utils.appendLog(TAG, "camera1 selected");
			cameraManualIntent = new Intent(parentActivity, CameraCardDetectManual.class);
			cameraManualIntent.putExtra("cardType", cardType);
			cameraManualIntent.putExtra("isBackSide", isBackSide);
			cameraManualIntent.putExtra("width", width);
			cameraManualIntent.putExtra("height", height);
			cameraManualIntent.putExtra("showWatermark", showWatermark);
			cameraManualIntent.putExtra("FLASHLIGHT", showFlashlight);
			cameraManualIntent.putExtra("showStatusBar", showStatusBar);
			cameraManualIntent.putExtra("showActionBar", showActionBar);
			cameraManualIntent.putExtra("canShowBrackets", canShowBrackets);
            Utils.setDrawableFlashlightOn(mFlashlightOnImageDrawable);
            Utils.setDrawableFlashlightOff(mFlashlightOffImageDrawable);
			parentActivity.startActivity(cameraManualIntent);
		}
		
	}

	/**
	 *
	 * @param parentActivity the activity that starts the facial camera
	 * @return true if the Facial camera has been initialized
	 */
	public synchronized boolean showManualFacialCameraInterface(final Activity parentActivity) {
		// Same connection and license checks as the manual card camera, followed by the facial
		// permission from the license.
		this.activityparent = parentActivity;

		validateUserConnection();

		if (!validateUserAction()){
			return false;
		}

		if(TaskState.RUNNING.equals(AppContext.getInstance().getCroppingState())){
			Utils.appendLog("Alert", "You already have a cropping in progress.");
		}

		AppContext.getInstance().setCroppingState(TaskState.RUNNING);
		// norrilinLicenseDetails is non-null here because validateUserAction needs it for
		// authorization. Cropping is already marked RUNNING even when facial capture is not
		// allowed and false is returned.
		if (norrilinLicenseDetails.isFacialAllowed()) {

			// The facial screen is always the Camera2 activity, with no supportCamera2 check, and
			// it gets no card type, side or watermark extras.
			Intent cameraManualIntent = new Intent(parentActivity, Camera2FacialRecognitionManual.class);
			cameraManualIntent.putExtra("width", width);
			cameraManualIntent.putExtra("height", height);
			cameraManualIntent.putExtra("FLASHLIGHT", showFlashlight);
			cameraManualIntent.putExtra("showStatusBar", showStatusBar);
			cameraManualIntent.putExtra("showActionBar", showActionBar);
            Utils.setDrawableFlashlightOn(mFlashlightOnImageDrawable);
            Utils.setDrawableFlashlightOff(mFlashlightOffImageDrawable);
			parentActivity.startActivity(cameraManualIntent);
			return true;
		}
		return false;
	}

	/**
	 * Unlike the manual camera, this launch leaves the cropping state as it is and sends no side
	 * or card type extras.
	 */
	public synchronized void showCameraInterfacePDF417(Activity parentActivity, int cardType, int cardRegion) {
		this.cardRegion = cardRegion;
		this.cardType = cardType;
		this.activityparent = parentActivity;
		
		validateUserConnection();
		
		if (!validateUserAction()){
			return;
		}
		
		if(TaskState.RUNNING.equals(AppContext.getInstance().getCroppingState())){
			Utils.appendLog("Alert", "You already have a cropping in progress.");
		}

		// The intent is built with the stored activity but started from parentActivity.
		Intent intent = new Intent(context, CameraPDF417.class);
        Utils.setDrawableFlashlightOn(mFlashlightOnImageDrawable);
        Utils.setDrawableFlashlightOff(mFlashlightOffImageDrawable);
        // The barcode icon goes through Utils in the same way as the flashlight icons.
        Utils.setDrawablePDF417(mPdf417BarcodeImageDrawable);
		intent.putExtra("FLASHLIGHT", showFlashlight);
		intent.putExtra("SHOWINITIALMESSAGE",showInitialMessage);
		intent.putExtra("WATERMARK", showWatermark);
		intent.putExtra("canCropBarcode", canCropBarcode);
		intent.putExtra("showStatusBar", showStatusBar);
		intent.putExtra("showActionBar", showActionBar);
		intent.putExtra("stopScanning", stopScanning);
		
		// Pass the barcode scanner license to the Camera Activity
		intent.putExtra("EXTRAS_LICENSE_KEY", LICENSE);
		intent.putExtra("EXTRAS_LICENSEE", OWNER);

		// Settings for the PDF417 barcode recognizer
		Pdf417RecognizerSettings pdf417Settings = new Pdf417RecognizerSettings();
		// Allows the recognizer to read PDF417 codes that lack the blank margin a barcode normally
		// has around it.
		pdf417Settings.setNullQuietZoneAllowed(true);
        // Insert all settings into array that will be passed into intent
        RecognizerSettings[] settArray = new RecognizerSettings[] {
        		pdf417Settings
        		};
        // Settings go to the scanner as an array extra, so more recognizers can be added as array
        // entries.
        intent.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", settArray);
        parentActivity.startActivity(intent);		
	}
	

    private Drawable getPdf417BarcodeImageDrawable(){
        return mPdf417BarcodeImageDrawable;
    }
	
	
	/**
	 * @return the context
	 */
	protected Activity getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	protected void setContext(Activity context) {
		// This activity is used for the network check, for posting the activation task, as the
		// validation task's context and as the PDF417 intent's context.
		this.context = context;
	}

	public String getWatermarkText() {
		return watermark;
	}
	
	public String getInstructionText() {
		return instructionText;
	}
	
	public int getWatermarkMarginLeft() {
		return watermarkMarginLeft;
	}

	public int getWatermarkMarginTop() {
		return watermarkMarginTop;
	}
	
	public int getWatermarkMarginRight() {
		return watermarkMarginRight;
	}

	public int getWatermarkMarginBottom() {
		return watermarkMarginBottom;
	}	
	
	public int getFlashlightMarginLeft() {
		return flashlightMarginLeft;
	}

	public int getFlashlightMarginTop() {
		return flashlightMarginTop;
	}
	
	public int getFlashlightMarginRight() {
		return flashlightMarginRight;
	}

	public int getFlashlightMarginBottom() {
		return flashlightMarginBottom;
	}
	
	public int getInstructionMarginLeft() {
		return instructionMarginLeft;
	}

	public int getInstructionMarginTop() {
		return instructionMarginTop;
	}

	public Paint getInstructionPaint() {
		return instructionPaint;
	}


	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The state is set to FINISHED first. All other handling, errors included, runs only when a
	 * webServiceListener is set; without one the reply is ignored.
	 */
	private void processImageRequestCompleted(String result, int code) {
			
		AppContext.getInstance().setCardProcessingState(TaskState.FINISHED);
		try {
			if (webServiceListener != null) {
				
				final CodeMessageValue rValue = new CodeMessageValue("", 200);
				
				// A null reply, or any exception caught below, is reported with code 4.
				if (result == null) {
					rValue.code = 4;
					rValue.message = "NorrilinErrorUnknown";
					if (norrilinErrorListener != null) {
						norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
					}
					
				}
				else if(isRequestValid(code)){
					// A null result means no error was found; for type 3 nothing is checked, so
					// facial replies go straight to parsing unless the JSON cannot be read.
					final CodeMessageValue value = checkResponseErrorCodes(result);
					
					if(value != null){
						if (norrilinErrorListener != null) {
							norrilinErrorListener.didFailWithError(value.code, value.message);
						}
					}else{
						switch (cardType) {
						
						case 0: {
							// Driver's license parsing also needs the region that was used for the
							// request.
							DriversLicenseCard dl = DriversLicenseCard.licenseCardWithJson(result, cardRegion);
							webServiceListener.processImageServiceCompleted(dl);
							break;
						}
						case 1: {
							MedicalCard medical = MedicalCard.NorrilinMedicalCardWithJson(result);
							webServiceListener.processImageServiceCompleted(medical);						
							break;
						}
						case 2: {
							PassportCard passport = PassportCard.NorrilinPassportCardWithJson(result);
							webServiceListener.processImageServiceCompleted(passport);
							break;
						}
						case 3: {
							FacialData facialData = FacialData.NorrilinFacialDataWithJson(result);
							webServiceListener.processImageServiceCompleted(facialData);
							break;
						}
						default: {
							// Thrown inside the try, so it reaches the error listener as code 4
							// rather than escaping.
							throw new IllegalStateException("This method is wrong implemented or the current cardType is not valid.");
						}
						}
					}
				}
				else{
					// For task codes that isRequestValid rejects, the task code and the raw reply
					// are passed on as the error.
					rValue.code = code;
					rValue.message = result;
					if (norrilinErrorListener != null) {
						norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
					}
				}
				
			} 

		} catch (Exception e) {
			Utils.appendLog(TAG, "Error: "+e.getMessage());
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(4, e.getMessage());
			}
		}
	}

	private void activateLicenseKeyRequestCompleted(String result, int code) {
		AppContext.getInstance().setActivationState(TaskState.FINISHED);
		LicenseActivationDetails activationDetails = null;
		try {
			// The error starts with the task's own code, so an invalid request is reported with
			// that code.
			final CodeMessageValue rValue = new CodeMessageValue("", code);

			if (result == null || result.length() == 0) {
				rValue.code = 4;
				rValue.message = "NorrilinErrorUnknown";
				if (norrilinErrorListener != null) {
					norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
				}
			}
			else if(isRequestValid(code)){

				// All four fields are required; a missing one throws JSONException, which is
				// reported as code 4.
				JSONObject object = new JSONObject(result);
				
				activationDetails = new LicenseActivationDetails();
				activationDetails.setIsLicenseKeyActivatedDescscription(object.getString("IsLicenseKeyActivatedDesc"));
				activationDetails.setWebResponseDescription(object.getString("WebResponseDescription"));
				activationDetails.setWebResponseCode(object.getInt("WebResponseCode"));
				activationDetails.setIsLicenseKeyActivated(object.getBoolean("IsLicenseKeyActivated"));
				
				webServiceListener.activateLicenseKeyCompleted(activationDetails);
			}
			else{
				rValue.message = result;
				if (norrilinErrorListener != null) {
					norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
				}
			}
		} catch (JSONException e) {
			Utils.appendLog(TAG, e.getMessage());
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(4, e.getMessage());
			}
		}
	}
	
	private void validateLicenseKeyCompleted(String result, int code) {
		Utils.appendLog(TAG, "public void validateLicenseKeyCompleted(String result, int code)");
		Utils.appendLog(TAG, "result="+result);
		AppContext.getInstance().setValidationState(TaskState.FINISHED);
		try {
			// Cleared first so that a failed or unreadable reply leaves no license details, and
			// later camera launches are refused.
			norrilinLicenseDetails = null;
			final CodeMessageValue rValue = new CodeMessageValue("", code);
			
			if (result == null || result.length() == 0) {
				
				rValue.message = "NorrilinErrorUnknown";
				rValue.code = 4;
				if (norrilinErrorListener != null) {
					norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
				}
			}
			else if(isRequestValid(code)){

					// Every key below must be present; one missing key throws JSONException, which
					// clears the details again.
					JSONObject object = new JSONObject(result);
					norrilinLicenseDetails = new LicenseDetails();
					norrilinLicenseDetails.setAccountStatus(object.getBoolean("AccountStatus"));
					norrilinLicenseDetails.setAddressVerification(object.getBoolean("AddressVerification"));
					norrilinLicenseDetails.setBarcodeAllowed(object.getBoolean("BarcodeAllowed"));
					norrilinLicenseDetails.setBarcodeProcesses(object.getString("BarcodeProcesses"));			
					norrilinLicenseDetails.setCompanyName(object.getString("CompanyName"));
					norrilinLicenseDetails.setCustomerName(object.getString("CustomerName"));
					norrilinLicenseDetails.setDriversLicenseAllowed(object.getBoolean("DriversLicenseAllowed"));
					norrilinLicenseDetails.setDriversLicenseProcesses(object.getString("DriversLicenseProcesses"));
					norrilinLicenseDetails.setEmail(object.getString("Email"));
					norrilinLicenseDetails.setInsuranceAllowed(object.getBoolean("InsuranceAllowed"));
					norrilinLicenseDetails.setInsuranceProcesses(object.getString("InsuranceProcesses"));
					norrilinLicenseDetails.setLicenseKeyActivated(object.getBoolean("IsLicenseKeyActivated"));
					norrilinLicenseDetails.setPassportAllowed(object.getBoolean("PassportAllowed"));
					norrilinLicenseDetails.setPassportProcesses(object.getString("PassportAllowed"));
					norrilinLicenseDetails.setResponseCodeAuthorization(object.getString("ResponseCodeAuthorization"));
					norrilinLicenseDetails.setResponseMessageAuthorization(object.getString("ResponseMessageAuthorization"));
					norrilinLicenseDetails.setSoftwareProvider(object.getString("SoftwareProvider"));
					norrilinLicenseDetails.setWebResponseCode(object.getString("WebResponseCode"));
					norrilinLicenseDetails.setWebResponseDescription(object.getString("WebResponseDescription"));
					norrilinLicenseDetails.setFacialAllowed(object.getBoolean("FacialAllowed"));
					norrilinLicenseDetails.setAssureIDAllowed(object.getBoolean("AssureIDAllowed"));

					/*
					 * Show the camera requested through getInstanceAndShowCameraInterface()
					 * once the license has been validated.
					 */
					if(canShowCamera) {
                        // Cleared before the call so a deferred camera opens only once;
                        // showCameraInterface repeats the license checks itself.
                        canShowCamera = false;
                        showCameraInterface(activityparent, cardType,cardRegion, isBackSide);
					}
					// The app hears about success only when the license passes every check;
					// otherwise validateUserAction reports code 9 or 10 instead.
					if(validateUserAction()){
						if(webServiceListener != null){
							webServiceListener.validateLicenseKeyCompleted(LicenseDetails.Factory.clone(norrilinLicenseDetails));
						}
					}
			}
			else{
				rValue.message = result;
				rValue.code = code;
				if (norrilinErrorListener != null) {
					norrilinErrorListener.didFailWithError(rValue.code, rValue.message);
				}
			}
		}
		catch (JSONException e) {
			norrilinLicenseDetails = null;
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(4, e.getMessage());
			}
		}
	}

	/**
	 * Checks in order and stops at the first failure: authorization code (9), activation flag (9),
	 * account status (10). With no license details the first check fails with "Invalid License
	 * Key".
	 */
	private boolean validateUserAction() {
		
		if (!isLicenseKeyAuthorized()) {
			Utils.appendLog(TAG, "Invalid License Key");
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(9, "Invalid License Key");
			}
			return false;
		}
		
		if (!isLicenseKeyActivated()) {
			Utils.appendLog(TAG, "License Key is not Activated");
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(9, "License Key is not Activated");
			}
			return false;
		}
		if (!canUseSDK()) {
			Utils.appendLog(TAG, "Account disabled.");
			if (norrilinErrorListener != null) {
				norrilinErrorListener.didFailWithError(10, "Account disabled.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Offline is reported with code 0, but nothing is returned, so callers cannot stop on it.
	 */
	private void validateUserConnection() {
		if (context != null) {
			if (!Utils.isNetworkAvailable(context)) {
				Utils.appendLog(TAG, "Internet connection appears to be offline. Please check your network settings.");
				if (norrilinErrorListener != null) {
					norrilinErrorListener.didFailWithError(0, "Internet connection appears to be offline. Please check your network settings.");
				}
			}
		}
	}
	
	private boolean canUseSDK() {
		// Null license details count as a disabled account.
		return norrilinLicenseDetails != null && norrilinLicenseDetails.accountStatus();
	}
	
	/**
	 * Returns a code and message for the first error found, or null when there is none. Empty code
	 * strings count as 0; a missing key or a non-integer throws and becomes code 4.
	 */
	private CodeMessageValue checkResponseErrorCodes(String result) {
		
		try {
			JSONObject object = new JSONObject(result);
			if (cardType == 0) {
				// validate error codes for DL
				String aCodeDes = object.getString("ResponseCodeAuthorization");
				String wCodeDes = object.getString("WebResponseCode");
				
				int aCode = 0;
				int wCode = 0;
				int procCode = 0;

				
				// Codes are parsed only when present; an empty authorization code stays 0 and
				// passes the check below.
				if(!aCodeDes.isEmpty()){
					aCode = Integer.parseInt(aCodeDes);
				}
				if(!wCodeDes.isEmpty()){
					wCode = Integer.parseInt(wCodeDes);
				}

				// The barcode processing code is read only for regions 0 and 1, where the PDF417
				// path is used.
				if(cardRegion == 0 || cardRegion == 1){
					String procCodeDes = object.getString("ResponseCodeProcBarcode");
					if(!procCodeDes.isEmpty()){
						procCode = Integer.parseInt(procCodeDes);
					}
				}
				
				int autoDetectState = 0;
				int stateProcCode = 0;
				// State detection codes are checked when no barcode was stored, or for regions
				// other than 0 and 1; their errors come before every other check.
				if(barcodeString == "NA" || cardRegion != 0 && cardRegion != 1){
					String stateAutoDetectCodeDes = object.getString("ResponseCodeAutoDetectState");
					
					if(!stateAutoDetectCodeDes.isEmpty()){
						autoDetectState = Integer.parseInt(stateAutoDetectCodeDes);
					}
					
					String stateProcCodeDes = object.getString("ResponseCodeProcState");
					if(!stateProcCodeDes.isEmpty()){
						stateProcCode = Integer.parseInt(stateProcCodeDes);
					}
					
					if(autoDetectState < 0){ //someError
						return new CodeMessageValue(object.getString("ResponseCodeAutoDetectStateDesc"), 6);
					}else if(stateProcCode < 0){
						return new CodeMessageValue(object.getString("ResponseCodeProcStateDesc"), 2);
					}
				}

				// Driver's license priority after the state checks: barcode (2), then
				// authorization (1), then web code. Example: all codes "0" gives wCode 0, below 1,
				// so code 7.
				if (procCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseCodeProcBarcode"), 2);
				} else if (aCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseMessageAuthorization"), 1);
				}
				else if(wCode < 1){
					return new CodeMessageValue(object.getString("WebResponseDescription"), 7);
				}
				
				
			} else if(cardType == 1){
				// validate error codes for Medical
				String aCodeDes = object.getString("ResponseCodeAuthorization");
				String medicalCodeDes = object.getString("ResponseCodeProcMedicalCard");
				String wCodeDes = object.getString("WebResponseCode");
				
				int aCode = 0;
				int medicalCode = 0;
				int wCode = 0;

				
				if(!aCodeDes.isEmpty()){
					aCode = Integer.parseInt(aCodeDes);
				}
				if(!medicalCodeDes.isEmpty()){
					medicalCode = Integer.parseInt(medicalCodeDes);
				}
				if(!wCodeDes.isEmpty()){
					wCode = Integer.parseInt(wCodeDes);
				}
				// Medical order: authorization (1), card processing (2), then web code below 1
				// (7).
				if (aCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseMessageAuthorization"), 1);
				} else if (medicalCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseCodeProcMedicalCardDesc"), 2);
				}else if (wCode < 1) {
					return new CodeMessageValue(object.getString("WebResponseDescription"), 7);
				}
				
			} else if(cardType == 2){
				// validate error codes for Passport
				String aCodeDes = object.getString("ResponseCodeAuthorization");
				String passportCodeDes = object.getString("ResponseCodeProcPassport");
				String wCodeDes = object.getString("WebResponseCode");
				
				int aCode = 0;
				int passportCode = 0;
				int wCode = 0;

				
				if(!aCodeDes.isEmpty()){
					aCode = Integer.parseInt(aCodeDes);
				}
				if(!passportCodeDes.isEmpty()){
					passportCode = Integer.parseInt(passportCodeDes);
				}
				if(!wCodeDes.isEmpty()){
					wCode = Integer.parseInt(wCodeDes);
				}
				// Passport checks follow the medical order, with the passport processing code in
				// the middle.
				if (aCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseMessageAuthorization"), 1);
				} else if (passportCode < 0) { // someError
					return new CodeMessageValue(object.getString("ResponseCodeProcPassportDesc"), 2);
				}else if (wCode < 1) {
					return new CodeMessageValue(object.getString("WebResponseDescription"), 7);
				}
				
			}
			
		} catch (Exception e) {
			Utils.appendLog(TAG, e.getMessage());
			return new CodeMessageValue(e.getMessage(), 4);
		}
		
		// Reached for types other than 0 to 2, and when no check fails.
		return null;
	}

	private boolean isLicenseKeyAuthorized() {
		
		try {
			if (norrilinLicenseDetails != null) {
				// Parsed as a float, so "1.0" passes and "-1" fails; text that is not a number
				// counts as not authorized.
				float aCode = Float.parseFloat(norrilinLicenseDetails.getResponseCodeAuthorization());
				return aCode >= 0;
			}
		} catch (NumberFormatException e) {
			// an unparsable authorization code counts as not authorized
		}
		
		return false;
	}
	
	private boolean isLicenseKeyActivated() {
		
		// Null license details count as not activated.
		return norrilinLicenseDetails != null && norrilinLicenseDetails.isLicenseKeyActivated();
	}

    /**
     * True only on API 21 or later, on a model other than the one excluded, with a non-front
     * camera at the FULL hardware level. Example: a back camera at LIMITED is logged and the loop
     * moves on; if no camera matches, it returns false.
     */
    private Boolean supportCamera2(Activity activity) {
        // Check to see if Camera2 API is available to use

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (android.os.Build.MODEL.equals("Nexus 9")) {
                return false;
            }
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] ids = manager.getCameraIdList();
                for (String id : ids) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // front cameras are skipped
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue;
                    }
                        /*
                         * CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                         * CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
                         * CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                         * CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
                         */
                    Integer support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // Only an exact FULL match counts; LEGACY, LIMITED and level 3 are logged and
                    // skipped.
                    if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                        return true;
                    else
                        Utils.appendLog("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                }
            } catch (Exception e) {
                // Any failure while listing cameras or reading their characteristics selects the
                // legacy camera.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Codes 0, 3, 4 and 5 from the network task mean failure; any other code, such as 200, lets
     * the reply be parsed.
     */
    private boolean isRequestValid(int code){

        switch(code){

            case 0:
                return false;
            case 3: //ServiceListener.CONNECTION_TIMED_OUT_ERROR_CODE:
                return false;
            case 4: //ServiceListener.TRANSPORT_ERROR_CODE:
                return false;
            case 5: //ServiceListener.REQUEST_NOT_AUTHORIZED_ERROR_CODE:
                return false;
        }
        return true;
    }
	
	/**
	 * Holds an error message and code; the fields are public and mutable so a method can fill one
	 * in before reporting it.
	 */
	private static class CodeMessageValue {
		public String message;
		public int code;
		
		public CodeMessageValue() {
			this.message = "";
			this.code = 0;
		}
		
		/**
		 * The message comes before the code, the reverse of the order didFailWithError takes them.
		 */
		public CodeMessageValue(String message, int code) {
			this.message = message;
			this.code = code;
		}
	}

}
