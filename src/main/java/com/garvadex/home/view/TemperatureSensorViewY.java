/*
 * Draws six y-axis labels from the bottom up for the values given to setCount. It uses the same
 * bound rules and the same 65 px bottom margin as TemperatureSensorViewX, so each label lines up
 * with the plotted height of its value. For id 5 the numbers are replaced by three text grades.
 */
package com.garvadex.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;

public class TemperatureSensorViewY extends View
{
    /**
     * Equals the margin in TemperatureSensorViewX, so both views place the axis at the same
     * height.
     */
    private int xBottomMargin = 65, height;
    private ArrayList<Float> pointCount = new ArrayList<Float>();
    /**
     * Six steps between yMin and yMax; only rows 0 to 5 get labels, so the top value yMax itself
     * has none.
     */
    private int yCount = 6, id;

    private Paint textPaint = new Paint();
    private Rect textBounds;

    public TemperatureSensorViewY(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(36);
        textPaint.setColor(getResources().getColor(R.color.black));

        textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        height = canvas.getHeight();
        int xBottom = height - xBottomMargin;
        int yMax = 0;
        int yMin = 0;
        switch (id)
        {
            case 1:
                yMax = (int) (Math.floor(StaticUtil.getMax(pointCount) / 10.0f) + 1) * 10;
                yMin = (int) Math.floor(StaticUtil.getMin(pointCount) / 10.0f) * 10;
                break;
            case 2:
                yMax = (int) (StaticUtil.getMax(pointCount) + 1);
                yMin = (int) (StaticUtil.getMin(pointCount));
                break;
            case 3:
                yMax = (int) (StaticUtil.getMax(pointCount) + 1);
                yMin = (int) (StaticUtil.getMin(pointCount));
                break;
            case 4:
                yMax = (int) (StaticUtil.getMax(pointCount) + 1);
                yMin = (int) (StaticUtil.getMin(pointCount));
                break;
            case 5:
                yMax = (int) (StaticUtil.getMax(pointCount) + 1);
                yMin = (int) (StaticUtil.getMin(pointCount));
                break;
            default:
            case 6:
                yMax = (int) (StaticUtil.getMax(pointCount) + 1);
                yMin = (int) (StaticUtil.getMin(pointCount));
                break;
        }
        // A range of 20 gives 3.33 per step, so the labels sit where the chart plots their values.
        float yData = (yMax - yMin) / (float) yCount;
        // xBottom 535 gives 89.17 px per step.
        float ySingleHeight = xBottom / (float) yCount;
        final String[] unit = new String[]{getResources().getString(R.string.excellent), getResources().getString(R.string.good), getResources().getString(R.string.bad)};
        // Y轴
        for (int i = 0; i < yCount; i++)
        {
        	// For id 5, rows 1, 3 and 5 take the three grades in order through i / 2 (0, 1 and 2),
        	// and rows 0, 2 and 4 stay blank.
        	String strData = "";
        	if (id==5){
        		if (i%2!= 0)
        			strData = unit[i/2];
        	} else {
        		// With yMin 10 and a step of 3.33 the rows read 10.0, 13.3, 16.7, 20.0, 23.3 and
        		// 26.7.
        		strData = String.format("%.01f", yData * i + yMin);
        	}
        	textPaint.getTextBounds(strData, 0, strData.length(), textBounds);

            // The bottom label's baseline is raised by its full text height so it clears the axis;
            // the others are raised by half their height.
            if (i == 0)
            {
                canvas.drawText(strData, 10, ySingleHeight * (yCount - i) - textBounds.height(), textPaint);
            }
            else
            {
                canvas.drawText(strData, 10, ySingleHeight * (yCount - i) - textBounds.height() / 2, textPaint);
            }
        }
    }

    /**
     * Replaces the values with a copy and stores the rule id; the labels match the plot only when
     * this gets the same list and id as TemperatureSensorViewX.setCount.
     */
    public void setCount(ArrayList<Float> date, int id)
    {
        pointCount.clear();
        pointCount.addAll(date);
        this.id = id;
        invalidate();
    }

}
