/*
 * Lets the user schedule one port of the selected switch to turn on or off after a countdown,
 * sends that schedule to the server over HTTP, and shows the remaining time ticking down. Picker
 * values or a quick-time button go to eventStart, which computes the total seconds and calls
 * setTimer. The HTTP callback posts the response to the handler, which on code 200 swaps the
 * picker layout for the countdown layout and starts one-second TIMERHANDLERSTART ticks.
 * msgCountDownRun decrements hour, min and sec until all reach zero, then posts TIMERHANDLERSTOP
 * to bring the picker layout back. If Config.timer already holds remaining time for the port,
 * inits resumes that countdown; eventStop sends action 0 with length 0 and resets the state on
 * success.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.TickView;
import com.mywatt.home.R;

import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 业务：定时
* 页面：发送给服务器定时相关信息
 */
@SuppressLint({ "NewApi", "HandlerLeak", "SimpleDateFormat" })
public class TimerActivity extends BaseActivity implements NumberPicker.OnScrollListener,CompoundButton.OnCheckedChangeListener
{

	private static String TAG = "TimerActivity";
	private TextView statusTv,hourTv,minTv,secTv,startTv,stopTv;
	private TextView time30sTv,time1mTv,time5mTv,time30mTv;//可自定义定时时间（一键点击相关分钟数）
	private CheckBox statusCb;
	private NumberPicker hourNp, minNp;
	private RelativeLayout tickViewRl,numberPickerRl,titleRl;
	private TickView tickView;
	// hour, min and sec hold the remaining time shown in the countdown; countSec is the total
	// requested seconds; pastSec counts elapsed ticks; port is 1-based and is always read as
	// port-1 when indexing Config arrays.
	private int hour,min,sec,delay,countSec,pastSec,port;
	// isOnclick30s is a one-shot flag that eventStart reads to use 30 seconds instead of the
	// pickers and then clears; flagStatus records whether the running timer's action is "on".
	private boolean isOnclick30s,flagStatus;
	private LinearLayout keyRl;

	private static final int SETTIMER = 1;//定时开启
	private static final int TIMERHANDLERSTART = 2;//定时开启倒计时
	private static final int TIMERHANDLERSTOP = 3 ;//定时开启倒计时结束
	private static final int STIPTIMER = 4;//停止定时

