/*
 * Draws a gauge: a background disc, a green-to-red gradient wedge whose sweep is degree, and the
 * dial image on top. setScale must run before anything is drawn, since onDraw draws nothing while
 * panelbg is null. setScale records the target width and builds panelbg from the source image,
 * rotated by the current degree. setdata only updates degree, so a new reading shows on the next
 * redraw, and destroyDrawingCache drops panelbg so setScale can rebuild it.
 */
package com.garvadex.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class PowerDetailsPanelView extends View  {

	private Bitmap panelbg = null;
	private int w, h;
	private float scale = 1.0f;
	private int raduis = 580;
	int degree = 0;
	boolean moveflag = false;
	int ptx = 0, pty = 0, pointx = 0, pointy = 0;
	private int panelRadian = 70;//刻度更改此处 
	private int radX = 134;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint showPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap bitmapOrg;// 原始表盘图片

	public PowerDetailsPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(36);
		textPaint.setColor(getResources().getColor(R.color.graytextcolor));
		bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.ic_power_details_panel);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.panelView);
		// Index 0 of the panelView attributes gives the gradient end point, 200 if unset, and the
		// gradient runs from (120,120) to that value on both axes.
		float shaderEndPoint = typedArray.getDimension(
				0, 200f);
		typedArray.recycle();
		// 画笔的渐变
		Shader mShader = new LinearGradient(120, 120, shaderEndPoint,shaderEndPoint, new int[] { Color.GREEN, Color.YELLOW,Color.RED }, null, Shader.TileMode.CLAMP);
		showPaint.setShader(mShader);
		System.gc();
	}

	/**
	 * 回收资源
	 */
	@Override
	public void destroyDrawingCache() {
		// panelbg is the source itself at a zero rotation; the source stays for setScale.
		if (panelbg != null && !panelbg.isRecycled()) {
			if (panelbg != bitmapOrg) {
				panelbg.recycle();
			}
			panelbg = null;
		}
		System.gc();
		super.destroyDrawingCache();
	}

	public void setScale(int width, int height) {
		w = width;
		h = height;
		scale = (float) w / bitmapOrg.getWidth();
		// Radius is 9/20 of the source width, so a 600 px image gives 270.
		raduis = bitmapOrg.getWidth() * 9 / 20;
		Matrix matrixbg = new Matrix();
		matrixbg.postRotate(degree, scale, scale);
		panelbg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),bitmapOrg.getHeight(), matrixbg, false);
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if(panelbg!=null){
			ptx = panelbg.getWidth()/2 -(panelbg.getWidth()-w)/2;
			// A 600 px panel at width 500 gives an offset of 50, so the centre lands at 250, half
			// the view width; pty also uses the width, so the image must be square.
			pty = panelbg.getHeight()/2 -(panelbg.getWidth()-w)/2;
			RectF rect = new RectF(ptx-raduis, pty-raduis, ptx+raduis, pty+raduis);
			mPaint.setColor(getResources().getColor(R.color.tick_view_background));
			// 画背景
			canvas.drawArc(rect, 0, 360, true, mPaint);
			// 画渐变进度
			canvas.drawArc(rect, radX, degree, true, showPaint);
			// 画刻度框
			Matrix matrixbg = new Matrix();
			matrixbg.postRotate(degree, scale, scale);
			// Shifting the bitmap by the same offset puts its centre on the wedge centre.
			canvas.drawBitmap(panelbg, -(panelbg.getWidth()-w)/2, -(panelbg.getWidth()-w)/2, mPaint);
			super.onDraw(canvas);
		}
		System.gc();
	}

	public void setdata(int data) {
		// The scale has five bands of panelRadian (70) degrees each, covering 0–10, 10–100,
		// 100–500, 500–1500 and 1500–4500, each linear with integer division; 300 gives 140 +
		// 70*200/400 = 175.
		if (data <= 1500) { 
			if (data == 0) {
				degree = 0;
			}
			// Negative data matches no branch here and leaves degree unchanged.
			if (data >= 0 && data <= 10) {
				// 70/10 is 7, so each unit up to 10 adds 7 degrees.
				degree = (panelRadian / 10) * data;
			} else if (data > 10 && data <= 100) {
				degree = panelRadian + (panelRadian) * (data - 10) / 90;
			} else if (data > 100 && data <= 500) {
				degree = panelRadian * 2 + (panelRadian) * (data - 100) / 400;
			} else if (data > 500 && data <= 1500) {
				degree = panelRadian * 3 + (panelRadian) * (data - 500) / 1000;
			}
		} else if (data > 1500 && data < 4500) {
			degree = panelRadian * 3 + (panelRadian) * (data - 1500) / 3000;
		} else {
			// Values of 4500 and above give the end of the scale, 280.
			degree = panelRadian * 4;
		}
	}
}
