/*
 * Draws the body of a line chart: three colour bands, a filled area under the data, the line with
 * dots and rings, and an x label under each point. setDate must run to set count and the labels,
 * and setCount supplies the values and the id that picks the y bounds. onDraw reads both lists at
 * every index below count, so pointCount needs at least count entries. Points sit a fixed column
 * width apart, starting bothSpace from the left edge.
 */
package com.garvadex.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.garvadex.home.actions.Config;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Scrollable chart body with three colour bands, a filled area, the line with dots, and x labels
 * from setDate. Column width comes from Config.widthPixels, not this view's width, and
 * getViewWidth uses the same formula.
 */
public class TemperatureSensorViewX extends View
{
    /**
     * Columns per screen width; together with bothSpace it fixes chartWidth and getViewWidth.
     */
    private static int containerCount = 6;
    private float fraction = 0.1f;
    // Canvas的高度和长度
    private int height, width, count, xBottomMargin = 65, textMarginBottom = 20;
    /**
     * One x label per point, rebuilt by setDate.
     */
    private ArrayList<String> xChar = new ArrayList<String>();
    /**
     * Values in point order; setCount replaces all of them.
     */
    private ArrayList<Float> pointCount = new ArrayList<Float>();
    private Paint backgroundPaint = new Paint();
    private Paint dotPaint = new Paint(), circularRingPaint;
    private Paint textPaint;
    /**
     * Chooses the y bound rule in onDraw: 1 rounds to tens, and any other value works in whole
     * units.
     */
    private int id;
    private Paint linePaint;
    private Rect      textBounds;
    /**
     * Left inset of the first point; twice this is taken off the screen width before it is split
     * into columns.
     */
    private static int bothSpace      = 60;
    private int chartWidth;
    private Paint shaderPaint;

