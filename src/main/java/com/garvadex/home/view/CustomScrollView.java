/*
 * A horizontal scroll view that, once startScrollerTask is called, samples its scroll offset every
 * 100 ms until two samples match. It then tells the listener whether it stopped at the left edge,
 * near the right edge or in between; with no listener the stop is found but not reported.
 */
package com.garvadex.home.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView {
	// 检查滑动是否停止的间隔（毫秒）
	private int newCheck = 100;
	public interface OnScrollStopListner {
		/*<br>判断是否滑动到起点的方法
		*<br>判断是否滑动到终点的方法
		*<br>判断是否滑动到随机位置的方法
		 */
		public void onScrollToLeftEdge();
		public void onScrollToRightEdge();
		public void onScrollToRandom();
	}
	private OnScrollStopListner onScrollstopListner;

	private int intitPosition;
	private int childWidth=0;
	private int pageCount=0;
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStopListner(OnScrollStopListner listner) {
		this.onScrollstopListner = listner;
	}

	/**
	 * 开始监听滑动
	 * @param childWidth 
	 */
	public void startScrollerTask(int childWidth,int pageCount) {
		intitPosition = getScrollX(); 
		postDelayed(scrollerTask, newCheck);
		this.childWidth=childWidth;
		this.pageCount=pageCount;
	}

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newPosition = getScrollX();
			// Page width includes both paddings: childWidth 300, padding 20 each and pageCount 3
			// make the content 1020 wide, so a visible right of 1000 leaves 20, at most one page,
			// and counts as the right edge.
			int temChildWidth=childWidth + getPaddingLeft()+ getPaddingRight();
			if (intitPosition - newPosition == 0) {// 停止
				if (onScrollstopListner != null) {
				    Rect outRect = new Rect();
				    getDrawingRect(outRect);
					// Offset 0 is tested first, so a stop at offset 0 reports the left edge even
					// when the right-edge test would also hold.
					if (getScrollX() == 0) {
						onScrollstopListner.onScrollToLeftEdge();
					} else if (pageCount*temChildWidth-outRect.right<=temChildWidth) {
						onScrollstopListner.onScrollToRightEdge();
					}else if(pageCount*temChildWidth-outRect.right>temChildWidth){
						onScrollstopListner.onScrollToRandom();
					}
				}
			} else {// 正在滑動
				// Still moving, so the sample is rebased and checked again 100 ms later.
				intitPosition = getScrollX();
				postDelayed(scrollerTask, newCheck);
			}
		}
	};
}
