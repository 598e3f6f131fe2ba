/*
 * Shows the serial, sak, MAC and IP of the device at Config.flagItem in Config.hswitchs as
 * read-only text. No clicks or events are handled.
 */
package com.garvadex.home.activity;

import android.view.View;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

public class DevicesAboutActivity extends BaseActivity {

	private TextView snTv, sakTv, macTv, ipTv;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_devices_about);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		snTv = (TextView) findViewById(R.id.about_sn_msg);
		sakTv = (TextView) findViewById(R.id.about_sak_msg);
		macTv = (TextView) findViewById(R.id.about_mac_msg);
		ipTv = (TextView) findViewById(R.id.about_ip_msg);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void inits() {
		titleNameTv.setText(R.string.about);
		/** 初始化数据 */
		Config.hswitch hswitch = Config.hswitchs.get(Config.flagItem);
		// The values are read once when the screen is set up, so changes to the entry made
		// afterwards are not shown.
		snTv.setText(hswitch.sn);
		sakTv.setText(hswitch.sak);
		macTv.setText(hswitch.mac);
		ipTv.setText(hswitch.ip);
	}

	@Override
	public void doing() {

	}

}
