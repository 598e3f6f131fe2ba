/*
 * Shows and drives device timers in one of two modes, chosen by the deviceType of
 * Config.hswitchs.get(Config.flagItem). Type 6 shows a pull-to-refresh list of per-port
 * countdowns, and type 1 shows a single countdown set with hour and minute pickers. One
 * main-thread Handler is the hub: it is stored in Config.timerFragmentHandler and handles
 * GETTIMERDATA, NOTNET, list item clicks (the adapter is given this handler) and the HTTP set and
 * stop results posted back from GetHttpAsyncTask callbacks. Remaining times live in the shared
 * Config.timer arrays; list mode decrements them each second through updateRun, while single mode
 * copies slot 0 into hour, min and sec and ticks them with delayed ONEPORTTIMERHANDLERSTART
 * messages. Hiding or destroying the fragment stops these loops and zeroes the shared arrays.
 */
package com.garvadex.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.TimerActivity;
import com.garvadex.home.adapter.SixPortTimerListAdapter;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.pullrefresh.PullToRefreshBase;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.mywatt.home.R;

import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "ResourceAsColor" })
public class TimerFragment extends Fragment implements View.OnClickListener,
		NumberPicker.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	// Message codes local to single-port mode: set-timer response, countdown tick, countdown
	// finished and stop-timer response (ONEPORTSTIPTIMER).
	private static final int ONEPORTSETTIMER = 1;
	private static final int ONEPORTTIMERHANDLERSTART = 2;
	private static final int ONEPORTTIMERHANDLERSTOP = 3;
	private static final int ONEPORTSTIPTIMER = 4;

	private RelativeLayout titelRl;
	private TextView titleLeftTv;
	private TextView titleNameTv;
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private SixPortTimerListAdapter listAdapter;
	private LinearLayout onePortTimer;
	private TextView statusTv;
	private CheckBox statusCb;
	private NumberPicker hourNp;
	private NumberPicker minNp;
	private TextView hourTv;
	private TextView minTv;
	private TextView secTv;
	private TextView startTv;
	private TextView stopTv;
	private RelativeLayout numberPickerRl;
	private RelativeLayout tickViewRl;
	private LinearLayout keyRl;
	private TextView time30sTv;
	private TextView time1mTv;
	private TextView time5mTv;
	private TextView time30mTv;
	// Remaining single-port time split into parts; msgCountDownRun decrements these directly, and
	// they are zeroed whenever a timer stops.
	private int hour;
	private int min;
	private int sec;
	// countSec is the total armed duration in seconds and pastSec the seconds already elapsed;
	// delay is only ever reset to zero in this class.
	private int countSec;
	private int pastSec;
	private int delay;
	// Set by the 30 s preset so eventStart uses a fixed 30 seconds instead of the pickers;
	// eventStart clears it after use.
	private boolean isOnclick30s;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run first because initEvents and inits use the view fields; inits also
		// registers the handler and picks the mode.
		View view = inflater.inflate(R.layout.fragment_six_port_timer,
				container, false);
		initViews(view);
		initEvents();
		inits();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// In list mode the tick loop is stopped and a refresh is started; handling GETTIMERDATA
		// posts updateRun again, so only one loop runs.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
			handler.removeCallbacks(updateRun);
			mPullListView.doPullRefreshing(true, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops whichever loop the mode uses; in single mode the pending tick message is removed.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
			handler.removeCallbacks(updateRun);
		} else {
			handler.removeMessages(ONEPORTTIMERHANDLERSTART);
			for (int i = 0; i < Config.timer.surplusTime.length; i++) {
				Config.timer.surplusTime[i] = 0;
			}
		}
		// Then zeroes every slot of the shared timer arrays so a later screen does not start from
		// stale counts; the inner loop uses the length of row time[0] for every row.
		for (int i = 0; i < Config.timer.delay.length; i++) {
			Config.timer.delay[i] = 0;
			Config.timer.switc[i] = 0;
			Config.timer.surplusTime[i] = 0;
			for (int j = 0; j < Config.timer.time[0].length; j++) {
				Config.timer.time[i][j] = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			getActivity().finish();
			StaticUtil.exitAnimation(getActivity());
			break;
		case R.id.six_port_one_port_timer_30s:
			// Each preset zeroes both pickers first so an earlier hour value is not kept, then
			// arms at once; e.g. 5m gives hour 0, min 5, countSec 300.
			emptyNumberPicker();
			// The 30 s preset bypasses the pickers through the flag; the pickers are left at
			// 00:00.
			isOnclick30s = true;
			eventStart();
			break;
		case R.id.six_port_one_port_timer_1m:
			emptyNumberPicker();
			minNp.setValue(1);
			eventStart();
			break;
		case R.id.six_port_one_port_timer_5m:
			emptyNumberPicker();
			minNp.setValue(5);
			eventStart();
			break;
		case R.id.six_port_one_port_timer_30m:
			emptyNumberPicker();
			minNp.setValue(30);
			eventStart();
			break;
		case R.id.six_port_one_port_timer_status_start:
			eventStart();
			break;
		case R.id.six_port_one_port_timer_status_stop:
			eventStop();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.six_port_one_port_timer_turn_on_cb:
			// The label follows the box; setTimer sends the checked state as 1 and unchecked as 0.
			if (isChecked) {
				statusCb.setText(getResources().getString(R.string.on_lower));
			} else {
				statusCb.setText(getResources().getString(R.string.off_lower));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// For any of these scroll states, a selection of 00:00 is bumped to 00:01.
			if (minNp.getValue() == 0 && hourNp.getValue() == 0) {
				minNp.setValue(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops ticking; in single mode the shared remaining times are also zeroed.
		if (hidden) {
			if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
				handler.removeCallbacks(updateRun);
			} else {
				handler.removeMessages(ONEPORTTIMERHANDLERSTART);
				for (int i = 0; i < Config.timer.surplusTime.length; i++) {
					Config.timer.surplusTime[i] = 0;
				}
			}
		} else {
			if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
				mPullListView.doPullRefreshing(true, 0);
			} else if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
				// On showing a single-port device, the view is first reset to the idle picker
				// layout by passing 200 as a stop response. The current timer is then requested
				// again, and initTick restores a running countdown when GETTIMERDATA is handled.
				disposeResopnseStopTimer(200);
				ProgressDialog.show(getActivity());
				Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
						Config.GETTIMER);
			}
		}
	}

	private void inits() {

		// Published through Config before the GETTIMER request below is sent.
		Config.timerFragmentHandler = handler;
		titelRl.setBackgroundColor(getResources().getColor(R.color.line));

		// Type 1 gets the single-port panel and an immediate timer request under a progress
		// dialog, which the GETTIMERDATA or NOTNET cases dismiss; every other type gets the
		// refreshable list.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
			mPullListView.setVisibility(View.GONE);
			onePortTimer.setVisibility(View.VISIBLE);
			ProgressDialog.show(getActivity());
			Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
					Config.GETTIMER);
		} else {
			mPullListView.setVisibility(View.VISIBLE);
			onePortTimer.setVisibility(View.GONE);
			initsPullRefresh();
		}

		titleLeftTv.setBackgroundResource(R.drawable.revogi_home_select);
		titleNameTv.setText(R.string.timer);
		initNumberPicker();
	}

	private void initEvents() {
		titleLeftTv.setOnClickListener(this);
		time30sTv.setOnClickListener(this);
		time1mTv.setOnClickListener(this);
		time5mTv.setOnClickListener(this);
		time30mTv.setOnClickListener(this);
		hourNp.setOnScrollListener(this);
		minNp.setOnScrollListener(this);
		startTv.setOnClickListener(this);
		stopTv.setOnClickListener(this);
		statusCb.setOnCheckedChangeListener(this);
	}

	private void initViews(View view) {
		titelRl = (RelativeLayout) view.findViewById(R.id.title_rl);
		titleLeftTv = (TextView) view.findViewById(R.id.title_left);
		titleNameTv = (TextView) view.findViewById(R.id.title_name);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.timer_listview);
		onePortTimer = (LinearLayout) view.findViewById(R.id.six_port_one_port_ly);
		statusTv = (TextView) view
				.findViewById(R.id.six_port_one_port_timer_status_tv);
		statusCb = (CheckBox) view
				.findViewById(R.id.six_port_one_port_timer_turn_on_cb);
		hourNp = (NumberPicker) view
				.findViewById(R.id.six_port_one_port_timer_hour_np);
		minNp = (NumberPicker) view
				.findViewById(R.id.six_port_one_port_timer_min_np);
		hourTv = (TextView) view.findViewById(R.id.six_port_one_port_timer_hour);
		minTv = (TextView) view.findViewById(R.id.six_port_one_port_timer_min);
		secTv = (TextView) view.findViewById(R.id.six_port_one_port_timer_sec);
		startTv = (TextView) view
				.findViewById(R.id.six_port_one_port_timer_status_start);
		stopTv = (TextView) view
				.findViewById(R.id.six_port_one_port_timer_status_stop);
		numberPickerRl = (RelativeLayout) view
				.findViewById(R.id.six_port_one_port_timer_numberPicker_rl);
		tickViewRl = (RelativeLayout) view
				.findViewById(R.id.six_port_one_port_timer_tickView_rl);
		keyRl = (LinearLayout) view
				.findViewById(R.id.six_port_one_port_timer_keyly);
		time30sTv = (TextView) view
				.findViewById(R.id.six_port_one_port_timer_30s);
		time1mTv = (TextView) view.findViewById(R.id.six_port_one_port_timer_1m);
		time5mTv = (TextView) view.findViewById(R.id.six_port_one_port_timer_5m);
		time30mTv = (TextView) view
				.findViewById(R.id.six_port_one_port_timer_30m);
	}

	private void initsPullRefresh() {

		// The adapter receives the handler, so clicks on list rows can arrive as
		// SIXPORTTIMERONCLICKITEM.
		listAdapter = new SixPortTimerListAdapter(getActivity(), Config.time, handler);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(listAdapter);

		mListView.setDivider(null);

		// 设置拖动刷新
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 0);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Each manual pull runs a GetDataTask.
				new GetDataTask().execute();
			}
		});
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = StaticUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.GETTIMERDATA:// 收到数据
				// Data arrived: the list loop is stopped, the dialog and refresh indicator are
				// closed, and initTick loads slot 0 into the single-port views in either mode.
				// List mode then posts updateRun right away, so its first tick is immediate.
				removeCallbacks(updateRun);
				ProgressDialog.dismiss(getActivity());
				mPullListView.onPullDownRefreshComplete();
				initTick();
				if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
					handler.removeCallbacks(updateRun);
					handler.post(updateRun);
				}
				break;
			case Config.SIXPORTTIMERONCLICKITEM:// 点击
				// arg1 is treated as zero-based; TimerActivity gets port + 1, so arg1 0 opens port
				// 1.
				int port = msg.arg1;
				startTimerActivity(port + 1);
				break;
			case ONEPORTSETTIMER:
				ProgressDialog.dismiss(getActivity());
				parseResopnseSetTimer((JSONObject) msg.obj);
				break;
			case ONEPORTSTIPTIMER:
				ProgressDialog.dismiss(getActivity());
				parseResopnseStopTimer((JSONObject) msg.obj);
				break;
			case ONEPORTTIMERHANDLERSTART:
				msgCountDownRun();
				break;
			case ONEPORTTIMERHANDLERSTOP:
				handler.removeMessages(ONEPORTTIMERHANDLERSTART);
				// Countdown reached zero: stop ticking, clear the counters and return to the
				// picker view.
				countSec = delay = pastSec = sec = min = hour = 0;
				startTv.setVisibility(View.VISIBLE);
				stopTv.setVisibility(View.GONE);
				numberPickerRl.setVisibility(View.VISIBLE);
				tickViewRl.setVisibility(View.GONE);
				keyRl.setVisibility(View.VISIBLE);
				statusCb.setVisibility(View.VISIBLE);
				statusTv.setVisibility(View.GONE);
				// The box is set to the opposite of the action that was armed (flagStatus), so a
				// timer armed with turn on leaves it unchecked for the next timer.
				statusCb.setChecked(flagStatus ? false : true);
				break;
			case Config.NOTNET:
				// A network failure closes both the refresh indicator and the progress dialog.
				mPullListView.onPullDownRefreshComplete();
				ProgressDialog.dismiss(getActivity());
				StaticUtil.notNet(getActivity());
				break;
			default:
				break;
			}
		};
	};

	private class GetDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Zeroes the shared remaining times off the main thread, then sends GETTIMER to the
			// update thread's handler.
			for (int i = 0; i < Config.timer.surplusTime.length; i++) {
				Config.timer.surplusTime[i] = 0;
			}
			Config.updateThread.getHandler(getActivity()).sendEmptyMessage(
					Config.GETTIMER);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the refresh label is updated here instead of in
			// doInBackground.
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * 判断点击哪一个设备
	 */
	private void startTimerActivity(int port) {
		// The target gets the 1-based port under the "port" extra.
		Intent intent = new Intent();
		intent.putExtra("port", port);
		intent.setClass(getActivity(), TimerActivity.class);
		getActivity().startActivity(intent);
		StaticUtil.enterAnimation(getActivity());
	}

	private void initNumberPicker() {
		// The displayed strings "00".."23" line up with values 0..23, so each index equals the
		// hour shown; minutes start at 1, so the default selection is 00:01.
		String[] data = new String[24];
		for (int i = 0; i < data.length; i++) {
			data[i] = String.format("%02d", i);
		}
		hourNp.setDisplayedValues(data);
		hourNp.setMinValue(0);
		hourNp.setMaxValue(23);
		hourNp.setValue(0);
		data = new String[60];
		for (int i = 0; i < data.length; i++) {
			data[i] = String.format("%02d", i);
		}
		minNp.setDisplayedValues(data);
		minNp.setMinValue(0);
		minNp.setMaxValue(59);
		minNp.setValue(1);
	}

	// 开始定时
	private void eventStart() {
		// The dialog is dismissed by the ONEPORTSETTIMER or NOTNET case. The labels are cleared,
		// then filled from the pickers or the fixed 30 s; e.g. picker values 1 h and 30 min give
		// countSec 1*3600 + 30*60 = 5400.
		ProgressDialog.show(getActivity());
		hourTv.setText("00");
		minTv.setText("00");
		secTv.setText("00");
		if (!isOnclick30s) {
			hour = hourNp.getValue();
			min = minNp.getValue();
			sec = 0;
			hourTv.setText(String.format("%02d", hour));
			minTv.setText(String.format("%02d", min));
		} else {
			hour = 0;
			min = 0;
			sec = 30;
			secTv.setText(String.format("%02d", sec));
		}
		countSec = hour * 3600 + min * 60 + sec;
		setTimer();
		// Cleared after use so the next start reads the pickers again.
		isOnclick30s = false;
	}

	// 设置定时器
	private void setTimer() {
		// Local wall-clock seconds: UTC millis plus the raw zone offset (no daylight saving), then
		// divided by 1000. At UTC+8 the offset of 28,800,000 ms adds 28,800 s. The stop request in
		// eventStop sends plain epoch seconds instead.
		int second = (int) ((System.currentTimeMillis() + TimeZone.getDefault()
				.getRawOffset()) / 1000);
		// Sends the device serial, 0, the checkbox as 1 or 0, the local timestamp and countSec.
		// Each request runs on a new cached thread pool, and both callbacks only post to the
		// handler, so the response is handled on the main thread.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SET_TIMER,
				UrlCombin.setTimer(Config.hswitchs.get(Config.flagItem).sn, 0,
						statusCb.isChecked() ? 1 : 0, second, countSec));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(getActivity(), url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
						Message msg = new Message();
						msg.obj = obj;
						msg.what = ONEPORTSETTIMER;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Object obj) {
						handler.sendEmptyMessage(Config.NOTNET);
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	// 设置定时器返回的数据
	private void parseResopnseSetTimer(JSONObject jo) {
		try {
			// A response without an int "code" is logged and ignored, which leaves the picker view
			// in place.
			disposeResopnseSetTimer(jo.getInt("code"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置定时器返回结果
	private void disposeResopnseSetTimer(int code) {
		// Only code 200 switches to the countdown view; any other code leaves the UI unchanged.
		// The first tick is scheduled one second later.
		if (code == 200) {
			startTv.setVisibility(View.GONE);
			stopTv.setVisibility(View.VISIBLE);
			numberPickerRl.setVisibility(View.GONE);
			tickViewRl.setVisibility(View.VISIBLE);
			keyRl.setVisibility(View.GONE);
			statusCb.setVisibility(View.GONE);
			statusTv.setVisibility(View.VISIBLE);
			statusTv.setText(statusCb.isChecked() ? getResources().getString(
					R.string.turn_on) : getResources().getString(
					R.string.turn_off));
			countSec = hour * 3600 + min * 60 + sec;
			// Remembered so that the STOP case can flip the checkbox.
			flagStatus = statusCb.isChecked();
			handler.sendEmptyMessageDelayed(ONEPORTTIMERHANDLERSTART, 1000);
		}
	}

	// 显示定时器
	private void msgCountDownRun() {
		// Re-arms the next tick before updating, so the loop runs until STOP removes it. At sec 0
		// a minute is borrowed (min 1, sec 0 becomes min 0, sec 59), and at min and sec 0 an hour
		// is borrowed (1:00:00 becomes 0:59:59). A one-minute timer therefore reaches 0:00:00
		// after 60 ticks.
		handler.removeMessages(ONEPORTTIMERHANDLERSTART);
		handler.sendEmptyMessageDelayed(ONEPORTTIMERHANDLERSTART, 1000);
		if (sec > 0) {
			pastSec++;
			secTv.setText(String.format("%02d", --sec));
		} else if (sec == 0) {
			if (min > 0) {
				minTv.setText(String.format("%02d", --min));
				secTv.setText(String.format("%02d", sec = 59));
			} else if (min == 0 && hour > 0) {
				hourTv.setText(String.format("%02d", --hour));
				minTv.setText(String.format("%02d", min = 59));
				secTv.setText(String.format("%02d", sec = 59));
			}
			pastSec++;
		}

		// Reaching zero posts STOP, which also removes the tick just scheduled above.
		if (min == 0 && hour == 0 && sec == 0) {
			handler.sendEmptyMessage(ONEPORTTIMERHANDLERSTOP);
		}
	}

	// 停止定时器
	private void eventStop() {
		ProgressDialog.show(getActivity());
		int second = (int) (System.currentTimeMillis() / 1000);
		// Stopping sends 0 for both the on/off flag and the duration; the reply returns as
		// ONEPORTSTIPTIMER.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SET_TIMER,
				UrlCombin.setTimer(Config.hswitchs.get(Config.flagItem).sn, 0,
						0, second, 0));

		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(getActivity(), url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
						Message msg = new Message();
						msg.obj = obj;
						msg.what = ONEPORTSTIPTIMER;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Object obj) {
						handler.sendEmptyMessage(Config.NOTNET);
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	// 关闭定时器返回数据
	private void parseResopnseStopTimer(JSONObject jo) {
		try {
			disposeResopnseStopTimer(jo.getInt("code"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 关闭定时器返回数值
	private void disposeResopnseStopTimer(int code) {
		// Only code 200 resets to the idle picker view; onHiddenChanged also calls this with 200
		// directly. Unlike the STOP case, it does not change the checkbox.
		if (code == 200) {
			handler.removeMessages(ONEPORTTIMERHANDLERSTART);
			countSec = delay = pastSec = sec = min = hour = 0;
			startTv.setVisibility(View.VISIBLE);
			stopTv.setVisibility(View.GONE);
			numberPickerRl.setVisibility(View.VISIBLE);
			tickViewRl.setVisibility(View.GONE);
			keyRl.setVisibility(View.VISIBLE);
			statusCb.setVisibility(View.VISIBLE);
			statusTv.setVisibility(View.GONE);
		}
	}

	private void initTick() {

		// A non-zero slot-0 remaining time means a timer is running, so it is split into parts:
		// e.g. 3725 s gives 3725/3600 = 1 h, 125/60 = 2 min and 5 s, and pastSec = delay -
		// remaining.
		if (Config.timer.surplusTime[0] != 0) {
			hour = Config.timer.surplusTime[0] / 3600;
			min = Config.timer.surplusTime[0] % 3600 / 60;
			sec = Config.timer.surplusTime[0] % 3600 % 60;
			countSec = Config.timer.delay[0];
			pastSec = Config.timer.delay[0] - Config.timer.surplusTime[0];
			hourTv.setText(String.format("%02d", hour));
			minTv.setText(String.format("%02d", min));
			secTv.setText(String.format("%02d", sec));
			startTv.setVisibility(View.GONE);
			stopTv.setVisibility(View.VISIBLE);
			numberPickerRl.setVisibility(View.GONE);
			tickViewRl.setVisibility(View.VISIBLE);
			keyRl.setVisibility(View.GONE);
			statusCb.setVisibility(View.GONE);
			statusTv.setVisibility(View.VISIBLE);
			statusTv
					.setText(Config.timer.switc[0] == 1 ? getResources()
							.getString(R.string.turn_on) : getResources()
							.getString(R.string.turn_off));
			// The first tick is immediate; msgCountDownRun spaces later ticks one second apart.
			handler.sendEmptyMessage(ONEPORTTIMERHANDLERSTART);
		} else {
			// With no running timer, the box is checked when port 0 reports status 0.
			statusCb.setChecked(Config.hswitchs.get(Config.flagItem).status[0] == 0);
		}
	}

	private void emptyNumberPicker() {
		// Clears both pickers before a preset value is applied.
		hourNp.setValue(0);
		minNp.setValue(0);
	}

	// Checkbox state at the last successful set, read when a countdown finishes.
	private boolean flagStatus;

	Runnable updateRun = new Runnable() {
		
		public void run() {
			// Each second, every port's remaining time drops by one and stops at 0, and time[i]
			// receives hours, minutes and seconds; e.g. 3661 becomes 3660, which gives 1, 1, 0.
			// The bound is switc.length, so surplusTime and time must be at least that long.
			for (int i = 0; i < Config.timer.switc.length; i++) {
				if (Config.timer.surplusTime[i] > 0) {
					Config.timer.surplusTime[i]--;
				}
				Config.timer.time[i][0] = Config.timer.surplusTime[i] / 3600;
				Config.timer.time[i][1] = Config.timer.surplusTime[i] % 3600 / 60;
				Config.timer.time[i][2] = Config.timer.surplusTime[i] % 3600 % 60;
			}
			listAdapter.notifyDataSetChanged();
			// Re-posts itself; the removeCallbacks calls elsewhere are the only way this loop
			// stops.
			handler.postDelayed(this, 1000);
		}
	};
}
