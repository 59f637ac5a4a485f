// Stand-in for RangeSeekBar (org.florescu, with GreenLight's setSearchType addition), which no
// registry serves in this form: only the members GreenLight calls.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between an absolute minimum and maximum. Values map
 * linearly onto the bar as whole numbers (GreenLight's ranges are Integers). Touching
 * moves the nearest thumb and tells the listener whenever the chosen values change; setting values
 * in code does not call the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Called when the user moves a thumb. */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int PRICE = 0;
    private static final int DISTANCE = 1;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    @SuppressWarnings("unchecked")
    private T absoluteMin = (T) Integer.valueOf(0);
    @SuppressWarnings("unchecked")
    private T absoluteMax = (T) Integer.valueOf(100);
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private int searchType = PRICE;
    private OnRangeSeekBarChangeListener<T> listener;
    private boolean draggingMin;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(11);
        trackHeight = dp(4);
        trackPaint.setColor(0xFFDDDDDD);
        rangePaint.setColor(0xFF3CB371);
        thumbPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the absolute range; the selection becomes the whole range. */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    /** 0 labels the thumbs as a price ("$12"), 1 as a distance in miles ("12mi"). */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /** Clamped to the absolute range and to at most the selected maximum. */
    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    /** Clamped to the absolute range and to at least the selected minimum. */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) dp(200) + getPaddingLeft() + getPaddingRight();
        int height = (int) (textPaint.getTextSize() + dp(6) + 2 * thumbRadius + dp(4))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius - dp(2);
        float minX = toX(normalizedMin);
        float maxX = toX(normalizedMax);
        float half = trackHeight / 2;
        canvas.drawRect(left(), cy - half, right(), cy + half, trackPaint);
        canvas.drawRect(minX, cy - half, maxX, cy + half, rangePaint);
        drawThumb(canvas, minX, cy);
        drawThumb(canvas, maxX, cy);
        float textY = cy - thumbRadius - dp(6);
        drawLabel(canvas, label(getSelectedMinValue()), minX, textY);
        drawLabel(canvas, label(getSelectedMaxValue()), maxX, textY);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, thumbRadius, rangePaint);
        canvas.drawCircle(x, y, thumbRadius - dp(2), thumbPaint);
    }

    /** Centred over the thumb, but kept inside the view. */
    private void drawLabel(Canvas canvas, String text, float x, float y) {
        float half = textPaint.measureText(text) / 2;
        float cx = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
        canvas.drawText(text, cx, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toX(normalizedMin));
                float toMax = Math.abs(x - toX(normalizedMax));
                // Thumbs on one spot: take the one that can move toward the touch.
                draggingMin = toMin < toMax || (toMin == toMax && x < toX(normalizedMin));
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                setPressed(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        T oldMin = getSelectedMinValue();
        T oldMax = getSelectedMaxValue();
        double width = right() - left();
        double n = width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - left()) / width));
        if (draggingMin) {
            normalizedMin = Math.min(n, normalizedMax);
        } else {
            normalizedMax = Math.max(n, normalizedMin);
        }
        invalidate();
        T newMin = getSelectedMinValue();
        T newMax = getSelectedMaxValue();
        if (listener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
            listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }

    private String label(T value) {
        return searchType == DISTANCE ? value + "mi" : "$" + value;
    }

    private double toNormalized(T value) {
        double min = absoluteMin.doubleValue();
        double range = absoluteMax.doubleValue() - min;
        if (range == 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /** The whole value at a 0..1 position (GreenLight's ranges are Integers). */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absoluteMin.doubleValue()
                + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius + dp(2);
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius - dp(2);
    }

    private float toX(double normalized) {
        return (float) (left() + normalized * (right() - left()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
