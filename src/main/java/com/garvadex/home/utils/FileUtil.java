/*
 * Stores image files in a folder named by Config.CROP_CACHE_FOLDER on external storage and creates
 * it when needed. writeImageToSD gives a Uri in that folder, deleteFile clears files by suffix,
 * and copyFile and loadIcon both copy a stream to a path through writeStream.
 */
package com.garvadex.home.utils;

import android.net.Uri;
import android.os.Environment;

import com.garvadex.home.actions.Config;
import com.garvadex.home.interfaces.DisplayImageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像等图片文件的存取，文件都在外部存储的Mywatt目录中
 */
public class FileUtil {

	/**
	 * 图片目录，不存在则创建
	 */
	public static File createFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), Config.CROP_CACHE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * 删除目录中以suffix结尾的文件
	 */
	public static void deleteFile(File folder, String suffix) {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable; nothing is deleted then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				file.delete();
			}
		}
	}

	/**
	 * 图片目录中名为name的文件的Uri
	 */
	public static Uri writeImageToSD(String name) {
		return Uri.fromFile(new File(createFolder(), name));
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(String srcPath, String destPath) {
		try {
			// Errors, including a missing source file, are only logged, and the copy may be
			// partial.
			writeStream(new FileInputStream(srcPath), destPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把下载的头像写到destPath，成功后调用setImage，失败调用fileNotFount；都在调用者的线程中
	 */
	public static void loadIcon(DisplayImageListener listener, InputStream inputStream,
			String destPath) {
		try {
			writeStream(inputStream, destPath);
		} catch (IOException e) {
			e.printStackTrace();
			listener.fileNotFount();
			return;
		}
		listener.setImage();
	}

	private static void writeStream(InputStream inputStream, String destPath) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destPath);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
		} finally {
			// Closes both streams, including the input stream the caller passed in, even when the
			// copy fails.
			inputStream.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}
}
