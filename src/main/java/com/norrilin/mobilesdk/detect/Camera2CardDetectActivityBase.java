/*
 * Runs a Camera2 preview on a TextureView from the first camera that is not front-facing, and
 * shoots one JPEG still into an ImageReader after a tap. onCreate builds the view; once its
 * surface exists, openCamera picks the preview and JPEG sizes and opens the device. onOpened then
 * creates a session over both surfaces, and onConfigured starts a repeating preview. A tap runs
 * capture(), which fires an autofocus trigger and attaches mCaptureCallback. That callback watches
 * the focus state, or a result counter as a fallback, and calls captureImage once. The decoded
 * Image goes to imageCaptured, which subclasses override.
 */
package com.norrilin.mobilesdk.detect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Subclasses receive each still through imageCaptured on the background handler thread. They can
 * add views to mContentView above the preview.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class Camera2CardDetectActivityBase extends Activity {
    private static final String TAG = "NorrilinCamera";


    /**
     * Fixed display-rotation-to-degrees table that ignores the sensor's own orientation, so
     * ROTATION_0 always yields 90 and ROTATION_90 yields 0.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public RelativeLayout mContentView;

    /**
     * Set true when a still is fired so later focus results in the same round cannot fire another;
     * capture() clears it for each new round.
     */
    private boolean statePreview = false;
    /**
     * capture() acts only while this is true and clears it on the first accepted tap.
     */
    private boolean canCapture = true;
    public Size mPreviewSize = null;
    public CameraDevice mCameraDevice = null;
    public CaptureRequest.Builder mPreviewBuilder = null;
    public CameraCaptureSession mPreviewSession = null;
    public TextureView mTextureView = null;
    public ImageReader mImageReader = null;
    public Handler mBackgroundHandler = null;
    public Surface mSurface = null;
    public HandlerThread mBackgroundThread = null;
    /**
     * Counts processResult calls that ended without a still; the thresholds 60, 70 and 80 drive
     * the focus fallback steps.
     */
    public int mNumberOfCaptures = 0;
    /**
     * Once true, the next result that has not already fired a still triggers captureImage whatever
     * the focus state.
     */
    public boolean mForceCapture = false;
    public boolean mFlashSupported = false;
    /**
     * Both focus flags are filled in by openCamera from the camera's reported autofocus modes and
     * steer capture() and processResult.
     */
    public boolean mMacroFocusSupported = false;
    public boolean mAutoFocusSupported = false;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Utils.appendLog(TAG, "onSurfaceTextureSizeChanged()");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Utils.appendLog(TAG, "onSurfaceTextureDestroyed()");
            // Returning false leaves releasing the SurfaceTexture to the app rather than to the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Utils.appendLog(TAG, "onSurfaceTextureAvailable()");
            // The view's width and height set the aspect ratio openCamera matches when it chooses
            // the preview size.
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Utils.appendLog(TAG, "onOpened");
            mCameraDevice = camera;

            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            // With no texture the device stays open but no session is created, so neither preview
            // nor capture can start.
            if (surfaceTexture == null) {
                Utils.appendLog(TAG, "texture is null");
                return;
            }
            // Sizing the buffer to the chosen preview size keeps the stream at a size the camera
            // lists for SurfaceTexture output.
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mSurface = new Surface(surfaceTexture);
            try {
                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                return;
            }
            mPreviewBuilder.addTarget(mSurface);

            try {
                // The ImageReader surface must be part of the session now, because captureImage
                // later sends a request that targets only that surface. The null handler delivers
                // session callbacks on the calling thread's looper.
                mCameraDevice.createCaptureSession(Arrays.asList(mSurface, mImageReader.getSurface()), mPreviewStateCallback, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(CameraDevice camera, int i) {
            Utils.appendLog(TAG, "onError");
            // Clearing the field after closing keeps closeCamera from closing the same device a
            // second time.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Utils.appendLog(TAG, "onDisconnected");
            camera.close();
            mCameraDevice = null;
        }
    };
    private CameraCaptureSession.StateCallback mPreviewStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Utils.appendLog(TAG, "onConfigured");
            mPreviewSession = session;
            // These modes are set on the shared builder, so every later request built from it in
            // capture() and processResult starts from them.
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // onResume normally starts the thread; this covers a session configured while no
            // thread exists.
            if (mBackgroundThread == null) {
                startBackgroundThread();
            }

            try {
                // Because no callback is attached, processResult sees no results yet, so
                // focus-driven capture begins only after capture() reissues the repeating request.
                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } // no onCaptureComplated will be called

        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Utils.appendLog(TAG, "CameraCaptureSession Configure failed");
        }
    };

    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Fires a still as soon as autofocus reports a locked state, focused or not. Otherwise it
        // counts results and steps through a fallback. If AUTO is supported, the 61st unlocked
        // result switches to AUTO focus. The 71st switches back to continuous focus. The 81st sets
        // mForceCapture, so the 82nd result fires the still.
        private void processResult(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Utils.appendLog(TAG, "AFState" +afState);
            if (afState != null && (afState == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    afState == CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                    && !statePreview) {
                Utils.appendLog(TAG, "CONTROL_AF_STATE_FOCUSED_LOCKED/CONTROL_AF_STATE_NOT_FOCUSED_LOCKED: " + afState);
                statePreview = true;
                captureImage();
            } else {
                try {
                    if (mForceCapture && !statePreview) {
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE - mForceCapture == true");
                        statePreview = true;
                        captureImage();
                    } else if (mAutoFocusSupported && mNumberOfCaptures == 60 && !statePreview) {
                        Utils.appendLog(TAG, "mAutoFocusSupported mNumberOfCaptures == 7");
                        // Incrementing first moves the counter off the threshold, so this branch
                        // runs only once even though results keep arriving.
                        mNumberOfCaptures++;
                        // The repeating request is stopped and rebuilt so the new focus mode
                        // applies to every frame that follows, not only to the one-shot capture.
                        mPreviewSession.stopRepeating();
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, null);
                        mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
                    } else if (mNumberOfCaptures == 70 && !statePreview) {
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE mNumberOfCaptures == 14");
                        mNumberOfCaptures++;
                        mPreviewSession.stopRepeating();
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, null);
                        mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
                    } else if (mNumberOfCaptures == 80 && !statePreview) {
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE mNumberOfCaptures == 20");
                        mNumberOfCaptures++;
                        // This step only sets the flag; the still is fired by the next call,
                        // through the mForceCapture branch.
                        mForceCapture = true;
                    } else {
                        mNumberOfCaptures++;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    Utils.appendLog(TAG, "CameraAccessException - mCaptureCallback: " + e.getMessage());
                }

            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            // Partial results are fed in as well, so a lock can be seen early. Both partial and
            // complete results advance mNumberOfCaptures, so the thresholds count callbacks rather
            // than frames.
            processResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processResult(result);
        }
    };

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader keeps at most two images, so whoever handles this Image must close it, or
            // later acquisitions fail.
            imageCaptured(reader.acquireNextImage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = new RelativeLayout(this);
        // white with zero alpha
        mContentView.setBackgroundColor(0x00FFFFFF);

        setContentView(mContentView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mTextureView = new TextureView(this);
        mTextureView.setBackgroundColor(0x00FFFFFF);
        // A tap anywhere on the preview starts the focus-and-capture round.
        mTextureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capture();
            }
        });
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // Index 0 puts the preview beneath any views added later to mContentView.
        mContentView.addView(mTextureView, 0, layoutParams);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        // After a pause the surface may already exist, and onSurfaceTextureAvailable does not fire
        // again, so the camera is opened here directly.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread stops because the ImageReader listener and the
        // repeating requests post to mBackgroundHandler.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing back marks the cropping task as canceled and tells the registered cropping
        // listener that capture was canceled.
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        NorrilinAndroidMobileSDKController
                .getInstance()
                .getCardCroppingListener()
                .onCancelCapture();
    }

    public void capture(){
        Utils.appendLog(TAG, "toggle Action");
        try {
            // A missing session means the camera has not finished opening, and the tap is ignored.
            if (canCapture && mPreviewSession != null) {
                canCapture = false;
                statePreview = false;
                // The trigger is set on the shared builder for the one-shot request only; it is set
                // back to IDLE before the repeating request is built. Focus mode preference is
                // MACRO, then AUTO, then CONTINUOUS_PICTURE.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                if (mMacroFocusSupported) {
                    Utils.appendLog(TAG, "mMacroFocusSupported");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
                } else if (mAutoFocusSupported) {
                    Utils.appendLog(TAG, "mAutoFocusSupported");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                } else {
                    Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
                mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                // The repeating request now carries mCaptureCallback, so each preview result
                // reaches processResult until a still is fired.
                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            Utils.appendLog(TAG, "CameraAccessException: " + e.getMessage());
            e.printStackTrace();
        }
    }


    private void startBackgroundThread(){
        // Each call makes a new thread. onResume always calls it, while onConfigured calls it only
        // when the field is null.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread(){
        // quitSafely lets messages already queued run before the looper ends, and join waits for
        // that. If the wait is interrupted, both fields keep their old values.
        mBackgroundThread.quitSafely();
        try{
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * The first camera that is not front-facing is configured and opened. A null LENS_FACING counts as
     * not front-facing.
     */
    private void openCamera(int width, int height){
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            // The loop breaks after setting up the first camera that passes the facing check, so
            // later cameras are never looked at.
            for(String cameraId : cameraManager.getCameraIdList()){
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if(facing!= null && facing == CameraCharacteristics.LENS_FACING_FRONT){
                    continue;
                }


                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The first listed size seeds the search and is kept if no size comes closer to
                // the target ratio.
                mPreviewSize = streamConfigurationMap.getOutputSizes(SurfaceTexture.class)[0];

                // pick the preview size whose ratio is closest to the view's
                float previousBestRatio = (float)height/width;
                for(Size previewSize: streamConfigurationMap.getOutputSizes(SurfaceTexture.class)){

                    float currentRatio = previewSize.getWidth() / (float)previewSize.getHeight();
                    if(Math.abs(previousBestRatio - currentRatio) < Math.abs(previousBestRatio - (float)mPreviewSize.getWidth()/(float)mPreviewSize.getHeight())){
                        mPreviewSize = previewSize;
                    }
                }

                // largest JPEG size with the same ratio as the preview
                Size imageSize = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)[0];
                float previewRatio = (float)mPreviewSize.getWidth()/mPreviewSize.getHeight();
                int maxWidth = 0, maxHeight = 0;
                for(Size imageSizeBasket: streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)){
                    float imageSizeRatio =  imageSizeBasket.getWidth()/(float)imageSizeBasket.getHeight();
                    if(previewRatio == imageSizeRatio && imageSizeBasket.getWidth() >= maxWidth && imageSizeBasket.getHeight() >= maxHeight){
                        maxWidth = imageSizeBasket.getWidth();
                        maxHeight = imageSizeBasket.getHeight();
                        imageSize = imageSizeBasket;
                    }
                }

                // Stills arrive as JPEG at the chosen size, and the listener runs on
                // mBackgroundHandler, which onResume starts before the camera is opened.
                mImageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

                // Opening is asynchronous. onOpened reads mPreviewSize and mImageReader, so both
                // are assigned before this call.
                cameraManager.openCamera(cameraId, mStateCallback, null);
                Utils.appendLog("Img", "CONTROL_AF_AVAILABLE_MODES " + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES).toString());
                Utils.appendLog("Img", "CONTROL_AE_AVAILABLE_MODES " + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES).toString());
                Utils.appendLog("Img", "CONTROL_AWB_AVAILABLE_MODES " + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES).toString());
                int[] afAvailableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                // The scan stops at MACRO, so AUTO is recorded only when it is listed before
                // MACRO.
                for (int afMode: afAvailableModes)  {
                    if(afMode == CaptureRequest.CONTROL_AF_MODE_MACRO){
                        mMacroFocusSupported = true;
                        break;
                    }
                    if(afMode == CaptureRequest.CONTROL_AF_MODE_AUTO){
                        mAutoFocusSupported = true;
                    }
                }


                Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A camera that does not report flash availability is treated as having no flash.
                mFlashSupported = available == null ? false : available;
                break;

            }
        } catch (CameraAccessException e) {
            Utils.appendLog(TAG, "CameraAccessException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The session is closed before its device, and the reader last; each field is nulled so a
     * repeated call does nothing.
     */
    private void closeCamera(){

        if(mPreviewSession != null){
            mPreviewSession.close();
            mPreviewSession = null;
        }

        if(mCameraDevice != null){
            mCameraDevice.close();
            mCameraDevice = null;
        }

        if(mImageReader != null){
            mImageReader.close();
            mImageReader = null;
        }
    }

    private void captureImage() {
        try {
            // A separate still-capture request targets only the ImageReader, so the preview
            // surface gets no frame from it.
            final CaptureRequest.Builder captureBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // Orientation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // ORIENTATIONS maps the display rotation to the JPEG orientation.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            // Stopping the repeating request stops the preview and further processResult calls;
            // nothing in this method restarts it.
            mPreviewSession.stopRepeating();
            // With no callback, the only sign of completion is the image reaching
            // mOnImageAvailableListener.
            mPreviewSession.capture(captureBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The base version does nothing; overrides run on the background thread and receive an Image
     * from a reader that holds two at most.
     */
    public void imageCaptured(Image image){

    }
    /**
     * Writes the JPEG bytes of an Image to a timestamped file under the public Pictures directory,
     * asks the media scanner to index it and shows a toast with the path.
     */
    private static class ImageSaver implements Runnable {

        private Image image;
        private Context context;
        @Override
        public void run() {
            // A JPEG Image holds its compressed bytes in a single plane, so plane 0 is the whole
            // file.
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);

            Calendar calendar = Calendar.getInstance();
            // The name has second resolution, so two saves in the same second write to the same
            // file.
            SimpleDateFormat mDateFormat = new SimpleDateFormat( "dd-MM-yyyy-HHmmss");
            String dateTimeString = mDateFormat.format(calendar.getTime());
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/CSSNCardCropped/" + "AcuantCamera2Image" + dateTimeString + ".png");

            // The parent folders are created on first use; mkdirs returns false without throwing
            // if they already exist.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
                Toast.makeText(context, "Save File on: " + file.getAbsolutePath(),Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                Utils.appendLog(TAG, "Save Failed " + e.getMessage());
            } catch (IOException e) {
                Utils.appendLog(TAG, "Save Failed " + e.getMessage());
            }finally {
                // The image is closed even when writing fails, which returns its buffer to the
                // reader.
                image.close();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
