/*
 * Saves a downscaled bitmap as a PNG in the app cache and wraps files as multipart form parts for
 * OkHttp uploads, plus a check for a null or empty list. saveCardBitmap returns the saved file's
 * absolute path, or null when the bitmap is unusable or writing fails.
 */
package com.dalravo.greenlight.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUtils {


    public static String saveCardBitmap(Context context, Bitmap bitmap) {
        // Bitmaps that are null, or no more than 10 pixels on either side, are refused with null.
        if (bitmap != null && bitmap.getWidth() > 10 && bitmap.getHeight() > 10) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String date = sdf.format(cal.getTime());
            // Names differ only by the day and a random number from 0 to 99.
            File file = new File(context.getCacheDir(), "/CSSNCardCropped" + date + "_" + new Random().nextInt(100) + ".png");
            FileOutputStream fOut = null;
            try {
                Bitmap saveBitmap = bitmap;

                // Scales the longer side to 400 pixels and keeps the aspect ratio, so 800x600
                // gives ratio 0.5 and 400x300.
                if (bitmap.getWidth() >= 400 || bitmap.getHeight() >= 400) {
                    float ratio = 400f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    saveBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), false);
                }

                fOut = new FileOutputStream(file);

                // PNG is lossless, so the quality value 80 has no effect.
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                fOut.flush();
                fOut.close();

                // Only the scaled copy is recycled, so the caller's bitmap stays usable.
                if (saveBitmap != bitmap) {
                    saveBitmap.recycle();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException ignored) {
                    }
                }
                return null;
            }
            return file.getAbsolutePath();
        }
        return null;
    }

    public static MultipartBody.Part createFileBody(File file, String name) {

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        // The MIME type comes from the file extension; an unknown extension gives a null media
        // type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        RequestBody requestFile =
                RequestBody.create(
                        mimeType != null ? MediaType.parse(mimeType) : null,
                        file);

        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    public static boolean isNullArray(ArrayList arrayList) {
        if (arrayList == null) {
            return true;
        }
        return arrayList.size() == 0;
    }
}
