/*
 * Turns a manual capture into a cropped card or passport image and reports it. doInBackground
 * writes the photo to a private temporary file. It then takes one of two paths: cardType 2 goes to
 * the passport path, and every other value goes to the card path. Each path decodes the file into
 * originalCapture, runs a detector, fills croppedCard with the crop, and deletes the temporary
 * file in its finally block. onPostExecute rotates the images on one device model and then sends
 * both images to the listener through the base-class helpers.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.zcardany;
import cvlib.zcard.zpassportany;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a manual capture to a temporary file, detects and crops the card or
 * passport from it and reports the result to the cropping listener.
 */
public class CroppingTaskManual extends CroppingTaskBase
{
	private static final String TAG = CroppingTaskManual.class.getName();

	/**
	 * passportCropAndScale compares against the value 1 to decide whether detection works on a
	 * decoded pixel buffer or on the file path.
	 */
	private static final int CROPPING_FROM_BUFFER = 1;
	private static final int CROPPING_FROM_FILE = 2;
	/**
	 * The passport detector's return value that counts as success; any other value leaves
	 * croppedCard null.
	 */
	private static final int PASSPORT_PROCESS_SUCCEED = 1;


	/**
	 * The camera argument is not stored, so both constructors build the same state.
	 */
	public CroppingTaskManual(final Activity norrilinActivity, final Camera cameraInstance, final byte[] photo,
							  final int resizeWidth, final int cardType, final boolean isBackSide)
	{
		this.norrilinActivity = norrilinActivity;
		this.photo = photo;
		this.resizeWidth = resizeWidth;
		this.cardType = cardType;
		this.isBackSide = isBackSide;
	}

	public CroppingTaskManual(final Activity norrilinActivity, final byte[] photo,
							  final int resizeWidth, final int cardType, final boolean isBackSide)
	{
		this.norrilinActivity = norrilinActivity;
		this.photo = photo;
		this.resizeWidth = resizeWidth;
		this.cardType = cardType;
		this.isBackSide = isBackSide;
	}

	@Override
	protected void onPreExecute()
	{
		callCssnCardCroppingListenerOnStart(norrilinActivity);
	}

