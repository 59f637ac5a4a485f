/*
 * Declares the Retrofit contract for the app's backend. Each method maps to one HTTP endpoint
 * whose relative path resolves against the base URL of the Retrofit instance that implements it.
 * Each method returns a Call that the caller must execute or enqueue before anything is sent.
 * @Query values go into the URL, @Path values fill the braces, @Field values form a
 * form-urlencoded body, and @Part values build a multipart body. Responses are turned into the
 * named response classes by the converter configured on that Retrofit instance.
 */
package com.dalravo.greenlight.manager;

import com.dalravo.greenlight.objects.CodeResponse;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.objects.events.Product_ids;
import com.dalravo.greenlight.objects.response.ActiveRewardResponse;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.objects.response.CommonDataResponse;
import com.dalravo.greenlight.objects.response.DispensaryRespone;
import com.dalravo.greenlight.objects.response.FollowResponse;
import com.dalravo.greenlight.objects.response.IdScanResponse;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.ListReviewResponse;
import com.dalravo.greenlight.objects.response.ListSearchResponse;
import com.dalravo.greenlight.objects.response.ListSuggestionResponse;
import com.dalravo.greenlight.objects.response.LocationResponse;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.objects.response.ProductResponse;
import com.dalravo.greenlight.objects.response.ProfileResponse;
import com.dalravo.greenlight.objects.response.ReviewResponse;
import com.dalravo.greenlight.objects.response.RewardRespone;
import com.dalravo.greenlight.objects.response.SupportResponse;
import com.dalravo.greenlight.objects.response.VersionResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface implement Retrofit
 */
public interface ApiInterface {

    /**
     * Sends the credentials and device id as form fields and expects the signed-in user's profile
     * back in a ProfileResponse.
     */
    @POST("login")
    @FormUrlEncoded
    Call<ProfileResponse> login(@Field("account") String account,
                         @Field("password") String password,
                         @Field("device_id") String device_id);

    /**
     * The OS code is a float, so Retrofit writes it with String.valueOf; for example, 1f goes out
     * as device_os=1.0.
     */
    @GET("index/appVersion")
    Call<VersionResponse> checkAppVersion(@Query("device_os") float device_os);

    /**
     * Sends eleven form fields. The int and double values are written with String.valueOf, so lat
     * 10.5 is sent as "10.5". It returns the same ProfileResponse type as login.
     */
    @POST("register")
    @FormUrlEncoded
    Call<ProfileResponse> register(@Field("email") String email,
                            @Field("full_name") String full_name,
                            @Field("password") String password,
                            @Field("zip_code") String zip_code,
                            @Field("birthday") String birthday,
                            @Field("phone_number") String phone_number,
                            @Field("device_id") String device_id,
                            @Field("device_os") int device_os,
                            @Field("lat") double lat,
                            @Field("lng") double lng,
                            @Field("address_label") String address_label
    );

    /**
     * Only the email is sent; the reply carries just a code.
     */
    @POST("forgotPassword")
    @FormUrlEncoded
    Call<CodeResponse> forgotPassword(@Field("email") String email);

    /**
     * The logout request carries only the device id, with no user field.
     */
    @POST("logout")
    @FormUrlEncoded
    Call<CodeResponse> logout(@Field("device_id") String device_id);

    /**
     * Both this endpoint and the category endpoint below return CommonDataResponse, so one
     * response class covers two different paths.
     */
    @GET("data")
    Call<CommonDataResponse> getCommonData();

    /**
     * This uses the same response type as getCommonData but a different path.
     */
    @GET("category")
    Call<CommonDataResponse> getCategory();

    /**
     * All five filters are primitives, so each one is always present in the query string.
     * only_opening is passed as an int rather than a boolean.
     */
    @GET("dispensary/feed")
    Call<ListDispensaryResponse> getDispensaryFeed(@Query("radius") float radius,
                                                         @Query("pick_time") long pick_time,
                                                         @Query("only_opening") int only_opening,
                                                         @Query("lat") double lat,
                                                         @Query("lng") double lng);

