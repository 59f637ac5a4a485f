/*
 * Writes a captured JPEG to the private temp file, decodes it and runs the card detector on its
 * pixels. On success it crops and optionally scales the result. The temp file is deleted right
 * after detection, before cropping starts. onPostExecute delivers croppedCard to the listener with
 * card type 0 and the inherited isBackSide, which this constructor does not set.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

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

public class _CroppingTaskPDF417 extends _CroppingTaskBase
{
    private static final String TAG = _CroppingTaskPDF417.class.getCanonicalName();


    /**
     * Sets only the activity, the photo bytes and the target width; cardType and isBackSide keep
     * the base class's values.
     */
    public _CroppingTaskPDF417(Activity norrilinActivity, byte[] _photo, int _resizeWidth)
    {
        this.norrilinActivity = norrilinActivity;

        photo = _photo;
        resizeWidth = _resizeWidth;
    }

    @Override protected void onPreExecute()
    {
        callCssnCardCroppingListenerOnStart(norrilinActivity);
    }

    @Override protected Void doInBackground(String... params)
    {
        boolean sstatus = saveBitmap(photo);

        photo = null;

        // When the save fails the crop is skipped and croppedCard is cleared, so the listener gets
        // null.
        if( ! sstatus )
        {
            if (croppedCard != null) croppedCard.recycle();
            croppedCard = null;
            return null;
        }

        cardCropAndScale(resizeWidth);

        return null;
    }

    @Override protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // Reports card type 0 whatever the detector found.
        callNorrilinCardCroppingListenerOnFinish(norrilinActivity, croppedCard, isBackSide, 0);

        croppedCard = null;
    }

    /**
     * Deletes and rewrites the shared temp file; returns false only when opening or writing
     * throws.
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

    /**
     * Writes data to a NorrilinMobileSDK folder on external storage, creating it if needed. The
     * name carries a timestamp to the second, so two calls in the same second write to the same
     * file. Write errors are logged and not returned.
     */
    private void savetodisk(byte[] data) {
        FileOutputStream outStream = null;

        // Write to SD Card
        String _path = Environment.getExternalStorageDirectory().toString();

        File sampleDir = new File(_path + "/NorrilinMobileSDK");
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timestamp = s.format(new Date());
        File outFile = new File(sampleDir.getAbsolutePath() + "/PDF415 - " + timestamp + ".jpg");
        try {
            outStream = new FileOutputStream(outFile);
            outStream.write(data);
            outStream.close();
        } catch (IOException e) {
            Utils.appendLog("PictureDemo", "Exception in photoCallback");
        }
        finally {
            if(outStream != null){
                try {
                    outStream.close();
                    outStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }
    //Crop and scale the card image:
    private void cardCropAndScale(int resizeWidth)
    {
        // Unlike the manual task, this sets no originalCapture and keeps only the detection status
        // once the temp file is gone.
        long time = System.currentTimeMillis();

        System.gc();
        croppedCard = null;
        zcardany card = null;
        try
        {
            card = new zcardany();            // create the object
            card.create();

            boolean status = false;
            try {
                File dir = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                File cameraFile = new File(dir, "NorrilinTempPhoto.jpg");

                FileInputStream fileInpuStream = null;

                try {

                        try {
                            fileInpuStream = new FileInputStream(cameraFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Bitmap bmp = BitmapFactory.decodeStream(fileInpuStream);
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        int[] frame = new int[w * h];
                        bmp.getPixels(frame, 0, w, 0, 0, w, h);


                        // Only a return of 1 counts as a detected card.
                        status = (card.detectBuffer(frame, w, h) == 1);

                } finally {
                    try {
                        {
                            File dir1 = norrilinActivity.getDir("NorrilinMobileSDK", Context.MODE_PRIVATE);
                            File cardFile = new File(dir1, "NorrilinTempPhoto.jpg");
                            cardFile.delete();
                            if (fileInpuStream != null) {
                                fileInpuStream.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A decode or detection failure is logged here and leaves status false, so the
                // crop below is skipped.
                Utils.appendLog(TAG, e.getMessage());
            }

            if( status )
            {
                int out[] = card.crop(resizeWidth);
                int outw = card.getCropWidth();
                int outh = card.getCropHeight();

                // Copy the cropped pixels into a bitmap, then scale it to the requested width
                if(out != null && outw != 0 && outh != 0)
                {
                    croppedCard = Bitmap.createBitmap(outw, outh, Bitmap.Config.ARGB_8888);
                    croppedCard.setPixels(out, 0, outw, 0, 0, outw, outh);
                }

                if(resizeWidth != 0) {
                    // Scales to resizeWidth and keeps the aspect ratio; for example a crop of
                    // 800x500 with resizeWidth 640 gives 640 / 1.6 = 400 rows.
                    croppedCard = Bitmap.createScaledBitmap(croppedCard, resizeWidth,(int)(resizeWidth  / (((float)outw/outh))), false);
                }
            }
        }
        catch (Exception e) {
            Utils.appendLog(TAG, e.getMessage());
        }
        // Frees the detector once cropping is finished or has failed.
        if (card != null) card.release();
    }
}
