/*
 * Shows the shared camera's live preview in a SurfaceView and sets up preview size, picture size,
 * orientation and focus mode. surfaceCreated takes the camera held by AppContext, reads its
 * supported preview and picture sizes, and attaches this view's holder as the preview display.
 * Each surfaceChanged raises mSurfaceChangedCallDepth around the subclass's doSurfaceChanged,
 * which can use the protected helpers in this order: determinePreviewSize, determinePictureSize,
 * adjustSurfaceLayoutSize, then configureCameraParameters. surfaceDestroyed releases the shared
 * camera, so the surface's lifetime bounds the camera's use here.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.detect.PictureTakenListener;
import com.norrilin.mobilesdk.util.Utils;

import java.io.IOException;
import java.util.List;

abstract public class _CameraPreviewBase extends SurfaceView implements
		Camera.AutoFocusCallback, SurfaceHolder.Callback

{

	/**
	 * Chooses which of the two scale factors adjustSurfaceLayoutSize applies.
	 */
	public enum LayoutMode {

		FitToParent, // Scale to fit the dimension of the parent layout

		NoBlank // Scale to fill the parent layout without blank areas
	}

	protected SurfaceHolder mHolder;
	protected PictureTakenListener pictureTakenListener;
	/**
	 * Parameter key and values written only when Build.VERSION.SDK_INT is below 8, where no
	 * display-orientation call is used.
	 */
	protected static final String CAMERA_PARAM_ORIENTATION = "orientation";
	protected static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	protected static final String CAMERA_PARAM_PORTRAIT = "portrait";

	protected Camera mCamera;
	protected Size mPreviewSize;

	/**
	 * Filled in surfaceCreated. They stay null if the shared camera was null, and the size helpers
	 * then throw.
	 */
	protected List<Size> mPictureSizeList;

	protected Size mPictureSize;
	/**
	 * Entries can be removed: the manual subclass drops a size whose preview failed to start.
	 */
	protected List<Size> mPreviewSizeList;

	protected Camera.Parameters cameraParams;
	/**
	 * Above 1 only during a surfaceChanged call made from inside doSurfaceChanged, which the
	 * manual subclass uses to retry without returning early.
	 */
	protected int mSurfaceChangedCallDepth = 0;
	protected LayoutMode mLayoutMode;
	/**
	 * -1 means no center was set, and adjustSurfaceLayoutSize leaves the margins as they are.
	 */
	protected int mCenterPosX = -1;
	protected int resizeHeight;
	protected int resizeWidth;
	protected boolean hasAutoFocus;
	protected boolean isManual;
	protected boolean isFocused;
	protected Activity cssnActivity;
	protected int cardType = -1;
	protected int mCameraId;

	protected int mCenterPosY;
	protected PreviewReadyCallback mPreviewReadyCallback = null;

	/**
	 * True while a layout resize requested by adjustSurfaceLayoutSize is still waiting for the
	 * next surfaceChanged.
	 */
	protected boolean mSurfaceConfiguring = false;
	private static final String TAG = _CameraPreviewBase.class
			.getCanonicalName();
	protected int cameraId = -1;
	protected boolean useFullScreen;

	abstract protected void doSurfaceChanged(int width, int height);

	public _CameraPreviewBase(Activity activity, LayoutMode layoutMode,
			int cameraId, int cardType, int resizeWidth, int resizeHeight,
			PictureTakenListener listener) {
		super(activity);
		cssnActivity = activity;
		mLayoutMode = layoutMode;
		this.cameraId = cameraId;
		this.cardType = cardType;
		setResizeWidth(resizeWidth);
		setResizeHeight(resizeHeight);
		pictureTakenListener = listener;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers were needed for camera preview on early Android releases; newer releases
		// ignore this setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Utils.appendLog("_CameraPreviewBase", "surfaceCreated(SurfaceHolder" + holder + ")");
		try {
			// The camera is not opened here. It comes from the shared AppContext, which also
			// releases it in surfaceDestroyed and on a failed display attach.
			mCamera = AppContext.getInstance().getCamera();
			if (mCamera != null) {
				cameraParams = mCamera.getParameters();
				mPreviewSizeList = cameraParams.getSupportedPreviewSizes();

				mPictureSizeList = cameraParams.getSupportedPictureSizes();

				hasAutoFocus = cssnActivity
						.getPackageManager()
						.hasSystemFeature(
								PackageManager.FEATURE_CAMERA_AUTOFOCUS);

				mCamera.setPreviewDisplay(mHolder);
			}
		} catch (IOException exception) {
			Utils.appendLog("_CameraPreviewBase", exception.getMessage());
			AppContext.getInstance().releaseCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Utils.appendLog("_CameraPreviewBase", "surfaceChanged(SurfaceHolder" + holder
				+ "int format " + format + "int width " + width + "int height "
				+ height + ")");
		// The counter brackets the call so doSurfaceChanged can tell the outer call from one it
		// made itself.
		mSurfaceChangedCallDepth++;
		doSurfaceChanged(width, height);
		mSurfaceChangedCallDepth--;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Utils.appendLog("_CameraPreviewBase", "public void surfaceDestroyed(SurfaceHolder holder)");
		mSurfaceConfiguring = false;
		AppContext.getInstance().releaseCamera();
	}

	protected Size determinePreviewSize(boolean portrait, int currentWidth,
			int currentHeight) {
		Utils.appendLog("_CameraPreviewBase", "surfaceChanged(boolean" + portrait
				+ "int width " + currentWidth + "int height " + currentHeight
				+ ")");

		// Pick the largest supported preview size
		Camera.Size maxSize = mPreviewSizeList.get(0);
		// Makes adjustSurfaceLayoutSize use the full available area instead of the scaled preview
		// size.
		useFullScreen = true;

		// A size replaces the current one only if it is at least as wide and as tall. For
		// 1280x720, 1920x1080, 1440x1440 the result is 1920x1080, because 1440 is narrower. The
		// list must not be empty, since get(0) runs first.
		for (Camera.Size newSize : mPreviewSizeList) {

			if (newSize.width >= maxSize.width
					&& newSize.height >= maxSize.height) {
				maxSize = newSize;
			}
		}

		return maxSize;

	}

	protected Size determinePictureSize(Size previewSize) {
		Utils.appendLog("_CameraPreviewBase", "surfaceChanged(Camera.Size" + previewSize + ")");

		int previewWidth = previewSize.width;
		int previewHeight = previewSize.height;

		Size biggestSize = mPictureSizeList.get(0);

		// Only search for a larger size when the first one is small
		if (biggestSize.width < 1500
				&& biggestSize.height < 1500) {
			for (Camera.Size newsize : mPictureSizeList) {
				if (biggestSize == null
						|| (newsize.width >= biggestSize.width && newsize.height >= biggestSize.height)) {
					biggestSize = newsize;
				}
			}

		}

		return biggestSize;
	}

	protected boolean isManual() {
		return isManual;
	}

	protected boolean adjustSurfaceLayoutSize(Size previewSize,
			boolean portrait, int availableWidth, int availableHeight) {
		Utils.appendLog("_CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Size"
				+ previewSize + "boolean portrait " + portrait
				+ ", int availableWidth " + availableWidth
				+ ", int availableHeight " + availableHeight + ")");
		float previewWidth = 0;
		float previewHeight = 0;
		// Camera sizes are given in landscape, so in portrait the camera width runs along the view
		// height. A 1920x1080 preview in a 1080x1920 portrait area gives scaleX = 1920/1920 and
		// scaleY = 1080/1080, both 1.
		if (portrait) {
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
		} else {
			previewWidth = previewSize.height;
			previewHeight = previewSize.width;
		}

		float scaleX = availableHeight / (float) previewWidth;
		float scaleY = availableWidth / (float) previewHeight;
		float scale = 0;

		// The smaller factor keeps the whole preview inside the area. The larger one fills the
		// area and crops the overflow.
		if (mLayoutMode == LayoutMode.FitToParent) {
			// Select smaller factor
			if (scaleX < scaleY) {
				scale = scaleX;
			} else {
				scale = scaleY;
			}
		} else {
			if (scaleX < scaleY) {
				scale = scaleY;
			} else {
				scale = scaleX;
			}

		}

		// Requires the view to sit in a RelativeLayout, or the cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
				.getLayoutParams();

		int layoutHeight = (int) (previewWidth * scale);
		int layoutWidth = (int) (previewHeight * scale);

		if (useFullScreen) {
			layoutWidth = availableWidth;
			layoutHeight = availableHeight;
		}

		// Returns false when no size change is needed, so the caller can configure the camera at
		// once. True means a new layout was requested and another surfaceChanged follows.
		if (layoutWidth == this.getWidth() && layoutHeight == this.getHeight()) {
			return false;
		}

		layoutParams.height = layoutHeight;
		layoutParams.width = layoutWidth;

		// Margins place the view's center at the set point. A 400x300 layout centered at (500,
		// 400) gets left 300 and top 250.
		if (mCenterPosX >= 0) {
			layoutParams.topMargin = mCenterPosY - (layoutHeight / 2);
			layoutParams.leftMargin = mCenterPosX - (layoutWidth / 2);
		}

		this.setLayoutParams(layoutParams);

		return true;
	}

	protected void configureCameraParameters(Camera.Parameters cameraParams,
			boolean portrait) {
		Utils.appendLog("_CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Parameters"
				+ cameraParams + "boolean portrait " + portrait + ")");

		if (Build.VERSION.SDK_INT < 8) {
			if (portrait) {
				cameraParams.set(CAMERA_PARAM_ORIENTATION,
						CAMERA_PARAM_PORTRAIT);
			} else {
				cameraParams.set(CAMERA_PARAM_ORIENTATION,
						CAMERA_PARAM_LANDSCAPE);
			}
		} else // API version 8 and later
		{
			int angle;
			// Maps display rotation to a preview rotation. Some device models, matched by
			// Build.MODEL, get their own tables. All others use 0→90, 90→0, 180→270, 270→180.
			WindowManager window = (WindowManager) cssnActivity
					.getWindowManager();
			Display display = window.getDefaultDisplay();
			if (Build.MODEL.equals("GT-P5100")) {
				switch (display.getRotation()) {
				case Surface.ROTATION_90:
					angle = 270;
					break;
				case Surface.ROTATION_180:
					angle = 180;
					break;
				case Surface.ROTATION_270:
					angle = 90;
					break;
				case Surface.ROTATION_0:
					angle = 0;
					break;
				default:
					angle = 90;
					break;
				}
			} else if (Build.MODEL.equals("Nexus 10")) {
				switch (display.getRotation()) {
				case Surface.ROTATION_90:
					angle = 270;
					break;
				case Surface.ROTATION_180:
					angle = 180;
					break;
				case Surface.ROTATION_270:
					angle = 90;
					break;
				case Surface.ROTATION_0:
					angle = 0;
					break;
				default:
					angle = 90;
					break;
				}
			} 
			else if (Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
				switch (display.getRotation()) {
				case Surface.ROTATION_90:
					angle = 180;
					break;
				case Surface.ROTATION_180:
					angle = 90;
					break;
				case Surface.ROTATION_270:
					angle = 0;
					break;
				case Surface.ROTATION_0:
					angle = 270;
					break;
				default:
					angle = 90;
					break;
				}
			}
			else {
				switch (display.getRotation()) {
				case Surface.ROTATION_90:
					angle = 0;
					break;
				case Surface.ROTATION_180:
					angle = 270;
					break;
				case Surface.ROTATION_270:
					angle = 180;
					break;
				case Surface.ROTATION_0:
					angle = 90;
					break;
				default:
					angle = 90;
					break;
				}

			}

			mCamera.setDisplayOrientation(angle);
		}

		// Prefers continuous-picture focus, then auto. If neither is supported the focus mode is
		// left unchanged.
		if (mCamera.getParameters().getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		} else {

			if (mCamera.getParameters().getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			}

		}
		// mPreviewSize and mPictureSize must already be set by doSurfaceChanged, or these calls
		// throw.
		cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		cameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);

		mCamera.setParameters(cameraParams);

	}

	protected boolean isPortrait() {
		Utils.appendLog("_CameraPreviewBase", "isPortrait()");
		// Reads the activity's current configuration, not the display rotation used for the camera
		// angle.
		return (cssnActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	protected void setOneShotPreviewCallback(
			Camera.PreviewCallback eventHandler) {
		Utils.appendLog("_CameraPreviewBase", "setOneShotPreviewCallback(PreviewCallback"
				+ eventHandler + ")");
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(eventHandler);
		}
	}

	public Camera.Size getPreviewSize()

	{
		return mPreviewSize;
	}

	protected void setOnPreviewReady(PreviewReadyCallback cb) {
		mPreviewReadyCallback = cb;
	}

	/**
	 * Packs each group of four bytes big-endian into one int: 0x01,0x02,0x03,0x04 gives
	 * 0x01020304. Up to three trailing bytes beyond a multiple of four are ignored.
	 */
	public int[] convert(byte[] arr) {

		int[] rgbs = new int[arr.length / 4];
		int j = 0;

		for (int i = 0; i < rgbs.length; i++) {
			rgbs[i] = arr[j + 3] & 0xFF | (arr[j + 2] & 0xFF) << 8
					| (arr[j + 1] & 0xFF) << 16 | (arr[j + 0] & 0xFF) << 24;
			j += 4;
		}
		return rgbs;
	}

	/**
	 * The manual subclass calls this after each attempt to start the preview, including failed
	 * ones.
	 */
	public interface PreviewReadyCallback {
		public void onPreviewReady();
	}

	protected void setResizeWidth(int width) {
		resizeWidth = width;
	}

	protected void setResizeHeight(int height) {
		resizeHeight = height;
	}

	/**
	 * Stores the point that adjustSurfaceLayoutSize centers the view on. An x below 0 turns
	 * centering off.
	 */
	protected void setCenterPosition(int x, int y) {
		mCenterPosX = x;
		mCenterPosY = y;
	}
}
