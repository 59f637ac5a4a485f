/*
 * Holds fixed base addresses and keys as interface constants. MEDIA, HOST_HELP and the pin and
 * help pages are built by concatenation onto HOST, so changing HOST moves all of them.
 */
package com.dalravo.greenlight.manager;

public interface AppConfigs {

    String PROJECT_NUMBER ="";
    String API_URL_DEV ="https://dev.example/api/";
    String API_URL = "https://app.example/api/";
    String HOST_DEV = "https://dev.example/";
    String HOST = "https://app.example/";
    String MEDIA = HOST+"media/";
    /**
     * This is a relative segment that is not joined to any host here.
     */
    String THUMB = "thumb/";
    String FB_API = "https://graph.facebook.com/";
    String GOOGLE_API = "https://maps.googleapis.com/maps/api/";
    String HOST_HELP = HOST+"help/";
    String IMAGE_PIN = MEDIA+"Pin.png";
    String IMAGE_AREA_PIN = MEDIA+"icn_pinSeller.png";
    String HELP_PRIVACY_POLICY = HOST_HELP+"policies.html";
    String HELP_TERMANDCONDITION = HOST_HELP+"terms.html";

    String NORRILIN_LICENSE_KEY ="YOUR_NORRILIN_LICENSE_KEY";
}