	/**
	 * Walks subdirectories recursively and keeps only names ending in ".jpg" or ".JPG"; mixed-case
	 * endings such as ".Jpg" are not matched.
	 */
	private List<File> getListFiles(File parentDir)
	{
		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();
		for (File file : files)
		{
			if (file.isDirectory())
			{
				inFiles.addAll(getListFiles(file));
			}
			else
			{
				if (file.getName().endsWith(".jpg") || file.getName().endsWith(".JPG"))
				{
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		boolean isSaved = saveBitmap(photo);
		// Dropping the byte array lets it be collected before the full-size decode allocates more
		// memory.
		photo = null;
		// If the save fails, nothing is decoded, and onPostExecute reports a null card and a null
		// original capture.
		if (isSaved == false)
		{
			if (croppedCard != null)
			{
				croppedCard.recycle();
			}
			croppedCard = null;
			return null;
		}
		if (cardType == 2)
		{
			// Passing 2 makes passportCropAndScale detect from the file path rather than from a
			// pixel buffer.
			passportCropAndScale(2);
		}
		else
		{
			cardCropAndScale(resizeWidth);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// On this single model both images are rotated 180 degrees, except a passport crop
		// (cardType 2); the original capture is rotated for every card type.
		if (Build.MODEL.equalsIgnoreCase("Nexus 5X"))
		{
			Matrix m = new Matrix();
			m.postRotate(180);
			if (croppedCard != null && cardType != 2)
			{
				croppedCard = Bitmap.createBitmap(croppedCard, 0, 0, croppedCard.getWidth(), croppedCard.getHeight(), m,
						true);
			}
			if (originalCapture != null)
			{
				originalCapture = Bitmap.createBitmap(originalCapture, 0, 0, originalCapture.getWidth(),
						originalCapture.getHeight(), m, true);
			}
		}
		callNorrilinOriginalCaptureListenerOnFinish(norrilinActivity, originalCapture);
		callNorrilinCardCroppingListenerOnFinish(norrilinActivity, croppedCard, isBackSide, cardType);
		croppedCard = null;
		originalCapture = null;
	}

	protected boolean saveBitmap(byte[] photo)
	{
		boolean isSaved = true;
		long start = System.currentTimeMillis();

		File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
		File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);

		if (tmpFile.exists())
		{
			tmpFile.delete();
		}

		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(tmpFile);
			fileOutputStream.write(photo);
		}
		catch (IOException e)
		{
			isSaved = false;
			com.norrilin.mobilesdk.util.Utils.appendLog(TAG, "Exception while saving the photo ..");
		}
		finally
		{
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
					fileOutputStream.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return isSaved;
	}

	private void cardCropAndScale(int resveWidth)
	{
		long start = System.currentTimeMillis();
		// The pixel buffer below holds one int per pixel; for example, a 4000x3000 capture needs
		// 12,000,000 ints, which is about 48 MB.
		System.gc();
		FileInputStream currInputStream = null;
		croppedCard = null;
		zcardany m_zcard2 = null;
		try
		{
			m_zcard2 = new zcardany();
			m_zcard2.create();
			int[] cropimg = null;
			File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
			File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);
			try
			{
				currInputStream = new FileInputStream(tmpFile);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			// The decoded capture is kept as originalCapture for reporting, because the finally
			// block deletes the file.
			originalCapture = BitmapFactory.decodeStream(currInputStream);
			int img_width = originalCapture.getWidth();
			int img_height = originalCapture.getHeight();
			int[] texbuf = new int[img_width * img_height];
			originalCapture.getPixels(texbuf, 0, img_width, 0, 0, img_width, img_height);

			// Only a result of 1 produces a crop; any other value leaves croppedCard null.
			int det = m_zcard2.detectBuffer(texbuf, img_width, img_height);

			if (det == 1)
			{
				cropimg = m_zcard2.crop(resveWidth);
				int cropwidth = m_zcard2.getCropWidth();
				int cropheight = m_zcard2.getCropHeight();
				if (cropimg != null && cropwidth != 0 && cropheight != 0)
				{
					croppedCard = Bitmap.createBitmap(cropwidth, cropheight, Bitmap.Config.ARGB_8888);
					croppedCard.setPixels(cropimg, 0, cropwidth, 0, 0, cropwidth, cropheight);
				}
				if (resveWidth != 0)
				{
					// Example: a 1000x630 crop with resveWidth 1250 gives a ratio of 1.5873, so
					// resveHeight is (int)787.5, which is 787; scaling uses no filtering.
					float ratio = (float) cropwidth / cropheight;
					int resveHeight = (int) (resveWidth / ratio);
					croppedCard = Bitmap.createScaledBitmap(croppedCard, resveWidth, resveHeight, false);
				}
			}
		}
		catch (Exception e)
		{
			Utils.appendLog(TAG, e.getMessage());
		}
		finally
		{

			// The temporary file is deleted and the stream closed whether or not detection
			// succeeded.
			try
			{
				File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
				File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);
				tmpFile.delete();
				if (currInputStream != null)
				{
					currInputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		m_zcard2.release();
	}

	/**
	 * A detFromBuf of 1 copies the decoded pixels into a buffer for detection; any other value
	 * lets the detector read the file by path. In both cases the capture is decoded into
	 * originalCapture, and the controller's width is passed to the detector.
	 */
	private void passportCropAndScale(int detFromBuf)
	{
		zpassportany m_passport2 = null;
		FileInputStream currInputStream = null;
		try
		{
			m_passport2 = new zpassportany();

			m_passport2.create();

			int ret = 0;

			long dstart = System.currentTimeMillis();

			File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
			File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);

			String path = tmpFile.getAbsolutePath();
			currInputStream = new FileInputStream(tmpFile);
			originalCapture = BitmapFactory.decodeStream(currInputStream);
			if (detFromBuf == 1)
			{
				int img_width = originalCapture.getWidth();
				int img_height = originalCapture.getHeight();
				int[] texbuf = new int[img_width * img_height];
				originalCapture.getPixels(texbuf, 0, img_width, 0, 0, img_width, img_height);
				ret = m_passport2.detect(texbuf, img_width, img_height,
						NorrilinAndroidMobileSDKController.getInstance().getWidth());
			}
			else
			{
				ret = m_passport2.detectFromFile(path, NorrilinAndroidMobileSDKController.getInstance().getWidth());
			}
			if (ret == PASSPORT_PROCESS_SUCCEED)
			{
				int[] cropimg = m_passport2.crop();
				if (cropimg != null)
				{
					long dend = System.currentTimeMillis();
					long totalTime = dend - dstart;
					System.out.println(totalTime);

					int cropwidth = m_passport2.getCropWidth();
					int cropheight = m_passport2.getCropHeight();

					// The bitmap size comes from the detector's crop dimensions, and no scaling to
					// resizeWidth is done on this path.
					croppedCard = Bitmap.createBitmap(cropwidth, cropheight, Bitmap.Config.ARGB_8888);
					croppedCard.setPixels(cropimg, 0, cropwidth, 0, 0, cropwidth, cropheight);
				}
			}
		}
		catch (Exception e)
		{
			// a failed detection leaves croppedCard unset
			Utils.appendLog(TAG, e.getMessage());
		}
		finally
		{
			// The detector is released even after an exception, before the temporary file is
			// deleted.
			if (m_passport2 != null)
			{
				m_passport2.release();
			}
			try
			{
				File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
				File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);
				tmpFile.delete();
				if (currInputStream != null)
				{
					currInputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}
}
