/*
 * Shows the failure screen after a device binding fails, with cancel and retry buttons. Retry
 * opens AddNetWorkGuidiAcitivity and closes this screen. Cancel and the back key both go through
 * onBackPressed, which closes MainActivity through the application object as well as this screen.
 */
package com.garvadex.home.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

/**
 * 用于设备绑定时连接失败显示
 */
public class ConnectFailureActivity extends BaseActivity{
	private Button mButtomPicTwoleft, mButtomPicTwoRight;
	private View view;
	
	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_connect_failure);
		initTitleLayout();
         // The view is looked up after setContentView and kept for inits, which colours it.
         view = findViewById(R.id.connect_success_il);
         
	}
	
	@Override
	protected void initViews() {
		mButtomPicTwoleft = (Button) findViewById(R.id.bt_pic_two_left);
		mButtomPicTwoRight = (Button) findViewById(R.id.bt_pic_two_right);
		
	}
	@Override
	protected void initEvents() {
		mButtomPicTwoRight.setOnClickListener(this);
		mButtomPicTwoleft.setOnClickListener(this);
		// The title back arrow is hidden, leaving the two buttons and the back key as the ways
		// out.
		titleLeftTv.setVisibility(View.GONE);
	}
	@Override
	protected void inits() {

		mButtomPicTwoleft.setText(R.string.cancel);
		mButtomPicTwoRight.setText(R.string.retry);
		view.setBackgroundColor(getResources().getColor(R.color.background));
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pic_two_left:
			onBackPressed();
			break;
		case R.id.bt_pic_two_right://重试操作
			// The guide screen is started before this one closes, so retry returns to the guide.
			startActivity(AddNetWorkGuidiAcitivity.class);
			defaultFinish();
			StaticUtil.enterAnimation(this);
			break;
		case R.id.title_left:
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
		// MainActivity is closed through the application object before this screen finishes.
		MyApplication.getInstance().finishActivity(MainActivity.class);
		defaultFinish();
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// It returns true for every key, so keys other than back are consumed and never reach
		// super.
		return true;
	}

	@Override
	public void doing() {
		
	}
    
	

}
