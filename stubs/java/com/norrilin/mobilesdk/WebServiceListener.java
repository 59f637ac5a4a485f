// Stand-in for the ID SDK's WebServiceListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

public interface WebServiceListener {
    void processImageServiceCompleted(Card card);

    void activateLicenseKeyCompleted(LicenseActivationDetails details);

    void validateLicenseKeyCompleted(LicenseDetails details);
}
