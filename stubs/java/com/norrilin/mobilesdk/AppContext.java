// Stand-in for the ID SDK's AppContext, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import android.hardware.Camera;

/** Process-wide holder of the task states, the cropping flag and the shared camera. */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private volatile TaskState validationState = TaskState.NEVER_STARTED;
    private volatile TaskState activationState = TaskState.NEVER_STARTED;
    private volatile TaskState croppingState = TaskState.NEVER_STARTED;
    private volatile TaskState cardProcessingState = TaskState.NEVER_STARTED;
    private volatile boolean cropping = false;
    private Camera camera;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public TaskState getValidationState() {
        return validationState;
    }

    public void setValidationState(TaskState state) {
        validationState = state;
    }

    public TaskState getActivationState() {
        return activationState;
    }

    public void setActivationState(TaskState state) {
        activationState = state;
    }

    public TaskState getCroppingState() {
        return croppingState;
    }

    public void setCroppingState(TaskState state) {
        croppingState = state;
    }

    public TaskState getCardProcessingState() {
        return cardProcessingState;
    }

    public void setCardProcessingState(TaskState state) {
        cardProcessingState = state;
    }

    public boolean isCropping() {
        return cropping;
    }

    public void setCropping(boolean cropping) {
        this.cropping = cropping;
    }

    /**
     * Opens the default camera on first use and keeps it until releaseCamera. Returns null when
     * no camera can be opened (none present, in use, or permission missing).
     */
    public synchronized Camera getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // no camera: null is returned
            }
        }
        return camera;
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
