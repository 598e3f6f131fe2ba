/*
 * Shows live power readings for the six ports of the device at Config.hswitchs[Config.flagItem]
 * and lets each port be switched. onResume asks Config.updateThread to start polling, fills in
 * names, icons and button colours, and starts a handler loop that copies watt and status from the
 * shared model into the views every 3000 ms; onPause stops both. A toggle tap swaps the two
 * buttons at once, sends SETSTATUS with the 1-based port, writes the new status into the shared
 * model and posts a message that pushes the next refresh out to 5000 ms. Tapping a port's panel
 * opens PowerDetailsDialogActivity for that port.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.PowerDetailsPanelView;
import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class PowerDetailsActivity extends BaseActivity {

	private static String TAG = PowerDetailsActivity.class.getSimpleName();

	/**
	 * One slot per port, indexed 0 to 5. Every loop here uses includeVw.length as the port count,
	 * so all the parallel arrays must keep the same length.
	 */
	private View[] includeVw = new View[6];

	private TextView[] nameTv = new TextView[6];

	private PowerDetailsPanelView[] panelDetailsView = new PowerDetailsPanelView[6];

	private TextView[] valueTv = new TextView[6];

	private ImageView[] iconIv = new ImageView[6];

	private ImageView[] portIv = new ImageView[6];

	private Button[] statusOnBt = new Button[6];

	private Button[] statusOffBt = new Button[6];

	/**
	 * Message codes for handler: the periodic refresh, and two after-toggle cases that hold off
	 * the next refresh.
	 */
	private static final int UPDATENOWWATT = 1;

	private static final int UPDATETOFF = 2;

	private static final int UPDATETON = 3;

	/**
	 * Period of the refresh loop in ms. STATUS_DELAY_MILLIS is the longer wait used right after a
	 * toggle.
	 */
	private static final int UPDATE_DELAY_MILLIS = 3000;

	private static final int STATUS_DELAY_MILLIS = 5000;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATENOWWATT:
				updateNowWattMsg();
				// Reposts itself, so once started the refresh runs every 3000 ms until onPause
				// removes the pending UPDATENOWWATT.
				handler.sendEmptyMessageDelayed(UPDATENOWWATT, UPDATE_DELAY_MILLIS);
				break;

			case UPDATETOFF:
				// Drops the pending refresh and schedules it again, so the next refresh comes 5000
				// ms after the tap instead of within 3000 ms. Then it shows 0.0 for the port whose
				// 0-based index is in arg1.
				handler.removeMessages(UPDATENOWWATT);
				handler.sendEmptyMessageDelayed(UPDATENOWWATT, STATUS_DELAY_MILLIS);
				panelDetailsView[msg.arg1].setdata(0);
				panelDetailsView[msg.arg1].invalidate();
				valueTv[msg.arg1].setText(StaticUtil.changeFontSize(35, "0.0", 2));
				break;
				
			// Postpones the refresh in the same way as UPDATETOFF, but leaves the port's reading
			// as it is.
			case UPDATETON:
				handler.removeMessages(UPDATENOWWATT);
				handler.sendEmptyMessageDelayed(UPDATENOWWATT, STATUS_DELAY_MILLIS);
				break;
			}
		}

		// For each port the text uses watt / 1000d with one decimal, e.g. 1234 gives 1.234 and
		// shows "1.2", while the panel gets watt / 1000. Status 0 or 2 shows the off button and
		// any other value shows the on button.
		private void updateNowWattMsg() {
			for (int i = 0; i < includeVw.length; i++) {
				valueTv[i].setText(StaticUtil.changeFontSize(35,
						String.format("%.1f", Config.hswitchs.get(Config.flagItem).watt[i] / 1000d), 2));
				panelDetailsView[i].setdata(Config.hswitchs.get(Config.flagItem).watt[i] / 1000);
				panelDetailsView[i].invalidate();
				if (Config.hswitchs.get(Config.flagItem).status[i] == 0 || Config.hswitchs.get(Config.flagItem).status[i] == 2) {
					statusOnBt[i].setVisibility(View.INVISIBLE);
					statusOffBt[i].setVisibility(View.VISIBLE);
				} else {
					statusOnBt[i].setVisibility(View.VISIBLE);
					statusOffBt[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each include maps to its 1-based port, so include_1 opens the dialog for port 1.
		switch (v.getId()) {
		case R.id.power_details_include_1:
			intent(1);
			break;

		case R.id.power_details_include_2:
			intent(2);
			break;

		case R.id.power_details_include_3:
			intent(3);
			break;

		case R.id.power_details_include_4:
			intent(4);
			break;

		case R.id.power_details_include_5:
			intent(5);
			break;

		case R.id.power_details_include_6:
			intent(6);
			break;

		case R.id.title_right:
			startActivity(DeviceSettingActivity.class);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Code UPDATE here is paired with STOPUPDATE in onPause.
		Config.updateThread.getHandler(this).sendEmptyMessage(Config.UPDATE);
		// Reloads the device icon name and each port's icon name from preferences on every resume.
		// The keys are sn + "name" and sn + port + "name", so sn "A1" with port 3 gives "A13name".
		// A missing key defaults to "ic_appliance0".
		Config.hswitchs.get(Config.flagItem).iconName = (String) SharedPreferencesUtil.getData(this,
				Config.hswitchs.get(Config.flagItem).sn + "name", "ic_appliance0");
		for (int i = 0; i < Config.hswitchs.get(Config.flagItem).pIconName.length; i++) {
			Config.hswitchs.get(Config.flagItem).pIconName[i] = (String) SharedPreferencesUtil.getData(this,
					Config.hswitchs.get(Config.flagItem).sn + (i + 1) + "name", "ic_appliance0");
		}

		for (int i = 0; i < includeVw.length; i++) {
			nameTv[i].setText(Config.hswitchs.get(Config.flagItem).pname[i]);
			// Picks per-port drawables by adding i to the first id. This assumes that the port,
			// small_port, status_on, status_off and colour ids each follow one another in order.
			iconIv[i].setBackgroundResource(R.drawable.port_1 + i);
			// The list uses the "_white" variant of the stored name, e.g. "ic_appliance0_white".
			iconIv[i].setImageResource(StaticUtil.getIdByName(this, "drawable",
					Config.hswitchs.get(Config.flagItem).pIconName[i] + "_white"));
			portIv[i].setImageResource(R.drawable.small_port_1 + i);
			
			statusOnBt[i].setBackgroundResource(R.drawable.status_on_1 + i);
			statusOffBt[i].setBackgroundResource(R.drawable.status_off_1+ i);
			statusOffBt[i].setTextColor(getResources().getColor(R.color.status_off_1 + i));
			
			// Sets the buttons from the cached status straight away, so they are right before the
			// first refresh runs.
			if (Config.hswitchs.get(Config.flagItem).status[i] == 0 || Config.hswitchs.get(Config.flagItem).status[i] == 2) {
				statusOnBt[i].setVisibility(View.INVISIBLE);
				statusOffBt[i].setVisibility(View.VISIBLE);
			} else {
				statusOnBt[i].setVisibility(View.VISIBLE);
				statusOffBt[i].setVisibility(View.INVISIBLE);
			}
		}
		// Starts the refresh loop. The first run happens once the main thread finishes the current
		// work.
		handler.sendEmptyMessage(UPDATENOWWATT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the local loop before the poller is told to stop. A pending delayed refresh would
		// otherwise keep rescheduling itself while the screen is paused.
		handler.removeMessages(UPDATENOWWATT);
		Config.updateThread.getHandler(this).sendEmptyMessage(Config.STOPUPDATE);
	}

	/**
	 * Finishes this screen when a "remove_device" broadcast arrives. It is registered in inits and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			defaultFinish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_power_details);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		for (int i = 0; i < includeVw.length; i++) {
			// Finds the includes by consecutive ids, starting at power_details_include_1. Every
			// include has the same child ids, so each child lookup is scoped to its own include.
			includeVw[i] = findViewById(R.id.power_details_include_1 + i);
			nameTv[i] = (TextView) includeVw[i].findViewById(R.id.power_details_name);
			panelDetailsView[i] = (PowerDetailsPanelView) includeVw[i].findViewById(R.id.power_details_panelview);
			valueTv[i] = (TextView) includeVw[i].findViewById(R.id.power_details_value);
			iconIv[i] = (ImageView) includeVw[i].findViewById(R.id.power_details_icon);
			portIv[i] = (ImageView) includeVw[i].findViewById(R.id.power_details_port);
			statusOnBt[i] = (Button) includeVw[i].findViewById(R.id.power_details_status_on);
			statusOffBt[i] = (Button) includeVw[i].findViewById(R.id.power_details_status_off);
		}
	}

	@Override
	protected void initEvents() {
		// The whole include is clickable, and its taps are routed to onClick above.
		for (int i = 0; i < includeVw.length; i++) {
			includeVw[i].setOnClickListener(this);
		}
		
		// Tapping the visible on button swaps to the off button and sends SETSTATUS with the 1-based
		// port and true. It then zeroes the reading via UPDATETOFF and records status 0. The six
		// listeners differ only in port.
		statusOnBt[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a tap that isFastDoubleClick reports as a quick repeat, so that one tap
				// sends one SETSTATUS.
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 0);
				Config.sendMsg(Config.SETSTATUS, 1, true, PowerDetailsActivity.this);
				updateMsg(0, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[0] = 0;
			}
		});
		
		statusOnBt[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 1);
				Config.sendMsg(Config.SETSTATUS, 2, true, PowerDetailsActivity.this);
				updateMsg(1, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[1] = 0;
			}
		});
		
		statusOnBt[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 2);
				Config.sendMsg(Config.SETSTATUS, 3, true, PowerDetailsActivity.this);
				updateMsg(2, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[2] = 0;
			}
		});
		
		statusOnBt[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 3);
				Config.sendMsg(Config.SETSTATUS, 4, true, PowerDetailsActivity.this);
				updateMsg(3, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[3] = 0;
			}
		});
		
		statusOnBt[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 4);
				Config.sendMsg(Config.SETSTATUS, 5, true, PowerDetailsActivity.this);
				updateMsg(4, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[4] = 0;
			}
		});
		
		statusOnBt[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOffBt, statusOnBt, 5);
				Config.sendMsg(Config.SETSTATUS, 6, true, PowerDetailsActivity.this);
				updateMsg(5, UPDATETOFF);
				Config.hswitchs.get(Config.flagItem).status[5] = 0;
			}
		});
		
		// The off buttons do the reverse: they show the on button, send SETSTATUS with false,
		// postpone the refresh through UPDATETON and record status 1. The reading is not zeroed.
		statusOffBt[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 0);
				Config.sendMsg(Config.SETSTATUS, 1, false, PowerDetailsActivity.this);
				updateMsg(0, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[0] = 1;
			}
		});
		
		statusOffBt[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 1);
				Config.sendMsg(Config.SETSTATUS, 2, false, PowerDetailsActivity.this);
				updateMsg(1, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[1] = 1;
			}
		});
		
		statusOffBt[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 2);
				Config.sendMsg(Config.SETSTATUS, 3, false, PowerDetailsActivity.this);
				updateMsg(2, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[2] = 1;
			}
		});
		
		statusOffBt[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 3);
				Config.sendMsg(Config.SETSTATUS, 4, false, PowerDetailsActivity.this);
				updateMsg(3, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[3] = 1;
			}
		});
		
		statusOffBt[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 4);
				Config.sendMsg(Config.SETSTATUS, 5, false, PowerDetailsActivity.this);
				updateMsg(4, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[4] = 1;
			}
		});
		
		statusOffBt[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StaticUtil.isFastDoubleClick()) {
					return;
				}
				hide(statusOnBt, statusOffBt, 5);
				Config.sendMsg(Config.SETSTATUS, 6, false, PowerDetailsActivity.this);
				updateMsg(5, UPDATETON);
				Config.hswitchs.get(Config.flagItem).status[5] = 1;
			}
		});
	}

	@Override
	protected void inits() {
		for (int i = 0; i < includeVw.length; i++) {
			// Passes the declared layout width and height, not measured sizes, to the panel's
			// scale.
			ViewGroup.LayoutParams layoutParams = panelDetailsView[i].getLayoutParams();
			panelDetailsView[i].setScale(layoutParams.width, layoutParams.height);
			Log.i(TAG, "layoutParams.width=" + layoutParams.width + "layoutParams.height=" + layoutParams.height);
		}
		
		titleNameTv.setText(Config.hswitchs.get(Config.flagItem).name);
		titleRightTv.setBackgroundResource(R.drawable.devices_setting_select);
		
		IntentFilter intentFilter = new IntentFilter();
		// This action is the one that closes the screen through broadcastReceiver.
		intentFilter.addAction("remove_device");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Opens the single-port screen. port is 1-based and is read back there from the "port" extra.
	 */
	private void intent(int port) {
		Intent intent = new Intent();
		intent.putExtra("port", port);
		intent.setClass(this, PowerDetailsDialogActivity.class);
		startActivity(intent);
		StaticUtil.enterAnimation(this);
	}
	
	/**
	 * Shows shownBt[index] and hides hiddenBt[index].
	 */
	private static void hide(Button[] shownBt, Button[] hiddenBt, int index) {
		shownBt[index].setVisibility(View.VISIBLE);
		hiddenBt[index].setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Queues the message instead of handling it inline, so the handler runs after the click
	 * listener returns. By that time the listener has already written the new status into the
	 * model.
	 */
	private void updateMsg(int index, int what) {
		Message msg = new Message();
		msg.arg1 = index;
		msg.what = what;
		handler.sendMessage(msg);
	}

	@Override
	public void doing() {
		startIntenteService();
	}
}
