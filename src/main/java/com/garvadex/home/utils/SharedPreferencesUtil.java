/*
 * Reads, writes and removes values in the one private preferences file "mywatt_config", picking
 * the typed getter or putter from the runtime class of the value.
 */
package com.garvadex.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置存取，全部保存在同一个文件中；值的类型由默认值或所存的值决定（String、Integer、Boolean）
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "mywatt_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or defValue when the key is absent, typed like defValue.
	 */
	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences preferences = getPreferences(context);
		if (defValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defValue);
		}
		// Any other default, including null, is read as a String; a key stored with another type
		// makes the typed getter throw ClassCastException.
		return preferences.getString(key, (String) defValue);
	}

	public static void setData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// A value that is not an Integer or Boolean is cast to String, so other types throw
			// ClassCastException; storing null works like removing the key.
			editor.putString(key, (String) value);
		}
		// commit writes to storage before it returns, on the calling thread.
		editor.commit();
	}

	public static void removeData(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
