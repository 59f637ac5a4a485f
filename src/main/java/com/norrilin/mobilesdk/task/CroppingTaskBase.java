/*
 * Holds the state that the cropping tasks share and three static notifications that run the
 * listener callbacks on the activity's UI thread. The start notification sets the cropping flag
 * right away on the calling thread, then posts the listener call. Each finish notification sets
 * the cropping state to FINISHED, finishes the activity, calls the listener if one is registered,
 * and then clears the cropping flag. Subclasses call the start helper in onPreExecute and both
 * finish helpers in onPostExecute.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

/**
 * Common state and listener notifications for the card cropping tasks.
 */
public abstract class CroppingTaskBase extends AsyncTask<String, Void, Void>
{
	@SuppressWarnings("unused")
	private static final String TAG = CroppingTaskBase.class.getName();

	/**
	 * Both subclasses use this one folder and file name, so each save replaces the previous
	 * capture.
	 */
	protected static final String TEMP_FOLDER_NAME = "NorrilinMobileSDK";
	protected static final String TEMP_PHOTO_FILENAME = "NorrilinTempPhoto.jpg";
	protected static final int DEFAULT_CROP_PASSPORT_WIDTH = 1478;
	public static final int DEFAULT_CROP_MANUAL_WIDTH = 1250;
	public static final int DEFAULT_CROP_MANUAL_HEIGHT = 795;


	protected Activity norrilinActivity;
	protected byte[] photo;
	protected boolean isBackSide;
	protected int resizeWidth;
	protected int cardType;
	protected Bitmap originalCapture = null;
	protected Bitmap croppedCard = null;

	/**
	 * A cardType of 0 selects the two-argument callback, which carries the back-side flag; any
	 * other value uses the one-argument callback.
	 */
	protected static void callNorrilinCardCroppingListenerOnFinish(final Activity activity, final Bitmap card, final Boolean isBackSide,
																 final int cardType)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AppContext.getInstance().setCroppingState(TaskState.FINISHED);
				// The activity is finished before the listener runs, and the cropping flag stays
				// true until the callback returns.
				activity.finish();
				if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
				{
					if (cardType == 0)
					{
						NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener()
								.onCardCroppingFinish(card, isBackSide);
					}
					else
					{
						NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(card);
					}
				}
				AppContext.getInstance().setCropping(false);

			}
		});
	}

	protected static void callNorrilinOriginalCaptureListenerOnFinish(final Activity activity, final Bitmap originalCapture)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AppContext.getInstance().setCroppingState(TaskState.FINISHED);
				activity.finish();
				if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
				{
					NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onOriginalCapture(originalCapture);
				}
				AppContext.getInstance().setCropping(false);

			}
		});
	}

	protected static void callCssnCardCroppingListenerOnStart(final Activity activity)
	{
		// The flag is set synchronously, before the listener is posted, so it is raised even when
		// no listener is registered.
		AppContext.getInstance().setCropping(true);
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
				{
					NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingStart(activity);
				}
			}
		});
	}
}
