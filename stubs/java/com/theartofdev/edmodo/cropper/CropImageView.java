// Stand-in for Android Image Cropper (com.theartofdev.edmodo), which no registry serves: only the
// members GreenLight calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image (fitted and centred) with a square crop frame over it. The frame starts centred,
 * as large as 80% of the image's shorter side, and the user moves it by dragging. The area outside
 * the frame is dimmed. getCroppedImage() returns the pixels inside the frame as a new bitmap.
 */
public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";
    /** Larger images are decoded at a reduced size, to keep memory use bounded. */
    private static final int MAX_DECODE_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final Matrix bitmapToView = new Matrix();
    private final RectF frameOnView = new RectF();

    private Bitmap bitmap;
    /** The crop frame, in bitmap pixels. */
    private final RectF crop = new RectF();
    private float lastX;
    private float lastY;
    /** Bumped by every load, so a slow decode cannot replace a newer image. */
    private int loadId;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    /**
     * Decodes the image at uri on a background thread and shows it with a new centred frame.
     * A null or unreadable uri leaves the view empty (the failure is logged).
     */
    public void setImageUriAsync(final Uri uri) {
        final int id = ++loadId;
        if (uri == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == loadId && decoded != null) {
                            showBitmap(decoded);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    private void showBitmap(Bitmap decoded) {
        bitmap = decoded;
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
        float left = (bitmap.getWidth() - side) / 2;
        float top = (bitmap.getHeight() - side) / 2;
        crop.set(left, top, left + side, top + side);
        setImageBitmap(bitmap);
    }

    /**
     * The part of the image inside the frame, as a new bitmap (the caller may recycle it), or
     * null while no image has been loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(crop.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(crop.height())));
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, w, h);
        // createBitmap may hand back the source itself; the shown image must stay usable.
        return result == bitmap ? bitmap.copy(bitmap.getConfig(), false) : result;
    }

    /** Maps bitmap pixels to view coordinates (the drawable may be scaled for screen density). */
    private boolean updateMatrix() {
        Drawable drawable = getDrawable();
        if (bitmap == null || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return false;
        }
        bitmapToView.set(getImageMatrix());
        bitmapToView.preScale(drawable.getIntrinsicWidth() / (float) bitmap.getWidth(),
                drawable.getIntrinsicHeight() / (float) bitmap.getHeight());
        bitmapToView.postTranslate(getPaddingLeft(), getPaddingTop());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateMatrix()) {
            return;
        }
        bitmapToView.mapRect(frameOnView, crop);
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(frameOnView, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(frameOnView, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !updateMatrix()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // One view pixel is this many bitmap pixels.
                float[] scale = new float[9];
                bitmapToView.getValues(scale);
                float dx = (event.getX() - lastX) / scale[Matrix.MSCALE_X];
                float dy = (event.getY() - lastY) / scale[Matrix.MSCALE_Y];
                lastX = event.getX();
                lastY = event.getY();
                dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                crop.offset(dx, dy);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
