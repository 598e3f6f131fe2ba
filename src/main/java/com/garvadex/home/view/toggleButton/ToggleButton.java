/*
 * Custom on/off switch that keeps one boolean, sizes itself to a default of 50 by 30 dp and
 * redraws from that boolean on every invalidate. The click listener installed in the constructor
 * is the only path that both changes the state and calls the OnToggleChanged callback.
 */
package com.garvadex.home.view.toggleButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mywatt.home.R;

/**
 * Switch drawn as a rounded track with a round knob: knob right on the main colour when on,
 * knob left on grey when off. A tap flips it and tells the OnToggleChanged listener;
 * setToggleOn and setToggleOff only change what is shown.
 */
public class ToggleButton extends View
{
    public interface OnToggleChanged
    {
        void onToggle(boolean on);
    }

    /**
     * Current state, read by onDraw for the track colour and the knob side.
     */
    private boolean toggleOn;
    private OnToggleChanged listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The constructor taking an AttributeSet is the only one, so the view is inflated from layout
     * XML or built with attributes. The flag flips before invalidate and the callback, so the
     * listener receives the new state.
     */
    public ToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null)
                    listener.onToggle(toggleOn);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged)
    {
        listener = onToggleChanged;
    }

    public void setToggleOn()
    {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff()
    {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp and lets resolveSize honour the parent's spec, e.g. at density 2 it
        // wants 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Half the shorter side, so the track ends are semicircles: for 100 by 60 px the radius is
        // 30, the knob radius 24 and the knob centre x is 70 when on and 30 when off.
        float radius = Math.min(getWidth() / 2f, getHeight() / 2f);
        paint.setColor(getResources().getColor(toggleOn ? R.color.maincolor_normal : R.color.graytextcolor));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.white));
        float cx = toggleOn ? getWidth() - radius : radius;
        canvas.drawCircle(cx, getHeight() / 2f, radius * 0.8f, paint);
    }
}
