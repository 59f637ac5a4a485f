/*
 * Manual-capture preview: the user taps the view, the camera autofocuses, a picture is taken, and
 * the JPEG bytes go to the PictureTakenListener. doSurfaceChanged works in two passes. The first
 * picks sizes and, if the layout must change, requests a relayout and returns. The next
 * surfaceChanged then sets camera parameters and starts the preview. If the preview fails to
 * start, the preview size is removed and the method runs again until it starts or no sizes are
 * left.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.View;

import com.norrilin.mobilesdk.detect.PictureTakenListener;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

public class _CameraPreviewManual extends _CameraPreviewBase implements
		PictureCallback {
	private static final String TAG = _CameraPreviewManual.class
			.getCanonicalName();
	private View.OnClickListener mTapListener;

	public _CameraPreviewManual(Activity activity, int cameraId,
			ViewBracketsView overlay, LayoutMode layoutMode, Intent intent,
			int resizeWidth, int resizeHeight, PictureTakenListener listener) {

		// The intent must carry extras. A missing cardType key reads as 0, because Bundle.getInt
		// defaults to 0.
		super(activity, layoutMode, cameraId, intent.getExtras().getInt(
				"cardType"), resizeWidth, resizeHeight, listener);
		// Makes isManual() return true for this preview.
		isManual = true;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// Taps are turned off before capture so repeated taps cannot start overlapping autofocus
		// and capture. They are turned on again only when takePicture throws.
		mTapListener = new View.OnClickListener() {
			public void onClick(View v) {
				setClickable(false);
				setOnClickListener(null);
				if (mCamera != null) {
					processPhotoOnClick();
				}
			}
		};
		setOnClickListener(mTapListener);
	}

	protected void doSurfaceChanged(int width, int height) {

		if (mCamera != null) {
			// The preview is stopped before parameters change and started again after
			// configuration.
			mCamera.stopPreview();

			Camera.Parameters parameters = mCamera.getParameters();

	
			boolean isPortrait = isPortrait();

			// When a relayout is pending, the sizes chosen in the earlier pass are kept and this
			// pass goes straight to configuring.
			if (!mSurfaceConfiguring) {
				Size previewSize = determinePreviewSize(isPortrait, width,
						height);

				Size pictureSize = determinePictureSize(previewSize);

				mPreviewSize = previewSize;

				mPictureSize = pictureSize;

				mSurfaceConfiguring = adjustSurfaceLayoutSize(previewSize,
						isPortrait, width, height);

				// The outer call returns once a relayout was requested, and the resulting
				// surfaceChanged finishes the setup. A nested retry, at depth 2 or more, goes on
				// at once.
				if (mSurfaceConfiguring && (mSurfaceChangedCallDepth <= 1)) {
					return;
				}
			}

			configureCameraParameters(parameters, isPortrait);

			mSurfaceConfiguring = false;

			try {
				mCamera.startPreview();
			} catch (Exception ex) {
				Utils.appendLog(TAG,
						"Failed to start preview: " + ex.getMessage());
				// The failing size is dropped, then surfaceChanged is called again from inside
				// this method. The depth is then above 1, so the early return is skipped. The
				// retries end when the list is empty.
				mPreviewSizeList.remove(mPreviewSize);
				mPreviewSize = null;

				if (mPreviewSizeList.size() > 0) {
					surfaceChanged(null, 0, width, height);
				} else {
					Utils.appendLog(TAG, "Gave up starting preview");
				}
			}
			if (null != mPreviewReadyCallback) {
				mPreviewReadyCallback.onPreviewReady();
			}
		}
	}

	/**
	 * Receives the JPEG data, since this object is the fourth argument to takePicture.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		pictureTakenListener.processPictureTaken(mCamera, data);
	}

	private void processPhotoOnClick() {
		try {
			((_CameraCardDetectActivityBase) cssnActivity)
					.setHoldSteadyTextVisibility(View.VISIBLE);
			// The cast needs the activity to be a _CameraCardDetectActivityBase. A
			// ClassCastException or a failing setParameters is a RuntimeException, so autofocus is
			// still started with the current settings.
			Camera.Parameters cameraParams = mCamera.getParameters();
			String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			if (cameraParams.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				cameraParams.setFocusMode(focusMode);
				mCamera.setParameters(cameraParams);
			}
			mCamera.autoFocus(this);
		} catch (RuntimeException ex) {
			mCamera.autoFocus(this);
		}
	}

	public void onAutoFocus(boolean success, Camera camera) {

		try {
			// The picture is taken whether or not focusing succeeded.
			mCamera.takePicture(null, null, null, this);
		} catch (Exception ex) {
			Utils.appendLog(TAG, "Failed to take picture: " + ex.getMessage());
			// Tapping is enabled again so another capture can be started.
			setOnClickListener(mTapListener);
		}

	}

}
