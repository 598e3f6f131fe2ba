package com.garvadex.home.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.garvadex.home.view.CustomDialog;
import com.mywatt.home.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用静态工具方法
 */
public class StaticUtil {

	/** The form every date string of the app uses, in the default time zone. */
	private static final String DATE_FORMAT = "yyyy/MM/dd/HH/mm/ss";

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** A second click within this many milliseconds counts as a double click. */
	private static final long DOUBLE_CLICK_TIME = 500;
	private static long lastClickTime;

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; the server hashes the same way. An empty string stays
	 * empty, as the login screen tests the result for a missing password.
	 */
	public static String getMD5Str(String str) {
		if (str.isEmpty()) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 邮箱格式是否正确
	 */
	public static boolean matchEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 网络连接失败提示
	 */
	public static void notNet(Context context) {
		// Fragments pass getActivity(), which is null once they are detached.
		if (context == null) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), R.string.net_error,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示对话框，只有一个确定按钮
	 */
	public static void showCustomDialog(Context context, int message) {
		if (context == null
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new CustomDialog.Builder(context).setTitle(R.string.hint)
				.setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 设置状态栏颜色，在setContentView之前调用
	 */
	public static void setTint(Activity activity, int colorRes) {
		// The status bar takes a colour from Android 5.0 on; older systems keep their own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}

	/**
	 * 进入界面动画，在startActivity之后调用
	 */
	public static void enterAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 退出界面动画，在finish之后调用
	 */
	public static void exitAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 获取当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 设备是否能打电话
	 */
	public static boolean isCall(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null
				&& manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * 下拉刷新的最后更新时间
	 */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(time));
	}

	/**
	 * The text before the last tailLen characters is drawn at size dp; the tail (for example the
	 * unit) keeps the view's own size.
	 */
	public static CharSequence changeFontSize(int size, String text, int tailLen) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new AbsoluteSizeSpan(size, true), 0,
				Math.max(0, text.length() - tailLen), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 根据资源名称获取资源id，找不到返回0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 是否快速重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Scrolls to the right end of the chart (the latest data), less offset pixels, once the
	 * pending layout has given the chart its new width.
	 */
	public static void scrollToRight(final HorizontalScrollView scrollView,
			final View view, final int offset) {
		afterLayout(scrollView, new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(view.getWidth() - scrollView.getWidth() - offset, 0);
			}
		});
	}

	/**
	 * The chart has grown by one page of width x on the left, so scrolling to x keeps the data
	 * that was at the left edge in view.
	 */
	public static void scrollToLeft(final HorizontalScrollView scrollView,
			View view, final int x) {
		afterLayout(scrollView, new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(x, 0);
			}
		});
	}

	/**
	 * Posted so the caller can finish resizing first; if a layout is still pending, the action
	 * waits for it.
	 */
	private static void afterLayout(final View view, final Runnable action) {
		view.post(new Runnable() {
			@Override
			public void run() {
				if (!view.isLayoutRequested()) {
					action.run();
					return;
				}
				view.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								action.run();
							}
						});
			}
		});
	}

	/**
	 * 是否有大于1000的值（显示为千瓦时）
	 */
	public static boolean max(ArrayList<Float> list) {
		for (float value : list) {
			if (value > 1000) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 最大值，空列表返回0
	 */
	public static float getMax(ArrayList<Float> list) {
		if (list.isEmpty()) {
			return 0;
		}
		float max = list.get(0);
		for (float value : list) {
			max = Math.max(max, value);
		}
		return max;
	}

	/**
	 * 最小值，空列表返回0
	 */
	public static float getMin(ArrayList<Float> list) {
		if (list.isEmpty()) {
			return 0;
		}
		float min = list.get(0);
		for (float value : list) {
			min = Math.min(min, value);
		}
		return min;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * "yyyy/MM/dd/HH/mm/ss" in the default time zone to epoch seconds, as a decimal string.
	 */
	public static String timesTamp(String time) {
		return String.valueOf(parseDate(time).getTime() / 1000);
	}

	/**
	 * Truncates a "yyyy/MM/dd/HH/mm/ss" time to the start of its hour (type 0, day chart), day
	 * (type 1, month chart) or month (type 2, year chart), in the same form.
	 */
	public static String timeToZero(int type, String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseDate(time));
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		if (type >= 1) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (type >= 2) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(calendar.getTime());
	}

	/**
	 * Epoch seconds formatted with the given pattern in the default time zone.
	 */
	public static String timesDate(long seconds, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(seconds * 1000));
	}

	private static Date parseDate(String time) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a " + DATE_FORMAT + " time: " + time, e);
		}
	}
}
