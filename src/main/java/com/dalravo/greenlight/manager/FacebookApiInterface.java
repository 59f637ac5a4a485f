/*
 * A Retrofit contract with one GET that puts a Graph object name into the path and the access
 * token into the query, and returns FacebookRespone.
 */
package com.dalravo.greenlight.manager;

import com.dalravo.greenlight.objects.response.FacebookRespone;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface to interact with Facebook API
 */
public interface FacebookApiInterface {

    @GET("{facebookname}")
    Call<FacebookRespone> getFbId(@Path("facebookname") String title,
                                                      @Query("access_token") String key);

}
