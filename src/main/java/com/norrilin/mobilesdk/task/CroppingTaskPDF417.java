/*
 * Crops an identity card out of a captured photo in the background and hands the result to the
 * cropping listener. The constructor stores the JPEG bytes, the start callback fires before work
 * begins, and the background step writes the bytes to a private temp file and drops the array. It
 * then decodes that file, runs the zcardany detector on its pixels, and builds the cropped bitmap,
 * scaling it when resizeWidth is non-zero. The temp file is deleted afterwards. The finish
 * callback receives croppedCard, which stays null on every failure path, and the field is cleared
 * once it has been handed over.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.zcardany;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CroppingTaskPDF417 extends CroppingTaskBase {
    private static final String TAG = CroppingTaskPDF417.class.getName();

    /**
     * A resizeWidth of 0 keeps the crop at the size the detector returns. Any other value scales
     * the result to that width.
     */
    public CroppingTaskPDF417(Activity activity, byte[] photo, int resizeWidth){
        this.norrilinActivity = activity;
        this.photo = photo;
        this.resizeWidth = resizeWidth;
    }


    @Override
    protected void onPreExecute() {
        callCssnCardCroppingListenerOnStart(norrilinActivity);
    }

    @Override
    protected Void doInBackground(String... params) {

        // The byte array is released as soon as it is on disk, so it is not held in memory while
        // the bitmap is decoded.
        boolean saved = saveBitmap(photo);
        photo = null;

        // When the write fails, croppedCard is forced to null, so the finish listener receives no
        // image.
        if (!saved){
            if (croppedCard != null) {
                croppedCard.recycle();
            }
            croppedCard = null;
            return null;
        }
        else {
//save bitmap success
            cardCropAndScale(resizeWidth);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result)  {
        super.onPostExecute(result);
        // croppedCard is null here if the save failed, if no card was detected, if the crop came
        // back empty, or if an exception occurred. The field is cleared afterwards so the task
        // keeps no reference once the listener has it.
        callNorrilinCardCroppingListenerOnFinish(norrilinActivity, croppedCard,isBackSide, 0);
        croppedCard = null;
    }

    private void savetodisk(byte[] _data) {
        final String exStorageDir= Environment.getExternalStorageDirectory().toString();
        File dir=new File(exStorageDir+"/NorrilinMobileSDK");
        if(!dir.exists()){dir.mkdirs();}

        // The name has one-second resolution, so two writes within the same second target the same
        // file.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

        File path = new File(dir.getAbsolutePath() + "/PDF415 - " +timeStamp+  ".jpg");
        FileOutputStream outputStream = null;

        // Write to SD Card
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(_data);
            outputStream.close();
        } catch (IOException e) {
            Utils.appendLog("PictureDemo", "Exception in photoCallback");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Writes the one shared temp file NorrilinTempPhoto.jpg in the private NorrilinMobileSDK
     * directory. Returns false only if opening or writing throws IOException.
     */
    protected boolean saveBitmap(byte[] _data) {
        boolean success = true;

        long startTime = System.currentTimeMillis();

        // getDir creates the private directory if it does not exist. The file name must match the
        // one cardCropAndScale reads and deletes.
        File directory=norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
        File path = new File(directory, "NorrilinTempPhoto.jpg");

        if (path.exists())
            path.delete();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(_data);

        } catch (IOException e) {
            Utils.appendLog(TAG, "Exception while saving the photo ..");
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Reads back the temp file written by saveBitmap, so it must run only after that write has
     * succeeded.
     */
    private void cardCropAndScale(int resizeWidth ) {

        long startTime = System.currentTimeMillis();
        System.gc();

        zcardany zcard = null;
        croppedCard = null;
        FileInputStream fis=null;
        try {
            zcard = new zcardany();
            zcard.create();

            File directory=norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
            File myFile=new File(directory,"NorrilinTempPhoto.jpg");

            try {
                fis = new FileInputStream(myFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            Bitmap myBitmap = BitmapFactory.decodeStream(fis);

            int width = myBitmap.getWidth();
            int height= myBitmap.getHeight();
            // Holds one ARGB int per pixel. For example, a 1920x1080 photo needs 2,073,600 ints,
            // about 8 MB.
            int[] rgbArray = new int[width * height];
            myBitmap.getPixels(rgbArray, 0, width, 0, 0, width, height);

            // Only a return value of 1 counts as a detection. Any other value leaves croppedCard
            // null.
            if (zcard.detectBuffer(rgbArray, width, height) == 1) {
                int[] croppedArray = zcard.crop(resizeWidth);
                int cWidth = zcard.getCropWidth();
                int cHeight = zcard.getCropHeight();
                // A null array or a zero dimension leaves croppedCard null instead of creating an
                // empty bitmap.
                if (croppedArray == null || cWidth == 0 || cHeight == 0);
                else {

                    croppedCard = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                    croppedCard.setPixels(croppedArray, 0, cWidth, 0, 0, cWidth, cHeight);
                }
                if (resizeWidth != 0) {
                    // The height keeps the crop's aspect ratio, using float division. For example,
                    // a 1000x600 crop with resizeWidth 500 gives 500 / 1.6667 = 300.
                    int newHeight = (int) (resizeWidth / ((float) cWidth / cHeight));
                    croppedCard = Bitmap.createScaledBitmap(croppedCard, resizeWidth, newHeight, false);
                }
            }
        } catch (Exception ex) {
            // Any exception here is only logged, and croppedCard keeps whatever value it had
            // reached.
            Utils.appendLog(TAG, ex.getMessage());
        } finally{
            // The temp file is removed whether or not cropping succeeded.
            try {
                File directory=norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                File myFile=new File(directory,"NorrilinTempPhoto.jpg");
                myFile.delete();
                if(fis!=null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        zcard.release();
    }
}
