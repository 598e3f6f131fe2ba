/*
 * The three setters store a value and call postInvalidate, which schedules a redraw on the main
 * thread. onDraw sizes everything from the shorter side of the view, then draws the ring, the arc
 * and the centred text with one reused paint.
 */
package com.garvadex.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mywatt.home.R;

/**
 * Ring progress bar: a grey ring, an arc for progress out of max starting at 12 o'clock, and
 * the current state text in the centre. The setters may be called from any thread.
 */
public class RoundProgressBar extends View
{
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100, progress;
    private String currentState = "";

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max)
    {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        postInvalidate();
    }

    public void setCurrentState(String currentState)
    {
        this.currentState = currentState;
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a sixteenth of the side, and the radius is pulled in by a full stroke:
        // with a 320px side, the stroke is 20 and the radius 140, so the outer edge sits at 150,
        // inside the 160 half-side.
        float strokeWidth = size / 16;
        float radius = size / 2 - strokeWidth;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.tick_view_background));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getResources().getColor(R.color.maincolor_normal));
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is the progress fraction of a full turn, starting at -90° (the top) and going
        // clockwise: 25 of 100 gives 90°.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.graytextcolor));
        paint.setTextSize(size / 10);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text is centred on cy.
        canvas.drawText(currentState, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
