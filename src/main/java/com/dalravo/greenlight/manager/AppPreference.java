/*
 * An enum singleton that keeps the session and app data in memory and mirrors most of it into the
 * default SharedPreferences. Objects are stored as JSON through Gson and flags as ints. init must
 * run first: it creates the preferences handle and Gson and loads every persisted value into the
 * fields. Most setters update the field and then commit synchronously. getCart and
 * getOrderResponse re-read storage on each call, while the other getters return the cached field.
 * Active rewards and dispensary lists live only in memory and are lost when the process ends.
 */
package com.dalravo.greenlight.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalravo.greenlight.objects.ActiveReward;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.IdScanConfig;
import com.dalravo.greenlight.objects.ListFollow;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.objects.response.CommonDataResponse;
import com.dalravo.greenlight.objects.response.ListDispensaryResponse;
import com.dalravo.greenlight.objects.response.OrderResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Manage data on devices
 */
public enum AppPreference {
    /**
     * The single instance, created once by the JVM when the enum is first used.
     */
    INSTANCE;
    private SharedPreferences preferences;
    public Gson mGson;
    /**
     * These are the storage keys. Renaming one makes previously saved data unreachable under the
     * new name.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String CHECK_ALLOW_LOCATION = "allow_location";
    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_COMMON_DATA  = "common_data";
    private static final String KEY_CART  = "product_cart";
    private static final String KEY_ENABLE_NOTIFY  = "enable_notify";
    private static final String KEY_LIST_FOLLOWING  = "list_following";
    private static final String KEY_ORDER_RESPONE  = "order_respone";
    private static final String KEY_NOTE = "key_note";
    private static final String KEY_REWARD = "key_reward";
    private static final String KEY_TUTORIAL = "key_tutorial";
    private static final String KEY_EARNREWARD = "key_earnreward";
    private static final String KEY_FOLLOW = "key_follow";

    /**
     * In-memory copies filled by readData. Until init runs they are null, and the int flags are 0.
     */
    private Cart cart;
    private Profile profile;
    private CommonDataResponse commonData;
    private ListFollow followings;
    private ArrayList<ActiveReward> activeRewards;
    private Location location;

    private String notePickup ;
    private int haveShowReward;
    private int haveShowTutorual;
    private int haveShowEarnReward;
    private int haveShowFollow;
    private  OrderResponse orderResponse;
    private ListDispensaryResponse listDispensaryResponse;
    /**
     * Must be called before any other member, because every other method uses preferences or
     * mGson. Calling it again rebuilds Gson and reloads all the fields from storage.
     */
    public static void init(final Context context) {
        INSTANCE.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        INSTANCE.mGson = new GsonBuilder().create();
        INSTANCE.readData();
    }

    /**
     * Gson returns null for a null JSON string, so a key that was never saved leaves its field
     * null. The int flags default to 0. Active rewards and the dispensary lists are not restored
     * here.
     */
    private void readData(){
        location = mGson.fromJson(preferences.getString(KEY_LAST_LOCATION, null), Location.class);
        profile = mGson.fromJson(preferences.getString(KEY_USER_PROFILE, null), Profile.class);
        commonData = mGson.fromJson(preferences.getString(KEY_COMMON_DATA, null), CommonDataResponse.class);
        cart = mGson.fromJson(preferences.getString(KEY_CART, null), Cart.class);
        followings = mGson.fromJson(preferences.getString(KEY_LIST_FOLLOWING, null), ListFollow.class);
        orderResponse = mGson.fromJson(preferences.getString(KEY_ORDER_RESPONE, null), OrderResponse.class);
        notePickup = preferences.getString(KEY_NOTE, null);
        haveShowReward = preferences.getInt(KEY_REWARD,0);
        haveShowTutorual = preferences.getInt(KEY_TUTORIAL,0);
        haveShowEarnReward = preferences.getInt(KEY_EARNREWARD,0);
        haveShowFollow = preferences.getInt(KEY_FOLLOW,0);
    }

