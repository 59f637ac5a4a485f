/*
 * Fetches licence details with a GET request authorised by the licence key and reports the
 * response body to an optional listener. cloudAddress fills the single slot of the URL template.
 * The key is passed through Encoding.a, stripped of newlines, and sent with a fixed prefix in the
 * Authorization header. errorCode stays at 200 when the request completes, becomes 0 when no
 * network is available, and becomes 4 on any exception. The body is returned whatever the HTTP
 * status is.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpValidateLicenseRequestTask extends AsyncTask<String, String, String> {
    /**
     * The template has one %s slot, which takes cloudAddress.
     */
    private String licenceDetailsURL = "https://%s/CSSNService/CardProcessor/GetLicenseDetails";
    private String cloudAddress = "";
    private String licenceKey = "";
    private Context context;
    /**
     * This value is passed to the listener alongside the result. A value set through setErrorCode
     * is kept unless the background step overwrites it.
     */
    private int errorCode = 200;
    public NetworkListener _listener;

    private static final String TAG = HttpValidateLicenseRequestTask.class.getName();

    public HttpValidateLicenseRequestTask(Context _context){
        this.context = _context;
    }

    protected String getLicenceDetailsURL() {
        return licenceDetailsURL;
    }

    /**
     * A replacement template must keep a single %s slot, because only cloudAddress is passed to
     * format.
     */
    protected void setLicenceDetailsURL(String licenceDetailsURL) {
        this.licenceDetailsURL = licenceDetailsURL;
    }

    protected String getCloudAddress() {
        return cloudAddress;
    }

    public void setCloudAddress(String cloudAddress) {
        this.cloudAddress = cloudAddress;
    }

    protected String getLicenceKey() {
        return licenceKey;
    }

    public void setLicenseKey(String _licenceKey) {
        this.licenceKey = _licenceKey;
    }

    protected Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setListener(NetworkListener _listener) {
        this._listener = _listener;
    }
    @Override
    protected String doInBackground(String... _params) {


        // Without a network connection no request is made, and an error string is returned with
        // code 0.
        if (!Utils.isNetworkAvailable(context)) {
            errorCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();
        Formatter fmt = new Formatter();
        Request request;
        try {
            String url = fmt.format(licenceDetailsURL, cloudAddress).toString();
            String encodedKey= Encoding.a(licenceKey.getBytes());
            // Newlines are removed so the header value stays on one line.
            String license="LicenseKey ".concat(encodedKey).replaceAll("\n", "");

            request = new Request.Builder()
                    .header("Authorization",license)
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            // Any status, including an error status, returns its body with errorCode unchanged.
            return response.body().string();

        } catch (ProtocolException e) {
            Utils.appendLog(TAG,"failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.appendLog(TAG,"failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (ParseException e) {
            Utils.appendLog(TAG,"failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (Exception e){
            Utils.appendLog(TAG,"failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        }finally {
            // The Formatter is closed on every path, including the early returns.
            fmt.close();
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener must be set before the task finishes, or the result is not delivered.
        if (_listener != null)
            _listener.networkRequestCompleted(result,errorCode);
    }
}
