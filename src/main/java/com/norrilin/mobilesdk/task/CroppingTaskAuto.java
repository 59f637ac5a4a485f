/*
 * Saves a raw capture to a private temporary file, builds the cropped card bitmap from a pixel
 * buffer that was detected elsewhere, and reports both images on the UI thread. onPreExecute
 * raises the cropping flag and notifies the listener. doInBackground writes the photo to disk and
 * then fills the inherited croppedCard field. onPostExecute decodes the file back into
 * originalCapture, sends the original-capture notification before the cropping one, and then drops
 * both bitmaps. The temporary folder and file name come from CroppingTaskBase, so this task and
 * the manual task write to the same file.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.ZPassport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the cropped card from an already detected image buffer and reports it,
 * together with the original capture, to the cropping listener.
 */
public class CroppingTaskAuto extends CroppingTaskBase
{
    private static final String TAG = CroppingTaskAuto.class.getName();

    private ZPassport m_zcard;
    private int resizeHeight = 0;
    /**
     * Caller-supplied ARGB pixels in row-major order; the array reference is kept as is, and its
     * length must be at least the product of the two detector dimensions read in
     * processCapturedImage.
     */
    private int[] croppedImage = null;

    public CroppingTaskAuto(final Activity norrilinActivity, final ZPassport zcardDetector, final int[] croppedImage,
                            final byte[] photo, final int resizeWidth, final int resizeHeight, final int cardType)
    {
        this.norrilinActivity = norrilinActivity;
        this.m_zcard = zcardDetector;
        this.croppedImage = croppedImage;
        this.resizeWidth = resizeWidth;
        // Stored here but recomputed from the aspect ratio in processCapturedImage whenever
        // resizeWidth is non-zero.
        this.resizeHeight = resizeHeight;
        this.cardType = cardType;
        this.photo = photo;
    }

    @Override
    protected void onPreExecute()
    {
        callCssnCardCroppingListenerOnStart(norrilinActivity);
    }

    @Override
    protected Void doInBackground(String... params)
    {
        // The temporary file written here is what onPostExecute decodes into originalCapture, so
        // the save has to run before that step.
        saveBitmap(photo);
        processCapturedImage(croppedImage, resizeWidth, resizeHeight);

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // Decoding happens on the UI thread after the background work, reading the file that
        // saveBitmap left in place.
        originalCapture = getPhotoFromFolder();
        // Both helpers post to the UI thread, and each one finishes the activity and clears the
        // cropping flag; the original capture is posted first, so the listener gets it before the
        // cropped card.
        callNorrilinOriginalCaptureListenerOnFinish(norrilinActivity, originalCapture);
        callNorrilinCardCroppingListenerOnFinish(norrilinActivity, croppedCard, false, cardType);
        // Clearing the fields releases this task's references to the bitmaps once they have been
        // handed over.
        croppedCard = null;
        originalCapture = null;
    }

    private void processCapturedImage(int[] croppedImage, int resizeWidth, int resizeHeight)
    {
        Utils.appendLog("Cropping TaskAuto", "processCapturedImage(int[] " + croppedImage + ", int " + resizeWidth + ")");
        try{
            // These two detector values serve as the bitmap's width and height; setPixels reads
            // exactly that many pixels from croppedImage.
            int width = m_zcard.b();
            int height = m_zcard.c();
            Utils.appendLog("Cropping TaskAuto", "processCapturedImage width " + width);
            Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            temp.setPixels(croppedImage, 0, width, 0, 0, width, height);
            // Example: a 1000x630 crop with resizeWidth 1250 gives a ratio of 1.5873 and a
            // resizeHeight of (int)787.5, which is 787.
            if (resizeWidth != 0)
            {
                // keep the aspect ratio of the detected crop
                float ratio = (float)width / height;
                resizeHeight = (int)(resizeWidth/ratio);
                croppedCard = Bitmap.createScaledBitmap(temp, resizeWidth, resizeHeight, true);
            }
            else
            {
                // A zero resizeWidth keeps the crop at its detected size.
                croppedCard = temp;
            }
            Utils.appendLog("Cropping TaskAuto", "croppedCard ");

        }catch (Exception e){
            Utils.appendLog(TAG, e.getMessage());
        }
    }

    /**
     * Deletes any previous temporary file, then writes the bytes; returns false only when opening
     * or writing throws an IOException.
     */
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

    /**
     * Reopens the temporary file written by saveBitmap; if it cannot be opened, the exception is
     * printed and a null stream is passed on to decodeStream.
     */
    private Bitmap getPhotoFromFolder()
    {
        File tmpDir = norrilinActivity.getDir(TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
        File tmpFile = new File(tmpDir, TEMP_PHOTO_FILENAME);
        FileInputStream currInputStream = null;
        try
        {
            currInputStream = new FileInputStream(tmpFile);
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(currInputStream);
        if (currInputStream != null)
        {
            try
            {
                currInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
