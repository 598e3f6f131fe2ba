/*
 * Runs a firmware upgrade for the device in Config.sn and shows its progress on a round bar.
 * initViews loads a raw firmware resource into a byte array and works out the count of 1024-byte
 * blocks (mLength) and the size of the final partial block (mRemainder). inits sizes the bar to
 * mLength + 1 and creates either the SmartLink-type upgrade thread or the manual one, depending on
 * Config.addNetWrok_type. Both threads report through listeners that move the bar and set mark and
 * resultCode. The single button either leaves with resultCode as the activity result or, after a
 * failure, retries with a fresh thread object.
 */
package com.garvadex.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.thread.UpdatePlugThead;
import com.garvadex.home.thread.UpdatePlugTheadSmartLink;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.RoundProgressBar;
import com.mywatt.home.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

/**
* 业务：对硬件进行升级
* 页面：1.升级UI设计及效果展示  2.升级逻辑和实现
 */
public class UpdateRevogiPlugActivity extends BaseActivity
{
	private RoundProgressBar mRoundProBar;// 自定义圆圈进度条
	private Button mButtomPic;// 按钮
	private TextView mRevogiNmeTv;// 设备名称
	private Context mContext;// 上下文

	private Resources mResource;// 获取资源信息
	private UpdatePlugTheadSmartLink updatePlugTheadSmarLink;// 配置的升级线程
	private UpdatePlugThead updatePlugThead;// 手动的升级线程
	private int mark = 0;// 用按钮标记 0代表初始值 1代表升级完成并点击完成按钮 2代表升级失败并点击判断重试按钮
	/**
	 * Stays 0 unless a listener reports success and sets it to 1; onBackPressed hands it to the
	 * caller.
	 */
	int resultCode = 0;// 升级结果的显示

	private byte[] firmware;// 获取设备文件存在的byte数组
	private int mLength = 0;// 获取的byte数组长度除以1024的值
	private int mRemainder = 0;// 获取的byte数组长度除以1024的余数
	boolean isSmartLink = false;// 用于判断是手动升级还是配置的升级



	LinearLayout ll;

	/**
	 * 功能：对控件的点击事件进行处理
	 *        按钮判断，1.升级中或升级完成时返回 2.对升级失败的重试
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttom_pic_bt:
			// mark 0 (still upgrading) and mark 1 (finished) leave the screen; only mark 2, set
			// after a failure, leads to a retry.
			if (mark == 0 || mark == 1)
			{
				onBackPressed();
			}
			else
			{
				// Resets the bar, button text and mark before a new thread object is created for
				// the same firmware.
				mRoundProBar.setProgress(0);
				mRoundProBar.setCurrentState(getResources().getString(R.string.updating));
				mButtomPic.setText(R.string.cancel);
				mark = 0;
				if (isSmartLink)
				{
					updatePlugTheadSmarLink();
				}else {
					update();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：重写返回键
	 */
	@Override
	public void onBackPressed()
	{
		// Set before finishing so the caller receives 1 after a successful upgrade and 0
		// otherwise.
		setResult(resultCode);
		defaultFinish();
	}

	/**
	 * 功能:点击手机上的返回键时候关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();

			// Returning true consumes the key so the default back handling does not run a second
			// time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能：加载指定的布局文件
	 */
	@Override
	protected void getLayout()
	{
		StaticUtil.setTint(UpdateRevogiPlugActivity.this, R.color.maincolor_normal);
		setContentView(R.layout.activity_update_plug);
	}

	/**
	 * 功能：初始化控件 并获取升级文件
	 */
	@Override
	protected void initViews()
	{
		mRoundProBar = (RoundProgressBar) findViewById(R.id.round_progressbar);
		mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
		mRevogiNmeTv = (TextView) findViewById(R.id.revogiName_tv);
		mButtomPic.setText(R.string.cancel);
		mContext = UpdateRevogiPlugActivity.this;
		mResource = mContext.getResources();
		Config.scannSnDeviceResult(Config.sn);
		int num = 0;
		// num stays 0 unless addNetWrok_type is "1". openRawResource(0) throws, which is caught in
		// getUpdatePackage, so firmware is left null and mLength stays 0.
		if (Config.addNetWrok_type.equals("1"))
		{
			isSmartLink = true;
			num = R.raw.switch1_9_23;
		}


		firmware = getUpdatePackage(num);// 获取固件的byte数组
	}

	/**
	 * 功能：对控件进行事件监听处理
	 */
	@Override
	protected void initEvents()
	{
		mButtomPic.setOnClickListener(this);
	}

