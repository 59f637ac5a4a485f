// Stand-in for the native card detector cvlib.zcard.zcardany, which is not served anywhere: only the members GreenLight's code calls.
package cvlib.zcard;

/**
 * Pure-Java stand-in for the JNI card detector: it detects no card outline and treats the whole
 * frame as the card, so crop() returns the input pixels at the input size.
 */
public class zcardany {

    private int[] pixels;
    private int width;
    private int height;

    public void create() {
    }

    /** Returns 1 (card found) for a non-empty ARGB buffer of w*h pixels, 0 otherwise. */
    public int detectBuffer(int[] argb, int w, int h) {
        if (argb == null || w <= 0 || h <= 0 || argb.length < w * h) {
            release();
            return 0;
        }
        pixels = argb;
        width = w;
        height = h;
        return 1;
    }

    /**
     * The detected frame's pixels, or null after a failed detection. resizeWidth is not applied:
     * the callers scale the result themselves using getCropWidth/getCropHeight.
     */
    public int[] crop(int resizeWidth) {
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
