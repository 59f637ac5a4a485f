/*
 * Exposes a version code, an OS name and a store link as strings from CodeResponse's JSON, through
 * getters only, with no setters.
 */
package com.dalravo.greenlight.objects.response;

import com.dalravo.greenlight.objects.CodeResponse;

public class VersionResponse extends CodeResponse {

    private String version_code;
    private String device_os;
    private String store_url;

    public String getVersion_code() {
        return version_code;
    }

    public String getDevice_os() {
        return device_os;
    }

    public String getStore_url() {
        return store_url;
    }
}
