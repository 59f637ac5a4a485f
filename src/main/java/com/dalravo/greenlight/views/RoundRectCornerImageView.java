package com.dalravo.greenlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalravo.greenlight.views.font_views.AutoHighlightImageView;

/**
 * Image view optionally clipped to rounded corners.
 */
public class RoundRectCornerImageView extends AutoHighlightImageView {
    private Path path = new Path();
    private RectF rect;
    private float radius;

    public RoundRectCornerImageView(Context context) {
        super(context);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float r) {
        radius = r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping happens only for a non-zero radius, in pixels. It is set before super.onDraw so
        // the image is drawn inside the rounded path. setRadius does not redraw; the radius
        // applies on the next draw.
        if (radius != 0) {
            // The height and width of the view
            rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            // set the radius
            float setBorderRadius = radius;
            // Apply the corners to the rectangular area
            path.reset();
            path.addRoundRect(rect, setBorderRadius, setBorderRadius, Path.Direction.CW);
            // Clip to the rounded path
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