    @GET("dispensary/filter")
    Call<ListSearchResponse> getDispensaryFilter(@Query("key") String key,
                                                         @Query("from_radius") String from_radius,
                                                         @Query("to_radius") String to_radius,
                                                         @Query("lat") double lat,
                                                         @Query("lng") double lng,
                                                         @Query("cat_ids") String cat_ids,
                                                         @Query("variant_ids") int variant_ids,
                                                         @Query("sort_by") int sort_by,
                                                         @Query("from_price") String from_price,
                                                         @Query("to_price") String to_price,
                                                         @Query("page") int page);

    /**
     * This is the same endpoint as the overload above, plus a type query. Java picks the overload
     * by argument count, and a null type omits that parameter.
     */
    @GET("dispensary/filter")
    Call<ListSearchResponse> getDispensaryFilter(@Query("key") String key,
                                                 @Query("from_radius") String from_radius,
                                                 @Query("to_radius") String to_radius,
                                                 @Query("lat") double lat,
                                                 @Query("lng") double lng,
                                                 @Query("cat_ids") String cat_ids,
                                                 @Query("variant_ids") int variant_ids,
                                                 @Query("sort_by") int sort_by,
                                                 @Query("from_price") String from_price,
                                                 @Query("to_price") String to_price,
                                                 @Query("page") int page,
                                                 @Query("type") String type);

    /**
     * The typed key is sent as a single query parameter.
     */
    @GET("search/suggestions")
    Call<ListSuggestionResponse> getSuggestionsSearch(@Query("key") String key);

    /**
     * The id travels only in the path and no form fields are declared. Unlike the other paths,
     * this one begins with "api/".
     */
    @PUT("api/notification/clicked/{id}")
    Call<CartResponse> putNotification(@Path("id") int item_id);

    /**
     * The cart line to delete is chosen only by the id in the path.
     */
    @DELETE("reservation/cart/{item_id}")
    Call<CartResponse> deleteItemInCart(@Path("item_id") int item_id);

    /**
     * The Java parameter product_key is sent under the field name product_id, so the form key is
     * not the variable name. The new quantity goes in qty.
     */
    @PUT("reservation/cart/{item_id}")
    @FormUrlEncoded
    Call<CartResponse> changeProductInCart(@Path("item_id") int item_id,
                                                    @Field("product_id") long product_key,
                                                    @Field("qty") int qty);


    /**
     * The dispensary id fills the {disp_id} path segment.
     */
    @GET("dispensary/reviews/{disp_id}")
    Call<ListReviewResponse>  getListReviews(@Path("disp_id") int id);

    /**
     * Each of the three ratings is a separate int field. order_id is a String here, while other
     * order endpoints take it as an int.
     */
    @POST("review")
    @FormUrlEncoded
    Call<ReviewResponse> postNewReview(@Field("order_id") String order_id,
                                              @Field("disp_id") int disp_id,
                                              @Field("review_title") String review_title,
                                              @Field("content") String content,
                                              @Field("quality_rate") int quality_rate,
                                              @Field("service_rate") int service_rate,
                                              @Field("atmosphere_rate") int atmosphere_rate);

    /**
     * Only the order id is posted to this review endpoint.
     */
    @POST("review/keepReview")
    @FormUrlEncoded
    Call<ReviewResponse>  keepReview(@Field("order_id") String order_id);

    /**
     * Takes no arguments; which cart is returned is not chosen by any parameter here.
     */
    @GET("reservation/cart")
    Call<CartResponse>  getCart();
    /*Get list deal*/
    @GET("dispensary/{disp_id}/deals")
    Call<ProductResponse>  getListDeals(@Path("disp_id") int id, @Query("page") int number_page);

    /*Get list items*/
    @GET("dispensary/{disp_id}/items")
    Call<ProductResponse>  getListProducts(@Path("disp_id") int id, @Query("cat_id") int cat_id, @Query("page") int number_page);

