/*
 * Shows a reboot on/off switch and a list of six ports that can be marked for reboot, then sends
 * the choice to the update thread and waits for the server's answer. The starting switch state and
 * port flags come from the launching intent's "en" and "port" extras. The toggle and the row
 * clicks edit the en field and the port array in place. Saving posts a SETREBOOT message to
 * Config.updateThread, and the reply arrives on the handler published in Config.rebootHandler,
 * which inits sets and onDestroy clears.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.adapter.RebootListAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.toggleButton.ToggleButton;
import com.mywatt.home.R;

/**
 * 重启设置
 * 
 */
@SuppressLint("HandlerLeak")
public class RebootActivity extends BaseActivity {
	/**
	 * Per-port reboot flags, 1 marked and 0 not; inits replaces this array with the one from the
	 * intent, and that same array object is passed to the adapter and put into the save message.
	 */
	private int[] port = new int[6];

	private ListView listView; // 重启列表
	private TextView saveTv; // 保存
	private ToggleButton enableTb; // 是否重启

	private CustomDialog.Builder builder;
	private RebootListAdapter rebootListAdapter;

	private boolean en; // 是否重启

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_reboot_save:
			eventSave();
			break;
		default:
			break;
		}
	}

	@Override
	protected void getLayout() {
		// 改变状态栏颜色
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_reboot);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		listView = (ListView) findViewById(R.id.device_reboot_lv);
		saveTv = (TextView) findViewById(R.id.device_reboot_save);
		enableTb = (ToggleButton) findViewById(R.id.device_reboot_switch);
	}

	@Override
	protected void initEvents() {
		saveTv.setOnClickListener(this);
		enableTb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Flips the field instead of reading on, so it stays correct only because inits
				// set the toggle to match en first; while reboot is off the list is hidden, not
				// removed.
				en = !en;
				if (en) {
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void inits() {
		titleNameTv.setText(R.string.reboot);
		Config.rebootHandler = handler;
		port = getIntent().getIntArrayExtra("port");
		en = getIntent().getBooleanExtra("en", false);
		if (en) {
			enableTb.setToggleOn();
		} else {
			enableTb.setToggleOff();
			listView.setVisibility(View.INVISIBLE);
		}
		initList();
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		rebootListAdapter = new RebootListAdapter(this, Config.hswitchs, port);
		listView.setAdapter(rebootListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any value other than 1 becomes 1, so 0 -> 1 and 1 -> 0; the adapter is refreshed
				// because it was given this same array.
				port[position] = port[position] == 1 ? 0 : 1;
				rebootListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 点击保存
	 */
	private void eventSave() {
		ProgressDialog.show(this);
		Message msg = new Message();
		msg.what = Config.SETREBOOT;
		// The switch state travels as 0/1 in arg1, and the port flags travel in the bundle under
		// "portArray".
		msg.arg1 = en ? 1 : 0;
		Bundle bundle = new Bundle();
		bundle.putIntArray("portArray", port);
		msg.setData(bundle);
		Config.updateThread.getHandler(this).sendMessage(msg);
	}

	/**
	 * 处理服务器响应的重启设置
	 * 
	 * @param responseCode
	 *            设置重启成功与否
	 */
	private void disposeResopnseSetReboot(int responseCode) {
		// Only 200 closes the screen; 500 and 400/401 show a dialog, and any other code leaves the
		// screen open with the progress dialog already dismissed.
		if (responseCode == 200) {
			defaultFinish();
		} else if (responseCode == 500) {
			StaticUtil.showCustomDialog(this, R.string.device_off_line);
		} else if (responseCode == 400 || responseCode == 401) {
			StaticUtil.showCustomDialog(this, R.string.reboot_error);
		}
	}

	@Override
	public void doing() {
		startIntenteService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.rebootHandler = null;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A network failure closes the progress dialog shown on save before showing the
			// notice.
			case Config.NOTNET:
				ProgressDialog.dismiss(RebootActivity.this);
				StaticUtil.notNet(RebootActivity.this);
				break;
			case Config.REBOOTDATA:
				ProgressDialog.dismiss(RebootActivity.this);
				disposeResopnseSetReboot(msg.arg1);
				break;
			}
		};
	};

}
