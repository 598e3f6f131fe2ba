/*
 * Shows the success screen after a device connects. The one button opens
 * ModifyDeviceSettingActivity and closes this screen. The back key closes MainActivity through the
 * application object and then this screen, and every key event is consumed. The title back arrow
 * is hidden in initViews, which relies on initTitleLayout in getLayout having set up titleLeftTv.
 */
package com.garvadex.home.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

public class ConnectSuccessActivity extends BaseActivity {
	private Button mButtomPic;

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_connect_success);
		initTitleLayout();
		View view = findViewById(R.id.connect_success_il);
		// The included view is coloured here, right after setContentView, so no field is needed to
		// keep it.
		view.setBackgroundColor(getResources().getColor(R.color.background));
	}

	@Override
	protected void initViews() {
		mButtomPic = (Button) findViewById(R.id.buttom_pic_bt);
		titleLeftTv.setVisibility(View.GONE);

	}

	@Override
	protected void initEvents() {
		mButtomPic.setOnClickListener(this);

	}

	@Override
	protected void inits() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttom_pic_bt:/* 完成操作 */
			// The settings screen is started before this one finishes.
			startActivity(ModifyDeviceSettingActivity.class);
			defaultFinish();
			StaticUtil.enterAnimation(this);
			break;
		case R.id.title_left:/* 返回上一页 */
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭MainActivity并结束当前页面
	 */
	@Override
	public void onBackPressed() {
		// MainActivity is closed as well, not just this screen.
		MyApplication.getInstance().finishActivity(MainActivity.class);
		defaultFinish();
    }
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// It returns true for every key, so keys other than back are swallowed.
		return true;
	}

	@Override
	public void doing() {
	}

}
