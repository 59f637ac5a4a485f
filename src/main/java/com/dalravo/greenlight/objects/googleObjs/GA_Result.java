/*
 * Maps one result object from a JSON response onto a list of address components, a geometry object
 * and a formatted address string, using Gson's @SerializedName keys.
 */
package com.dalravo.greenlight.objects.googleObjs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GA_Result {

    @SerializedName("address_components")
    @Expose
    private ArrayList<GA_AddressComponent> addressComponents = null;
    @SerializedName("geometry")
    @Expose
    private GA_Geometry geometry;

    /**
     * The JSON key is formatted_address, while the field and its accessors are named
     * formatterAddress. Code that reads the key by name must use the JSON spelling.
     */
    @SerializedName("formatted_address")
    @Expose
    private String formatterAddress;

    public ArrayList<GA_AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public void setAddressComponents(ArrayList<GA_AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public GA_Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(GA_Geometry geometry) {
        this.geometry = geometry;
    }

    public String getFormatterAddress() {
        return formatterAddress;
    }

    public void setFormatterAddress(String formatterAddress) {
        this.formatterAddress = formatterAddress;
    }
}
