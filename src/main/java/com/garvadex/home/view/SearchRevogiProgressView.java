/*
 * Draws one stroked arc that starts at twelve o'clock and runs clockwise over the part of a full
 * turn still left; setScale must supply the size first, because the arc bounds come from it and
 * both sizes start at zero.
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

public class SearchRevogiProgressView extends View
{
    private Paint paintCircle;
    private int viewHeight, viewWidth, angle, strokeWidth = 10;
    private Paint paintArc = new Paint();

    public SearchRevogiProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paintArc.setAntiAlias(true);
        paintArc.setColor(getResources().getColor(R.color.maincolor_normal));
        paintArc.setStrokeWidth(strokeWidth);
        paintArc.setStyle(Paint.Style.STROKE);
    }

    public void setScale(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Insets the oval by the stroke width so the 10 px stroke, which is centred on the oval
        // edge, stays inside the view.
        RectF rectF = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        canvas.drawArc(rectF, (float)-90, angle, false, paintArc);
    }

    public void setAngle(long progress)
    {
        // Progress is a percentage, so 25 gives 360 - 25 * 360 / 100 = 270, 100 gives 0 and 0
        // gives a full circle.
        angle = (int) (360 - progress * 360 / 100);
        invalidate();
    }
}