    /*Get list items of All products*/
    @GET("dispensary/{disp_id}")
    Call<DispensaryRespone> getAllProducts(@Path("disp_id") int id, @Query("page") int number_page);
    /*follow Dispensary*/
    @POST("dispensary/follow/{disp_id}")
    @FormUrlEncoded
    Call<FollowResponse> followDespensary(@Path("disp_id") int id, @Field("is_follow") int number_page);
    /*get Dispensary */
    @GET("dispensary/{disp_id}")
    Call<DispensaryRespone> getDispensary(@Path("disp_id") int id);
    /*get followings */
    @GET("user/followings")
    Call<ListFollow> getFollowings(@Query("page")  int number_page);

    /*Get List Support*/
    @GET("faq/groups")
    Call<SupportResponse> getListSupport();
    /**
     * register device token
     * **/
    @POST("device")
    @FormUrlEncoded
    Call<CodeResponse> registerDevice(@Field("device_id") String device_id,
                                      @Field("device_os") String device_os,
                                      @Field("device_token") String device_token,
                                      @Field("user_id") String user_id);

    /**
     * Returns the user's active rewards; no parameters are sent.
     */
    @GET("user/rewards")
    Call<ActiveRewardResponse> getUserRewards();

    /**
     * Checks one zip code and replies with a LocationResponse.
     */
    @POST("verifyZipCode")
    @FormUrlEncoded
    Call<LocationResponse>  verifyZipCode(@Field("zip_code") String zip_code);

    /**
     * The deal id is sent as a String form field.
     */
    @POST("reservation/addDeal")
    @FormUrlEncoded
    Call<CartResponse> addDealToCart(@Field("deal_id") String deal_id);

    /**
     * Serializes the whole Product_ids object as the request body through the converter, rather
     * than as form fields.
     */
    @POST("reservation/cart")
    Call<CartResponse> addToCart(@Body Product_ids product_ids);
    /**
     * Takes the same body type as addToCart but posts to the cartV2 path.
     */
    @POST("reservation/cartV2")
    Call<CartResponse> addToCartv2(@Body Product_ids product_ids);
    /**
     * Rewards are looked up per dispensary through the path id.
     */
    @GET("dispensary/{disp_id}/rewards")
    Call<RewardRespone> getListRewards(@Path("disp_id") int id);

    /**
     * pickup_at is a long and is_asap is an int flag, both written as decimal text. pickup_note
     * may be null, in which case Retrofit leaves that field out.
     */
    @POST("reservation")
    @FormUrlEncoded
    Call<OrderResponse> requestReservation(@Field("pickup_at") long pickup_at,
                                           @Field("phone_number") String phone_number,
                                           @Field("is_asap") int is_asap,
                                           @Field("pickup_note") String pickup_note);
    /**
     * The reservation id is placed in the path.
     */
    @GET("reservation/{order_id}")
    Call<OrderResponse> getReservation(@Path("order_id") int id);

    /**
     * Filters the reservation list by a free-form type string.
     */
    @GET("reservation/list")
    Call<OrderResponse> getReservationHistory(@Query("type") String type);

    /**
     * The new status and the cancel reason are plain strings in the form body, and the order id is
     * in the path.
     */
    @PUT("reservation/updateStatus/{order_id}")
    @FormUrlEncoded
    Call<OrderResponse> updateStatus(@Path("order_id") int id,
                                           @Field("parcel_status") String parcel_status,
                                           @Field("cancel_reason") String cancel_reason);

    /**
     * Adds a reward by reward_id. Removing one uses a different key, reward_item_id, which names
     * the cart line rather than the reward.
     */
    @POST("reservation/addReward")
    @FormUrlEncoded
    Call<CartResponse> addReward(@Field("reward_id") int reward_id);

    /**
     * Expects the cart item id of the reward, not the reward_id that addReward uses.
     */
    @POST("reservation/removeReward")
    @FormUrlEncoded
    Call<CartResponse> removeReward(@Field("reward_item_id") int reward_item_id);

