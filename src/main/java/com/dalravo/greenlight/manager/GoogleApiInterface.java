/*
 * Retrofit declarations of GET requests to Google Places and Geocoding web service paths, resolved
 * against the base URL of the Retrofit client that builds them. Each method returns an unexecuted
 * Call whose JSON body is parsed into the named response type, and each argument becomes the URL
 * query parameter named in its annotation.
 */
package com.dalravo.greenlight.manager;

import com.dalravo.greenlight.objects.googleObjs.GA_AddressResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_AutocompletePlaceResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_MeetupResponse;
import com.dalravo.greenlight.objects.googleObjs.GA_PlaceDetailResponse;
import com.dalravo.greenlight.objects.googleObjs.GetZipcodeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleApiInterface {
    /**
     * Sends the typed text as input; the response lists candidate places whose ids can be passed
     * to getDetailPlace.
     */
    @GET("place/autocomplete/json")
    Call<GA_AutocompletePlaceResponse> getAutocompletePlace(
            @Query("input") String request,
            @Query("key") String key);
    @GET("place/details/json")
    Call<GA_PlaceDetailResponse> getDetailPlace(
            @Query("placeid") String placeId,
            @Query("key") String key);
    /**
     * Reverse geocoding: latlng is one string holding both coordinates, and the result is parsed
     * into the zipcode response type.
     */
    @GET("geocode/json")
    Call<GetZipcodeResponse> getZipcode(
            @Query("latlng") String latlng,
            @Query("key") String key);
    /**
     * Forward geocoding by address text; it shares GetZipcodeResponse with getZipcode and takes no
     * key argument.
     */
    @GET("geocode/json")
    Call<GetZipcodeResponse> getLatlng(
            @Query("address") String address);
    /**
     * Retrofit leaves out a query parameter whose value is null, so pagetoken can be null when
     * requesting the first page; location and radius are passed as preformatted strings.
     */
    @GET("place/nearbysearch/json")
    Call<GA_MeetupResponse> getSafeSpot(
            @Query("location") String location,
            @Query("radius") String radius,
            @Query("type") String type,
            @Query("pagetoken") String pagetoken,
            @Query("key") String key);
    @GET("place/textsearch/json")
    Call<GA_AddressResponse> getPlace(
            @Query("query") String query,
            @Query("key") String key);
}
