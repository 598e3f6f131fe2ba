/*
 * Runs an endless linear animator whose value, from 0 to 1 over three seconds, is stored as a
 * phase, and each frame invalidates the view. onDraw turns that phase into three staggered rings.
 * The animator field is both the running animation and the on/off flag, so stopping it or
 * detaching the view clears it and the rings vanish on the next draw.
 */
package com.garvadex.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.mywatt.home.R;

/**
 * RelativeLayout that, while its ripple animation runs, draws rings spreading from its centre
 * to its edge and fading out, behind its children.
 */
public class RippleBackgroundView extends RelativeLayout
{
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // ViewGroups skip onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.maincolor_normal));
    }

    public void startRippleAnimation()
    {
        // A second start while one is running is ignored, which keeps only one animator at a time.
        if (animator != null)
            return;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Stores the value and redraws, and onDraw reads phase.
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation()
    {
        if (animator == null)
            return;
        animator.cancel();
        // Clearing the field makes onDraw draw no rings, and the invalidate makes it happen right
        // away.
        animator = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the endless animation when the view leaves the window.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (animator == null)
            return;
        // Rings reach half the shorter side, so they fit inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int color = paint.getColor();
        for (int i = 0; i < RIPPLE_COUNT; i++)
        {
            // Rings are spaced evenly in time; each grows from nothing and fades as it grows.
            float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
            // setAlpha changes the paint's colour, so the saved colour is restored before each
            // ring and again after the loop.
            paint.setColor(color);
            paint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        paint.setColor(color);
    }
}
