// Stand-in for the native passport detector cvlib.zcard.zpassportany, which is not served anywhere: only the members GreenLight's code calls.
package cvlib.zcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pure-Java stand-in for the JNI passport detector: it treats the whole frame as the passport
 * page, so crop() returns the input pixels at the input size.
 */
public class zpassportany {

    private int[] pixels;
    private int width;
    private int height;

    public void create() {
    }

    /** Returns 1 (success) for a non-empty ARGB buffer of w*h pixels, 0 otherwise; width is not applied. */
    public int detect(int[] argb, int w, int h, int width) {
        if (argb == null || w <= 0 || h <= 0 || argb.length < w * h) {
            release();
            return 0;
        }
        pixels = argb;
        this.width = w;
        this.height = h;
        return 1;
    }

    /** Decodes the image file; returns 1 when it decodes, 0 otherwise. width is not applied. */
    public int detectFromFile(String path, int width) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            release();
            return 0;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        bitmap.recycle();
        return detect(argb, w, h, width);
    }

    /** The detected frame's pixels, or null after a failed detection. */
    public int[] crop() {
        return pixels == null ? null : pixels.clone();
    }

    public int getCropWidth() {
        return width;
    }

    public int getCropHeight() {
        return height;
    }

    public void release() {
        pixels = null;
        width = 0;
        height = 0;
    }
}