	// Built as a field initializer when the activity is constructed, so it handles messages on the
	// main thread; the HTTP callbacks reach the views only by posting here.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			switch (msg.what)
			{
			case SETTIMER:
				//定时开启后的返回
				ProgressDialog.dismiss(TimerActivity.this);
				parseResopnseSetTimer((JSONObject) msg.obj);
				break;

			case TIMERHANDLERSTART:
				//定时开启倒计时运行
				msgCountDownRun();
				break;

			case TIMERHANDLERSTOP:
				//定时开启倒计时结束
				handler.removeMessages(TIMERHANDLERSTART);
				// Clears all countdown state so a later tick or start begins from zero.
				hour = min=sec = countSec = pastSec = delay = 0;
				startTv.setVisibility(View.VISIBLE);
				stopTv.setVisibility(View.GONE);

				numberPickerRl.setVisibility(View.VISIBLE);
				tickViewRl.setVisibility(View.GONE);

				keyRl.setVisibility(View.VISIBLE);
				statusCb.setVisibility(View.VISIBLE);
				statusTv.setVisibility(View.GONE);
				// Pre-checks the opposite of the action that just ran: after an "on" timer
				// (flagStatus true) the box ends unchecked.
				statusCb.setChecked(!flagStatus);



				break;

			case STIPTIMER:
				//停止定时
				ProgressDialog.dismiss(TimerActivity.this);
				parseResopnseStopTimer((JSONObject) msg.obj);
				break;

			// Posted by the onError callback of both setTimer and eventStop, so the progress
			// dialog is dismissed on either failure.
			case Config.NOTNET:
				//网络请求失败
				ProgressDialog.dismiss(TimerActivity.this);
				StaticUtil.notNet(TimerActivity.this);
				break;

			default:
				break;
			}
		}
	};


	@Override
	public void doing()
	{
		startIntenteService();
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.timer_status_start:
			//开始定时计时
			eventStart();
			break;
		case R.id.timer_status_stop:
			//停止定时计时
			eventStop();
			break;

		case R.id.timer_30s:
			//自定义定时时间(30s)
			hourNp.setValue(0);
			minNp.setValue(0);
			isOnclick30s = true;
			eventStart();
			break;
		case R.id.timer_1m:
			//自定义定时时间(1m)
			hourNp.setValue(0);
			minNp.setValue(0);
			minNp.setValue(1);
			eventStart();
			break;
		case R.id.timer_5m:
			//自定义定时时间(5m)
			hourNp.setValue(0);
			minNp.setValue(0);
			minNp.setValue(5);
			eventStart();
			break;
		case R.id.timer_30m:
			//自定义定时时间(30m)
			hourNp.setValue(0);
			minNp.setValue(0);
			minNp.setValue(30);
			eventStart();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked)
	{
		switch (v.getId())
		{
		case R.id.timer_turn_on_cb:
			if (isChecked)
				statusCb.setText(getResources().getString(R.string.on_lower));
			else
				statusCb.setText(getResources().getString(R.string.off_lower));
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState)
	{
		switch (scrollState)
		{
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:	
			// Keeps the pickers from resting at 0h 0m on every scroll state, so a picker-based
			// timer is at least one minute.
			if (minNp.getValue() == 0 && hourNp.getValue() == 0) 
				minNp.setValue(1);
			break;
		default:
			break;
		}	
	}
	@Override
	protected void getLayout()
	{
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_timer);
	}

	@Override
	protected void initViews()
	{
		initTitleLayout();
		titleRl = (RelativeLayout) findViewById(R.id.title_rl);
		statusTv = (TextView) findViewById(R.id.timer_status_tv);
		statusCb = (CheckBox) findViewById(R.id.timer_turn_on_cb);

		hourNp = (NumberPicker) findViewById(R.id.timer_hour_np);
		minNp = (NumberPicker) findViewById(R.id.timer_min_np);

		hourTv = (TextView) findViewById(R.id.timer_hour);
		minTv = (TextView) findViewById(R.id.timer_min);
		secTv = (TextView) findViewById(R.id.timer_sec);
		startTv = (TextView) findViewById(R.id.timer_status_start);
		stopTv = (TextView) findViewById(R.id.timer_status_stop);

		tickViewRl = (RelativeLayout) findViewById(R.id.timer_tickView_rl);
		numberPickerRl = (RelativeLayout) findViewById(R.id.timer_numberPicker_rl);
		keyRl = (LinearLayout) findViewById(R.id.timer_keyly);

		time30sTv = (TextView) findViewById(R.id.timer_30s);
		time1mTv = (TextView) findViewById(R.id.timer_1m);
		time5mTv = (TextView) findViewById(R.id.timer_5m);
		time30mTv = (TextView) findViewById(R.id.timer_30m);		
	}

	@Override
	protected void initEvents()
	{
		//自定义定时时间 按钮
		time30sTv.setOnClickListener(this);
		time1mTv.setOnClickListener(this);
		time5mTv.setOnClickListener(this);
		time30mTv.setOnClickListener(this);
		//自定义定时
		hourNp.setOnScrollListener(this);
		minNp.setOnScrollListener(this);
		//开始|停止定时
		startTv.setOnClickListener(this);
		stopTv.setOnClickListener(this);
		statusCb.setOnCheckedChangeListener(this);		
	}

	@Override
	protected void inits()
	{
		Config.updateThread.getHandler(this).sendEmptyMessage(Config.UPDATE);

		//初始化分钟数字
		initNumberPicker();
		View titileTv = findViewById(R.id.timer_title);
		titileTv.setBackgroundColor(getResources().getColor(R.color.line));

		Intent intent = getIntent();
		// Defaults to port 1; the value must be at least 1 because every lookup uses port-1.
		port = intent.getIntExtra("port", 1);
		titleNameTv.setText(Config.hswitchs.get(Config.flagItem).pname[port-1]);

		// A non-zero remaining time means a timer is already running for this port, so the
		// countdown view is rebuilt from Config.timer.
		if (Config.timer.surplusTime[port-1] != 0) 
		{//定时正在进行中
			// Splits the remaining seconds: for example, 3725 gives 3725/3600 = 1 hour, 3725%3600
			// = 125 and 125/60 = 2 minutes, and 125%60 = 5 seconds.
			hour = Config.timer.surplusTime[port - 1] / 3600;
			min = Config.timer.surplusTime[port - 1] % 3600 / 60;
			sec = Config.timer.surplusTime[port - 1] % 3600 % 60;
			countSec = Config.timer.delay[port - 1];
			// Elapsed seconds are the original delay minus what remains.
			pastSec = Config.timer.delay[port - 1] - Config.timer.surplusTime[port - 1];
			flagStatus = Config.timer.switc[port - 1] == 1;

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
			statusTv.setText(Config.timer.switc[port - 1] == 1 ? getResources().getString(R.string.turn_on) : getResources().getString(R.string.turn_off));

			// Sent without delay so the first tick comes at once, unlike the one-second delay used
			// after a fresh start.
			handler.sendEmptyMessage(TIMERHANDLERSTART);
		} else {
			// With no running timer, the box is checked when the port's status is 0 and unchecked
			// otherwise.
			statusCb.setChecked(Config.hswitchs.get(Config.flagItem).status[port-1] == 0 ? true : false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each tick reschedules the next one, so pending ticks must be removed or the loop keeps
		// running after the activity is destroyed.
		handler.removeMessages(TIMERHANDLERSTART);
	}

	/**
	 * 功能：自定义定时时间 分钟
	 */
	private void initNumberPicker()
	{
		// 24 labels for values 0 to 23; the displayed values must cover the whole min–max range
		// set below.
		String hourString[] = new String[24]; 
		for (int i = 0; i < hourString.length; i++)
			hourString[i] = String.format("%02d", i);

		hourNp.setDisplayedValues(hourString); 
		hourNp.setMinValue(0); 
		hourNp.setMaxValue(23);			
		hourNp.setValue(0); 

		String minString[] = new String[60]; 
		for (int i = 0; i < minString.length; i++)
			minString[i] = String.format("%02d", i);

		minNp.setDisplayedValues(minString); 
		minNp.setMinValue(0); 
		minNp.setMaxValue(59);			
		// Starts at one minute, in line with the guard in onScrollStateChange that forbids 0h 0m.
		minNp.setValue(1); 
	}

	/**
	 * 功能：开始计时
	 */
	private void eventStart()
	{
		// The dialog is dismissed by the handler when SETTIMER or NOTNET arrives.
		ProgressDialog.show(this);

		hourTv.setText("00");
		minTv.setText("00");
		secTv.setText("00");

		if (!isOnclick30s)
		{
			hour = hourNp.getValue();
			min = minNp.getValue();
			sec = 0;
			hourTv.setText(String.format("%02d", hour));
			minTv.setText(String.format("%02d", min));
		}else {
			hour = 0;
			min = 0;
			sec = 30;
			secTv.setText(String.format("%02d", sec));
		}
		// For example, 1h 30m gives 1*3600 + 30*60 + 0 = 5400 seconds, and the 30s preset gives
		// 30.
		countSec = hour * 3600 + min * 60 + sec;

		setTimer();
		// Cleared so the next start reads the pickers unless the 30s button is pressed again.
		isOnclick30s = false;
	}

	/**
	 * 功能：开始定时
	 */
	private void setTimer()
	{
		// Epoch milliseconds plus the default zone's raw offset (daylight saving is not included),
		// divided down to seconds and cast to int.
		int second = (int)((System.currentTimeMillis()+TimeZone.getDefault().getRawOffset())/1000);
		// The checkbox picks the action sent (checked gives 1, unchecked gives 0), along with the
		// start time and countSec.
		String subUrl = UrlCombin.setTimer(Config.hswitchs.get(Config.flagItem).sn,port, statusCb.isChecked() ? 1 : 0,second,countSec);
		String path = UrlCombin.combinUrl(UrlCombin.CMD_SET_TIMER, subUrl);
		GetHttpAsyncTask task = new GetHttpAsyncTask(this,path, new ICallback()
		{
			@Override
			public void onFinished(Object object)
			{
				Message message = new Message();
				message.obj = object;
				message.what = SETTIMER;
				handler.sendMessage(message);
			}

			@Override
			public void onError(Object enror)
			{
				handler.sendEmptyMessage(Config.NOTNET);
			}
		});
		// Each request creates a new cached thread pool to run the task.
		task.executeOnExecutor(Executors.newCachedThreadPool());	
	}

	/**
	 * 功能：开始定时返回数据解析
	 */
	private void parseResopnseSetTimer(JSONObject result)
	{
		int reCode = 0;
		try
		{
			// A response without an integer "code" throws and is only logged; the dialog is
			// already dismissed, so the UI stays in picker mode.
			reCode = result.getInt("code");
			disposeResopnseSetTimer(reCode);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能：开始定时返回数据处理
	 */
	private void disposeResopnseSetTimer(int result)
	{
		if (result == 200)
		{
			startTv.setVisibility(View.GONE);
			stopTv.setVisibility(View.VISIBLE);
			numberPickerRl.setVisibility(View.GONE);
			tickViewRl.setVisibility(View.VISIBLE);
			keyRl.setVisibility(View.GONE);

			statusCb.setVisibility(View.GONE);
			statusTv.setVisibility(View.VISIBLE);
			statusTv.setText(statusCb.isChecked() ? getResources().getString(R.string.turn_on) : getResources().getString(R.string.turn_off));

			// Recomputes the same total that eventStart set from hour, min and sec.
			countSec = hour * 3600 + min * 60 + sec;
			flagStatus = statusCb.isChecked() ? true :false;
			// The first tick fires after one second, matching the first second of the countdown.
			handler.sendEmptyMessageDelayed(TIMERHANDLERSTART, 1000);
		}
	}

	/**
	 * 功能：开启定时倒计时计时器
	 */
	private void msgCountDownRun()
	{
		// Removing before re-adding keeps at most one pending tick, and scheduling first keeps the
		// loop going until TIMERHANDLERSTOP removes it.
		handler.removeMessages(TIMERHANDLERSTART);
		handler.sendEmptyMessageDelayed(TIMERHANDLERSTART, 1000);
		// Borrows across fields: 0:01:00 becomes 0:00:59, and 1:00:00 becomes 0:59:59.
		if (sec > 0 )
		{		
			pastSec = pastSec + 1;
			secTv.setText(String.format("%02d", --sec));

		}else if(sec == 0)
		{
			if (min > 0)
			{
				minTv.setText(String.format("%02d", --min));
				secTv.setText(String.format("%02d", sec = 59));

			}else if (min == 0 && hour > 0) {

				hourTv.setText(String.format("%02d", --hour));
				minTv.setText(String.format("%02d", min = 59));
				secTv.setText(String.format("%02d", sec = 59));
			}
			pastSec = pastSec + 1;
		}

		// Checked on the same tick the last unit reaches zero, so 0:00:01 stops right after
		// showing 00.
		if (min == 0 && hour == 0 && sec == 0)
			handler.sendEmptyMessage(TIMERHANDLERSTOP);
	}
	/**
	 * 功能：停止计时
	 */
	private void eventStop()
	{		
		ProgressDialog.show(this);
		// Epoch seconds here carry no zone offset; the request sends action 0 and length 0 for
		// this port.
		int second = (int)((System.currentTimeMillis())/1000);
		String subUrl = UrlCombin.setTimer(Config.hswitchs.get(Config.flagItem).sn,port,0, second, 0);
		String path = UrlCombin.combinUrl(UrlCombin.CMD_SET_TIMER, subUrl);
		GetHttpAsyncTask task = new GetHttpAsyncTask(this,path, new ICallback()
		{
			@Override
			public void onFinished(Object object)
			{
				Message message = new Message();
				message.obj = object;
				message.what = STIPTIMER;
				handler.sendMessage(message);
			}

			@Override
			public void onError(Object enror)
			{
				handler.sendEmptyMessage(Config.NOTNET);
			}
		});
		task.executeOnExecutor(Executors.newCachedThreadPool());	
	}

	/**
	 * 功能：停止计时返回数据解析
	 */
	private void parseResopnseStopTimer(JSONObject result)
	{
		int reCode = 0;
		try
		{
			reCode = result.getInt("code");
			disposeResopnseStopTimer(reCode);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 功能：停止计时返回数据处理
	 */
	private void disposeResopnseStopTimer(int result)
	{
		// Resets state and layout like TIMERHANDLERSTOP, but leaves the checkbox state as it was.
		if (result == 200)
		{
			handler.removeMessages(TIMERHANDLERSTART);
			hour = min=sec = countSec = pastSec = delay = 0;
			startTv.setVisibility(View.VISIBLE);
			stopTv.setVisibility(View.GONE);

			numberPickerRl.setVisibility(View.VISIBLE);
			tickViewRl.setVisibility(View.GONE);

			keyRl.setVisibility(View.VISIBLE);
			statusCb.setVisibility(View.VISIBLE);
			statusTv.setVisibility(View.GONE);
		}
	}
}
