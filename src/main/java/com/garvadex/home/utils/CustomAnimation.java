/*
 * Turns a view, such as a drop-down arrow, half a turn about its centre in 200 ms; rotateAnimation
 * and rotateBackAnimation are a pair, each starting where the other ends.
 */
package com.garvadex.home.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 下拉箭头的旋转动画
 */
public class CustomAnimation {

	private static final long DURATION = 200;

	/**
	 * 箭头转到朝上（0°到180°），停在结束位置
	 */
	public static void rotateAnimation(View view) {
		rotate(view, 0, 180);
	}

	/**
	 * 箭头转回原位（180°到0°）
	 */
	public static void rotateBackAnimation(View view) {
		rotate(view, 180, 0);
	}

	private static void rotate(View view, float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		// Keeps the end angle after the animation, since the view's own rotation is not changed.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
