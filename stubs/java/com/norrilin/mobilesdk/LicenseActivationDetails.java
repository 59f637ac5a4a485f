// Stand-in for the ID SDK's LicenseActivationDetails, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/** Licence activation result, filled by the controller. */
public class LicenseActivationDetails {

    private String isLicenseKeyActivatedDescscription;
    private String webResponseDescription;
    private int webResponseCode;
    private boolean isLicenseKeyActivated;

    public String getIsLicenseKeyActivatedDescscription() {
        return isLicenseKeyActivatedDescscription;
    }

    public void setIsLicenseKeyActivatedDescscription(String v) {
        isLicenseKeyActivatedDescscription = v;
    }

    public void setWebResponseDescription(String v) {
        webResponseDescription = v;
    }

    public void setWebResponseCode(int v) {
        webResponseCode = v;
    }

    public void setIsLicenseKeyActivated(boolean v) {
        isLicenseKeyActivated = v;
    }
}
