// Stand-in for the ID SDK's LicenseDetails, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/** Licence validation result, filled field by field by the controller. */
public class LicenseDetails {

    private boolean accountStatus;
    private boolean addressVerification;
    private boolean barcodeAllowed;
    private String barcodeProcesses;
    private String companyName;
    private String customerName;
    private boolean driversLicenseAllowed;
    private String driversLicenseProcesses;
    private String email;
    private boolean insuranceAllowed;
    private String insuranceProcesses;
    private boolean licenseKeyActivated;
    private boolean passportAllowed;
    private String passportProcesses;
    private String responseCodeAuthorization;
    private String responseMessageAuthorization;
    private String softwareProvider;
    private String webResponseCode;
    private String webResponseDescription;
    private boolean facialAllowed;
    private boolean assureIDAllowed;

    public boolean accountStatus() {
        return accountStatus;
    }

    public boolean isLicenseKeyActivated() {
        return licenseKeyActivated;
    }

    public String getResponseCodeAuthorization() {
        return responseCodeAuthorization;
    }

    public boolean isFacialAllowed() {
        return facialAllowed;
    }

    public boolean isAssureIDAllowed() {
        return assureIDAllowed;
    }

    public void setAccountStatus(boolean v) {
        accountStatus = v;
    }

    public void setAddressVerification(boolean v) {
        addressVerification = v;
    }

    public void setBarcodeAllowed(boolean v) {
        barcodeAllowed = v;
    }

    public void setBarcodeProcesses(String v) {
        barcodeProcesses = v;
    }

    public void setCompanyName(String v) {
        companyName = v;
    }

    public void setCustomerName(String v) {
        customerName = v;
    }

    public void setDriversLicenseAllowed(boolean v) {
        driversLicenseAllowed = v;
    }

    public void setDriversLicenseProcesses(String v) {
        driversLicenseProcesses = v;
    }

    public void setEmail(String v) {
        email = v;
    }

    public void setInsuranceAllowed(boolean v) {
        insuranceAllowed = v;
    }

    public void setInsuranceProcesses(String v) {
        insuranceProcesses = v;
    }

    public void setLicenseKeyActivated(boolean v) {
        licenseKeyActivated = v;
    }

    public void setPassportAllowed(boolean v) {
        passportAllowed = v;
    }

    public void setPassportProcesses(String v) {
        passportProcesses = v;
    }

    public void setResponseCodeAuthorization(String v) {
        responseCodeAuthorization = v;
    }

    public void setResponseMessageAuthorization(String v) {
        responseMessageAuthorization = v;
    }

    public void setSoftwareProvider(String v) {
        softwareProvider = v;
    }

    public void setWebResponseCode(String v) {
        webResponseCode = v;
    }

    public void setWebResponseDescription(String v) {
        webResponseDescription = v;
    }

    public void setFacialAllowed(boolean v) {
        facialAllowed = v;
    }

    public void setAssureIDAllowed(boolean v) {
        assureIDAllowed = v;
    }

    public static class Factory {
        /** Field-by-field copy, so the listener cannot change the controller's details. */
        public static LicenseDetails clone(LicenseDetails src) {
            if (src == null) {
                return null;
            }
            LicenseDetails c = new LicenseDetails();
            c.accountStatus = src.accountStatus;
            c.addressVerification = src.addressVerification;
            c.barcodeAllowed = src.barcodeAllowed;
            c.barcodeProcesses = src.barcodeProcesses;
            c.companyName = src.companyName;
            c.customerName = src.customerName;
            c.driversLicenseAllowed = src.driversLicenseAllowed;
            c.driversLicenseProcesses = src.driversLicenseProcesses;
            c.email = src.email;
            c.insuranceAllowed = src.insuranceAllowed;
            c.insuranceProcesses = src.insuranceProcesses;
            c.licenseKeyActivated = src.licenseKeyActivated;
            c.passportAllowed = src.passportAllowed;
            c.passportProcesses = src.passportProcesses;
            c.responseCodeAuthorization = src.responseCodeAuthorization;
            c.responseMessageAuthorization = src.responseMessageAuthorization;
            c.softwareProvider = src.softwareProvider;
            c.webResponseCode = src.webResponseCode;
            c.webResponseDescription = src.webResponseDescription;
            c.facialAllowed = src.facialAllowed;
            c.assureIDAllowed = src.assureIDAllowed;
            return c;
        }
    }
}
