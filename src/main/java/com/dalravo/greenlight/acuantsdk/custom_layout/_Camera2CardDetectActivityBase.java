package com.dalravo.greenlight.acuantsdk.custom_layout;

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
 * Activity for a single back-camera still capture with focus handling: tapping the preview sends
 * an autofocus trigger, and the capture callback takes a JPEG once focus locks, or after a fixed
 * count of capture results. The JPEG is handed to imageCaptured for subclasses to handle.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class _Camera2CardDetectActivityBase extends Activity {
    private static final String TAG =  "NorrilinCamera";
    public RelativeLayout mContentView = null;
    /**
     * Becomes true once a still capture has been issued in the current flow, so handleResult calls
     * captureImage at most once per flow; capture() sets it back to false.
     */
    private boolean statePreview = false;
    /**
     * One-shot gate for capture(). It is cleared on the first tap, and nothing in this class sets
     * it back to true, so later taps on this instance do nothing.
     */
    private boolean canCapture = true;
    public Size mPreviewSize = null;
    public CameraDevice mCameraDevice =  null;
    public CaptureRequest.Builder mPreviewBuilder = null;
    public CameraCaptureSession mPreviewSession = null;
    public TextureView mTextureView = null;
    public ImageReader mImageReader = null;
    public Handler mBackgroundHandler = null;
    public Surface mSurface = null;
    public HandlerThread mBackgroundThread = null;
    /**
     * Counts capture results seen by handleResult that did not lead to a still capture. It drives
     * the fallback schedule at 60, 70 and 80 results.
     */
    public int mNumberOfCaptures = 0;
    /**
     * When true, the next capture result that arrives before a still capture has been issued takes
     * the picture, whatever the focus state is.
     */
    public boolean mForceCapture = false;
    public boolean mFlashSupported = false;
    public boolean mMacroFocusSupported = false;
    public boolean mAutoFocusSupported = false;
    /**
     * Maps the display rotation from getRotation() to the JPEG_ORIENTATION degrees set in
     * captureImage. For example, ROTATION_90 gives 0 and ROTATION_0 gives 90.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = new RelativeLayout(this);
        // fully transparent white
        mContentView.setBackgroundColor(0x00FFFFFF);
        setContentView(mContentView);
        // -2 is WRAP_CONTENT for both width and height.
        RelativeLayout.LayoutParams mIDCamLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        mTextureView = new TextureView(this);
        mTextureView.setBackgroundColor(0x00FFFFFF);
        // Any tap on the preview starts the focus-then-capture flow.
        mTextureView
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        capture();
                    }
                });
        TextureView.SurfaceTextureListener surfaceTextureListener =
                mSurfaceTextureListener;
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Inserted at index 0, so views that subclasses add later to mContentView are drawn above
        // the preview.
        mContentView.addView(mTextureView, 0, mIDCamLayoutParams);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background handler must exist before openCamera, because openCamera registers the
        // ImageReader listener on mBackgroundHandler.
        startBackgroundThread();
        // If the texture already exists, for example when resuming after a pause, the camera is
        // opened now. Otherwise onSurfaceTextureAvailable opens it once the surface is ready.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            TextureView.SurfaceTextureListener surfaceTextureListener =
                    mSurfaceTextureListener;
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera, session and reader are closed before the thread is stopped, because their
        // callbacks post to mBackgroundHandler.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Marks cropping as canceled and then notifies the SDK controller's card-cropping
        // listener, so callers learn the user left without a capture.
        AppContext.getInstance().setCroppingState(TaskState.CANCELED);
        _NorrilinAndroidMobileSDKController.getInstance()
                .getCardCroppingListener().onCancelCapture();
    }

    public void capture() {
        Utils.appendLog(TAG, "toggle Action");
        try{
            // Runs only once per activity instance, and only after onConfigured has stored a
            // session.
            if (canCapture && null != mPreviewSession) {
                canCapture = false;
                // Reopens handleResult's window, so the next locked focus state or fallback can
                // trigger captureImage.
                statePreview = false;
                // A single request with the AF trigger set to START begins a focus scan. Macro is
                // preferred over auto, and continuous-picture is the fallback when the device
                // lists neither.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                if (mMacroFocusSupported){
                    Utils.appendLog(TAG, "mMacroFocusSupported");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_MACRO);
                }else if (mAutoFocusSupported){
                    Utils.appendLog(TAG, "mAutoFocusSupported");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_AUTO);
                }else{
                    Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
                // This one-shot request and the repeating request below both report to
                // mCaptureCallback. From here on, every preview result goes through handleResult.
                mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
                // The trigger goes back to IDLE before the repeating request is rebuilt, so each
                // repeated frame does not restart the focus scan.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(),
                        mCaptureCallback, mBackgroundHandler);
            }

        }catch(CameraAccessException e){
            Utils.appendLog(TAG, "CameraAccessException: "+e.getMessage());
            e.printStackTrace();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="HANDLER FUNCTIONS">
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets queued messages finish, and join waits for the thread to end before the
        // references are cleared.
        mBackgroundThread.quitSafely();

        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CAMERA FUNCTIONS">
    @SuppressWarnings("deprecation")
    private void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first camera that is not front-facing. The break at the end of the loop
            // body stops after setting up that camera, and a camera that reports no facing is
            // accepted.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Pick the preview size whose aspect ratio is closest to the view's
                mPreviewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                float diff;
                float diffHolder = Float.MAX_VALUE;
                // The view's height/width is compared with each size's width/height. For a
                // 1080x1920 portrait view the ratio is 1.78, so a 1920x1080 output gives a diff of
                // 0 and wins. On a tie the earlier size is kept.
                float ratio = (float) height / width;
                for(Size s: map.getOutputSizes(SurfaceTexture.class)){
                    diff = Math.abs((float)ratio - (float)s.getWidth()/(float)s.getHeight());
                    if(diff < diffHolder){
                        diffHolder = diff;
                        mPreviewSize = s;
                    }
                }

                // Largest JPEG size with exactly the preview's aspect ratio
                Size largestSizeSupported = map.getOutputSizes(ImageFormat.JPEG)[0];
                int maxWidth = 0;
                int maxHeight = 0;
                float sizeRatio = (float)mPreviewSize.getWidth()/(float)mPreviewSize.getHeight();
                for(Size s: map.getOutputSizes(ImageFormat.JPEG)){
                   // Float ratios are compared with ==. With >= on both sides, the last size that
                   // is at least as large in width and height replaces the current choice. For
                   // example, with a 1920x1080 preview, 4000x2250 would be chosen over 3840x2160.
                   if(sizeRatio == ((float)s.getWidth()/(float)s.getHeight())){
                       if(s.getWidth() >= maxWidth && s.getHeight() >= maxHeight){
                           maxWidth = s.getWidth();
                           maxHeight = s.getHeight();
                           largestSizeSupported = s;
                       }
                   }
                }

                // The reader holds at most 2 images. Images passed to imageCaptured that are never
                // closed count against that limit.
                mImageReader = ImageReader.newInstance(
                        largestSizeSupported.getWidth(),
                        largestSizeSupported.getHeight(),
                        ImageFormat.JPEG, 2);

                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener,
                        mBackgroundHandler);
                // With a null handler, mStateCallback runs on the looper of the calling thread,
                // here the main thread.
                manager.openCamera(cameraId, mStateCallback, null);

                // Check available modes
                Utils.appendLog("Img", "CONTROL_AF_AVAILABLE_MODES "+characteristics.get(
                        CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES).toString());
                Utils.appendLog("Img", "CONTROL_AE_AVAILABLE_MODES "+characteristics.get(
                        CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES).toString());
                Utils.appendLog("Img", "CONTROL_AWB_AVAILABLE_MODES "+characteristics.get(
                        CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES).toString());
                // The scan stops at the first MACRO entry, so mAutoFocusSupported is set only if
                // AUTO is listed before it.
                for (int mode : characteristics.get(
                        CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
                    if (mode == CaptureRequest.CONTROL_AF_MODE_MACRO) {
                        mMacroFocusSupported = true;
                        break;
                    }
                    if (mode == CaptureRequest.CONTROL_AF_MODE_AUTO)
                        mAutoFocusSupported = true;
                }

                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A missing FLASH_INFO_AVAILABLE value is treated as no flash.
                mFlashSupported = available == null ? false : available;
                break;
            }
        } catch (CameraAccessException e) {
            Utils.appendLog(TAG, "CameraAccessException: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes in the order session, device, reader, and nulls each field, so a repeated call or a
     * call before the camera opened does nothing.
     */
    private void closeCamera(){
        if (null != mPreviewSession) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (null != mImageReader) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private void captureImage() {
        try {
            // This is the CaptureRequest.Builder that we use to take a picture.
            final CaptureRequest.Builder captureBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            // The reader surface can be a target here only because onOpened included it in the
            // session's surface list.
            captureBuilder.addTarget(mImageReader.getSurface());

            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // Orientation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // ORIENTATIONS maps the display rotation to the JPEG orientation.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            // Stops the preview so that no more repeating results reach handleResult while the
            // still is taken. The capture passes a null callback, so its own result does not
            // re-enter handleResult either.
            mPreviewSession.stopRepeating();

            mPreviewSession.capture(captureBuilder.build(), null, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LISTENER IMPLEMENTATION">
    private TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                      int width, int height) {
                    Utils.appendLog(TAG, "onSurfaceTextureAvailable()");
                    openCamera(width, height);
                }

                @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                                  int width, int height) {
                    Utils.appendLog(TAG, "onSurfaceTextureSizeChanged()");
                }

                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Utils.appendLog(TAG, "onSurfaceTextureDestroyed()");
                    return false;
                }

                @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };

    private CameraDevice.StateCallback mStateCallback =
            new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    Utils.appendLog(TAG, "onOpened");
                    mCameraDevice = camera;

                    SurfaceTexture texture = mTextureView.getSurfaceTexture();
                    // If the texture is gone, the device stays open in mCameraDevice but no
                    // session is created, so capture() stays inert.
                    if (texture == null){
                        Utils.appendLog(TAG, "texture is null");
                        return;
                    }

                    // Sets the texture's buffers to the size chosen in openCamera, so the camera
                    // streams preview frames at that resolution.
                    texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

                    mSurface = new Surface(texture);

                    try {
                        mPreviewBuilder =
                                mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        // Auto-exposure is on and the flash is off for preview frames and for the
                        // AF-trigger requests built from this builder in capture() and
                        // handleResult.
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                CaptureResult.CONTROL_AE_MODE_ON);
                        mPreviewBuilder.set(CaptureRequest.FLASH_MODE,
                                CaptureRequest.FLASH_MODE_OFF);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        return;
                    }

                    mPreviewBuilder.addTarget(mSurface);

                    try {
                        // The session holds both the preview surface and the JPEG reader surface.
                        // Later requests may target only surfaces listed here.
                        mCameraDevice.createCaptureSession(Arrays.asList(mSurface,
                                mImageReader.getSurface()),
                                mPreviewStateCallback, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Utils.appendLog(TAG, "onError");
                    // On error or disconnect the device is closed and its field cleared. The
                    // session and reader stay until closeCamera runs.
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

    private CameraCaptureSession.StateCallback mPreviewStateCallback =
            new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Utils.appendLog(TAG, "onConfigured");

            // This stored session is what lets capture() proceed.
            mPreviewSession = session;
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Recreates the background thread if it has been stopped, because the repeating
            // request below posts to mBackgroundHandler.
            if (mBackgroundThread == null) {
                startBackgroundThread();
            }
            try {
                // The initial repeating request has no callback, so focus states are not checked
                // until capture() installs mCaptureCallback.
                mPreviewSession.setRepeatingRequest(
                        mPreviewBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Utils.appendLog(TAG,"CameraCaptureSession Configure failed");
        }
    };

    private CameraCaptureSession.CaptureCallback mCaptureCallback
            = new CameraCaptureSession.CaptureCallback() {

        private void handleResult(CaptureResult result) {
            // The branches form a fallback schedule, counted in results, not frames. A locked
            // focus state, focused or not, captures at once. Otherwise each result adds one to the
            // counter: at 60, AF is switched to AUTO if supported; at 70, back to
            // continuous-picture; at 80, mForceCapture is set, and the next result captures.
            Integer AFState = result.get(CaptureResult.CONTROL_AF_STATE);
            Utils.appendLog(TAG, "AFState" + String.valueOf(AFState));
            // Only the first qualifying result captures, because statePreview is set to true
            // before captureImage runs.
            if (AFState != null && (AFState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || AFState ==  CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) && !statePreview) {
                Utils.appendLog(TAG, "CONTROL_AF_STATE_FOCUSED_LOCKED/CONTROL_AF_STATE_NOT_FOCUSED_LOCKED: "+String.valueOf(AFState));
                statePreview = true;
                captureImage();
            } else {
                try {
                    if(mForceCapture && !statePreview){
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE - mForceCapture == true");
                        statePreview = true;
                        captureImage();
                    }
                    else if(mAutoFocusSupported && mNumberOfCaptures == 60 && !statePreview){
                        Utils.appendLog(TAG, "mAutoFocusSupported mNumberOfCaptures == 7");
                        mNumberOfCaptures++;
                        // The repeating stream is stopped and restarted with the new AF mode. The
                        // one-shot request reports to this same callback.
                        mPreviewSession.stopRepeating();
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_AUTO);
                        mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback,null);
                        mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(),
                                mCaptureCallback, mBackgroundHandler);
                    }
                    else if(mNumberOfCaptures == 70 && !statePreview){
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE mNumberOfCaptures == 14");
                        mNumberOfCaptures++;
                        mPreviewSession.stopRepeating();
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mPreviewSession.capture(mPreviewBuilder.build(), mCaptureCallback,null);
                        mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(),
                                mCaptureCallback, mBackgroundHandler);
                    }
                    else if(mNumberOfCaptures == 80 && !statePreview){
                        Utils.appendLog(TAG, "CONTROL_AF_MODE_CONTINUOUS_PICTURE mNumberOfCaptures == 20");
                        mNumberOfCaptures++;
                        mForceCapture = true;
                        // The count restarts at 0, but mForceCapture stays true, so the next
                        // result takes the picture through the branch above.
                        mNumberOfCaptures = 0;
                    }else{
                        mNumberOfCaptures++;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    Utils.appendLog(TAG, "CameraAccessException - mCaptureCallback: "+e.getMessage());
                }
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request,
                                        @NonNull CaptureResult partialResult) {
            // Partial results also go through handleResult, so one frame can advance the count
            // more than once.
            handleResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            handleResult(result);
        }
    };

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Runs on mBackgroundHandler's thread. The acquired Image is passed on and is
                    // not closed here.
                    imageCaptured(reader.acquireNextImage());
                }
    };

    /**
     * Hook for subclasses to receive the captured JPEG image. The base version does nothing.
     */
    public void imageCaptured(Image image){}

    /**
     * Runnable that writes a JPEG Image's bytes to a timestamped file under the public Pictures
     * directory, asks the media scanner to index it, and shows the path in a toast.
     */
    private static class ImageSaver implements Runnable {
        private Image image;
        private Context context;

        @Override
        public void run() {
            // A JPEG Image holds its encoded bytes in a single plane, so plane 0 is copied whole
            // into a byte array.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream fos = null;

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy-HHmmss");
            String strDate = mdformat.format(calendar.getTime());
            File imageFile =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/CSSNCardCropped/AcuantCamera2Image"+strDate+".png");

            if (!imageFile.exists()) {
                // The parent directory is created when the file does not yet exist. mkdirs does
                // nothing if the directory is already there.
                imageFile.getParentFile().mkdirs();
            }
            try {
                fos = new FileOutputStream(imageFile);
                fos.write(bytes);
                // The scan broadcast makes the new file visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri outputUri = Uri.fromFile(imageFile);
                intent.setData(outputUri);
                context.sendBroadcast(intent);
                Toast toast = Toast.makeText(context, "Save File on: "+imageFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                toast.show();

             } catch (FileNotFoundException e) {
                Utils.appendLog(TAG, "Save Failed "+e.getMessage());
            } catch (IOException e) {
                Utils.appendLog(TAG, "Save Failed "+e.getMessage());
            }finally {
                // The image is closed whether or not the write succeeds, which frees its slot in
                // the reader's two-image limit.
                image.close();
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    // </editor-fold>
}
