/*
 * Crops the image given as intent data. onCreate reads the output Uri, builds the crop with
 * loadCropped and shows it, or ends with RESULT_CANCELED when the source can't be decoded.
 * loadCropped reads the image bounds first, picks a power-of-two subsample, decodes, then cuts the
 * centred part with the wanted ratio and scales it down; cropSize guides both steps. Done writes
 * the crop through saveOutput and returns its Uri.
 */
package com.garvadex.home.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mywatt.home.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：取图片中间符合比例的部分，按最大尺寸缩小后预览，点完成写到输出Uri并返回RESULT_OK
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private Uri saveUri;
	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		saveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		croppedBitmap = loadCropped(getIntent());
		if (croppedBitmap == null) {
			Toast.makeText(getApplicationContext(), R.string.picture_not_exist, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(croppedBitmap);
		findViewById(R.id.crop_done).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_done:
			saveOutput();
			break;
		case R.id.crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The centred part of the source with the requested aspect ratio, scaled down to the maximum
	 * size; null if the source can't be read as an image.
	 */
	private Bitmap loadCropped(Intent intent) {
		Uri source = intent.getData();
		int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
		int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
		int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
		int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		// With inJustDecodeBounds no pixels are allocated; a size that isn't positive means the
		// stream could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Large photos are decoded subsampled, as long as the crop stays at least the maximum size.
		int[] size = cropSize(options.outWidth, options.outHeight, aspectX, aspectY);
		int sampleSize = 1;
		// Example: a 4000x3000 photo with a square crop and a 200x200 maximum has a 3000x3000
		// crop; halving gives 1500, 750, then 375, while 187 would fall below 200, so sampleSize
		// stops at 8.
		while (maxX > 0 && maxY > 0 && size[0] / (sampleSize * 2) >= maxX
				&& size[1] / (sampleSize * 2) >= maxY) {
			sampleSize *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(source, options);
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		size = cropSize(width, height, aspectX, aspectY);
		float scale = 1f;
		if (maxX > 0 && maxY > 0) {
			// Never above 1, so small crops are not enlarged; in the example the 500x375 decode
			// gives a 375x375 crop, scaled by 200/375 to 200x200.
			scale = Math.min(1f, Math.min((float) maxX / size[0], (float) maxY / size[1]));
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The offsets centre the crop: for 500x375 and a 375x375 crop, x starts at 62 and y at 0.
		return Bitmap.createBitmap(bitmap, (width - size[0]) / 2, (height - size[1]) / 2,
				size[0], size[1], matrix, true);
	}

	/**
	 * The largest width and height with the ratio aspectX:aspectY that fit in the image; the
	 * whole image when no ratio is given.
	 */
	private static int[] cropSize(int width, int height, int aspectX, int aspectY) {
		if (aspectX > 0 && aspectY > 0) {
			// Cross-multiplying compares the ratios without dividing: a wider image loses width
			// and a taller one loses height, so 4000x3000 at 1:1 becomes 3000x3000.
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		// Kept at least 1 pixel each, since createBitmap rejects a zero width or height.
		return new int[] { Math.max(1, width), Math.max(1, height) };
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) {
		InputStream inputStream = null;
		try {
			// file: Uris are opened as paths; other schemes, such as content:, go through the
			// ContentResolver.
			inputStream = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
					? new FileInputStream(uri.getPath())
					: getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(inputStream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(inputStream);
		}
	}

	/**
	 * Writes the crop to the output Uri, PNG when its name ends in .png and JPEG otherwise.
	 */
	private void saveOutput() {
		OutputStream outputStream = null;
		try {
			outputStream = ContentResolver.SCHEME_FILE.equals(saveUri.getScheme())
					? new FileOutputStream(saveUri.getPath())
					: getContentResolver().openOutputStream(saveUri);
			// The format follows the path's extension regardless of case; PNG ignores the quality
			// of 90.
			Bitmap.CompressFormat format = saveUri.getPath().toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			croppedBitmap.compress(format, 90, outputStream);
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		} finally {
			close(outputStream);
		}
		finish();
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
