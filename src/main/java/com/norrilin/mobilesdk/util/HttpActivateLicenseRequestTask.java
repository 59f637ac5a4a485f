/*
 * Activates a licence key with a single GET request and reports the response body to an optional
 * listener. The URL comes from a format template with two slots, filled with the cloud address and
 * then the licence key. Before execution the caller sets the address and key through the
 * constructors or setters, and sets the listener. errorCode stays at 200 when the request
 * completes, becomes 0 when no network is available, and becomes 4 on any exception.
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

public class HttpActivateLicenseRequestTask extends AsyncTask<String, String, String> {
    /**
     * The first %s takes cloudAddress and the second takes licenceKey, in that order.
     */
    private String activateLicenceKeyURL = "https://%s/CSSNService/CardProcessor/ActivateLicenseKey/%s";
    private String cloudAddress = "";
    private String licenceKey = "";
    private Context context;
    /**
     * This value is passed to the listener together with the result string.
     */
    private int errorCode = 200;
    public NetworkListener _listener;

    public HttpActivateLicenseRequestTask(Context _context){
        context = _context;
    }

    public HttpActivateLicenseRequestTask(Context _context, String _cloudAddress) {
        context = _context;
        cloudAddress = _cloudAddress;
    }

    /**
     * The given path replaces the whole template, so it needs the same two %s slots. The key still
     * comes from setLicenseKey.
     */
    public HttpActivateLicenseRequestTask(Context _context, String _cloudAddress, String _requestPath, String _licenseKey) {
        context = _context;
        cloudAddress = _cloudAddress;
        activateLicenceKeyURL = _requestPath;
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

    public void setListener(NetworkListener _listener) {
        this._listener = _listener;
    }

    @Override
    protected String doInBackground(String... _params) {

        // Without a network connection no request is attempted, and an error string is returned
        // with code 0.
        if (!Utils.isNetworkAvailable(context)) {
            errorCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();
        Formatter fmt = new Formatter();
        Request request;
        try {
            String url = fmt.format(activateLicenceKeyURL, cloudAddress, licenceKey).toString();
            request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status is, and errorCode stays 200 in that
            // case.
            return response.body().string();

        } catch (ProtocolException e) {
            Utils.appendLog("debug:","failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (IOException e) {
            Utils.appendLog("debug:","failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (ParseException e) {
            Utils.appendLog("debug:","failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } catch (Exception e){
            Utils.appendLog("debug:","failed: " + e.getMessage());
            errorCode = 4;
            return e.getMessage();
        } finally {
            // The Formatter is closed on every path, including the early returns above.
            fmt.close();
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener is optional. If it is set after the task has finished, it never receives
        // the result.
        if (_listener != null)
            _listener.networkRequestCompleted(result,errorCode);
    }
}
