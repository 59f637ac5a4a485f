/*
 * Base for background cropping tasks. It holds the captured photo bytes, the resulting bitmaps,
 * the width and the card details. Its static helpers tell the controller's card-cropping listener,
 * if one is set, on the activity's UI thread. The start helper sets AppContext's cropping flag to
 * true. Each finish helper marks the cropping state FINISHED, finishes the activity, calls the
 * listener, and clears the flag.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

abstract public class _CroppingTaskBase extends AsyncTask<String, Void, Void> {

	protected byte[] photo;
	protected Bitmap originalCapture = null;
	protected Bitmap croppedCard = null;
	protected int resizeWidth;
	protected boolean isBackSide;
	protected Activity norrilinActivity;
	/**
	 * Default output size for manual cropping, 1250 by 795 pixels.
	 */
	public static final int DEFAULT_CROP_MANUAL_WIDTH = 1250;
	public static final int DEFAULT_CROP_MANUAL_HEIGHT = 795;

	protected static final int DEFAULT_CROP_PASSPORT_WIDTH = 1478;
	protected static final String TEMP_PHOTO_FILENAME = "NorrilinTempPhoto.jpg";
	protected static final String TEMP_FOLDER_NAME = "NorrilinMobileSDK";
	protected int cardType;
	private static final String TAG = _CroppingTaskBase.class
			.getCanonicalName();


	public _CroppingTaskBase() {
		super();
	}
	
	protected static void callCssnCardCroppingListenerOnStart(
			final Activity norrilinActivity) {

		// The flag is set on the calling thread before the UI runnable is posted, so it is already
		// true when this method returns.
		AppContext.getInstance().setCropping(true);

		norrilinActivity.runOnUiThread(new Runnable() {

			public void run() {

				if (_NorrilinAndroidMobileSDKController.getInstance()
						.getCardCroppingListener() != null) {

					_NorrilinAndroidMobileSDKController
							.getInstance()
							.getCardCroppingListener()
							.onCardCroppingStart(norrilinActivity);

				}

			}

		});

	}

	protected static void callNorrilinOriginalCaptureListenerOnFinish(
			final Activity norrilinActivity, final Bitmap originalCapture) {

		norrilinActivity.runOnUiThread(new Runnable() {

			public void run() {

				AppContext.getInstance().setCroppingState(TaskState.FINISHED);

				// The activity is finished before the listener runs, and the listener gets the
				// bitmap after it closes.
				norrilinActivity.finish();

				if (_NorrilinAndroidMobileSDKController.getInstance()
						.getCardCroppingListener() != null) {

					_NorrilinAndroidMobileSDKController.getInstance()
							.getCardCroppingListener()
							.onOriginalCapture(originalCapture);

				}

				AppContext.getInstance().setCropping(false);

			}

		});

	}

	protected static void callNorrilinCardCroppingListenerOnFinish(
			final Activity norrilinActivity, final Bitmap croppedImage,
			final Boolean isBackSide, final int cardType) {

		norrilinActivity.runOnUiThread(new Runnable() {

			public void run() {

				AppContext.getInstance().setCroppingState(TaskState.FINISHED);

				norrilinActivity.finish();

				if (_NorrilinAndroidMobileSDKController.getInstance()
						.getCardCroppingListener() != null) {
					// A cardType of 0 uses the two-argument callback that also carries the
					// back-side flag. Any other value uses the one-argument form.
					if (cardType != 0) {

						_NorrilinAndroidMobileSDKController.getInstance()
								.getCardCroppingListener()
								.onCardCroppingFinish(croppedImage);

					} else {

						_NorrilinAndroidMobileSDKController.getInstance()
								.getCardCroppingListener()
								.onCardCroppingFinish(croppedImage, isBackSide);
					}

				}

				// Cleared last, after the listener returns, so cropping reads as active during the
				// callback.
				AppContext.getInstance().setCropping(false);

			}

		});

	}

}
