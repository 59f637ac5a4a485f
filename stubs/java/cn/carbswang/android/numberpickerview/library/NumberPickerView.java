// Stand-in for NumberPickerView (cn.carbswang, with GreenLight's setCustomGravity and
// setBitmapImage additions), which no registry serves: only the members GreenLight calls.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A wheel of the values min..max, shown as the displayed strings (value v shows
 * displayedValues[v - min]). Three rows are drawn: the selected value between two dividers and a
 * neighbour above and below. Dragging up or down scrolls; on release it settles on the nearest
 * value, and tapping the row above or below steps by one. The listener is told when the user's
 * touch changes the value; setValue and the other setters do not call it.
 */
public class NumberPickerView extends View {

    /** Called when the user's touch changes the value. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int ROWS = 3;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF iconRect = new RectF();
    private final int touchSlop;

    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private Bitmap bitmapImage;
    private OnValueChangeListener listener;

    /** The value at the centre while drawing; a fraction while the user drags. */
    private float position;
    private float downY;
    private int downValue;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectedPaint.setColor(0xFF333333);
        selectedPaint.setTextSize(sp(18));
        otherPaint.setColor(0xFFAAAAAA);
        otherPaint.setTextSize(sp(15));
        dividerPaint.setColor(0xFFDDDDDD);
        dividerPaint.setStrokeWidth(Math.max(1f, dp(1)));
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        requestLayout();
        invalidate();
    }

    /** New strings with the range min..min+length-1; the current value is kept when still in range. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        maxValue = minValue + (values == null ? 0 : values.length) - 1;
        setValue(value);
        requestLayout();
    }

    public void setMinValue(int min) {
        minValue = min;
        setValue(value);
    }

    public void setMaxValue(int max) {
        maxValue = max;
        setValue(value);
    }

    /** Clamped to min..max. Does not call the listener. */
    public void setValue(int newValue) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        position = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * Horizontal placement of the text, read as android.view.Gravity bits: the "pull before" bit
     * (2, also in Gravity.LEFT) places it at the left, "pull after" (4, in Gravity.RIGHT) at the
     * right, otherwise (Gravity.CENTER_HORIZONTAL) it is centred.
     */
    public void setCustomGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** An icon drawn just before the selected row's text (GreenLight passes a calendar icon). */
    public void setBitmapImage(Bitmap bitmap) {
        bitmapImage = bitmap;
        requestLayout();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private String label(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private float iconSpace() {
        return bitmapImage == null ? 0f : iconSize() + dp(8);
    }

    private float iconSize() {
        return selectedPaint.getTextSize() * 1.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int v = minValue; v <= maxValue && v - minValue < 500; v++) {
            textWidth = Math.max(textWidth, selectedPaint.measureText(label(v)));
        }
        int width = (int) (textWidth + iconSpace() + dp(24)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (ROWS * dp(44)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        if (rowHeight <= 0) {
            return;
        }
        float centerY = centerY();
        float left = getPaddingLeft() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        canvas.drawLine(left, centerY - rowHeight / 2, right, centerY - rowHeight / 2, dividerPaint);
        canvas.drawLine(left, centerY + rowHeight / 2, right, centerY + rowHeight / 2, dividerPaint);

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        int first = (int) Math.floor(position) - ROWS;
        int last = (int) Math.ceil(position) + ROWS;
        for (int v = Math.max(minValue, first); v <= Math.min(maxValue, last); v++) {
            float rowCenter = centerY + (v - position) * rowHeight;
            boolean selected = Math.abs(v - position) < 0.5f;
            Paint paint = selected ? selectedPaint : otherPaint;
            String text = label(v);
            float blockWidth = iconSpace() + paint.measureText(text);
            float x;
            switch (gravity & (Gravity.AXIS_PULL_BEFORE | Gravity.AXIS_PULL_AFTER)) {
                case Gravity.AXIS_PULL_BEFORE:
                    x = left;
                    break;
                case Gravity.AXIS_PULL_AFTER:
                    x = right - blockWidth;
                    break;
                default:
                    x = (left + right - blockWidth) / 2;
                    break;
            }
            if (selected && bitmapImage != null) {
                float size = iconSize();
                iconRect.set(x, rowCenter - size / 2, x + size, rowCenter + size / 2);
                canvas.drawBitmap(bitmapImage, null, iconRect, bitmapPaint);
            }
            float baseline = rowCenter - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, x + iconSpace(), baseline, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue < minValue) {
            return false;
        }
        float rowHeight = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && rowHeight > 0) {
                    position = Math.max(minValue, Math.min(maxValue, downValue - dy / rowHeight));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = value;
                if (dragging) {
                    target = Math.round(position);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float centerY = centerY();
                    if (event.getY() < centerY - rowHeight / 2) {
                        target = value - 1;
                    } else if (event.getY() > centerY + rowHeight / 2) {
                        target = value + 1;
                    }
                }
                dragging = false;
                int old = value;
                setValue(target);
                if (value != old && listener != null) {
                    listener.onValueChange(this, old, value);
                }
                return true;
            default:
                return true;
        }
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }
}
