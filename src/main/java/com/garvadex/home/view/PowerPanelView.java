/*
 * Draws a round gauge made of a grey disc, a green-to-red sweep whose angle tracks a value, the
 * panel artwork, a rotated pointer and five scale labels. setdata turns a value into the sweep
 * angle and picks one of two label sets. setScale fits the artwork to the size the host passes in,
 * and onDraw paints only after setScale has built the panel bitmap. setdata writes the shared
 * angle field degree, and both setScale and onDraw rotate by it. setdata does not invalidate, so a
 * new value shows at the next redraw.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class PowerPanelView extends View {
	/**
	 * Target size, 300 by 300 until setScale runs; onDraw centres the artwork horizontally in w
	 * and offsets two labels by fractions of h.
	 */
	private int w = 300, h = 300;
	private Bitmap bitmapOrg, panelbg = null, cursorOrg, cursorbg = null;
	private float scale = 1;
	/**
	 * Radius of the disc and of the label circle; setScale replaces the 580 start with 9/20 of the
	 * artwork width, for example 270 for artwork 600 wide.
	 */
	private int raduis = 580;
	/**
	 * Sweep in degrees, from 0 up to panelRadian * 4 = 280 as setdata sets it.
	 */
	float degree = 0;
	boolean moveflag = false;
	int ptx = 0, pty = 0;
	int pointx = 0, pointy = 0;

	private RectF rect; 
	/**
	 * Degrees per scale segment; the four segments between the five labels give 280 in all.
	 */
	private int panelRadian = 70;
	/**
	 * Start angle of the sweep, measured clockwise from three o'clock as Canvas.drawArc does, so a
	 * full 280 sweep ends at 134 + 280 - 360 = 54.
	 */
	private int radX = 134;
	private Paint mPaint = new Paint();
	private Paint showPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String firstValue = "", secondValue, thirdValue, fourthValue;
	boolean flag = true;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds;

	public PowerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(36);
		mPaint.setColor(getResources().getColor(R.color.tick_view_background));
		textPaint.setColor(getResources().getColor(R.color.graytextcolor));
		bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_power_panel);
		cursorOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_power_cursor);
		textBounds = new Rect();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.panelView);
		// Index 0 of the panelView attributes sets where the gradient reaches red; without it the
		// diagonal runs from 0,0 to 1200,1200 and clamps beyond that.
		float shaderEndPoint = typedArray.getDimension(0, 1200);
		typedArray.recycle();
		Shader mShader = new LinearGradient(0, 0, shaderEndPoint, shaderEndPoint, new int[] { Color.GREEN, Color.YELLOW, Color.RED }, null,
				Shader.TileMode.CLAMP);
		showPaint.setShader(mShader);
		System.gc();
	}

	/**
	 * Decodes as RGB_565, which uses two bytes per pixel and keeps no alpha, half the memory of
	 * ARGB_8888.
	 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public void setScale(int width, int height) {
		w = width;
		h = height;
		// Ratio of view width to artwork width; it is used only as the rotation pivot and never
		// resizes the artwork.
		scale = (float) w / bitmapOrg.getWidth();
		raduis = bitmapOrg.getWidth() * 9 / 20;

		Matrix matrixbg = new Matrix();
		matrixbg.postRotate(degree, scale, scale);

		panelbg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrixbg, true);
		cursorbg = Bitmap.createBitmap(cursorOrg, 0, 0, cursorOrg.getWidth(), cursorOrg.getHeight(), matrixbg, true);
		invalidate();
	}

	/**
	 * Recycles both bitmaps and nulls them, so onDraw draws nothing until setScale runs again. At a
	 * zero rotation createBitmap hands back the source itself, which setScale still needs.
	 */
	@Override
	public void destroyDrawingCache() {
		if (panelbg != null && (!panelbg.isRecycled())) {
			if (panelbg != bitmapOrg) {
				panelbg.recycle();
			}
			panelbg = null;
		}
		if (cursorbg != null && (!cursorbg.isRecycled())) {
			if (cursorbg != cursorOrg) {
				cursorbg.recycle();
			}
			cursorbg = null;
		}
		System.gc();
		super.destroyDrawingCache();
	}

	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onDraw(Canvas canvas) {
		if (panelbg != null) {
			// Centre of the drawn artwork: drawBitmap shifts it left by (width - w) / 2, so
			// artwork 600 wide in a 500-wide view gives 300 - 50 = 250, the middle of w; pty
			// subtracts the same width-based shift that drawBitmap applies to y.
			ptx = panelbg.getWidth() / 2 - (panelbg.getWidth() - w) / 2;
			pty = panelbg.getHeight() / 2 - (panelbg.getWidth() - w) / 2;

			rect = new RectF(ptx - raduis, pty - raduis, ptx + raduis, pty + raduis);
			canvas.drawArc(rect, 0, 360, true, mPaint);
			// The gradient wedge is laid over the grey full disc from the start angle, and
			// useCenter true fills it to the centre.
			canvas.drawArc(rect, radX, degree, true, showPaint);
			canvas.drawBitmap(panelbg, -(panelbg.getWidth() - w) / 2, -(panelbg.getWidth() - w) / 2, mPaint);
			Matrix matrixbg = new Matrix();

			matrixbg.postRotate(degree, scale, scale);
			// The pointer is rebuilt from the original on every draw, rotated by degree; rotation
			// enlarges the bounding box, and the negative offset below brings its centre back to w
			// / 2 horizontally.
			cursorbg = Bitmap.createBitmap(cursorOrg, 0, 0, cursorOrg.getWidth(), cursorOrg.getHeight(), matrixbg, true);
			canvas.drawBitmap(cursorbg, -(cursorbg.getWidth() - w) / 2, -(cursorbg.getWidth() - w) / 2, mPaint);

			String zero = "0";
			textPaint.getTextBounds(zero, 0, zero.length(), textBounds);
			// Each label sits on the circle of radius raduis at a fixed angle (228, 156, 90, 18 or
			// -54 degrees), with y taken as pty minus the sine because canvas y grows downward;
			// the text-size and h multiples nudge it off the artwork.
			canvas.drawText(zero,
					(int) (ptx + raduis * Math.cos(Math.PI * 228 / 180) + 3.5 * textBounds.width()),
					(int) (pty - raduis * Math.sin(Math.PI * 228 / 180) - h / 14), textPaint);

			// Labels still unset fall back to the low scale of 10, 100, 500 and 1500.
			if (firstValue == null || "".equals(firstValue)) {
				firstValue = "10";
			}
			textPaint.getTextBounds(firstValue, 0, firstValue.length(), textBounds);
			canvas.drawText(firstValue,
					(int) (ptx + raduis * Math.cos(Math.PI * 156 / 180) + 2.8 * textBounds.width()),
					(int) (pty - raduis * Math.sin(Math.PI * 156 / 180) + 2.5 * textBounds.height()),
					textPaint);
			if (secondValue == null || "".equals(secondValue)) {
				secondValue = "100";
			}
			textPaint.getTextBounds(secondValue, 0, secondValue.length(), textBounds);
			canvas.drawText(secondValue,
					(int) (ptx + raduis * Math.cos(Math.PI * 90 / 180) - (textBounds.width() / 2)),
					(int) (pty - raduis * Math.sin(Math.PI * 90 / 180) + 5.3 * textBounds.height()),
					textPaint);
			if (thirdValue == null || "".equals(thirdValue)) {
				thirdValue = "500";
			}
			textPaint.getTextBounds(thirdValue, 0, thirdValue.length(), textBounds);
			canvas.drawText(thirdValue,
					(int) (ptx + raduis * Math.cos(Math.PI * 18 / 180) - (6.3 * textBounds.width() / 2)),
					(int) (pty - raduis * Math.sin(Math.PI * 18 / 180) + 0.8 * textBounds.height()),
					textPaint);
			if (fourthValue == null || "".equals(fourthValue)) {
				fourthValue = "1500";
			}
			textPaint.getTextBounds(fourthValue, 0, fourthValue.length(), textBounds);
			canvas.drawText(fourthValue,
					(int) (ptx + raduis * Math.cos(Math.PI * -54 / 180) - (1.1 * textBounds.width())),
					(int) (pty - raduis * Math.sin(Math.PI * -54 / 180) - h / 10), textPaint);
			super.onDraw(canvas);
			System.gc();
		}
	}

	/**
	 * Maps a value onto four 70-degree segments with uneven ranges, 0 to 10, 10 to 100, 100 to 500
	 * and 500 to 1500, so each label marks a segment end; 300 gives 140 + 70 * 200 / 400 = 175.
	 */
	public void setdata(float data) {
		if (data <= 1500) {
			firstValue = "10";
			secondValue = "100";
			thirdValue = "500";
			fourthValue = "1500";
			if (data == 0) {
				degree = 0;
			}
			// A negative value matches none of these branches and leaves degree as it was.
			if (data >= 0 && data <= 10) {
				// panelRadian / 10 is integer division and gives 7, so a value of 10 gives 70, the
				// first segment end.
				degree = panelRadian / 10 * data;
			} else if (data > 10 && data <= 100) {
				degree = panelRadian + panelRadian * (data - 10) / 90;
			} else if (data > 100 && data <= 500) {
				degree = panelRadian * 2 + panelRadian * (data - 100) / 400;
			} else if (data > 500 && data <= 1500) {
				degree = panelRadian * 3 + panelRadian * (data - 500) / 1000;
			}
		} else if (data > 1500 && data < 4500) {
			firstValue = "30";
			secondValue = "300";
			thirdValue = "1500";
			fourthValue = "4500";
			// Above 1500 the labels switch to the 30 to 4500 set and the value maps onto the last
			// segment only, starting from 210; 3000 gives 210 + 70 * 1500 / 3000 = 245.
			degree = panelRadian * 3 + panelRadian * (data - 1500) / 3000;
		} else {
			firstValue = "30";
			secondValue = "300";
			thirdValue = "1500";
			fourthValue = "4500";
			// 4500 and above, and NaN, pin the sweep at the end of the scale, 280.
			degree = panelRadian * 4;
		}
	}
}
