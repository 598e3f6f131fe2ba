/*
 * Draws a bar chart of energy use with one bar per hour, day or month. setDate builds the x-axis
 * labels and sets count. setCount stores the values, chooses cost or energy text and switches to
 * kWh when any value exceeds 1000; both setters call invalidate. onDraw reads count entries from
 * the labels and values, so the list given to setCount, and the cost list when costs are shown,
 * need at least count entries. Each slot is 150 px wide and holds a 100 px bar starting 25 px in,
 * with its texts centred at 75.
 */
package com.garvadex.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvadex.home.actions.Config;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EnergyBarChartView extends View {
	private int count;// 数量
	private double fraction = 0.1;// 比例
	private int xBottomMargin = 45;// x轴边距
	private  int textMarginBottom = 10;// 电量文字距离柱状图边距
	private int containerCount = 18;// 图表容器数量
	private ArrayList<String> xChar = new ArrayList<String>();// x轴月份日期集合
	private ArrayList<Float> powerCount = new ArrayList<Float>();// 电量集合
	private ArrayList<Float> powerCountText = new ArrayList<Float>();/*费用集合*/
	private Paint paint = new Paint();//x轴着色画笔
	private Paint grayPaint;//分割线画笔
	private Paint pillarPaint;//柱形图画笔
	private Paint textPaint;//文字画笔
	private Rect textBounds;//文字边框
	private int screenHeight;//屏幕高度
	private int screenWidth;//屏幕宽度
	private int chartWidth;//图形宽度
	private boolean isKwh;/*判断是瓦特还是千瓦特*/
	private boolean flagCost;/*判断costs还是watts*/
	public EnergyBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.graytextcolor));
		paint.setTextSize(26);
		paint.setStrokeWidth(1f);
		
		grayPaint = new Paint();
		grayPaint.setAntiAlias(true);
		grayPaint.setColor(getResources().getColor(R.color.line));
		grayPaint.setStrokeWidth(1f);
		
		pillarPaint = new Paint();
		pillarPaint.setAntiAlias(true);
		pillarPaint.setTextSize(36);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.maincolor_normal));
		textPaint.setTextSize(26);
		textBounds = new Rect();
	}

	/* 
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		fraction = 0.1;
		screenHeight = canvas.getHeight();// 屏幕高度
		screenWidth = canvas.getWidth();// 屏幕宽度
		chartWidth = screenWidth / containerCount;// 屏幕宽度除以容器数量
		// Gray line at half the plot height; its length works out to count*3*chartWidth, so
		// chartWidth 60 and count 24 give 4320 px.
		canvas.drawLine(0,(screenHeight - xBottomMargin)/2,chartWidth/2 + count*(chartWidth*2) + (count-1)*chartWidth + chartWidth / 2, (screenHeight - xBottomMargin)/2, grayPaint);
		canvas.drawLine(0,screenHeight - xBottomMargin,chartWidth/2 + count*(chartWidth*2) + (count-1)*chartWidth + chartWidth / 2,screenHeight - xBottomMargin,paint);// x轴直线
		float max = StaticUtil.getMax(powerCount);// 找出最大值
		// Scales so the largest value reaches two thirds of the plot height: height 600, margin 45
		// and a 2 kWh maximum give 555/3 = 185 px per unit, and the top bar is 370 px tall.
		fraction = (screenHeight - xBottomMargin) / (1.5 * (isKwh?max/1000:max));// 找出比例
		for (int i = 0; i < count; i++) {
			// Values of 0.009 or less, in the display unit, get no bar.
			if((isKwh?powerCount.get(i)/1000:powerCount.get(i))>0.009){
				// 柱状图
				canvas.drawRect(i*150 + 25,(float) (screenHeight - fraction  * (isKwh?powerCount.get(i)/1000:powerCount.get(i)) - xBottomMargin),i*150 + 25 + 100, screenHeight
					- xBottomMargin,textPaint);
			}
			// The label is measured with pillarPaint at size 36, and that width centres the text
			// in its slot.
			pillarPaint.getTextBounds(xChar.get(i), 0,xChar.get(i).length(), textBounds);// 获取x轴的文字、宽和高
			// Labels with a slash mark a new day, month or year, and they are drawn larger.
			if(xChar.get(i).contains("/")){
				textPaint.setTextSize(42);
			}else{
				textPaint.setTextSize(36);
			}
			canvas.drawText(xChar.get(i),75 - textBounds.width() /2 + i*150,
				screenHeight - xBottomMargin + textBounds.height() + textMarginBottom,textPaint);
			// Resets the size so the value text is measured and drawn at 36, whatever size the
			// label used.
			textPaint.setTextSize(36);
			textPaint.getTextBounds(String.format("%.2f",flagCost?powerCountText.get(i):isKwh?powerCount.get(i)/1000:powerCount.get(i)), 0,String.format("%.2f",flagCost?powerCountText.get(i):isKwh?powerCount.get(i)/1000:powerCount.get(i)).length(), textBounds);// 获取数据的文字内容、宽和高
			// Only values of 0.01 or more get a number, drawn textMarginBottom above the bar top.
			if((isKwh?powerCount.get(i)/1000:powerCount.get(i))>=0.01){
				// 画数据文字
				canvas.drawText(String.format("%.2f",flagCost?powerCountText.get(i):isKwh?powerCount.get(i)/1000:powerCount.get(i)), 75 - textBounds.width() /2 + i*150,
					(float) (screenHeight - fraction *  (isKwh?powerCount.get(i)/1000:powerCount.get(i)) - textMarginBottom - xBottomMargin), textPaint ); 
			}
		}
	}

	/*
	  * @Des 设置时间显示
	  * @param mode,count
	  * @return void
	  */
	public void setDate(String mode, int count) {
		// Any other mode leaves count at 0 with no labels, so no bars are drawn.
		this.count = 0;
		xChar.clear();// 清空数据
		Calendar cal = Calendar.getInstance();
		// Day mode makes count*24 hourly labels starting count*24-1 hours back, so the last label
		// is the current hour and, for count 1, the first is 23 hours ago; midnight shows
		// month/day.
		if(mode.equals("day")){
			cal.add(Calendar.HOUR_OF_DAY, -(count*24)+1);
			this.count = count*24;
			for (int i = 0; i < this.count; i ++) {
				if(cal.get(Calendar.HOUR_OF_DAY)==0){
					xChar.add(String.format("%d/%d", cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH)));
				}else{
					xChar.add(String.format("%02d:00", cal.get(Calendar.HOUR_OF_DAY)));// x轴信息
				}
				cal.add(Calendar.HOUR_OF_DAY, 1);
			}
		}else if (mode.equals("month")) {
			// Month mode makes count*30 daily labels starting count*30 days back, so the last
			// label is yesterday; the first of a month shows month/1.
			cal.add(Calendar.DAY_OF_MONTH, -(count*30));
			int day = cal.get(Calendar.DAY_OF_MONTH);
			this.count = count*30;
			for (int i = 0; i < this.count; i++) {
				if (day == 1) {
					xChar.add(i,String.format("%d/%d", cal.get(Calendar.MONTH)+1, day));// x轴信息
				} else {
					xChar.add(i,String.format("%02d", day));// x轴信息
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
		}else if(mode.equals("year")){
			// Year mode makes count*12 monthly labels starting count*12 months back; January shows
			// the year modulo 1000 and the month, and other months a two-digit month number.
			cal.add(Calendar.MONTH, -(count*12));
			int month = cal.get(Calendar.MONTH);
			this.count = count*12; 
			for (int i = 0; i < this.count; i++) {
				if (month + 1 == 1) {
					xChar.add(i,String.format("%2d/%d", cal.get(Calendar.YEAR) % 1000,cal.get(Calendar.MONTH)+1));// x轴信息
				} else {
					xChar.add(i,String.format("%02d", month + 1));// x轴信息
				}
				cal.add(Calendar.MONTH, 1);
				month = cal.get(Calendar.MONTH);
			}
		}
		invalidate();/*刷新界面*/
	}

	/*
	  * @Des 画柱形图数据信息
	  * @return void
	  */
	public void setCount(ArrayList<Float> values,boolean isCost) {
		powerCount.clear();// 清空数据
		if(isCost){
			flagCost=true;
			/*传入电费信息*/
			for(int i=0;i<values.size();i++){
				// Cost mode keeps a copy of the raw values for bar heights and stores each value
				// times perElectricityPrice/1000 as the text at that index; perElectricityPrice
				// must parse as a float.
				powerCount=(ArrayList<Float>) values.clone();
				powerCountText.add(i,values.get(i)*(Float.valueOf(Config.perElectricityPrice)/1000));
			}
		}else{
			flagCost=false;
			powerCount.addAll(values);
		}
		isKwh=false;
		// Tested against the raw values, so a single value above 1000 puts every bar and label in
		// thousands.
		for(float power:values){
			/*判断是否大于千瓦*/
			if(power>1000){
				isKwh=true;
				break;
			}
		}
		invalidate();/*刷新界面*/
	}

}
