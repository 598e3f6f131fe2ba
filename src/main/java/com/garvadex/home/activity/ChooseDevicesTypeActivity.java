/*
 * Lets the user pick the kind of device to add and opens ChooseSmartDeviceActivity with a
 * deviceType extra: 0 for the power plug row and 1 for the power strip row. Only those two rows
 * get a click listener, so every click sets one of these two values.
 */
package com.garvadex.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

public class ChooseDevicesTypeActivity extends BaseActivity
{

	private RelativeLayout choosePowerPlugRl;

	private RelativeLayout choosePowerStripRl;

	private RelativeLayout chooseLightRl;

	private RelativeLayout chooseSensorRl;

	private int deviceType;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.choose_devices_type_power_plug_rl:
			deviceType = 0;
			break;
		case R.id.choose_devices_type_power_strip_rl:
			deviceType = 1;
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceType", deviceType);
		intent.setClass(ChooseDevicesTypeActivity.this, ChooseSmartDeviceActivity.class);
		startActivity(intent);
	}

	@Override
	protected void getLayout()
	{
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_choose_devices_type);
		initTitleLayout();
	}

	@Override
	protected void initViews()
	{
		choosePowerPlugRl = (RelativeLayout) findViewById(R.id.choose_devices_type_power_plug_rl);
		choosePowerStripRl = (RelativeLayout) findViewById(R.id.choose_devices_type_power_strip_rl);
		chooseLightRl = (RelativeLayout) findViewById(R.id.choose_devices_type_melody_light_rl);
		chooseSensorRl = (RelativeLayout) findViewById(R.id.choose_devices_type_sense_rl);

		Intent intent = getIntent();
		if (intent != null)
		{
			// When launched with a positive updateOk extra, it passes both MainActivity and this
			// class to MyApplication's finishActivity.
			int finishFlag = intent.getIntExtra("updateOk", 0);
			if (finishFlag > 0)
			{
				MyApplication.getInstance().finishActivity(MainActivity.class, ChooseDevicesTypeActivity.class);
			}
		}
	}

	@Override
	protected void initEvents()
	{
		choosePowerPlugRl.setOnClickListener(this);
		choosePowerStripRl.setOnClickListener(this);
	}

	@Override
	protected void inits()
	{
		// Restyles the shared title bar for this screen with the background colour, an arrow
		// drawable and black title text.
		titleRl.setBackgroundColor(getResources().getColor(R.color.background));
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		titleNameTv.setTextColor(Color.BLACK);
		titleNameTv.setText(R.string.choose_devices_type);
	}

	@Override
	public void doing()
	{
	}

}
