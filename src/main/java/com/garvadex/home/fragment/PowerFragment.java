/*
 * Fragment showing live power use and on/off state for the switch at
 * Config.hswitchs.get(Config.flagItem); updateNowWattMsg sums its watt array into a one-decimal
 * readout and picks the on or off button from its status array. Resume, pause and visibility
 * changes register or clear the private handler in Config.powerFragmentHandler and send UPDATE or
 * STOPUPDATE to Config.updateThread. The handler reruns updateNowWattMsg every 7 s once
 * REFRESHPOWER or an on/off tap starts the loop. The host activity must implement
 * OnObtainActivityListener, which receives PLEASE_LOGIN_IN.
 */
package com.garvadex.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.DeviceSettingActivity;
import com.garvadex.home.activity.PowerDetailsActivity;
import com.garvadex.home.interfaces.OnObtainActivityListener;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.PowerPanelView;
import com.mywatt.home.R;

/**
 * 
 * 类说明 能耗fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class PowerFragment extends Fragment implements View.OnClickListener {

	private static String TAG = "PowerFragment";

	private static final int UPDATENOWWATT = 1;
	/**
	 * Loop period in milliseconds, also the delay before the first refresh after an on/off tap.
	 */
	private static final int UPDATE_DELAY_MILLIS = 7000;
	private TextView titleLeftTv, titleRightTv, titleNameTv, detailsTv;
	private PowerPanelView panelView;
	private TextView valueTv;
	private Button statusOnBt, statusOffBt;
	/**
	 * Scratch sum for updateNowWattMsg, reset to 0 at the end of each call so totals do not carry
	 * over between refreshes.
	 */
	private int totalWatt;
	private ImageView iconIv;
	OnObtainActivityListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_power, container, false);
		initViews(view);
		initEvents();
		// inits runs last because it calls updateNowWattMsg, which needs the views found by
		// initViews.
		inits();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(false);
		// Hiding stops the loop and sends STOPUPDATE to the update thread. Showing registers this
		// handler in Config and sends UPDATE.
		if (hidden) {
			if (Config.powerFragmentHandler != null) {
				Config.powerFragmentHandler = null;
			}
			handler.removeMessages(UPDATENOWWATT);
			Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
					Config.STOPUPDATE);
		} else {
			Config.powerFragmentHandler = handler;
			Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
					Config.UPDATE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		/*********************************名字********************/
		Config.hswitchs.get(Config.flagItem).iconName = (String) SharedPreferencesUtil
				.getData(
						getActivity(),
						Config.hswitchs.get(Config.flagItem).sn + "name", "ic_appliance0");
		// Like the main icon read just above under sn + "name", each pIconName entry is read under
		// sn plus its 1-based index plus "name". For sn "AB", the first entry uses the key
		// "AB1name". Missing keys fall back to "ic_appliance0".
		for (int i = 0; i < Config.hswitchs.get(Config.flagItem).pIconName.length; i++) {
			Config.hswitchs.get(Config.flagItem).pIconName[i] = (String)
					SharedPreferencesUtil
							.getData(
									getActivity(),
									Config.hswitchs.get(Config.flagItem).sn
											+ (i + 1) + "name", "ic_appliance0");
		}
		int resId = StaticUtil.getIdByName(getActivity(), "drawable",
				Config.hswitchs.get(Config.flagItem).iconName);
		iconIv.setImageResource(resId);
		// Sent on every resume; it pairs with the STOPUPDATE sent in onPause.
		Config.powerFragmentHandler = handler;
		Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
				Config.UPDATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending message, a REFRESHPOWER sent before onPause included, so the
		// self-rescheduling loop stops with the fragment and nothing starts it again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters before sending STOPUPDATE, undoing the registration and the UPDATE done in
		// onResume.
		Config.powerFragmentHandler = null;
		Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
				Config.STOPUPDATE);
		// Stops the 7 s loop while paused. onResume does not post UPDATENOWWATT, so the loop
		// restarts only on REFRESHPOWER or an on/off tap.
		handler.removeMessages(UPDATENOWWATT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.power_details:
			startActivity(new Intent(getActivity(), PowerDetailsActivity.class));
			StaticUtil.enterAnimation(getActivity());
			break;
		case R.id.power_status_on:// 开
			// isFastDoubleClick filters repeated taps. The buttons are swapped and the readout
			// zeroed before the device answers. The loop is restarted so the first real refresh
			// comes 7 s later and replaces this guess.
			if (!StaticUtil.isFastDoubleClick()) {
				statusOnBt.setVisibility(View.INVISIBLE);
				statusOffBt.setVisibility(View.VISIBLE);
				Config.sendMsg(Config.SETSTATUS, 0, true, getActivity());
				handler.removeMessages(UPDATENOWWATT);
				handler.sendEmptyMessageDelayed(UPDATENOWWATT,
						UPDATE_DELAY_MILLIS);
				panelView.setdata(0);
				panelView.invalidate();
				valueTv.setText(StaticUtil.changeFontSize(60, "0.0", 2));
			}
			break;
		case R.id.power_status_off:// 关
			// Same as the other button with false as the third argument, but the readout is left
			// as it is until the next refresh.
			if (!StaticUtil.isFastDoubleClick()) {
				statusOnBt.setVisibility(View.VISIBLE);
				statusOffBt.setVisibility(View.INVISIBLE);
				Config.sendMsg(Config.SETSTATUS, 0, false, getActivity());
				handler.removeMessages(UPDATENOWWATT);
				handler.sendEmptyMessageDelayed(UPDATENOWWATT,
						UPDATE_DELAY_MILLIS);
			}
			break;
		case R.id.title_right:// 跳转到设置界面
			startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
			StaticUtil.enterAnimation(getActivity());
			break;
		case R.id.title_left:// 退出
			getActivity().finish();
			StaticUtil.exitAnimation(getActivity());
			break;
		}
	}

	/**
	 * 
	 * 方法说明 初始化界面数据
	 */
	private void inits() {
		titleLeftTv.setBackgroundResource(R.drawable.revogi_home_select);
		titleRightTv.setBackgroundResource(R.drawable.devices_setting_select);
		titleNameTv.setText(Config.hswitchs.get(Config.flagItem).name);
		// Device type 1 hides the details link; other types keep it as laid out.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 1) 
			detailsTv.setVisibility(View.INVISIBLE);
		
		// The view has not been laid out yet, so the sizes come from its layout params.
		// match_parent or wrap_content give -1 or -2 here, not pixels.
		ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
		panelView.setScale(layoutParams.width, layoutParams.height);
		Log.i(TAG, "layoutParams.width=" + layoutParams.width
				+ "layoutParams.height=" + layoutParams.height);
		// One immediate update. The repeating loop only starts on message REFRESHPOWER or after an on/off
		// tap.
		updateNowWattMsg();
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvents() {
		titleLeftTv.setOnClickListener(this);
		titleRightTv.setOnClickListener(this);
		detailsTv.setOnClickListener(this);
		statusOnBt.setOnClickListener(this);
		statusOffBt.setOnClickListener(this);
	}

	/**
	 * 
	 * 方法说明 初始化界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		titleLeftTv = (TextView) view.findViewById(R.id.title_left);
		titleRightTv = (TextView) view.findViewById(R.id.title_right);
		titleNameTv = (TextView) view.findViewById(R.id.title_name);
		detailsTv = (TextView) view.findViewById(R.id.power_details);
		iconIv = (ImageView) view.findViewById(R.id.power_icon);
		panelView = (PowerPanelView) view.findViewById(R.id.power_panelview);
		valueTv = (TextView) view.findViewById(R.id.power_value);
		statusOnBt = (Button) view.findViewById(R.id.power_status_on);
		statusOffBt = (Button) view.findViewById(R.id.power_status_off);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        System.out.println("..............................");
        try {
            // The cast fails early with a clear message when the host does not implement
            // OnObtainActivityListener, which the PLEASE_LOGIN_IN case relies on.
            mListener = (OnObtainActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnObtainActivityListener");
        }        
	}
    
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment,
	 * normally the main thread, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On REFRESHPOWER the fragment redraws, clears its registration in
			// Config.powerFragmentHandler and switches to its own 7 s loop.
			case Config.REFRESHPOWER:// 更新设备
				updateNowWattMsg();
				Config.powerFragmentHandler = null;
				handler.sendEmptyMessageDelayed(UPDATENOWWATT,
						UPDATE_DELAY_MILLIS);
				break;
			case UPDATENOWWATT:// 循环更新
				updateNowWattMsg();
				handler.sendEmptyMessageDelayed(UPDATENOWWATT,
						UPDATE_DELAY_MILLIS);
				break;
			case Config.PLEASE_LOGIN_IN:
			    mListener.callActivityMethods();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 方法说明 更新实时功耗数据
	 */
	private void updateNowWattMsg() {
		
	        if (Config.hswitchs.size() > 0) {
		// The first status entry equal to 1 shows the on button and ends the scan, and each
		// earlier entry shows the off button and zeroes the gauge. So status {0, 1} ends with the
		// on button, and the off button stays only if no entry is 1.
		for (int j = 0; j < Config.hswitchs.get(Config.flagItem).status.length; j++) {

			if (Config.hswitchs.get(Config.flagItem).status[j] == 1) {
				statusOnBt.setVisibility(View.VISIBLE);
				statusOffBt.setVisibility(View.INVISIBLE);
				break;
			} else {
				statusOnBt.setVisibility(View.INVISIBLE);
				statusOffBt.setVisibility(View.VISIBLE);
				panelView.setdata(0);
				panelView.invalidate();
			}
		}
		// For example, watt {1500, 2300} sums to 3800, shown as "3.8" by the one-decimal format,
		// while the gauge gets 3 because integer division drops the fraction.
		for (int j = 0; j < Config.hswitchs.get(Config.flagItem).watt.length; j++) {
			totalWatt += Config.hswitchs.get(Config.flagItem).watt[j];
		}
		valueTv.setText(StaticUtil.changeFontSize(60,
				String.format("%.1f", ((double) totalWatt) / 1000), 2));
		panelView.setdata(totalWatt / 1000);
		panelView.invalidate();
		totalWatt = 0;
	}
	}

}
