/*
 * Lets the user pick one of four levels, low, medium, high and peak, stored in limit as 0 to 3.
 * The starting level comes from the flag extra and inits() shows its tick; each tap moves the tick
 * through visible() and updates limit, and ok returns limit as flag with RESULT_OK.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class LimitActivity extends BaseActivity {
	
	private RelativeLayout lowRl, mediumRl, highRl, peakRl;
	private ImageView lowIv, mediumIv, highIv, peakIv;
	
	private int limit;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.limit_low_rl:
				visible(lowIv, mediumIv, highIv, peakIv);
				limit = 0;
				break;
			case R.id.limit_medium_rl:
				visible(mediumIv, lowIv, highIv, peakIv);
				limit = 1;
				break;
			case R.id.limit_high_rl:
				visible(highIv, mediumIv, lowIv, peakIv);
				limit = 2;
				break;
			case R.id.limit_peak_rl:
				visible(peakIv, mediumIv, highIv, lowIv);
				limit = 3;
				break;
			case R.id.title_right:
				Intent intent = new Intent();
				// Returned under the same key it was read from, so the caller both passes and
				// receives the level as flag.
				intent.putExtra("flag", limit);
				setResult(RESULT_OK, intent);
				defaultFinish();
				break;
			default:
				break;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		}
	};

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_limit);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		lowRl = (RelativeLayout) findViewById(R.id.limit_low_rl);
		mediumRl = (RelativeLayout) findViewById(R.id.limit_medium_rl);
		highRl = (RelativeLayout) findViewById(R.id.limit_high_rl);
		peakRl = (RelativeLayout) findViewById(R.id.limit_peak_rl);
		lowIv = (ImageView) findViewById(R.id.limit_low_tick);
		mediumIv = (ImageView) findViewById(R.id.limit_medium_tick);
		highIv = (ImageView) findViewById(R.id.limit_high_tick);
		peakIv = (ImageView) findViewById(R.id.limit_peak_tick);
	}

	@Override
	protected void initEvents() { 
		lowRl.setOnClickListener(this);
		mediumRl.setOnClickListener(this);
		highRl.setOnClickListener(this);
		peakRl.setOnClickListener(this);
	}

	@Override
	protected void inits() {
		titleNameTv.setText(R.string.role_setting);
		titleRightTv.setText(R.string.ok);
		
		// Defaults to 0 when the caller gives no flag. A value outside 0 to 3 shows no tick, and
		// it is returned unchanged if ok is tapped before any row.
		limit = getIntent().getIntExtra("flag", 0);
		
		switch (limit) {
			case 0:
				lowIv.setVisibility(View.VISIBLE);
				break;
			case 1:
				mediumIv.setVisibility(View.VISIBLE);
				break;
			case 2:
				highIv.setVisibility(View.VISIBLE);
				break;
			case 3:
				peakIv.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void doing() {}
	
	/**
	 * The first view gets the tick and the other three are hidden; every caller passes all four
	 * views, so exactly one tick stays visible.
	 */
	private void visible (View v1, View v2, View v3, View v4) {
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);
		v3.setVisibility(View.INVISIBLE);
		v4.setVisibility(View.INVISIBLE);
	}
	
}
