/*
 * Sends card images, and for some card types a barcode text, to a processing endpoint as an HTTP
 * POST, and reports the outcome to an optional listener. The front and back bitmaps are compressed
 * to JPEG, written to cache files, and assembled into a request body whose layout depends on
 * cardType and cardRegion. The request carries an Authorization header built from the licence key
 * and goes to the URL passed as the first execute argument. The response becomes the result string
 * plus codeError, both delivered in onPostExecute. codeError is 200 on success, 0 with no network,
 * 4 on failure, and 5 on a socket timeout.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpProcessImageRequestTask extends AsyncTask<String, String, String> {
    private static final String backImageFileName = "backSideCardPhoto.JPEG";
    private static final String frontImageFileName = "frontSideCardPhoto.JPEG";
    private static final String pdf417FileName = "barcodeString.txt";
    private static final String DUAL_FRONT_IMAGE = "photo1.JPEG";
    /**
     * This is the JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int SENT_IMAGE_QUALITY_JPEG_COMPRESSION = 75;
    private static final String TAG = HttpProcessImageRequestTask.class.getName();

    private int cardType;
    private int cardRegion;
    /**
     * This is set during the background step and read in onPostExecute.
     */
    private int codeError = 200;
    private Context context;
    private Bitmap frontImage;
    private Bitmap backImage;
    private String licenseKey;
    private String pdf417;
    protected NetworkListener networkListener;
    /**
     * doInBackground replaces this client with one that has explicit timeouts before the call.
     */
    private OkHttpClient client = new OkHttpClient();


    public HttpProcessImageRequestTask(Context _context,
                                       Bitmap _frontImage,
                                       Bitmap _backImage,
                                       int _cardType,
                                       int _region,
                                       String _licencKey,
                                       String _pdf417) {

        this.context = _context;
        this.frontImage = _frontImage;
        this.backImage = _backImage;
        this.cardType = _cardType;
        this.cardRegion = _region;
        this.pdf417 = _pdf417;
        this.licenseKey = _licencKey;

    }

    protected void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    protected void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    protected void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }

    protected void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setListener(NetworkListener _listener) {
        this.networkListener = _listener;
    }

    @Override
    protected String doInBackground(String... _params) {

        if (!Utils.isNetworkAvailable(context)) {
            codeError = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/png");
        MediaType MEDIA_TYPE_PDF417 = MediaType.parse("text/plain");

        try {

            // Both temp files are always created and written. A null bitmap leaves its stream
            // empty, so the file has zero bytes.
            File frontImageTempFile = new File(context.getCacheDir(), frontImageFileName);
            frontImageTempFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (frontImage != null)
                frontImage.compress(Bitmap.CompressFormat.JPEG, SENT_IMAGE_QUALITY_JPEG_COMPRESSION, bos);
            byte[] frontImageBitmapData = bos.toByteArray();

            File backImageTempFile = new File(context.getCacheDir(), backImageFileName);
            backImageTempFile.createNewFile();
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            if (backImage != null)
                backImage.compress(Bitmap.CompressFormat.JPEG, SENT_IMAGE_QUALITY_JPEG_COMPRESSION, bos1);
            byte[] backImageBitmapData = bos1.toByteArray();

            FileOutputStream fos = new FileOutputStream(frontImageTempFile);
            try {
                fos.write(frontImageBitmapData);
            } finally {
                fos.close();
            }

            FileOutputStream fos2 = new FileOutputStream(backImageTempFile);
            try {
                fos2.write(backImageBitmapData);
            } finally {
                fos2.close();
            }

            RequestBody requestBody = null;

            // Type 1 sends the front image as "file" and adds the back image as "file2" only when
            // one exists.
            if (cardType == 1) {
                if (backImage != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", frontImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                            .addFormDataPart("file2", backImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, backImageTempFile))
                            .build();
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", frontImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                            .build();
                }
            } else if (cardType == 0) {
                // For type 0 in regions 0 or 1, the barcode text is sent in place of the back
                // image. pdf417 must not be null here, because isEmpty is called on it.
                if ((cardRegion == 0) || (cardRegion == 1)) {

                    if (pdf417.isEmpty()) {
                        // An empty barcode is sent as the literal text NA, so the part is never
                        // empty.
                        pdf417 = "NA";
                    }

                    File pdf417Temp = new File(context.getCacheDir(), pdf417FileName);
                    pdf417Temp.createNewFile();
                    FileOutputStream fos3 = new FileOutputStream(pdf417Temp);
                    try {
                        fos3.write(pdf417.getBytes());
                    } finally {
                        fos3.close();
                    }

                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", DUAL_FRONT_IMAGE, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                            .addFormDataPart("file2", pdf417FileName, RequestBody.create(MEDIA_TYPE_PDF417, pdf417Temp))
                            .build();

                } else if (backImage != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", frontImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                            .addFormDataPart("file2", backImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, backImageTempFile))
                            .build();
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", frontImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                            .build();
                }
            } else if (cardType == 3) {
                // Type 3 always sends both parts, even when the back file is empty.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", frontImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile))
                        .addFormDataPart("file2", backImageFileName, RequestBody.create(MEDIA_TYPE_IMAGE, backImageTempFile))
                        .build();
            } else {
                // Any other type sends the front file as the raw body instead of a multipart form.
                requestBody = RequestBody.create(MEDIA_TYPE_IMAGE, frontImageTempFile);
            }

            String license;
            // The header is the prefix plus the output of Encoding.a on the key bytes, with
            // newlines removed. A null key sends NA instead.
            if(licenseKey != null) {
                String encodedKey = Encoding.a(licenseKey.getBytes());
                license = "LicenseKey ".concat(encodedKey).replaceAll("\n", "");
            } else {
                license = "NA";
            }

            // The system http.agent property is appended to a fixed prefix.
            String ua = "idScanGO/".concat(System.getProperty("http.agent"));
            Request request = new Request.Builder()
                    .header("Accept","*/*")
                    .addHeader("Authorization", license)
                    .addHeader("User-Agent", ua)
                    .addHeader("Accept-Encoding", "gzip, deflate")
                    .addHeader("Accept-Language","es, en, fr, de, ja, nl, it, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, es-MX, en-AU, en-us;q=0.8")
                    .url(_params[0])
                    .post(requestBody)
                    .build();

            // The client allows 10 s to connect, 15 s to write and 30 s to read. A read that
            // exceeds this surfaces as a SocketTimeoutException.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                Utils.appendLog(TAG, "Unexpected code " + response);
                response.close();
                // This exception is caught by the IOException handler below, so the result becomes
                // its message and codeError becomes 4.
                throw new IOException("Unexpected code " + response);
            }

            // Only exactly 200 returns the body. Other 2xx codes are reported as
            // NorrilinErrorUnknown.
            if (response.code() == 200) {
                // The body is read once here and returned as the result with codeError left at
                // 200.
                return response.body().string();
            } else if (response.code() == 408){
                Utils.appendLog(TAG, "webservice call, request timed out.");
                codeError = 5;
                return "NorrilinErrorTimedOut";
            } else {
                Utils.appendLog(TAG, "failed: " + response.toString());
                response.close();
                codeError = 4;
                return "NorrilinErrorUnknown";
            }

        } catch (SocketTimeoutException e){
            Utils.appendLog(TAG, "webservice call, request timed out.");
            codeError = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e){
            Utils.appendLog(TAG, "failed: " + e.getMessage());
            codeError = 4;
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener is optional. Without one, the result is dropped.
        if (networkListener != null)
            networkListener.networkRequestCompleted(result,codeError);
    }
}
