/*
 * Manual-capture variant of the card screen: it starts the base in MANUAL mode and, once a picture
 * arrives, stops the preview and hands the image to a cropping task.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import cvlib.zcard.ZPassport;

public class _CameraCardDetectManual extends _CameraCardDetectActivityBase {

	private static final String TAG = "com.dalravo.greenlight.acuantsdk.custom_layout._CameraCardDetectManual";

	
	/**
	 * The two-argument super.onCreate calls Activity.onCreate, which lint cannot see.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Mode.MANUAL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * The preview stops before cropping; the task gets the controller width, cardType and
	 * !isBackSide, so a front side passes true.
	 */
	@Override
	public void processPictureTaken(Camera camera, byte[] imageData) {
		camera.stopPreview();

		// From HONEYCOMB on, the thread pool executor lets the task run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new _CroppingTaskManual(this, imageData, _NorrilinAndroidMobileSDKController.getInstance().getWidth(), cardType, !isBackSide).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new _CroppingTaskManual(this, imageData, _NorrilinAndroidMobileSDKController.getInstance().getWidth(), cardType, !isBackSide).execute();
		}
	}

	@Override
	public void processDetected(int[] contour, byte[] image, ZPassport zCard) {}

}
