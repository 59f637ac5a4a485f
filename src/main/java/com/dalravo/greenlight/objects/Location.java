/*
 * Serializable model of a geographic point with optional address details, filled either by Gson
 * from JSON or through its setters. The two-argument constructor sets only the coordinates,
 * leaving city, state, country, zip code and label null. The no-argument constructor also leaves
 * lat and lng at 0.0.
 */
package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Also filled from Google's geometry.location, so "lat" and "lng" must keep these keys.
 */
public class Location implements Serializable {

    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lng")
    @Expose
    private double lng;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("zip_code")
    @Expose
    private String zipCode;

    @SerializedName("address_label")
    @Expose
    private String addressLabel;

    /**
     * Gson and callers that fill fields one setter at a time use this constructor; until lat and
     * lng are set, the point reads as 0.0, 0.0, which looks like a real coordinate.
     */
    public Location() {
    }

    /**
     * Sets only the coordinates: for example, new Location(40.7, -74.0) still has a null city,
     * state and zip code until the setters fill them.
     */
    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
    }
}
