package com.dalravo.greenlight.manager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit service of Google's Places and Geocoding web APIs. The base URL is the system property
 * "greenlight.google_api", by default AppConfigs.GOOGLE_API. Callbacks run on the main thread.
 */
public class GoogleApiClient {
    private static GoogleApiInterface service;
    private static String serviceUrl;

    public static synchronized GoogleApiInterface getService() {
        String url = System.getProperty("greenlight.google_api", AppConfigs.GOOGLE_API);
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .callbackExecutor(ApiClient.MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GoogleApiInterface.class);
            serviceUrl = url;
        }
        return service;
    }
}
