/*
 * Decodes a local image file into a Drawable for the given resources; streamToDrawable wraps
 * streamToDrawable2 and turns its FileNotFoundException into null.
 */
package com.garvadex.home.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地图片文件转成Drawable
 */
public class ImageUtil {

	/**
	 * 返回null：路径为null、文件不存在或不是图片
	 */
	public static Drawable streamToDrawable(String path, Resources resources) {
		if (path == null) {
			return null;
		}
		try {
			return streamToDrawable2(path, resources);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 文件不存在时抛出FileNotFoundException，不是图片时返回null
	 */
	public static Drawable streamToDrawable2(String path, Resources resources)
			throws FileNotFoundException {
		FileInputStream inputStream = new FileInputStream(path);
		try {
			// decodeStream gives null for data that isn't an image, and that null is passed on
			// instead of thrown.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
		} finally {
			// The stream is closed even when decoding fails; an error on close is only logged.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
