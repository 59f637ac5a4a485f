// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) RecognizerView, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.hardware.SuccessCallback;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;

/**
 * The scanner view is a camera plus a native recogniser: the stand-in is an empty container that
 * shows only the child views added to it, opens no camera and never delivers a scan, metadata or
 * camera event. Its licence check refuses every key.
 */
public class RecognizerView extends FrameLayout {

    public RecognizerView(Context context) {
        super(context);
    }

    /** The licence stays in force and no key is valid here: always throws. */
    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Licence key refused: the barcode engine is not available.");
    }

    public void setRecognitionSettings(RecognitionSettings settings) {
    }

    public void setScanResultListener(ScanResultListener listener) {
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
    }

    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
    }

    public void setAnimateRotation(boolean animate) {
    }

    public void setAspectMode(CameraAspectMode mode) {
    }

    public void create() {
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void changeConfiguration(Configuration configuration) {
    }

    public void pauseScanning() {
    }

    public void resumeScanning(boolean resetState) {
    }

    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public boolean isCameraTorchSupported() {
        return false;
    }

    /** There is no torch: reports failure at once. */
    public void setTorchState(boolean on, SuccessCallback callback) {
        if (callback != null) {
            callback.onOperationDone(false);
        }
    }
}
