/*
 * Builds the intent for CropImageActivity step by step: of sets the source as the intent data and
 * the destination as the output extra, asSquare and withMaxSize add the ratio and size extras, and
 * start launches it for a result. pickImage and cameraImage start the system picker and camera.
 * getOutput reads the saved Uri back from a crop result.
 */
package com.garvadex.home.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图、拍照和裁剪的入口；结果在Activity.onActivityResult中按请求码返回
 */
public class Crop {

	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_CROP = 6709;

	/**
	 * Extra keys read by CropImageActivity; when they are not set, the crop keeps the full image
	 * and its size.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";

	private Intent cropIntent;

	private Crop(Uri source, Uri destination) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	/**
	 * 裁剪source，结果写到destination
	 */
	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/**
	 * 裁剪成正方形
	 */
	public Crop asSquare() {
		cropIntent.putExtra(EXTRA_ASPECT_X, 1);
		cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
		return this;
	}

	/**
	 * 结果最大宽高（像素），较大时按比例缩小
	 */
	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	/**
	 * 打开裁剪界面，请求码6709
	 */
	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * 裁剪结果的Uri
	 */
	public static Uri getOutput(Intent result) {
		// Reads the output Uri that CropImageActivity puts in its RESULT_OK intent; a cancelled
		// result carries no data, so call this only after RESULT_OK.
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * 从相册选图，请求码9162，所选图片的Uri在结果的data中
	 */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * 拍照，照片写到output，请求码1001
	 */
	public static void cameraImage(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}
