/*
 * Gson-mapped model of one dispensary as sent by the server: profile, contact and social fields,
 * location, opening hours, deals and product catalogue, plus client-side pickup and reward state
 * that has no JSON name. Several getters compute their result instead of returning a field.
 * getDealCategories and getCategories attach the matching deals and products to each category on
 * every call, and getOpenTime picks today's hours out of openTimes. getOpenTimes copies the
 * dispensary time zone onto its entries, and getDistance measures from the last saved location.
 * Equality and hashing use dispId alone, so instances with the same id are interchangeable in sets
 * and maps.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.utils.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Dispensary implements Serializable {


    @SerializedName("avg_review")
    @Expose
    private AvgReview avgReview;

    @SerializedName("disp_id")
    @Expose()
    private int dispId;

    @SerializedName("disp_name")
    @Expose()
    private String dispName;

    @SerializedName("domain")
    @Expose()
    private String domain;

    @SerializedName("logo")
    @Expose()
    private String logo = "";

    @SerializedName("cover")
    @Expose()
    private String cover = "";

    @SerializedName("description")
    @Expose()
    private String description;

    @SerializedName("weedmap")
    @Expose()
    private String weedmap;

    @SerializedName("weedmap_count")
    @Expose()
    private int weedmapCount;

    @SerializedName("weedmap_rate")
    @Expose()
    private float weedmapRate;

    @SerializedName("range_type")
    @Expose()
    private int rangeType;

    @SerializedName("lng")
    @Expose
    private double lng;

    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("address_label")
    @Expose
    private String addressLabel;

    @SerializedName("short_address")
    @Expose
    private String short_address;

    @SerializedName("facebook_id")
    @Expose
    private String facebook_id;

    @SerializedName("contact_name")
    @Expose()
    private String contactName;

    @SerializedName("disp_email")
    @Expose()
    private String dispEmail;

    @SerializedName("manager_email")
    @Expose()
    private String manager_email;

    @SerializedName("disp_phone")
    @Expose()
    private String dispPhone;

    @SerializedName("reward_enabled")
    @Expose()
    private int enable_reward;
    @SerializedName("fulfillment_time")
    @Expose
    private int fulfillment_time;
    @SerializedName("facebook")
    @Expose()
    private String facebook = "";
    @SerializedName("instagram")
    @Expose()
    private String instagram = "";
    @SerializedName("twitter")
    @Expose()
    private String twitter = "";

    @SerializedName("is_hidden")
    @Expose()
    private int isHidden;

    @SerializedName("is_deleted")
    @Expose()
    private int isDeleted;

    @SerializedName("is_recurred")
    @Expose()
    private int isRecurred;

    @SerializedName("has_followed")
    @Expose()
    private int has_followed;

    @SerializedName("open_times")
    @Expose()
    private ArrayList<OpenTime> openTimes;

    @SerializedName("deal_categories")
    @Expose()
    private ArrayList<DealCategory> dealCategories;

    @SerializedName("categories")
    @Expose()
    private ArrayList<Category> categories;

    @SerializedName("deals")
    @Expose()
    private ArrayList<Deal> deals;

    @SerializedName("items")
    @Expose()
    private ArrayList<Product> items;

    @SerializedName("disp_timezone")
    @Expose()
    private String dispensaryTimezone;


    @SerializedName("distance")
    @Expose
    private double distance;

    @SerializedName("oa_loyalty_enabled")
    @Expose()
    private int oaLoyaltyEnabled;

    /**
     * Today's opening and closing values; getOpenTime or the setters write them, and they are
     * never read from JSON.
     */
    private int fromTime, toTime;
    /**
     * getOpenTime rebuilds this on every call, so a value stored through setOpenTime lasts only
     * until the next call to getOpenTime.
     */
    private OpenTime openTime;

    /**
     * Pickup scheduling state that callers set; none of these fields has a JSON name.
     */
    private ArrayList<String> timeReserve;

    private ArrayList<ObjectTimePickUp> objectTimePickUps;

    private TimeReserve timePickuped;

    public int getEnable_reward() {
        return enable_reward;
    }

    public void setEnable_reward(int enable_reward) {
        this.enable_reward = enable_reward;
    }

    /**
     * Reward details that callers set; unlike the mapped fields above, this carries no Gson
     * annotations.
     */
    private Reward reward;

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public Dispensary() {

    }

    public ArrayList<ObjectTimePickUp> getObjectTimePickUps() {
        return objectTimePickUps;
    }

    public void setObjectTimePickUps(ArrayList<ObjectTimePickUp> objectTimePickUps) {
        this.objectTimePickUps = objectTimePickUps;
    }

    public TimeReserve getTimePickuped() {
        return timePickuped;
    }

    public void setTimePickuped(TimeReserve timePickuped) {
        this.timePickuped = timePickuped;
    }

    /**
     * Groups the flat deals list under its categories by matching deal category ids, then returns
     * the same category objects with their deal lists filled in. It does this work on each call,
     * at a cost of categories times deals comparisons.
     */
    public ArrayList<DealCategory> getDealCategories() {

        // Grouping runs only when deals is non-null. In that case dealCategories must also be
        // non-null, and each deal needs a non-null category id, or the loops throw
        // NullPointerException.
        if (deals != null) {
            for (DealCategory dealCatItem : dealCategories) {
                ArrayList<Deal> dealArrayList = new ArrayList<>();
                for (Deal dealItem : deals) {
                    // Ids compare case-insensitively. With deals whose ids are "a", "A" and "b",
                    // category "a" gets the first two and category "b" gets the third.
                    if (dealItem.getDeal_cat_id().equalsIgnoreCase(dealCatItem.getDeal_cat_id()))
                        dealArrayList.add(dealItem);
                }
                // A fresh list replaces each category's previous deals, so repeated calls don't
                // duplicate entries; a category that no deal matches gets an empty list.
                dealCatItem.setDeals(dealArrayList);
            }
        }
        return dealCategories;
    }

    public void setDealCategories(ArrayList<DealCategory> dealCategories) {
        this.dealCategories = dealCategories;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public void setItems(ArrayList<Product> items) {
        this.items = items;
    }

    /**
     * Builds a new OpenTime from today's entry in openTimes and mirrors its from and to values
     * into the fromTime and toTime fields. So getFromTime and getToTime report whatever the last
     * call found.
     */
    public OpenTime getOpenTime() {
        // Calendar.getInstance uses the device's default time zone, so the weekday is the
        // device's; dispensaryTimezone is only copied onto the result.
        Calendar c = Calendar.getInstance();
        new SimpleDateFormat("EEEE");
        openTime = new OpenTime();
        openTime.setDispensaryTimezone(dispensaryTimezone);
        // Today's entry in openTimes, indexed from Sunday = 0
        int thu = c.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a Wednesday (4) gives index 3.
        // openTimes needs seven Sunday-first entries here, or get throws
        // IndexOutOfBoundsException.
        fromTime = openTimes.get(thu).getFromTime();
        toTime = openTimes.get(thu).getToTime();
        openTime.setDay(openTimes.get(thu).getDay());
        openTime.setToTime(toTime);
        openTime.setFromTime(fromTime);

        return openTime;
    }

    public void setOpenTime(OpenTime openTime) {
        this.openTime = openTime;
    }

    public int getDispId() {
        return dispId;
    }

    public void setDispId(int dispId) {
        this.dispId = dispId;
    }

    public String getDispName() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Null becomes an empty string, and a value starting with "http" (which covers "https" too)
     * comes back unchanged. Anything else is treated as a relative path, so "logo/a.png" comes
     * back as the media base URL followed by "logo/a.png".
     */
    public String getLogo() {
        if (logo == null)
            return "";
        if (logo.startsWith("http"))
            return logo;
        return "https://media.example/" + logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Follows the same null, absolute and relative rules as getLogo.
     */
    public String getCover() {
        if (cover == null)
            return "";
        if (cover.startsWith("http"))
            return cover;
        return "https://media.example/" + cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public String getWeedmap() {
        return weedmap;
    }

    public void setWeedmap(String weedmap) {
        this.weedmap = weedmap;
    }

    public int getWeedmapCount() {
        return weedmapCount;
    }

    public void setWeedmapCount(int weedmapCount) {
        this.weedmapCount = weedmapCount;
    }

    public float getWeedmapRate() {
        return weedmapRate;
    }

    public void setWeedmapRate(float weedmapRate) {
        this.weedmapRate = weedmapRate;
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

    public int getIsRecurred() {
        return isRecurred;
    }

    public void setIsRecurred(int isRecurred) {
        this.isRecurred = isRecurred;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDispEmail() {
        return dispEmail;
    }

    public void setDispEmail(String dispEmail) {
        this.dispEmail = dispEmail;
    }

    public String getDispPhone() {
        return dispPhone;
    }

    public void setDispPhone(String dispPhone) {
        this.dispPhone = dispPhone;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    /**
     * Two dispensaries are equal when their dispIds match, whatever their other fields hold. Null
     * or any other type falls through to Object.equals, which returns false for them.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Dispensary) {
            return ((Dispensary) obj).getDispId() == dispId;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Returns dispId, which stays consistent with equals because both depend on that id alone.
     */
    @Override
    public int hashCode() {
        return dispId;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    /**
     * Computes the distance on each call, from the last latitude and longitude saved in
     * AppPreference to this dispensary's lat and lng, in whatever unit
     * StringUtil.getDistanceInMeters returns.
     */
    public double getDistance() {
        return StringUtil.getDistanceInMeters(AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng(),
                lat, lng);
    }

    /**
     * An exactly-zero latitude or longitude swaps both for the saved last location. For example,
     * (0.0, -118.2) is measured from the saved point, not from longitude -118.2.
     */
    public double getDistance(double latitude, double longitude) {
        if (latitude == 0.0 || longitude == 0.0) {
            latitude = AppPreference.INSTANCE.getLastLat();
            longitude = AppPreference.INSTANCE.getLastLng();
        }
        return StringUtil.getDistanceInMeters(latitude, longitude,
                lat, lng);
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Copies dispensaryTimezone onto the hour entries the first time it finds them without one,
     * then returns the same list.
     */
    public ArrayList<OpenTime> getOpenTimes() {
        // Only the first entry is checked; when it lacks a time zone, every entry is stamped. A
        // non-null list must be non-empty, because get(0) throws on an empty one.
        if (openTimes != null && openTimes.get(0) != null && openTimes.get(0).getDispensaryTimezone() == null) {
            for (OpenTime item : openTimes)
                item.setDispensaryTimezone(dispensaryTimezone);
        }
        return openTimes;
    }

    public void setOpenTimes(ArrayList<OpenTime> openTimes) {
        this.openTimes = openTimes;
    }


    public ArrayList<String> getTimeReserve() {
        return timeReserve;
    }

    public void setTimeReserve(ArrayList<String> timeReserve) {
        this.timeReserve = timeReserve;
    }

    public int getHas_followed() {
        return has_followed;
    }

    public void setHas_followed(int has_followed) {
        this.has_followed = has_followed;
    }

    public AvgReview getAvgReview() {
        return avgReview;
    }

    public int getFulfillment_time() {
        return fulfillment_time;
    }

    public void setFulfillment_time(int fulfillment_time) {
        this.fulfillment_time = fulfillment_time;
    }

    public void setAvgReview(AvgReview avgReview) {
        this.avgReview = avgReview;
    }

    public String getDispensaryTimezone() {
        return dispensaryTimezone;
    }

    public void setDispensaryTimezone(String dispensaryTimezone) {
        this.dispensaryTimezone = dispensaryTimezone;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getShort_address() {
        return short_address;
    }

    public void setShort_address(String short_address) {
        this.short_address = short_address;
    }

    /**
     * Groups items under their categories the same way getDealCategories groups deals. It needs
     * categories to be non-null whenever items is, and it replaces each category's product list on
     * every call.
     */
    public ArrayList<Category> getCategories() {
        if (items != null) {
            for (Category categoryItem : categories) {
                ArrayList<Product> products = new ArrayList<>();
                for (Product productItem : items) {
                    // Category ids are ints compared with ==, where deal category ids are strings
                    // compared ignoring case.
                    if (productItem.getCatId() == categoryItem.getCatId())
                        products.add(productItem);
                }
                categoryItem.setProducts(products);
            }
        }

        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getManager_email() {
        return manager_email;
    }

    public void setManager_email(String manager_email) {
        this.manager_email = manager_email;
    }

    public int getOaLoyaltyEnabled() {
        return oaLoyaltyEnabled;
    }

    public void setOaLoyaltyEnabled(int oaLoyaltyEnabled) {
        this.oaLoyaltyEnabled = oaLoyaltyEnabled;
    }
}
