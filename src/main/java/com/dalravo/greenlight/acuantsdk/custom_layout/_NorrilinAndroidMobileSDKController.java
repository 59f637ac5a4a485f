package com.dalravo.greenlight.acuantsdk.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalravo.greenlight.acuantsdk.util.DataContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.detect.Camera2CardDetectManual;
import com.norrilin.mobilesdk.detect.CameraCardDetectManual;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;

/**
 * The SDK controller with the app's capture screens: the card and barcode cameras it starts are
 * the copies in this package (_CameraCardDetectManual, _Camera2CardDetectManual, _CameraPDF417),
 * and the barcode time-out comes from _CameraPDF417 through _PDF417Listener. Licence validation,
 * listeners, settings, the facial camera and image processing are the SDK controller's own.
 *
 * There is a single controller object. The SDK controller keeps its singleton in a static field
 * that its getInstance overloads, setFacialListener, getFacialListener and setLicensekey go
 * through, so getInstance(Activity, String) installs this object there as well.
 */
public class _NorrilinAndroidMobileSDKController extends NorrilinAndroidMobileSDKController {

    private static _NorrilinAndroidMobileSDKController appInstance = null;

    /**
     * Set only when a barcode scan times out; the pause, resume and finish methods need it.
     */
    private _CameraPDF417 cameraPdf417Activity = null;

    private final _PDF417Listener pdf417Listener = new _PDF417Listener() {

        @Override
        public void onBarcodeTimeOut(_CameraPDF417 cameraPDF417) {
            cameraPdf417Activity = cameraPDF417;
            getCardCroppingListener().onBarcodeTimeOut();
        }
    };

    /**
     * Creates the controller on the first call. The activity is rebound and the licence key is
     * validated exactly as the SDK's getInstance(Activity, String) does.
     */
    public static _NorrilinAndroidMobileSDKController getInstance(Activity context, String licensekey) {
        if (appInstance == null) {
            appInstance = new _NorrilinAndroidMobileSDKController();
            instance = appInstance;
        } else if (DataContext.getInstance().getCssnLicenseDetails() == null
                && !TaskState.RUNNING.equals(appInstance.getValidationState())) {
            // The SDK validates only a new key: a key whose validation gave no licence is
            // validated again for the new screen, which waits for that answer.
            appInstance.setContext(context);
            appInstance.callValidateLicenseKeyService(licensekey);
        }
        NorrilinAndroidMobileSDKController.getInstance(context, licensekey);
        return appInstance;
    }

    /**
     * Throws unless getInstance(Activity, String) created the controller.
     */
    public static _NorrilinAndroidMobileSDKController getInstance() {
        if (appInstance == null) {
            throw new IllegalStateException("You must call '_NorrilinAndroidMobileSDKController.getInstance(Activity, String)' first.");
        }
        return appInstance;
    }

    public _PDF417Listener get_PDF417Listener() {
        return pdf417Listener;
    }

    /**
     * The SDK method does the licence check, the cropping state and the extras; the camera it
     * starts is the app's copy.
     */
    @Override
    public synchronized void showManualCameraInterface(Activity parentActivity, int cardType, int cardRegion, boolean getBack) {
        super.showManualCameraInterface(new AppCameraLauncher(parentActivity), cardType, cardRegion, getBack);
    }

    @Override
    public synchronized void showCameraInterfacePDF417(Activity parentActivity, int cardType, int cardRegion) {
        super.showCameraInterfacePDF417(new AppCameraLauncher(parentActivity), cardType, cardRegion);
    }

    @Override
    public Context getBarcodeCameraContext() {
        return cameraPdf417Activity;
    }

    @Override
    public void pauseScanningBarcodeCamera() {
        cameraPdf417Activity.pauseScanning();
    }

    @Override
    public void resumeScanningBarcodeCamera() {
        cameraPdf417Activity.resumeScanning();
    }

    @Override
    public void finishScanningBarcodeCamera() {
        cameraPdf417Activity.finish();
        cameraPdf417Activity = null;
    }

    /**
     * Passed to the SDK show methods in place of the calling activity. The SDK method keeps all of
     * its state private, so it still builds and starts the intent; this only turns the SDK capture
     * class into the app's copy on the way to the real activity, and adds the "tablet" extra the
     * app's card cameras read. Create it on the main thread (an Activity makes a Handler).
     */
    private static final class AppCameraLauncher extends Activity {

        private final Activity parent;

        AppCameraLauncher(Activity parent) {
            this.parent = parent;
            attachBaseContext(parent);
        }

        @Override
        public void startActivity(Intent intent) {
            String sdkClass = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            if (CameraCardDetectManual.class.getName().equals(sdkClass)) {
                intent.setClass(parent, _CameraCardDetectManual.class);
                intent.putExtra("tablet", isTablet(parent));
            } else if (Camera2CardDetectManual.class.getName().equals(sdkClass)) {
                intent.setClass(parent, _Camera2CardDetectManual.class);
                intent.putExtra("tablet", isTablet(parent));
            } else if (CameraPDF417.class.getName().equals(sdkClass)) {
                intent.setClass(parent, _CameraPDF417.class);
            }
            parent.startActivity(intent);
        }

        private static boolean isTablet(Context context) {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }
    }
}