    /**
     * Java overloads this name. This one-argument version POSTs to removeDeal for a single deal
     * item.
     */
    @POST("reservation/removeDeal")
    @FormUrlEncoded
    Call<CartResponse>  deleteDeal(@Field("deal_item_id") String deal_item_id);

    /**
     * The no-argument deleteDeal is a DELETE on clearDeal, a different endpoint from the
     * one-argument form. Choosing the overload chooses the HTTP method and path.
     */
    @DELETE("reservation/clearDeal")
    Call<CartResponse> deleteDeal();

    /**
     * The path ends with a slash, and that slash is part of the resolved URL.
     */
    @POST("reservation/reorder/")
    @FormUrlEncoded
    Call<CartResponse> reOrder(@Field("order_id") int order_id);

    /**
     * The user id fills the path segment.
     */
    @GET("user/profile/{user_id}")
    Call<ProfileResponse> getUserProfile(@Path("user_id") int user_id);

    /**
     * Returns only a CodeResponse for the given order id.
     */
    @GET("review/getByReservation/{order_id}")
    Call<CodeResponse> getReviewByReservation(@Path("order_id") int order_id);

    /**
     * Both settings are sent as strings, not ints or booleans.
     */
    @POST("user/notification")
    @FormUrlEncoded
    Call<CodeResponse> setNotificationSetting(@Field("deals_announcements") String deals_announcements,
                                              @Field("reminders") String reminders);

    /**
     * The old password goes under the field name "password", and the new one goes under
     * "new_password".
     */
    @POST("user/changePassword")
    @FormUrlEncoded
    Call<CodeResponse> changePassword(@Field("password") String old_password, @Field("new_password") String new_password);

    /**
     * Every text value must already be wrapped in a RequestBody. avatar_file has no name in the
     * annotation, so the MultipartBody.Part must carry its own form name. Retrofit skips any part
     * whose value is null, so a null avatar leaves the image unchanged in the request. The
     * parameter named late is sent as "lat".
     */
    @Multipart
    @POST("user/editProfile")
    Call<ProfileResponse> editProfile(@Part("email") RequestBody email,
                                      @Part("full_name") RequestBody full_name,
                                      @Part("username") RequestBody username,
                                      @Part("zip_code") RequestBody zip_code,
                                      @Part("phone_number") RequestBody phone_number,
                                      @Part("birthday") RequestBody birthday,
                                      @Part MultipartBody.Part avatar_file,
                                      @Part("lat") RequestBody late,
                                      @Part("lng") RequestBody lng,
                                      @Part("address_label") RequestBody addressLabel);

    /**
     * The review id is in the path. The title, content and three ratings are form fields, the same
     * ones postNewReview sends.
     */
    @PUT("review/{review_id}")
    @FormUrlEncoded
    Call<ReviewResponse> editReview(@Path("review_id") int id, @Field("review_title")String review_title, @Field("content") String content,
                             @Field("quality_rate") int quality_rate,
                             @Field("service_rate") int service_rate,
                             @Field("atmosphere_rate") int atmosphere_rate);

    /**
     * Sends the scanned ID fields as separate multipart text parts together with one image part.
     * Confidence and doc_authentication are sent as text like the rest. A null image part is
     * omitted from the request.
     */
    @Multipart
    @POST("user/idcard")
    Call<IdScanResponse> addIdScan(@Part("name") RequestBody name,
                                   @Part("license_no") RequestBody licenseNo,
                                   @Part("address") RequestBody address,
                                   @Part("state") RequestBody state,
                                   @Part("country") RequestBody country,
                                   @Part("birthday") RequestBody birthday,
                                   @Part("expire_date") RequestBody expireDate,
                                   @Part("issue_date") RequestBody issueDate,
                                   @Part("confidence") RequestBody confidence,
                                   @Part("doc_authentication") RequestBody docAuthentication,
                                   @Part MultipartBody.Part image);
}
