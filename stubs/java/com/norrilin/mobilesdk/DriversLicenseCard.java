// Stand-in for the ID SDK's DriversLicenseCard, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of processing a driver's licence. The JSON keys are the getter names without "get"
 * (e.g. "NameFirst", "DateOfBirth4"); a missing key gives "". Dates are MM-dd-yyyy for the "4"
 * variants and MM-dd-yy otherwise. "FaceImage" is a Base64-encoded image.
 */
public class DriversLicenseCard implements Card {

    private String nameFirst;
    private String nameLast;
    private String license;
    private String dateOfBirth;
    private String dateOfBirth4;
    private String address;
    private String county;
    private String expirationDate;
    private String expirationDate4;
    private String issueDate;
    private String state;
    private String docType;
    private Bitmap faceImage;
    private int cardRegion;

    public static DriversLicenseCard licenseCardWithJson(String json, int cardRegion) throws JSONException {
        JSONObject o = new JSONObject(json);
        DriversLicenseCard c = new DriversLicenseCard();
        c.cardRegion = cardRegion;
        c.nameFirst = o.optString("NameFirst", "");
        c.nameLast = o.optString("NameLast", "");
        c.license = o.optString("License", "");
        c.dateOfBirth = o.optString("DateOfBirth", "");
        c.dateOfBirth4 = o.optString("DateOfBirth4", "");
        c.address = o.optString("Address", "");
        c.county = o.optString("County", "");
        c.expirationDate = o.optString("ExpirationDate", "");
        c.expirationDate4 = o.optString("ExpirationDate4", "");
        c.issueDate = o.optString("IssueDate", "");
        c.state = o.optString("State", "");
        c.docType = o.optString("DocType", "");
        c.faceImage = decodeImage(o.optString("FaceImage", ""));
        return c;
    }

    static Bitmap decodeImage(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameLast() {
        return nameLast;
    }

    public String getLicense() {
        return license;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfBirth4() {
        return dateOfBirth4;
    }

    public String getAddress() {
        return address;
    }

    public String getCounty() {
        return county;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getExpirationDate4() {
        return expirationDate4;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getState() {
        return state;
    }

    public String getDocType() {
        return docType;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }
}
