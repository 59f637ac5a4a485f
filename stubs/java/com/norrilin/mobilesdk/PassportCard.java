// Stand-in for the ID SDK's PassportCard, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of processing a passport. The JSON keys are the getter names without "get"
 * (e.g. "PassportNumber", "ExpirationDate4"); a missing key gives "". Dates are MM-dd-yyyy for
 * the "4" variants and MM-dd-yy otherwise. "FaceImage" is a Base64-encoded image.
 */
public class PassportCard implements Card {

    private String nameFirst;
    private String nameLast;
    private String passportNumber;
    private String dateOfBirth;
    private String dateOfBirth4;
    private String address2;
    private String country;
    private String countryLong;
    private String expirationDate;
    private String expirationDate4;
    private String issueDate;
    private Bitmap faceImage;

    public static PassportCard NorrilinPassportCardWithJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PassportCard c = new PassportCard();
        c.nameFirst = o.optString("NameFirst", "");
        c.nameLast = o.optString("NameLast", "");
        c.passportNumber = o.optString("PassportNumber", "");
        c.dateOfBirth = o.optString("DateOfBirth", "");
        c.dateOfBirth4 = o.optString("DateOfBirth4", "");
        c.address2 = o.optString("Address2", "");
        c.country = o.optString("Country", "");
        c.countryLong = o.optString("CountryLong", "");
        c.expirationDate = o.optString("ExpirationDate", "");
        c.expirationDate4 = o.optString("ExpirationDate4", "");
        c.issueDate = o.optString("IssueDate", "");
        c.faceImage = DriversLicenseCard.decodeImage(o.optString("FaceImage", ""));
        return c;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameLast() {
        return nameLast;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfBirth4() {
        return dateOfBirth4;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryLong() {
        return countryLong;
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

    public Bitmap getFaceImage() {
        return faceImage;
    }
}
