/*
 * Holds one user account as read from and written to JSON through Gson, with each @SerializedName
 * giving the JSON key for its field. Most accessors get and set a field directly. A few getters
 * reshape what is stored: avatar gets a fixed prefix, address label and phone number turn null
 * into an empty string, and the joined time comes back as text. Because the class is Serializable,
 * a whole Profile, including its nested location and notification objects, can also go through
 * Java serialization.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so the runtime objects held in location,
 * notification and phoneCode must also be Serializable, or writing a Profile throws
 * NotSerializableException.
 */
public class Profile implements Serializable {

    /**
     * Starts as the empty string, so a profile whose JSON has no address_label still reads as
     * empty. An explicit JSON null or setAddressLabel(null) replaces it with null, which
     * getAddressLabel covers.
     */
    @SerializedName("address_label")
    @Expose
    private String addressLabel = "";
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("email_verified")
    @Expose
    private String emailVerified;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("location_id")
    @Expose
    private int locationId;
    @SerializedName("birthday")
    @Expose
    private long birthday;
    @SerializedName("age_verified")
    @Expose
    private int ageVerified;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber = "";
    /**
     * Declared as Object, so Gson fills it with whatever JSON type arrives: a String for text, a
     * Double for any number, and a list or a map for nested JSON.
     */
    @SerializedName("phone_code")
    @Expose
    private Object phoneCode;
    @SerializedName("phone_verified")
    @Expose
    private int phoneVerified;
    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lng")
    @Expose
    private double lng;
    @SerializedName("device")
    @Expose
    private String device;

    @SerializedName("blocked_at")
    @Expose
    private long blockedAt;
    @SerializedName("last_login")
    @Expose
    private long lastLogin;
    @SerializedName("joined_at")
    @Expose
    private long joinedAt;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("is_deleted")
    @Expose
    private int isDeleted;
    @SerializedName("has_followed")
    @Expose
    private int hasFollowed;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * The JSON key push_notification differs from the field name, so the field can be renamed
     * without changing the key, while editing the annotation changes which key is read.
     */
    @SerializedName("push_notification")
    @Expose
    private Notification notification;
    private int notifyDeals;
    private int notifyReminders;

    @SerializedName("location")
    @Expose
    private Location location;

    private int verified;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    /**
     * Returns null when no avatar is stored. A value already starting with the fixed prefix comes
     * back unchanged, and any other value gets the prefix added in front, so a stored "img/a.png"
     * is returned as the prefix followed by "img/a.png". The stored field itself is never changed.
     */
    public String getAvatar() {
        if (avatar != null) {
            if (!avatar.startsWith("https://app.example/")) {
                return "https://app.example/" + avatar;
            } else {
                return avatar;
            }
        }
        return null;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Never returns null: a null field reads as the empty string, so callers can use string
     * methods on the result directly.
     */
    public String getAddressLabel() {
        if (addressLabel != null) {
            return addressLabel;
        } else {
            return "";
        }
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getAgeVerified() {
        return ageVerified;
    }

    public void setAgeVerified(int ageVerified) {
        this.ageVerified = ageVerified;
    }

    /**
     * Same null-to-empty rule as getAddressLabel; this field also starts as the empty string.
     */
    public String getPhoneNumber() {
        if (phoneNumber != null) {
            return phoneNumber;
        } else {
            return "";
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Object getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(Object phoneCode) {
        this.phoneCode = phoneCode;
    }

    public int getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(int phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public long getBlockedAt() {
        return blockedAt;
    }

    public void setBlockedAt(long blockedAt) {
        this.blockedAt = blockedAt;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Returns the timestamp as decimal text rather than the long the setter takes, so 1500L comes
     * back as "1500" and an unset value as "0".
     */
    public String getJoinedAt() {
        return String.valueOf(joinedAt);
    }

    public void setJoinedAt(long joinedAt) {
        this.joinedAt = joinedAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getHasFollowed() {
        return hasFollowed;
    }

    public void setHasFollowed(int hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getNotifyDeals() {
        return notifyDeals;
    }

    public void setNotifyDeals(int notifyDeals) {
        this.notifyDeals = notifyDeals;
    }

    public int getNotifyReminders() {
        return notifyReminders;
    }

    public void setNotifyReminders(int notifyReminders) {
        this.notifyReminders = notifyReminders;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }
}
