/*
 * Shows and edits the settings of the device at index Config.flagItem in the shared
 * Config.hswitchs list. Each onResume makes this activity's handler Config.deviceSettingHandler,
 * shows a progress dialog and starts a chain of two fetches: the master/slave reply is parsed into
 * the shared entry and then starts the reboot fetch, whose reply fills the port arrays and the
 * switch. Name edits go out through Config.sendMsg, and the factory reset and reboot switch
 * through Config.updateThread's handler. The handler processes EDITNAMEDATA, RESETDATA and
 * REBOOTDATA messages, whose arg1 holds a status code. A "remove_device" broadcast finishes the
 * screen.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.toggleButton.ToggleButton;
import com.mywatt.home.R;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DeviceSettingActivity extends BaseActivity {

	private static final String TAG = "DeviceSettingActivity";

	// Codes for messages that the two fetch callbacks post to this activity's own handler.
	private static final int GETMASTERSLAVE = 1;
	private static final int GETREBOOT = 2;

	private RelativeLayout iconRl, nameRl, masterSlaveRl, editSocketsRl,
			aboutRl, rebootRl;
	private ImageView iconIv, rebootIv;
	private TextView nameTv, versionTv, masterSlaveTv, updateTv, currentTv,
			newVersionTv, rebootTv, rebootHintTv;
	private Button resetBt;
	private View nameBelowLineVw;
	private ToggleButton rebootTb;

	private CustomDialog.Builder builder;

	// One flag per socket, filled from the reboot reply for every device type except 1 and passed
	// to RebootActivity as the "port" extra.
	private int[] port = new int[6];
	// Single-entry array used by type 1 devices: it is filled from the reboot reply and sent as
	// "portArray" when the switch is toggled.
	private int[] one_port = new int[1];
	// Whether the reboot schedule is on. It is set both by the reply and by the switch, and
	// initEnable reads it to undo the switch.
	private boolean rebootEn;
	private String name;

	// True only between a user toggle and the next initEnable, so that only switch changes the
	// user made get reverted.
	private boolean isClickrebootEn;

	// Every reply case except GETMASTERSLAVE dismisses the progress dialog. Case NOTNET also puts
	// back the stored name and the switch state, undoing what the user had changed on screen.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.NOTNET:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				StaticUtil.notNet(DeviceSettingActivity.this);
				// Putting the stored name back also undoes the blank label that eventName leaves
				// while the edit is pending.
				nameTv.setText(Config.hswitchs.get(Config.flagItem).name);
				initEnable();
				break;
			case Config.RESETDATA:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				disposeResopnseReset(msg.arg1);
				// On 200 the entry is removed from the shared list before the broadcasts go out.
				// This activity's own receiver then finishes it on "remove_device".
				if (msg.arg1 == 200) {
					Config.hswitchs.remove(Config.flagItem);
					Intent intent = new Intent("exit_account");
					sendBroadcast(intent);
					sendBroadcast(new Intent("remove_device"));
					startActivity(MainActivity.class);
				}
				break;
			// The reboot fetch starts only after the master array is filled. The progress dialog
			// stays up until the GETREBOOT reply, or the NOTNET of a failed fetch, dismisses it.
			case GETMASTERSLAVE:
				/** 获取端口数量、以及对应主副插座 */
				parseResopnseMasterSlave((JSONObject) msg.obj);
				/** 获取定时开启、关闭插座 */
				getReboot();
				Log.i(TAG, "获取reboot");

				// Shows the pname of the first socket whose master flag is 1. If no flag is 1, the
				// label keeps its earlier text.
				for (int i = 0; i < Config.hswitchs.get(Config.flagItem).master.length; i++) {
					if (Config.hswitchs.get(Config.flagItem).master[i] == 1) {
						masterSlaveTv
								.setText(Config.hswitchs.get(Config.flagItem).pname[i]);
						break;
					}
				}
				break;
			case Config.EDITNAMEDATA:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				disposeResopnseEditName(msg.arg1);
				nameTv.setText(Config.hswitchs.get(Config.flagItem).name);
				break;
			case GETREBOOT:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				parseResopnseReboot((JSONObject) msg.obj);
				StringBuffer sBuffer = new StringBuffer();
				String ret = "";
				// Builds a list of the names of sockets flagged 1. For example, port {1,0,1,0,0,0}
				// with names A to F gives "A,C,", and the trailing comma is then cut to leave
				// "A,C".
				for (int i = 0; i < port.length; i++) {
					if (port[i] == 1) {
						sBuffer.append(
								Config.hswitchs.get(Config.flagItem).pname[i])
								.append(",");
					}
				}
				if (!"".equals(sBuffer.toString())) {
					ret = sBuffer.toString().substring(0, sBuffer.length() - 1);
				}
				// onResume cleared this label, so it stays blank while the schedule is off.
				if (rebootEn) {
					rebootTv.setText(ret);
				}
				// The switch follows one_port, which the reply fills only for type 1 devices.
				if (one_port[0] == 1) {
					rebootTb.setToggleOn();
				} else {
					rebootTb.setToggleOff();
				}
				break;
			case Config.REBOOTDATA:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				disposeResopnseSetReboot(msg.arg1);
				break;
			case Config.TIME_OUT:
				ProgressDialog.dismiss(DeviceSettingActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_setting_icon_rl:
			Intent intent1 = new Intent();
			intent1.setClass(this, ChooseIconActivity.class);
			// The chooser's answer comes back to onActivityResult with result code 789.
			startActivityForResult(intent1, 1001);
			StaticUtil.enterAnimation(this);
			break;
		case R.id.device_setting_name_rl:
			eventName();
			break;
		case R.id.device_setting_edit_sockets_rl:
			// onResume installs the handler again when this screen comes back.
			Config.deviceSettingHandler = null;
			startActivity(EditSocketsActivity.class);
			break;
		case R.id.device_setting_master_slave_rl:
			startActivity(RoleSettingActivity.class);
			break;
		case R.id.device_setting_update:
			
			//setDevice firmware update
			Config.sn = Config.hswitchs.get(Config.flagItem).sn;
			// The serial and control IP are copied into shared statics before the update screen
			// opens. onActivityResult later reads Config.sn.
			UrlCombin.revogiDeviceURL = Config.hswitchs.get(Config.flagItem).controlIp;
			
		    Intent updateIntent = new Intent();
		    
		    /**
		     * 传递设备名称
		     */
		    updateIntent.putExtra("revogiName", Config.hswitchs.get(Config.flagItem).name);
			updateIntent.setClass(this, UpdateRevogiPlugActivity.class);
			
			// A result code of 1 from this screen clears isNewVer, so the next onResume hides the
			// update button.
			startActivityForResult(updateIntent, 1000);
			StaticUtil.enterAnimation(this);
			break;
		case R.id.device_setting_about_rl:
			startActivity(DevicesAboutActivity.class);
			break;
		case R.id.device_setting_reset:
			eventReset();
			break;
		case R.id.device_setting_reboot_rl:
			Config.deviceSettingHandler = null;
			Intent intent = new Intent();
			// The reboot screen receives the current port flags and the enabled state as extras.
			intent.putExtra("port", port);
			intent.putExtra("en", rebootEn);
			intent.setClass(this, RebootActivity.class);
			startActivity(intent);
			StaticUtil.enterAnimation(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getLayout() {
		StaticUtil.setTint(this, R.color.line);
		setContentView(R.layout.activity_device_setting);
	}

	@Override
	protected void initViews() {
		initTitleLayout();
		iconRl = (RelativeLayout) findViewById(R.id.device_setting_icon_rl);
		iconIv = (ImageView) findViewById(R.id.device_setting_icon);
		nameRl = (RelativeLayout) findViewById(R.id.device_setting_name_rl);
		editSocketsRl = (RelativeLayout) findViewById(R.id.device_setting_edit_sockets_rl);
		masterSlaveRl = (RelativeLayout) findViewById(R.id.device_setting_master_slave_rl);
		aboutRl = (RelativeLayout) findViewById(R.id.device_setting_about_rl);
		nameBelowLineVw = findViewById(R.id.device_setting_name_line);
		nameTv = (TextView) findViewById(R.id.device_setting_name);
		masterSlaveTv = (TextView) findViewById(R.id.device_setting_master_slave);
		versionTv = (TextView) findViewById(R.id.device_setting_version_tv);
		newVersionTv = (TextView) findViewById(R.id.device_setting_newversion_tv);
		updateTv = (TextView) findViewById(R.id.device_setting_update);
		currentTv = (TextView) findViewById(R.id.device_setting_current);
		resetBt = (Button) findViewById(R.id.device_setting_reset);
		rebootRl = (RelativeLayout) findViewById(R.id.device_setting_reboot_rl);
		rebootIv = (ImageView) findViewById(R.id.device_setting_reboot_arrow);
		rebootTv = (TextView) findViewById(R.id.device_setting_reboot);
		rebootTb = (ToggleButton) findViewById(R.id.device_setting_reboot_switch);
		rebootHintTv = (TextView) findViewById(R.id.device_setting_reboot_hint);
	}

	@Override
	protected void initEvents() {
		iconRl.setOnClickListener(this);
		nameRl.setOnClickListener(this);
		editSocketsRl.setOnClickListener(this);
		masterSlaveRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		resetBt.setOnClickListener(this);
		rebootRl.setOnClickListener(this);
		updateTv.setOnClickListener(this);
		rebootTb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Marks the change as user-made, so that a failed reply or NOTNET can flip the
				// switch back.
				isClickrebootEn = true;
				if (on) {
					rebootEn = true;
				} else {
					rebootEn = false;
				}
				// The new state goes out both in arg1 and as the single entry of "portArray".
				one_port[0] = rebootEn ? 1 : 0;
				ProgressDialog.show(DeviceSettingActivity.this);
				Message msgs = new Message();
				msgs.what = Config.SETREBOOT;
				msgs.arg1 = rebootEn ? 1 : 0;
				Bundle bundle = new Bundle();
				bundle.putIntArray("portArray", one_port);
				msgs.setData(bundle);
				Config.updateThread.getHandler(DeviceSettingActivity.this)
						.sendMessage(msgs);
			}
		});
	}

	@Override
	protected void inits() {
		titleNameTv.setText(R.string.setting);
		/** 初始化数据 */
		int id = StaticUtil.getIdByName(this, "drawable",
				Config.hswitchs.get(Config.flagItem).iconName);
		// The icon resource is looked up by the name stored in iconName.
		iconIv.setImageResource(id);
		
		// The layout depends on deviceType. Type 1 hides socket editing and master/slave, and
		// shows a switch in place of the reboot arrow with the row made unclickable. Type 6 shows
		// the reverse. Type 2 also hides the reboot row and its hint. Any other type keeps the
		// layout as inflated.
		if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
			editSocketsRl.setVisibility(View.GONE);
			masterSlaveRl.setVisibility(View.GONE);
			nameBelowLineVw.setVisibility(View.GONE);
			iconRl.setVisibility(View.VISIBLE);
			rebootIv.setVisibility(View.GONE);
			rebootTb.setVisibility(View.VISIBLE);
			rebootRl.setClickable(false);
		} else if (Config.hswitchs.get(Config.flagItem).deviceType == 6) {
			editSocketsRl.setVisibility(View.VISIBLE);
			masterSlaveRl.setVisibility(View.VISIBLE);
			nameBelowLineVw.setVisibility(View.VISIBLE);
			iconRl.setVisibility(View.GONE);
			rebootIv.setVisibility(View.VISIBLE);
			rebootTb.setVisibility(View.GONE);
		} else if (Config.hswitchs.get(Config.flagItem).deviceType == 2) {
			editSocketsRl.setVisibility(View.GONE);
			masterSlaveRl.setVisibility(View.GONE);
			nameBelowLineVw.setVisibility(View.GONE);
			iconRl.setVisibility(View.GONE);
			rebootRl.setVisibility(View.GONE);
			rebootHintTv.setVisibility(View.GONE);
		}
		nameTv.setText(Config.hswitchs.get(Config.flagItem).name);
		// Appending "" turns each value into text, so setText receives a string whatever the
		// field's type.
		versionTv.setText(Config.hswitchs.get(Config.flagItem).ver + "");
		newVersionTv.setText(Config.hswitchs.get(Config.flagItem).nver + "");

		// 监听移除设备广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("remove_device");
		// Registered here and unregistered in onDestroy, matching the activity's lifetime.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed again on every resume because the socket-editing and reboot clicks clear it
		// before leaving.
		Config.deviceSettingHandler = handler;
		// Cleared so the previous socket list isn't shown while the new fetch runs.
		rebootTv.setText("");
		ProgressDialog.show(this);
		// The update button appears only when both isRound and isNewVer are true.
		if (Config.hswitchs.get(Config.flagItem).isRound
				&& Config.hswitchs.get(Config.flagItem).isNewVer) {
			updateTv.setVisibility(View.VISIBLE);
			currentTv.setVisibility(View.INVISIBLE);
			newVersionTv.setVisibility(View.VISIBLE);
		} else {
			updateTv.setVisibility(View.INVISIBLE);
			currentTv.setVisibility(View.VISIBLE);
			newVersionTv.setVisibility(View.INVISIBLE);
		}
		// Starts the GETMASTERSLAVE then GETREBOOT chain. The GETREBOOT reply dismisses the dialog
		// shown above.
		getMasterSlave();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.deviceSettingHandler = null;
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes on any "remove_device" broadcast, including the one this activity sends
			// after a successful reset.
			defaultFinish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 789 carries the chosen icon's name in "resName". It is stored in the shared
		// entry and redrawn.
		if (resultCode == 789) {
			Config.hswitchs.get(Config.flagItem).iconName = data
					.getStringExtra("resName");
			int id = StaticUtil.getIdByName(this, "drawable",
					Config.hswitchs.get(Config.flagItem).iconName);
			iconIv.setImageResource(id);
		} else if (resultCode == 1) {
			Config.hswitchs.get(Config.flagItem).isNewVer = false;
			
			//reset plc devices
			if(Config.sn.substring(2, 3).equals("P")){
				resetDevice(Config.sn);
			}
			
		}
	}

	@Override
	public void doing() {
		startIntenteService();
	}

	/**
	 * 发送重置设备请求
	 * 
	 * @param sn
	 */
	public void resetDevice(String sn){
		// Both callbacks are empty, so the outcome of this request is not used.
		String url = UrlCombin.combinUrl("120", UrlCombin.plcResetDevice(sn));
		
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
					}

					@Override
					public void onError(Object obj) {

					}
				});
		// Each call runs the task on a newly created cached thread pool.
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 编辑名字
	 */
	private void eventName() {
		View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
		final EditText nameEt = (EditText) view
				.findViewById(R.id.dialog_edit_text_name);
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.edit_name);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Kept so that a 200 reply can commit it in disposeResopnseEditName. The
						// label stays blank until case EDITNAMEDATA fills it from Config again.
						name = nameEt.getText().toString();
						nameTv.setText("");
						ProgressDialog.show(DeviceSettingActivity.this);
						Config.sendMsg(Config.EDITNAME, 0, name,
								DeviceSettingActivity.this);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		// Prefilled with the current name, with the cursor placed at the end.
		nameEt.setText(Config.hswitchs.get(Config.flagItem).name);
		nameEt.setSelection(Config.hswitchs.get(Config.flagItem).name.length());
		// Caps the name at 32 bytes in UTF-8. Multi-byte characters count more than once, so fewer
		// characters may fit.
		nameEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = nameEt.getSelectionStart();
				editEnd = nameEt.getSelectionEnd();
				try {
					int byteCount = temp.toString().getBytes("UTF-8").length;
					// On overflow, the character before the cursor is removed and the cursor is
					// put back. For example, a 3-byte character typed onto 31 bytes gives 34 and
					// is removed.
					if (byteCount > 32) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						nameEt.setText(s);
						nameEt.setSelection(tempSelection);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 获取端口数量、以及对应主副插座 */
	private void getMasterSlave() {
		// onError posts NOTNET, which dismisses the progress dialog that onResume showed.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_MASTER_SLAVE,
				UrlCombin.getMasterSlave(Config.hswitchs.get(Config.flagItem).sn));
		// On success, the raw reply object is posted to the handler as GETMASTERSLAVE.
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
						Message message = new Message();
						message.obj = obj;
						message.what = GETMASTERSLAVE;
						handler.sendMessage(message);
					}

					@Override
					public void onError(Object obj) {
						handler.sendEmptyMessage(Config.NOTNET);
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/** 获取定时开启、关闭插座 */
	private void getReboot() {
		// Called only from the GETMASTERSLAVE case, so it always runs after the master flags are
		// parsed.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_REBOOT,
				UrlCombin.getReboot(Config.hswitchs.get(Config.flagItem).sn));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
						Message message = new Message();
						message.obj = obj;
						message.what = GETREBOOT;
						handler.sendMessage(message);
					}

					@Override
					public void onError(Object obj) {
						// NOTNET also runs initEnable, which does nothing unless the switch was
						// just toggled.
						handler.sendEmptyMessage(Config.NOTNET);
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 總共有几個端口，哪个端口位于主插座，哪些位于副插座
	 * 
	 * @param obj
	 */
	private void parseResopnseMasterSlave(JSONObject obj) {
		try {
			// The "data" field holds JSON text that is parsed a second time. A JSONException is
			// logged and leaves the earlier values in place.
			JSONObject dataObj = new JSONObject(obj.getString("data"));
			// 获取该设备端口数
			Config.hswitchs.get(Config.flagItem).limit = dataObj.getInt("limit");
			JSONArray masterArray = dataObj.getJSONArray("master");

			// Writes into the existing master array by index, so that array must be at least as
			// long as the reply's array.
			for (int i = 0; i < masterArray.length(); i++) {
				// 获取该主副插座
				Config.hswitchs.get(Config.flagItem).master[i] = masterArray
						.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseResopnseReboot(JSONObject obj) {
		try {
			JSONObject dataObj = new JSONObject(obj.getString("data"));
			// "en" of 1 means enabled. Any other value means disabled.
			rebootEn = (dataObj.getInt("en") == 1) ? true : false;
			JSONArray portArray = dataObj.getJSONArray("port");
			for (int i = 0; i < portArray.length(); i++) {
				// For type 1, each entry overwrites one_port[0], so only the last port value is
				// kept.
				if (Config.hswitchs.get(Config.flagItem).deviceType == 1) {
					one_port[0] = portArray.getInt(i);
				} else {
					port[i] = portArray.getInt(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void disposeResopnseEditName(int code) {
		// Only 200 commits the new name. 500 shows the offline dialog, and other codes change
		// nothing.
		switch (code) {
		case 500:
			StaticUtil.showCustomDialog(this, R.string.device_off_line);
			break;
		case 200:
			Config.hswitchs.get(Config.flagItem).name = name;
			break;
		}
	}

	private void eventReset() {
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.factory_reset_hint);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ProgressDialog.show(DeviceSettingActivity.this);
						// The answer arrives as a RESETDATA message, whose arg1 is handled by
						// disposeResopnseReset.
						Config.updateThread.getHandler(
								DeviceSettingActivity.this).sendEmptyMessage(
								Config.RESET);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void disposeResopnseReset(int code) {
		switch (code) {
		case 200:
			StaticUtil.showCustomDialog(this, R.string.factory_reset);
			// On success, the name stored under the serial plus "name" is removed from shared
			// preferences.
			SharedPreferencesUtil.removeData(this,
					Config.hswitchs.get(Config.flagItem).sn + "name");
			break;
		case 500:
			StaticUtil.showCustomDialog(this, R.string.device_off_line);
			break;
		}
	}

	private void disposeResopnseSetReboot(int code) {
		// 500, 400 and 401 show a dialog and put the switch back. Other codes, such as 200, keep
		// the new state.
		switch (code) {
		case 500:
			StaticUtil.showCustomDialog(this, R.string.device_off_line);
			initEnable();
			break;
		case 400:
		case 401:
			StaticUtil.showCustomDialog(this, R.string.reboot_error);
			initEnable();
			break;
		}
	}

	// Turns the switch to the opposite of rebootEn, which is its state before the user toggled.
	// For example, a user turns it on, rebootEn becomes true, and a failure sets the switch off
	// again.
	private void initEnable() {
		if (isClickrebootEn) {
			if (rebootEn) {
				rebootTb.setToggleOff();
			} else {
				rebootTb.setToggleOn();
			}
		}
		isClickrebootEn = false;
	}

}
