/*
 * getService caches one Retrofit service and builds it again only when the base URL property no
 * longer matches the URL used last time. The interceptor reads AppPreference on every request, so
 * signing in or out changes the header without a rebuild.
 */
package com.dalravo.greenlight.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's Retrofit service. The base URL is the system property "greenlight.api_url", by
 * default AppConfigs.API_URL. The caller's identity goes in the Authorization header once a
 * profile is stored. Callbacks run on the main thread.
 */
public class ApiClient {
    /**
     * Also used by GoogleApiClient, and it posts each Retrofit callback to the main looper.
     */
    static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
    private static ApiInterface service;
    private static String serviceUrl;

    /**
     * Synchronized so that callers racing on a URL change build a single service and leave service
     * and serviceUrl matching.
     */
    public static synchronized ApiInterface getService() {
        String url = System.getProperty("greenlight.api_url", AppConfigs.API_URL);
        // A first call builds the service, an unchanged URL returns the cached one, and a changed
        // property builds a new one.
        if (service == null || !url.equals(serviceUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The header is added only when both a profile and an access token are stored;
                    // otherwise the request goes out unchanged.
                    if (AppPreference.INSTANCE.getProfile() != null && AppPreference.INSTANCE.getAccessToken() != null) {
                        request = request.newBuilder()
                                .header("Authorization", AppPreference.INSTANCE.getAuthorization())
                                .build();
                    }
                    return chain.proceed(request);
                }
            }).build();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            // Saved after the build, so the next call compares against the URL this service uses.
            serviceUrl = url;
        }
        return service;
    }
}
