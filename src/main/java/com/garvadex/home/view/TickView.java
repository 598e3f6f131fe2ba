/*
 * Draws sixty ticks by rotating the canvas 6° for each one and drawing the same vertical line near
 * the top edge, restoring the canvas each time.
 */
package com.garvadex.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mywatt.home.R;

/**
 * Clock face of sixty tick marks, every fifth one longer, drawn around the timer countdown.
 */
public class TickView extends View
{
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.tick_view_background));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Stroke width grows with the view, at a sixtieth of the radius.
        paint.setStrokeWidth(radius / 60);
        for (int i = 0; i < 60; i++)
        {
            // Every fifth tick is radius/8 long and the others radius/16.
            float length = radius / (i % 5 == 0 ? 8 : 16);
            canvas.save();
            canvas.rotate(i * 6, cx, cy);
            // Each tick starts one stroke width inside the edge, so its round cap is not cut off.
            canvas.drawLine(cx, cy - radius + paint.getStrokeWidth(), cx, cy - radius + length, paint);
            canvas.restore();
        }
    }
}