    public void setAccessToken(final String token) {
        // commit() writes to disk synchronously and returns only after the write completes. The
        // token is not cached in a field; getAccessToken reads it from storage each time.
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).commit();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Builds "userId|token", encodes it as UTF-8 and then as URL-safe Base64 without line breaks.
     * For example, user id 42 and token "abc" give "42|abc", which encodes to "NDJ8YWJj". A
     * profile must be set, because its user id is read first.
     */
    public String getAuthorization() {
        String userId = String.valueOf(profile.getUserId());
        String authorization = userId + "|" + getAccessToken();
        try {
            return Base64.encodeToString(authorization.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDeviceToken() {
        // Returns an empty string rather than null when no device token was ever stored.
        return preferences.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(final String token) {
        preferences.edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    public ArrayList<Category> getCategories(){
        // Returns null when no common data has been loaded or saved yet.
        if(commonData!=null) return commonData.getCategories();
        return null;
    }
    public ArrayList<Variant> getVariantsActive(){
        // Unlike getCategories, this has no null check, so common data must already be present.
        return  commonData.getActiveVariants();
    }

    public int getMaxPrice(){
        // Rounds up to the next whole number before converting to int; for example, 49.2 becomes
        // 50.
        return  (int) Math.ceil( commonData.getMaxPrice());
    }
    public CommonDataResponse getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonDataResponse commonData) {
        // A null argument is ignored, so a failed fetch cannot wipe the cached and stored common
        // data.
        if(commonData==null) return;
        this.commonData = commonData;
        preferences.edit().putString(KEY_COMMON_DATA, mGson.toJson(commonData)).commit();
    }

    public void setLocation(final Location location) {
        // A null location is serialized as the JSON text "null", which Gson reads back as null on
        // the next init.
        this.location = location;
        preferences.edit().putString(KEY_LAST_LOCATION, mGson.toJson(location)).commit();
    }

    /**
     * When location is null, the call throws and is caught. The method then falls back to the
     * profile's latitude, and to 0 if there is no profile either. For example, with no location
     * and no profile it returns 0.
     */
    public double getLastLat() {
        try {
            return this.location.getLat();
        }catch (Exception e){
            e.printStackTrace();
            if(profile!=null) return profile.getLat();
        }
        return 0;
    }

    /**
     * Uses the same fallback chain as getLastLat: the saved location first, then the profile, then
     * 0.
     */
    public double getLastLng() {
        try {
            return this.location.getLng();
        }catch (Exception e){
            e.printStackTrace();
            if(profile!=null) return profile.getLng();
        }
        return 0;
    }

    public void setProfile(final Profile profile) {
        // Saving a null profile stores the JSON text "null", so the user reads back as signed out
        // after a restart.
        this.profile = profile;
        preferences.edit().putString(KEY_USER_PROFILE, mGson.toJson(profile)).commit();
    }

    public Profile getProfile() {
        return profile;
    }
    public OrderResponse getOrderResponse() {
        // Reloads from storage on every call and overwrites the cached field with the result.
        orderResponse = mGson.fromJson(preferences.getString(KEY_ORDER_RESPONE, null), OrderResponse.class);
        return orderResponse;

    }

    public void setOrderResponse(OrderResponse orderResponse) {
        this.orderResponse = orderResponse;
        preferences.edit().putString(KEY_ORDER_RESPONE, mGson.toJson(orderResponse)).commit();
    }

    /**
     * Clears the profile, token, followings and location, resets the pickup note to an empty
     * string rather than null, and resets the reward and tutorial flags. The cart, common data,
     * device token, earn-reward and follow flags, and the notification and location settings are
     * all kept.
     */
    public void signOut() {
        setProfile(null);
        setAccessToken(null);
        setFollowings(null);
        setNotePickup("");
        setLocation(null);
        setHaveShowReward(0);
        setHaveShowTutorual(0);
    }

    public void setCheckAllowLocation(boolean isLocation){
        // Stored only in preferences, with no cached field.
        preferences.edit().putBoolean(CHECK_ALLOW_LOCATION,isLocation).commit();
    }

    public boolean getAllowLocation(){
        // Defaults to false until the user's choice has been saved.
        return  preferences.getBoolean(CHECK_ALLOW_LOCATION,false);
    }

    public Cart getCart() {
        // Reloads the cart from storage each time. A stored cart that lacks a dispensary or an
        // item list is reported as null, so callers treat it the same as no cart, even though the
        // cached field still holds it.
        cart = mGson.fromJson(preferences.getString(KEY_CART, null), Cart.class);
        if (cart != null&&(cart.getDispensary()==null||cart.getItems()==null)) {
            return null;
        }
        return cart;
    }

    public ListDispensaryResponse getListDispensaryResponse() {
        // Held only in memory; it is never written to preferences.
        return listDispensaryResponse;
    }

    public void setListDispensaryResponse(ListDispensaryResponse listDispensaryResponse) {
        this.listDispensaryResponse = listDispensaryResponse;
    }

    /**
     * Package-private and held only in memory; it is set only by setDispensary.
     */
    ArrayList<Dispensary> dispensaries;
    public void setDispensary(ArrayList<Dispensary> listDispensaryResponse) {
        this.dispensaries = listDispensaryResponse;

    }

    public void setCart(Cart cart) {
        this.cart = cart;
        preferences.edit().putString(KEY_CART, mGson.toJson(cart)).commit();
    }

    public void setEnableNotification(int isEnable){
        preferences.edit().putInt(KEY_ENABLE_NOTIFY,isEnable).commit();
    }
    public int getEnableNotification(){
        // Returns -1 when the setting was never saved, which keeps "unset" distinct from 0.
        return  preferences.getInt(KEY_ENABLE_NOTIFY,-1);
    }
    public ListFollow getFollowings() {
        return followings;
    }

    public void setFollowings(ListFollow followings) {
        this.followings = followings;
        preferences.edit().putString(KEY_LIST_FOLLOWING, mGson.toJson(followings)).commit();
    }

    public ArrayList<ActiveReward> getActiveRewards() {
        // Held only in memory, so it is null after a restart until it is set again.
        return activeRewards;
    }

    public void setActiveRewards(ArrayList<ActiveReward> activeRewards) {
        this.activeRewards = activeRewards;
    }


    public String getNotePickup() {
        // Null if never saved. After signOut it is an empty string.
        return notePickup;
    }

    public void setNotePickup(String notePickup) {
        this.notePickup = notePickup;
        preferences.edit().putString(KEY_NOTE, notePickup).commit();
    }

    /**
     * These show-once flags are ints loaded in readData, where 0 means not yet shown.
     */
    public int getHaveShowTutorual() {
        return haveShowTutorual;
    }

    public void setHaveShowTutorual(int haveShowTutorial) {
        this.haveShowTutorual = haveShowTutorial;
        preferences.edit().putInt(KEY_TUTORIAL, haveShowTutorial).commit();
    }

    public int getHaveShowReward() {
        return haveShowReward;
    }

    public void setHaveShowReward(int haveShowReward) {
        this.haveShowReward = haveShowReward;
        preferences.edit().putInt(KEY_REWARD, haveShowReward).commit();
    }



    public int getHaveShowEarnReward() {
        return haveShowEarnReward;
    }

    public void setHaveShowEarnReward(int haveShowEarnReward) {
        this.haveShowEarnReward = haveShowEarnReward;
        preferences.edit().putInt(KEY_EARNREWARD, haveShowEarnReward).commit();
    }

    public int getHaveShowFollow() {
        return haveShowFollow;
    }

    public void setHaveShowFollow(int haveShowFollow) {
        this.haveShowFollow = haveShowFollow;
        preferences.edit().putInt(KEY_FOLLOW, haveShowFollow).commit();
    }

    /**
     * Returns false every time, independent of any stored value.
     */
    public boolean hideReservation(){
        return false;
    }
    /**
     * Returns null every time.
     */
    public IdScanConfig getIdConfig(){
        return null;
    }

    /**
     * The last saved location, which may be null. getLastLat and getLastLng add the fallback to
     * the profile on top of this value.
     */
    public Location getLocation() {
        return location;
    }
}
