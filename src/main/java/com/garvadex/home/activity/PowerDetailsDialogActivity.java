/*
 * Shows one port's live reading and its on and off buttons on their own screen, for the port
 * passed in the "port" extra. inits starts a handler loop that copies that port's watt and status
 * into the views every 3000 ms, for as long as Config.flagItem still indexes Config.hswitchs. A
 * toggle tap swaps the buttons, sends SETSTATUS, updates the shared model and postpones the next
 * refresh to 5000 ms. onResume and onPause start and stop the Config.updateThread polling.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.PowerPanelView;
import com.mywatt.home.R;

@SuppressLint("HandlerLeak")
public class PowerDetailsDialogActivity extends BaseActivity {

	private PowerPanelView panelView;

	private TextView valueTv;

	private Button statusOnBt;

	private Button statusOffBt;

	private TextView deleteTv;

	private static final int UPDATENOWWATTUNITY = 1;

	private static final int UPDATE_DELAY_MILLIS = 3000;

	private static final int STATUS_DELAY_MILLIS = 5000;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATENOWWATTUNITY:
				// Stops the loop without reposting once flagItem is no longer a valid index. For
				// example, with 3 devices and flagItem 3, the check 2 >= 3 fails.
				if (Config.hswitchs.size() - 1 >= Config.flagItem) {
					updateNowWattUnityMsg();
					handler.sendEmptyMessageDelayed(UPDATENOWWATTUNITY, UPDATE_DELAY_MILLIS);
				}
				break;
			}
		}

		// port is 1-based, so the arrays are indexed with port - 1. The text shows watt / 1000d to
		// one decimal, e.g. 500 shows "0.5".
		private void updateNowWattUnityMsg() {
			valueTv.setText(
					StaticUtil.changeFontSize(60, String.format("%.1f", Config.hswitchs.get(Config.flagItem).watt[port - 1] / 1000d),
							2));
			panelView.setdata(Config.hswitchs.get(Config.flagItem).watt[port - 1] / 1000);
			System.gc();
			panelView.invalidate();
			if (Config.hswitchs.get(Config.flagItem).status[port - 1] == 0 || Config.hswitchs.get(Config.flagItem).status[port - 1] == 2) {
				statusOnBt.setVisibility(View.INVISIBLE);
				statusOffBt.setVisibility(View.VISIBLE);
			} else {
				statusOnBt.setVisibility(View.VISIBLE);
				statusOffBt.setVisibility(View.INVISIBLE);
			}
		}
	};

	private TextView nameTv;

	private ImageView iconIv;

	private int port;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_power_status_on:
			if (StaticUtil.isFastDoubleClick()) {
				return;
			}
			statusOnBt.setVisibility(View.INVISIBLE);
			statusOffBt.setVisibility(View.VISIBLE);
			// Shows 0.0 at once and clears both status and watt for this port in the shared model.
			// The refresh is held off for 5000 ms.
			Config.sendMsg(Config.SETSTATUS, port, true, this);
			handler.removeMessages(UPDATENOWWATTUNITY);
			handler.sendEmptyMessageDelayed(UPDATENOWWATTUNITY, STATUS_DELAY_MILLIS);
			panelView.setdata(0);
			System.gc();
			panelView.invalidate();
			valueTv.setText(StaticUtil.changeFontSize(60, "0.0", 2));
			Config.hswitchs.get(Config.flagItem).status[port - 1] = 0;
			Config.hswitchs.get(Config.flagItem).watt[port - 1] = 0;
			break;

		case R.id.dialog_power_status_off:
			if (StaticUtil.isFastDoubleClick()) {
				return;
			}
			statusOnBt.setVisibility(View.VISIBLE);
			statusOffBt.setVisibility(View.INVISIBLE);
			Config.sendMsg(Config.SETSTATUS, port, false, this);
			handler.removeMessages(UPDATENOWWATTUNITY);
			handler.sendEmptyMessageDelayed(UPDATENOWWATTUNITY, STATUS_DELAY_MILLIS);
			Config.hswitchs.get(Config.flagItem).status[port - 1] = 1;
			break;

		// Only closes this screen.
		case R.id.dialog_power_delete:
			defaultFinish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.updateThread.getHandler(this).sendEmptyMessage(Config.UPDATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the UPDATE sent in onResume; sent on pause, before the screen below resumes and polls again.
		Config.updateThread.getHandler(this).sendEmptyMessage(Config.STOPUPDATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the self-reposting loop with the screen.
		handler.removeMessages(UPDATENOWWATTUNITY);
	}

	@Override
	protected void getLayout() {
		setContentView(R.layout.activity_dialog_power_details);
	}

	@Override
	protected void initViews() {
		panelView = (PowerPanelView) findViewById(R.id.dialog_power_panelview);
		valueTv = (TextView) findViewById(R.id.dialog_power_value);
		statusOnBt = (Button) findViewById(R.id.dialog_power_status_on);
		statusOffBt = (Button) findViewById(R.id.dialog_power_status_off);
		deleteTv = (TextView) findViewById(R.id.dialog_power_delete);
		iconIv = (ImageView) findViewById(R.id.dialog_power_icon);
		nameTv = (TextView) findViewById(R.id.dialog_power_name);
	}

	@Override
	protected void initEvents() {
		deleteTv.setOnClickListener(this);
		statusOnBt.setOnClickListener(this);
		statusOffBt.setOnClickListener(this);
	}

	@Override
	protected void inits() {
		// The message is queued, not run now. The first refresh therefore happens after inits
		// returns, when port has already been read from the intent.
		handler.sendEmptyMessage(UPDATENOWWATTUNITY);
		ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
		panelView.setScale(layoutParams.width, layoutParams.height);

		// Defaults to port 1 when no extra is set. Every lookup below uses port - 1.
		port = getIntent().getIntExtra("port", 1);
		// Unlike the list screen, this uses the stored icon name without the "_white" suffix.
		iconIv.setImageResource(
				StaticUtil.getIdByName(this, "drawable", Config.hswitchs.get(Config.flagItem).pIconName[port - 1]));
		nameTv.setText(Config.hswitchs.get(Config.flagItem).pname[port - 1]);
		valueTv.setText(StaticUtil.changeFontSize(60, "0.0", 2));
		// The per-port drawables are found by offset from the first id, as in the list screen.
		statusOnBt.setBackgroundResource(R.drawable.status_on_1 + (port - 1));
		statusOffBt.setBackgroundResource(R.drawable.status_off_1 + (port - 1));
	}

	@Override
	public void doing() {
		startIntenteService();
	}
}
