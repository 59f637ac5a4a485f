// Stand-in for MaterialIntroView (co.mobiwise, GreenLight's fork with shwowRewardDialog), which
// no registry serves: only the members GreenLight calls.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * A one-off tutorial overlay. show() adds it, after the delay, over the whole activity (its decor
 * view): the screen is dimmed except around the target, and the info text is shown in a card
 * below the target (or above it when the target is in the lower half). A tap on the target
 * clicks it when performClick is on, and dismisses the overlay; a tap elsewhere dismisses it
 * when dismissOnTouch is on. Nothing is shown if the target is not on screen when the delay ends.
 */
public class MaterialIntroView extends View {

    private static final int DIM_COLOR = 0xB3000000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final RectF focus = new RectF();
    private final RectF card = new RectF();
    private final int[] location = new int[2];

    private View target;
    private ShapeType shape = ShapeType.CIRCLE;
    private String infoText = "";
    private int delayMillis;
    private int targetPadding;
    private boolean fadeAnimation;
    private boolean dismissOnTouch;
    private boolean performClick;
    private boolean dismissed;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            attach();
        }
    };

    public MaterialIntroView(Context context) {
        super(context);
        dimPaint.setColor(DIM_COLOR);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        cardPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    /** Removes the overlay, or cancels it if it is still waiting for its delay. Safe to repeat. */
    public void dismiss() {
        dismissed = true;
        handler.removeCallbacks(showRunnable);
        if (getParent() == null) {
            return;
        }
        if (fadeAnimation) {
            animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    removeFromParent();
                }
            });
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void attach() {
        Activity activity = (Activity) getContext();
        if (dismissed || activity.isFinishing() || target == null || !target.isShown()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (fadeAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300);
        }
    }

    /** The highlighted area in this view's coordinates, from where the target is now. */
    private void updateFocus() {
        target.getLocationInWindow(location);
        float left = location[0];
        float top = location[1];
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        focus.set(left - targetPadding, top - targetPadding,
                left + target.getWidth() + targetPadding, top + target.getHeight() + targetPadding);
        if (shape == ShapeType.CIRCLE) {
            // FocusGravity.CENTER: the circle is centred on the target.
            float radius = Math.max(focus.width(), focus.height()) / 2;
            float cx = focus.centerX();
            float cy = focus.centerY();
            focus.set(cx - radius, cy - radius, cx + radius, cy + radius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (target == null) {
            return;
        }
        updateFocus();
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target.getWidth() > 0) {
            if (shape == ShapeType.CIRCLE) {
                dimPath.addOval(focus, Path.Direction.CW);
            } else {
                float corner = Math.min(focus.width(), focus.height()) / 2;
                dimPath.addRoundRect(focus, corner, corner, Path.Direction.CW);
            }
        }
        canvas.drawPath(dimPath, dimPaint);
        drawInfo(canvas);
    }

    @SuppressWarnings("deprecation")
    private void drawInfo(Canvas canvas) {
        float margin = dp(16);
        float pad = dp(16);
        int textWidth = (int) (getWidth() - 2 * margin - 2 * pad);
        if (textWidth <= 0 || infoText.isEmpty()) {
            return;
        }
        StaticLayout layout = new StaticLayout(infoText, textPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float height = layout.getHeight() + 2 * pad;
        boolean below = focus.centerY() < getHeight() / 2f;
        float top = below ? focus.bottom + margin : focus.top - margin - height;
        card.set(margin, top, getWidth() - margin, top + height);
        canvas.drawRoundRect(card, dp(8), dp(8), cardPaint);
        canvas.save();
        canvas.translate(card.left + pad, card.top + pad);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch stops here, so the screen below cannot be used while the overlay is up.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean onTarget = focus.contains(event.getX(), event.getY());
            if (onTarget) {
                if (performClick) {
                    target.performClick();
                }
                dismiss();
            } else if (dismissOnTouch) {
                dismiss();
            }
        }
        return true;
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        /** The pulsing dot, the "i" badge and the focus gravity are not drawn here. */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        /**
         * The info text. What GreenLight's fork did with the flag is not known from the callers
         * (false for the Rewards tab, true for the Follow button); it changes nothing here.
         */
        public Builder shwowRewardDialog(String text, boolean flag) {
            view.infoText = text == null ? "" : text;
            return this;
        }

        public Builder setDelayMillis(int millis) {
            view.delayMillis = millis;
            return this;
        }

        /** Fade in on show and out on dismiss. */
        public Builder enableFadeAnimation(boolean enable) {
            view.fadeAnimation = enable;
            return this;
        }

        /** A tap anywhere dismisses (otherwise only a tap on the target does). */
        public Builder dismissOnTouch(boolean enable) {
            view.dismissOnTouch = enable;
            return this;
        }

        /** A tap on the highlighted area also clicks the target. */
        public Builder performClick(boolean enable) {
            view.performClick = enable;
            return this;
        }

        /** Extra space, in pixels, between the target and the highlight's edge. */
        public Builder setTargetPadding(int padding) {
            view.targetPadding = padding;
            return this;
        }

        /** The info text colour, given as a colour resource id. */
        public Builder setTextColor(int colorRes) {
            view.textPaint.setColor(ContextCompat.getColor(view.getContext(), colorRes));
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** Adds the overlay after the delay and returns it (so it can be dismissed early). */
        public MaterialIntroView show() {
            view.handler.postDelayed(view.showRunnable, view.delayMillis);
            return view;
        }
    }
}
