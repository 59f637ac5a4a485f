// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) RecognizerSettings, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.recognizers.settings;

import android.os.Parcelable;

/** Settings of one recogniser; passed to the scan activity as a Parcelable[] extra. */
public abstract class RecognizerSettings implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