	/**
	 * 功能：初始化界面数据 对控件的一些属性进行初始化
	 */
	@Override
	protected void inits()
	{
		mButtomPic.setBackgroundColor(getResources().getColor(R.color.maincolor_normal));
		mButtomPic.setTextColor(getResources().getColor(R.color.line));
		// One more than the block count: for example, 3 blocks give a maximum of 4.
		mRoundProBar.setMax(mLength + 1);// 最大值设置为 length加1
		mRoundProBar.setCurrentState(getResources().getString(R.string.updating));// 设置圆圈中的状态为正在升级
		Intent intent = getIntent();
		String name = intent.getStringExtra("revogiName");// 获取布局中显示的设备名称
		mRevogiNmeTv.setText(name);
		if (isSmartLink)
		{
			updatePlugTheadSmarLink();
		}else {
			update();
		}

	}

	// 配置升级页面升级
	public void updatePlugTheadSmarLink()
	{
		// A new thread object with its own listener is created on every call, including each
		// retry.
		updatePlugTheadSmarLink = null;
		updatePlugTheadSmarLink = new UpdatePlugTheadSmartLink(Config.sn, firmware, mLength, mRemainder,
				UpdateRevogiPlugActivity.this);
		updatePlugTheadSmarLink.onSetUpdatePlugSmartLinkListenr(new UpdatePlugTheadSmartLink.UpdatePlugSmartLinkListenr()
		{
			@Override
			public void updating(int num)
			{
				mRoundProBar.setProgress(num);
			}

			@Override
			public void updateSuccess(int num)
			{
				mRoundProBar.setProgress(num);
				mRoundProBar.setCurrentState(getResources().getString(R.string.update_success));
				mButtomPic.setText(R.string.done);
				// Marks success for both the button logic and the activity result.
				mark = 1;
				resultCode = 1;

			}

			@Override
			public void updateFailure()
			{
				mRoundProBar.setCurrentState(getResources().getString(R.string.update_Failure));
				mButtomPic.setText(R.string.repeat);
				// mark 2 turns the button into a retry; resultCode is left as it was.
				mark = 2;
			}
		});
	}

	/**
	 * 功能：设备重启
	 */
	public void resetDevice(String sn)
	{
		String subUrl = UrlCombin.plcResetDevice(sn);
		String path = UrlCombin.combinUrl(UrlCombin.CMD_RESTART_DEVICE, subUrl);

		// The request only logs its outcome; the result does not reach the UI.
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, path, new ICallback()
		{
			@Override
			public void onFinished(Object obj)
			{
				System.out.println("重启成功。。。。。。。。。。。。。");

			}
			
			@Override
			public void onError(Object obj)
			{
				System.out.println("重启失败。。。。。。。。。。。。。");
			}
		});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	// 手动升级主动发送
	private void update()
	{
		updatePlugThead = null;
		updatePlugThead = new UpdatePlugThead(Config.sn, firmware, mLength, mRemainder, UpdateRevogiPlugActivity.this);
		updatePlugThead.onSetUpdatePlugLister(new UpdatePlugThead.UpdatePlugListenr()
		{
			@Override
			public void updating(int num)
			{
				mRoundProBar.setProgress(num);
			}

			@Override
			public void updateSuccess(int num)
			{
				mRoundProBar.setProgress(num);
				mRoundProBar.setCurrentState(getResources().getString(R.string.update_success));
				mButtomPic.setText(R.string.done);
				mark = 1;
				resultCode = 1;

			}

			@Override
			public void updateFailure()
			{
				mRoundProBar.setCurrentState(getResources().getString(R.string.update_Failure));
				mButtomPic.setText(R.string.repeat);
				mark = 2;
			}
		});
	}

	/**
	 * 功能：将升级文件转为byte数组 并返回数组
	 */
	private byte[] getUpdatePackage(int raw)
	{
		byte[] buffer = null;
		InputStream is = null;
		try
		{
			is = mResource.openRawResource(raw);
			// Takes available() as the full length of the resource.
			int lenght = is.available();
			mRemainder = lenght % 1024;
			if (mRemainder == 0)
			{
				mLength = lenght / 1024;
			} else {
				// Pads the length up to a multiple of 4: 2050 bytes give a remainder of 2, temp of
				// 2, so mRemainder becomes 4, the length 2052, and mLength (2052+1023)/1024 = 3.
				int temp = lenght % 4;
				if (temp > 0)// 系统接收不成4，会丢失4个字节 位置错乱
				{
					mRemainder = mRemainder + (4 - temp);
					lenght = lenght + (4 - temp);
				}
				// The partial last block, padding included, counts as one more block. An exact
				// multiple such as 2048 instead gives an mLength of 2 and a remainder of 0.
				mLength = (lenght + 1023) / 1024;
			}
			// Sized to the padded length; positions past the resource data are never read into and
			// keep Java's default value of 0.
			buffer = new byte[lenght];
			is.read(buffer);

		} catch (Exception e)
		{
			// Any failure, such as a zero resource id, leaves buffer null if it was not yet
			// allocated, and leaves mLength and mRemainder at whatever they had reached.
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return buffer;
	}

	@Override
	public void doing()
	{
	}

}
