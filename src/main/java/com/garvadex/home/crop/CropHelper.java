/*
 * Manages image files in a Mywatt folder at the root of external storage. generateUri creates that
 * folder if needed and returns a file Uri for a new timestamped PNG to hold crop output.
 * isPhotoReallyCropped checks that something was written there, and the clear methods delete one
 * such file or every file in the folder.
 */
package com.garvadex.home.crop;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 剪切图片帮助类
 */
public class CropHelper {
	public static final String TAG = "CropHelper";

	public static Uri generateUri() {
		File cacheFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Mywatt");
		if (!cacheFolder.exists()) {
			try {
				// mkdir creates only the last folder level; a failure is only logged and the Uri
				// is still returned.
				boolean success = cacheFolder.mkdir();
				Log.d(TAG, "generateUri " + cacheFolder + " result: " + (success ? "succeeded" : "failed"));
			} catch (Exception e) {
				Log.e(TAG, "generateUri failed: " + cacheFolder, e);
			}
		}
		// The name comes from the current time in milliseconds, e.g. 12345 gives image-12345.png,
		// so two calls in the same millisecond produce the same name.
		String name = String.format("image-%d.png", System.currentTimeMillis());
		return Uri.fromFile(cacheFolder).buildUpon().appendPath(name).build();
	}
	
	/**
	 * File.length() returns 0 for a missing file, so false means either nothing was written or the
	 * file does not exist.
	 */
	public static boolean isPhotoReallyCropped(Uri uri) {
		File file = new File(uri.getPath());
		return file.length() > 0;
	}
	
	/**
	 * Returns true whenever the folder exists and can be listed, even if some deletions fail.
	 * Only its direct children are deleted.
	 */
	public static boolean clearCacheDir() {
		File cacheFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Mywatt");
		File[] files = cacheFolder.listFiles();
		if (cacheFolder.exists() && files != null) {
			for (File file : files) {
				boolean success = file.delete();
				Log.d(TAG, "Delete " + file.getAbsolutePath() + (success ? " succeeded" : " failed"));
			}
			return true;
		}
		return false;
	}

	public static boolean clearCachedCropFile(Uri uri) {
		boolean success = false;
		if (null != uri) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				success = file.delete();
				Log.d(TAG, "Delete " + file.getAbsolutePath() + (success ? " succeeded" : " failed"));
			}
		}
		return success;
	}
	/**
	 * 通过根据文件的URL来删除图片文件
	 * @param strUri
	 * @return
	 */
	public static boolean clearCachedCropFile(String strUri) {
		boolean success = false;
		if (null != strUri) {
			// The string is used directly as a filesystem path, not parsed as a Uri, so it must
			// look like what uri.getPath() returns.
			File file = new File(strUri);
			if (file.exists()) {
				success = file.delete();
				Log.d(TAG, "Delete " + file.getAbsolutePath() + (success ? " succeeded" : " failed"));
			}
		}
		return success;
	}
}
