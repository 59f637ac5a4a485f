// Stand-in for the ID SDK's Encoding, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.util;

import android.util.Base64;

/** Encodes the licence key for the "Authorization: LicenseKey ..." header. */
public final class Encoding {

    private Encoding() {
    }

    /** Base64 with Base64.DEFAULT (line-wrapped, trailing newline); callers strip the newlines. */
    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
