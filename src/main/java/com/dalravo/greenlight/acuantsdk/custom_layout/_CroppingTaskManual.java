/*
 * Saves a captured JPEG byte array to one fixed file in the app's private NorrilinMobileSDK
 * directory, then reads it back and crops it with a detector. A cardType of 2 takes the passport
 * path and any other value takes the card path. doInBackground must write the file before either
 * crop method runs, because both read that same file and delete it in their finally blocks.
 * Results sit in the inherited croppedCard and originalCapture fields. onPostExecute hands them to
 * listener callbacks and then clears them, rotating them 180 degrees first on a Nexus 5X model.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;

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

public class _CroppingTaskManual extends _CroppingTaskBase
{
    private static final String TAG = _CroppingTaskManual.class.getCanonicalName();
    /**
     * Values for the mode argument of passportCropAndScale; doInBackground passes only
     * CROPPING_FROM_FILE.
     */
    private static final int CROPPING_FROM_BUFFER = 1;
    private static final int CROPPING_FROM_FILE = 2;
    /**
     * Return code from the passport detector that allows cropping; any other status leaves
     * croppedCard null.
     */
    private static final int PASSPORT_PROCESS_SUCCEED = 1;
    /**
     * Stores the activity, the JPEG bytes, the target width, the card type and the side in
     * inherited fields; the camera argument is not kept.
     */
    public _CroppingTaskManual(Activity norrilinActivity, Camera camera, byte[] _photo, int _resizeWidth, int _cardType, boolean _isBackSide)
    {
        this.norrilinActivity = norrilinActivity;

        photo = _photo;
        resizeWidth = _resizeWidth;
        cardType = _cardType;
        isBackSide = _isBackSide;
    }

    public _CroppingTaskManual(Activity norrilinActivity, byte[] _photo, int _resizeWidth, int _cardType, boolean _isBackSide)
    {
        this.norrilinActivity = norrilinActivity;

        photo = _photo;
        resizeWidth = _resizeWidth;
        cardType = _cardType;
        isBackSide = _isBackSide;
    }

    @Override
    protected void onPreExecute()
    {
        // Tells the listener that cropping has started, before the background step saves the
        // photo.
        callCssnCardCroppingListenerOnStart(norrilinActivity);
    }

    /**
     * Walks parentDir depth-first and returns every file whose name ends in ".jpg" or ".JPG"; for
     * example x.jpg, sub/y.JPG and z.png give [x.jpg, sub/y.JPG], while a name like "a.Jpg" is
     * skipped.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            }
            else {
                if(file.getName().endsWith(".jpg") || file.getName().endsWith(".JPG")){
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    @Override protected Void doInBackground(String... params)
    {
        boolean saveSuccess = saveBitmap(photo);

        // Drops the task's hold on the raw JPEG once it is on disk, so it is not kept while the
        // full frame is decoded.
        photo = null;

        // On a failed save no crop runs and croppedCard is cleared, so onPostExecute delivers
        // null.
        if (!saveSuccess) {
            if (croppedCard != null) croppedCard.recycle();
            croppedCard = null;
            return null;
        }

        // Card type 2 is the passport path, which detects straight from the saved file and is
        // never scaled to resizeWidth.
        if (cardType == 2)
        {
            passportCropAndScale(CROPPING_FROM_FILE);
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
        // Rotate the images by 180 degrees on Nexus 5X
        if(Build.MODEL.equalsIgnoreCase("Nexus 5X"))
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(180.f);
            // Only non-passport crops are rotated; for cardType 2 just the original capture turns.
            if(croppedCard != null && (cardType != 2)) {
                croppedCard = Bitmap.createBitmap(croppedCard, 0, 0, croppedCard.getWidth(), croppedCard.getHeight(), matrix, true);
            }
            if(originalCapture != null) {
                originalCapture = Bitmap.createBitmap(originalCapture, 0, 0, originalCapture.getWidth(), originalCapture.getHeight(), matrix, true);
            }

        }
        // The original frame goes to its listener before the cropped result; both may be null.
        callNorrilinOriginalCaptureListenerOnFinish(norrilinActivity, originalCapture);
        callNorrilinCardCroppingListenerOnFinish(norrilinActivity, croppedCard, isBackSide, cardType);

        // Clears the fields so the bitmaps are not kept by the finished task.
        croppedCard = null;
        originalCapture = null;
    }

    /**
     * Replaces the single temp file with the whole byte array; returns false only if opening or
     * writing throws, since an IOException on close is just printed.
     */
    protected boolean saveBitmap(byte[] photo)
    {
        long time = System.currentTimeMillis();
        File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
        File cameraFile = new File(dir, "NorrilinTempPhoto.jpg");

        if(cameraFile.exists())
            cameraFile.delete();

        boolean error = false;
        FileOutputStream fileOutStream = null;
        try {
            fileOutStream = new FileOutputStream(cameraFile);
            fileOutStream.write(photo);

        } catch (IOException e) {
            Utils.appendLog(TAG, "Exception while saving the photo ..");
            error = true;
        }
        finally {
            if(fileOutStream != null){
                try {
                    fileOutStream.close();
                    fileOutStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return !error;
        }

    //Crop and scale the card image:
    private void cardCropAndScale(int resizeWidth)
    {
        // Decodes the temp file and copies its pixels into an int array with a row stride of w.
        // detectBuffer must return 1 before crop(resizeWidth) runs.
        long time = System.currentTimeMillis();
        System.gc();
        croppedCard = null;
        zcardany card = null;

        FileInputStream fileInpuStream = null;
        File cameraFile = null;
        try {
            card = new zcardany();
            card.create();

            boolean status = false;

                File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                cameraFile = new File(dir, "NorrilinTempPhoto.jpg");
                try {
                    fileInpuStream = new FileInputStream(cameraFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The full decoded frame becomes originalCapture before detection, so it is
                // delivered even when no card is found.
                Bitmap bmp = BitmapFactory.decodeStream(fileInpuStream);
                originalCapture = bmp;
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // One int per pixel; for example a 1920x1080 frame needs 2,073,600 ints, about 8.3
                // MB.
                int[] frame = new int[w*h];
                bmp.getPixels(frame,0,w,0,0,w,h);

                status = (card.detectBuffer(frame, w, h) == 1);

            if( status )
            {
                int[] out = card.crop(resizeWidth);
                int outw = card.getCropWidth();
                int outh = card.getCropHeight();

                // Copy the cropped pixels into a bitmap, then scale it to the requested width
                if(out != null && outw != 0 && outh != 0)
                {
                    croppedCard = Bitmap.createBitmap(outw, outh, Bitmap.Config.ARGB_8888);
                    croppedCard.setPixels(out, 0, outw, 0, 0, outw, outh);
                }

                if(resizeWidth != 0) {
                    // Keeps the crop's aspect ratio: height = resizeWidth / (outw/outh); for
                    // example outw 1000, outh 630 and resizeWidth 1012 give 1012 / 1.5873 =
                    // 637.56, truncated to 637.
                    croppedCard = Bitmap.createScaledBitmap(croppedCard, resizeWidth,(int)(resizeWidth  / (((float)outw/outh))), false);
                }
            }
        }
        catch (Exception e) {
            // Any failure in decoding, detection or cropping is only logged, so croppedCard stays
            // null or unscaled.
            Utils.appendLog(TAG, e.getMessage());

        }
        finally {
            try {
                    // The temp file is deleted whatever the outcome, so each crop needs a new
                    // saveBitmap call.
                    File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                    File cardFile = new File(dir, "NorrilinTempPhoto.jpg");
                    cardFile.delete();

                    if (fileInpuStream != null) {
                        fileInpuStream.close();
                    }
                } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the detector after cleanup; card is still null only if its constructor threw.
        if (card != null) card.release();
    }

    //crop passport
    private void passportCropAndScale(int mode)  {
        // mode picks between passing decoded pixels to detect and letting detectFromFile read the
        // saved path. Both also pass the width from the controller singleton. The outer try only
        // catches an IOException from closing the stream.
        FileInputStream fileInpuStream = null;
        try {
            Bitmap bmp = null;
            int w;
            int h;
            try {
                zpassportany card = new zpassportany();            // create the object
                card.create();
                int status;
                long time = System.currentTimeMillis();

                File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                File cameraFile = new File(dir, "NorrilinTempPhoto.jpg");
                String filePath = cameraFile.getAbsolutePath();

                try {
                    fileInpuStream = new FileInputStream(cameraFile);
                    bmp = BitmapFactory.decodeStream(fileInpuStream);
                    // The file is decoded in both modes, since the decoded bitmap is delivered as
                    // originalCapture.
                    originalCapture = bmp;

                    if(mode == CROPPING_FROM_BUFFER)
                    {
                        w = bmp.getWidth();
                        h = bmp.getHeight();
                        int[] frame = new int[w * h];
                        bmp.getPixels(frame, 0, w, 0, 0, w, h);

                        int statusRes = card.detect(frame, w, h, _NorrilinAndroidMobileSDKController.getInstance().getWidth());
                        status = statusRes;
                    }
                    // for Case when the application gives a filepath and does not give the buffer
                    else
                    {
                        // The detector reads the JPEG from the path itself, so the decoded bitmap
                        // serves only as the original capture.
                        status = card.detectFromFile(filePath, _NorrilinAndroidMobileSDKController.getInstance().getWidth());
                    }

                    if (status == PASSPORT_PROCESS_SUCCEED) {
                        // Passport crops take no width argument and are delivered at the
                        // detector's own size.
                        int[] out = card.crop();
                        if (out != null) {
                            // Prints the milliseconds from detector creation to a successful crop.
                            time = System.currentTimeMillis() - time;

                            System.out.println(time);

                            int outw = card.getCropWidth();
                            int outh = card.getCropHeight();

                            croppedCard = Bitmap.createBitmap(outw, outh, Bitmap.Config.ARGB_8888);
                            croppedCard.setPixels(out, 0, outw, 0, 0, outw, outh);
                        }
                    }

                }
                catch(Exception e){
                    Utils.appendLog(TAG, e.getMessage());
                }
                finally {
                    // Releases the detector even when detection or cropping throws.
                    card.release();
                }
            }
            catch(Exception e){
                Utils.appendLog(TAG, e.getMessage());
            }
            finally {
                // Deletes the temp file and closes the stream after every attempt.
                File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                File cardFile = new File(dir, "NorrilinTempPhoto.jpg");
                cardFile.delete();
                if(fileInpuStream != null) {
                    fileInpuStream.close();
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }
    }
    }