    public TemperatureSensorViewX(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        dotPaint.setColor(getResources().getColor(R.color.maincolor_normal));
        dotPaint.setTextSize(26);
        dotPaint.setAntiAlias(true);

        circularRingPaint = new Paint();
        circularRingPaint.setColor(getResources().getColor(R.color.white));
        circularRingPaint.setAntiAlias(true);
        circularRingPaint.setStrokeWidth(4);
        circularRingPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.black));

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.maincolor_normal));
        linePaint.setStrokeWidth(8);
        linePaint.setAntiAlias(true);

        textBounds = new Rect();
        // On a screen 1080 wide, (1080 - 120) / 6 = 160 px between neighbouring points.
        chartWidth = (int) ((Config.widthPixels - bothSpace * 2) / containerCount);

        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setColor(getResources().getColor(R.color.temperatureSensorViewShader));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        height = canvas.getHeight();
        width = canvas.getWidth();
        int        xBottom            = height - xBottomMargin;
        // Three equal bands stacked upward from the axis; integer division can leave the top row
        // or two bare, for example 535 / 3 = 178 gives a top edge at 1.
        int        bottomLength       = xBottom / 3;
        // About three columns per point: chartWidth 160 and count 24 give 80 + 7680 + 3680 + 80 =
        // 11520, well past the last dot at 60 + 160 * 23 = 3740.
        int        chartRight = chartWidth / 2 + count * (chartWidth * 2) + (count - 1) * chartWidth
                + chartWidth / 2;

        backgroundPaint.setColor(getResources().getColor(R.color.temperatureSensorViewBottomcolor));
        canvas.drawRect(0, xBottom - bottomLength, chartRight, xBottom, backgroundPaint);

        backgroundPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(0, xBottom - bottomLength * 2, chartRight, xBottom - bottomLength * 1, backgroundPaint);

        backgroundPaint.setColor(getResources().getColor(R.color.temperatureSensorViewTomcolor));
        canvas.drawRect(0, xBottom - bottomLength * 3, chartRight, xBottom - bottomLength * 2, backgroundPaint);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.graytextcolor));
        backgroundPaint.setTextSize(26);
        backgroundPaint.setStrokeWidth(1);
        // Axis at xBottom; the xBottomMargin pixels below it hold the x labels.
        canvas.drawLine(0, xBottom, chartRight, xBottom, backgroundPaint);
        int yMax = 0;
        int yMin = 0;
        // Same bounds rules as TemperatureSensorViewY, so the two must change together. id 1
        // widens to tens: max 23.4 gives 30, min 17.8 gives 10 and min -3.2 gives -10. Any other
        // id takes the rule of ids 2 to 6.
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
        // xBottom 535 over a range of 20 gives 26.75 px per unit, so the top lies on yMax.
        fraction = ((float) xBottom / (yMax - yMin));
        Path path = new Path();
        // The filled area steps x by chartWidth, as the dots and line segments below do.
        path.moveTo(bothSpace, xBottom);
        ArrayList<Float> tempDataArrayList = new ArrayList<Float>();
        tempDataArrayList.addAll(pointCount);
        // 绘制曲线
        for (int i = 0; i < count + 1; i++)
        {
            // The first pass adds nothing, and each later pass adds the point before it, so passes
            // 1 to count visit every value once.
            if (i > 0)
            {
                // 渐变色
                Shader mShader = new LinearGradient(0, xBottom, 0, width, new int[] { Color.GREEN, Color.YELLOW, Color.RED }, null,
                        Shader.TileMode.CLAMP);
                shaderPaint.setShader(mShader);
                tempDataArrayList.add(0f);
                // Same height rule as the dots: with yMin 10 and fraction 26.75, a value of 20
                // sits at 535 - 10 * 26.75 = 267.5.
                path.lineTo(bothSpace + chartWidth * (i - 1),
                        xBottom - (tempDataArrayList.get(i - 1) - yMin) * fraction);
            }
        }
        // Dropping to the axis under the last point, while the fill closes back to the start,
        // grounds the shape on the axis at both ends; with count 0 only two axis points exist.
        path.lineTo(bothSpace + chartWidth * (count - 1), xBottom);
        canvas.drawPath(path, shaderPaint);
        // 绘制折线图
        for (int i = 0; i < count; i++)
        {
            // 绘制点
            canvas.drawCircle(bothSpace + chartWidth * i, (xBottom - (pointCount.get(i) - yMin) * fraction), 13, dotPaint);
            // 绘制X
            textPaint.getTextBounds(xChar.get(i), 0, xChar.get(i).length(), textBounds);
            // Month/day and year/month labels contain a slash and draw at 42, larger than the
            // plain 36 of hours, days and months.
            if(xChar.get(i).contains("/")){
            	textPaint.setTextSize(42);
            }else{
            	textPaint.setTextSize(36);
            }
            // Centred under its point and set textMarginBottom below the axis.
            canvas.drawText(xChar.get(i), bothSpace + chartWidth * i - textBounds.width() / 2,
                    xBottom + textBounds.height() + textMarginBottom, textPaint);
            // Each segment joins the previous point to this one, so count points give count - 1
            // segments.
            if (i > 0)
            {
                canvas.drawLine(bothSpace + chartWidth * (i - 1), xBottom - (pointCount.get(i - 1) - yMin) * fraction,
                        bothSpace + chartWidth * i, xBottom - (pointCount.get(i) - yMin) * fraction, linePaint);
            }
        }
        // Rings are drawn in a second pass after every segment, so no line is painted over a ring.
        for (int i = 0; i < count; i++)
        {
            // 绘制点
            canvas.drawCircle(bothSpace + chartWidth * i, (xBottom - (pointCount.get(i) - yMin) * fraction), 13, circularRingPaint);

        }
    }

    /**
     * Builds count * 24 hourly, count * 30 daily or count * 12 monthly labels for "hour", "day" or
     * "month"; any other value leaves count at 0 and no labels.
     */
    public void setDate(String date, int count)
    {
        this.count = 0;
        xChar.clear();
        Calendar calendar = Calendar.getInstance();
        if (date.equals("hour"))
        {
            // Starting 24 * count - 1 hours back makes the last label the current hour; for count
            // 1 the labels run from 23 hours ago to now, and midnight shows month/day.
            calendar.add(Calendar.HOUR_OF_DAY, -(count * 24) + 1);
            this.count = count * 24;
            for (int i = 0; i < this.count; i++)
            {
                if (calendar.get(Calendar.HOUR_OF_DAY) == 0)
                {
                    xChar.add(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
                }
                else
                {

                    xChar.add(String.format("%02d:00", calendar.get(Calendar.HOUR_OF_DAY)));
                }
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
        else if (date.equals("day"))
        {
            // Starting 30 * count days back and stepping 30 * count times ends on yesterday; the
            // first of each month shows month/day.
            calendar.add(Calendar.DAY_OF_MONTH, -(count * 30));
            this.count = count * 30;
            for (int i = 0; i < count * 30; i++)
            {
                if (calendar.get(Calendar.DAY_OF_MONTH) == 1)
                {
                    xChar.add(i, String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
                }
                else
                {
                    xChar.add(i, String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        
        else if (date.equals("month"))
        {
        	// This also ends on the month before the current one; January shows the year modulo
        	// 1000, a slash and the month, and other months show a two-digit number.
        	calendar.add(Calendar.MONTH, -(count * 12));
            this.count = count * 12;
            for (int i = 0; i < count * 12; i++)
            {
            	  if (calendar.get(Calendar.MONTH) + 1 == 1)
                  {
                      xChar.add(i, String.format("%2d/%d", calendar.get(Calendar.YEAR)%1000, calendar.get(Calendar.MONTH) + 1));
                  }
                  else
                  {
                      xChar.add(i, String.format("%02d", calendar.get(Calendar.MONTH) + 1));
                  }
            	  
                calendar.add(Calendar.MONTH, 1);
            }
        }
        // setDate sets only the labels and count; the point values come separately through
        // setCount.
        invalidate();
    }

    /**
     * Despite the name, replaces the values with a copy of the list and stores the bound rule id.
     */
    public void setCount(ArrayList<Float> date, int id)
    {
        pointCount.clear();
        pointCount.addAll(date);
        this.id = id;
        invalidate();
    }

    /**
     * Total width of point columns, for example 160 * 24 = 3840 for 24 points on a screen 1080
     * wide.
     */
    public static int getViewWidth(int point)
    {
        return (int) ((Config.widthPixels - bothSpace * 2) / containerCount * point);
    }
}
