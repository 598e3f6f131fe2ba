package com.garvadex.home.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mywatt.home.R;

import java.io.IOException;

/**
 * 扫描二维码: reads the device's serial number from the QR code in the camera preview and opens
 * the network guide for it. The title's right text chooses the device type by hand instead.
 */
public class MipcaCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView mPreviewView;

	private Camera camera;

	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_capture);
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		mPreviewView = (SurfaceView) findViewById(R.id.capture_preview_view);
	}

	@Override
	protected void initEvents() {
		mPreviewView.getHolder().addCallback(this);
	}

	@Override
	protected void inits() {
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		titleNameTv.setText(R.string.adding_scan_title);
		titleRightTv.setText(R.string.adding_choose_manually);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// Back cameras are mounted landscape; this turns the preview upright for the screen.
			int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
			camera.setDisplayOrientation((90 - degrees + 360) % 360);
			camera.setPreviewDisplay(mPreviewView.getHolder());
			camera.startPreview();
			// One frame at a time: the next one is asked for after this one is decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The Y plane of the NV21 frame is the luminance the decoder reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		String sn = "";
		try {
			sn = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
		} catch (ReaderException e) {
			// No QR code in this frame.
		} finally {
			reader.reset();
		}
		// The guide matches the first 9 characters against the known models.
		if (sn.length() < 9) {
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Config.sn = sn;
		Config.scannSnDeviceResult(sn);
		Config.IntentMark = 1;
		// Cleared so the guide picks the model of this serial number, not one chosen before.
		Config.mDeviceInfo = null;
		startActivity(AddNetWorkGuidiAcitivity.class);
		defaultFinish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview may have started before the surface existed; it shows once it gets it.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			startActivity(ChooseDevicesTypeActivity.class);
			defaultFinish();
			break;
		}
	}

	@Override
	public void doing() {
	}

}
