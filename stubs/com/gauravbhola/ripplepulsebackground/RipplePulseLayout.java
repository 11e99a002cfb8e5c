// Stand-in for com.gauravbhola.ripplepulsebackground.RipplePulseLayout (library not served here).
// A RelativeLayout that, while its ripple animation runs, draws a circle behind its children that
// grows from the centre and fades out, over and over.
package com.gauravbhola.ripplepulsebackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class RipplePulseLayout extends RelativeLayout {
    private static final long PULSE_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub ignores the layout's ripple attributes: the colour comes from the theme's
        // colorAccent (grey if that is not a colour) and each pulse lasts one second, where the
        // library reads colour, type, stroke width, radii and duration from the XML attributes.
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(found ? accent.data : Color.GRAY);
    }

    public void startRippleAnimation() {
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) animator.cancel();
        animator = null;
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            float radius = Math.max(getWidth(), getHeight()) / 2f * fraction;
            paint.setAlpha((int) (160 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }
}
