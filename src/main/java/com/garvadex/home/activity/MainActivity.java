/*
 * Main device-list screen: it loads the signed-in user's record and avatar, shows the shared
 * Config.hswitchs list in a pull-to-refresh list, and reacts to messages posted to its handler.
 * inits stores that handler in Config.mainHandler so other components can reach this screen, while
 * the screen drives the background Config.updateThread with UPDATE, STOPUPDATE, GETDEVICELIST,
 * RESET and sensor start/stop messages. onResume starts status polling and sensor reading and
 * onPause stops both. Per-device actions (open, settings, delete, firmware upgrade) read the
 * selected position from Config.flagItem. Readings from the first online device of type 2 fill the
 * temperature, humidity and pressure labels.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.sensor.SmartSensorActivity;
import com.garvadex.home.adapter.MainListAdapter;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.interfaces.DisplayImageListener;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.PassRouterUpgradeUdp;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.thread.UpdateThread;
import com.garvadex.home.utils.FileUtil;
import com.garvadex.home.utils.ImageUtil;
import com.garvadex.home.utils.InputStreamPostRequst;
import com.garvadex.home.utils.LanguageUtil;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ActionSheetDialog;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.ProgressDialog;
import com.garvadex.home.view.RoundImageView;
import com.garvadex.home.view.pullrefresh.PullToRefreshBase;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底板主页面
 */
@SuppressLint({ "HandlerLeak", "NewApi", "SimpleDateFormat" })
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private TextView nameTv;
	private TextView temperatureTv;
	private TextView humidityTv;
	private TextView pressureTv;
	private ImageView settingIv;
	private ImageView mPhotoAngle;
	private RelativeLayout findDevicesRl;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private MainListAdapter listAdapter;
	private PopupWindow mPopupWindow;
	private CustomDialog.Builder builder;
	private RoundImageView mImageIcon;
	// Device name used in the new-device popup text and passed to startActivity(String) when that
	// popup is confirmed.
	private String mDriveName = "";
	// Cleared when the new-device popup is dismissed.
	boolean flag = false;
	// Set while a reset request is pending, so case NOTNET knows a progress dialog is open;
	// cleared again by NOTNET.
	private boolean isReset = false;
	// Serial of the first online type-2 device, chosen in case GETDEVICELIST and sent with
	// GET_SENSE_NOW; stays "" until a list arrives with such a device.
	private String senseSn = "";
	/** 是否要检测wifi热点红点显示 **/
	public boolean mark = false;

	@Override
	public void doing() {
	}

	@Override
	protected void getLayout() {
		// The tint is applied before setContentView inflates the layout.
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initViews() {
		nameTv = (TextView) findViewById(R.id.main_user_name);
		settingIv = (ImageView) findViewById(R.id.main_setting);
		findDevicesRl = (RelativeLayout) findViewById(R.id.main_find_devices_rl);
		mPullListView = (PullToRefreshListView) findViewById(R.id.main_listview);
		mRedDot = (ImageView) findViewById(R.id.red_dot_iv);
		mImageIcon = (RoundImageView) findViewById(R.id.main_avatar);
		mPhotoAngle = (ImageView) findViewById(R.id.photo_angel_iv);
		temperatureTv = (TextView) findViewById(R.id.main_temperature);
		humidityTv = (TextView) findViewById(R.id.main_humidity);
		pressureTv = (TextView) findViewById(R.id.main_pressure);
	}

	@Override
	protected void initEvents() {
		settingIv.setOnClickListener(this);
		findDevicesRl.setOnClickListener(this);
		mImageIcon.setOnClickListener(this);
	}

	// Runs once per screen instance: it registers the handler globally, starts the heartbeat and
	// upgrade listener, loads the user and avatar, and starts the first list load.
	@SuppressLint("DefaultLocale")
	@Override
	protected void inits() {
		// Cleared only when the user confirms quitting in onKeyDown.
		MyApplication.getInstance().isInMainActivity = true;
		// Config.mainHandler must point at this handler before any list or status request is sent,
		// so replies reach this screen.
		Config.mainHandler = handler;
		// 主页面每个十分钟就发送心跳数据
		handler.sendEmptyMessageDelayed(2, 10 * 60 * 1000);
		// The upgrade listener is created only if none exists yet. Case GETDEVICELIST replaces it after
		// every device list load.
		if (Config.passRouterUpgradeUdp == null) {
			Config.passRouterUpgradeUdp = new PassRouterUpgradeUdp();
			Config.passRouterUpgradeUdp.start();
		}
		// The account extra selects the stored UserInfo row whose userAccount matches it; with no
		// account, Config.globalUserInfo is left unchanged.
		Intent intent = getIntent();
		String account = intent.getStringExtra("account");
		String avatar = "";
		if (intent != null) {
			if (account != null) {
				// 存放用户基本信息的数据库对象
				DbUtils dbUtils = DbUtils.create(MainActivity.this);
				try {
					avatar = intent.getStringExtra("avatar");
					Config.globalUserInfo = dbUtils.findFirst(Selector.from(
							UserInfo.class).where("userAccount", "=", account));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// The launcher icon is shown first and stays if the avatar file cannot be read.
		mImageIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_launcher));
		// The avatar is only looked up when both avatar and account are non-empty; a name ending
		// in ".tmp" is first converted by parseUrl, and the result names a file in
		// FileUtil.createFolder().
		if (!"".equals(avatar) && account != null && !"".equals(account)) {
			if (avatar.endsWith(".tmp")) {
				tempUrl = parseUrl(avatar);
			} else {
				tempUrl = avatar;
			}
			setImage(tempUrl, avatar);
		}

		// The device list is emptied so the screen starts blank until the first pull completes.
		Config.currentSsId = Config.getSSid(this);
		Config.hswitchs.clear();
		initsPullRefresh();
	}

	// Builds the avatar file path inside the app folder and decodes it; if the file is missing,
	// the exception is only printed and the current image stays. Returns the file whether or not
	// it was readable.
	public File setImage(String url, String avatar) {
		File file = new File(FileUtil.createFolder(), url);
		try {
			mImageIcon.setImageDrawable(ImageUtil.streamToDrawable2(
					file.getPath(), getResources()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return file;
	}

	String tempUrl = "";

	// Downloads the avatar with a Volley GET, and FileUtil.loadIcon writes the stream to
	// picturePath. On success, message 101 stores tempUrl as the user icon and shows the file. On
	// a missing file or a network error, the icon name is cleared and the launcher icon is shown.
	protected void getImage(String url, final String picturePath) {
		InputStreamPostRequst req = new InputStreamPostRequst(Method.GET, url,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						FileUtil.loadIcon(new DisplayImageListener() {
							@Override
							public void setImage() {
								handler.sendEmptyMessage(101);
							}

							@Override
							public void fileNotFount() {
								Config.globalUserInfo.setUserIcon("");
								mImageIcon
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.ic_launcher));
								System.out.println("文件未找到");
							}
						}, response, picturePath);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Config.globalUserInfo.setUserIcon("");
						mImageIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_launcher));
						System.out.println("错误..............................");
					}
				});
		// The request is added with this activity passed along with it.
		MyApplication.getInstance().addToRequestQueue(req, this);
	}

	/**
	 * 初始化listview,从服务器上获取设备列表
	 */
	private void initsPullRefresh() {
		// The adapter shares Config.hswitchs and this screen's handler, so REFRESHMAIN or
		// UDP_REFRESHMAIN only needs notifyDataSetChanged to redraw.
		listAdapter = new MainListAdapter(this, Config.hswitchs, handler);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(listAdapter);
		mListView.setDivider(null);
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
		// 下拉刷新事件
		mPullListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});

		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = StaticUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	// A manual pull posts STOPUPDATE and GETDEVICELIST to the update thread, and the timestamp is refreshed when
	// the task ends.
	private class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * Only posts messages, so it returns at once; the list itself arrives later as case
		 * GETDEVICELIST on the handler.
		 */
		@Override
		protected String doInBackground(String... params) {
			// STOPUPDATE is posted first, so status polling halts while the list reloads; case
			// GETDEVICELIST posts UPDATE again afterwards.
			Config.updateThread.getHandler(MainActivity.this).sendEmptyMessage(
					Config.STOPUPDATE);
			Config.updateThread.getHandler(MainActivity.this).sendEmptyMessage(
					Config.GETDEVICELIST);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	// Registered in onResume for the "exit_account" and "saveLanguage" actions; either one
	// reapplies the saved language and closes this screen.
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LanguageUtil.initLanguage(MainActivity.this);
			defaultFinish();
		}
	};

	/** 红色小圆点 **/
	private ImageView mRedDot;

	@Override
	protected void onResume() {
		super.onResume();
		// The update thread is created lazily here if it does not exist yet, because every handler
		// path below posts to it.
		if (Config.updateThread == null) {
			System.out.println("Config.updateThread为null,重新实列化。。。。。。");
			Config.updateThread = new UpdateThread(this);
			Config.updateThread.start();
		}
		// 开启线程去获取设备状态
		Config.updateThread.getHandler(this).sendEmptyMessageDelayed(
				Config.UPDATE, 100);
		// 获取传感器数据
		Config.sendEmptyMessageDelayed(Config.GET_SENSE_NOW, senseSn,
				MainActivity.this, 500);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exit_account");
		intentFilter.addAction("saveLanguage");
		this.registerReceiver(broadcastReceiver, intentFilter);
		// A popup left open from before is closed on return.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		/** 检测wifi **/
		if (Config.mWifiSSID.size() > 0 && mark) {
			mRedDot.setImageDrawable(getResources()
					.getDrawable(R.drawable.red_dot));
		} else {
			mRedDot.setImageDrawable(null);
		}
		Config.mWifiSSID.clear();
		// Assumes Config.globalUserInfo was loaded; the name is refreshed on every resume.
		nameTv.setText(Config.globalUserInfo.getShowName());
		/** 初始化用电单价 **/
		initperElectricityPrice();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
		// The next main page's inits starts its own heartbeat.
		handler.removeMessages(2);
	}

	@Override
	protected void onPause() {
		// Stops both status polling and sensor reading while the screen is hidden; onResume
		// restarts them.
		super.onPause();
		Config.updateThread.getHandler(this).sendEmptyMessage(
				Config.STOPUPDATE);
		Config.updateThread.getHandler(this).sendEmptyMessage(
				Config.STOP_GET_SENSE_NOW);
	}

	// Uses only the first device that is type 2 and online, then breaks. Each senseData entry is a
	// list whose element 0 is the kind and element 1 a raw value in tenths. Kind 1 is temperature
	// with an offset of 100: raw 1253 gives 125.3 - 100 = 25.3℃. Kind 2 is humidity: 456 gives
	// 45.6%. Kind 6 is pressure: 10132 gives 1013.2mbar. Labels are made visible here and are
	// never hidden again.
	private void initSenseData() {
		for (int i = 0; i < Config.hswitchs.size(); i++) {
			if (Config.hswitchs.get(i).deviceType == 2
					&& Config.hswitchs.get(i).isLine) {
				for (int j = 0; j < Config.hswitchs.get(i).senseData.size(); j++) {
					if (Config.hswitchs.get(i).senseData.get(j).get(0) == 1) {
						temperatureTv.setVisibility(View.VISIBLE);
						temperatureTv
						.setText(StaticUtil.changeFontSize(
								50,
								(String.format(
										"%.01f",
										Config.hswitchs.get(i).senseData
										.get(j).get(1) / 10.0f - 100.0f)
										+ "\u2103"),
										1));
					} else if (Config.hswitchs.get(i).senseData.get(j).get(0) == 2) {
						humidityTv.setVisibility(View.VISIBLE);
						humidityTv.setText(StaticUtil.changeFontSize(30,
								(String.format("%.01f", Config.hswitchs
										.get(i).senseData.get(j).get(1) / 10.0f)
										+ "%"), 1));
					} else if (Config.hswitchs.get(i).senseData.get(j).get(0) == 6) {
						pressureTv.setVisibility(View.VISIBLE);
						pressureTv
						.setText(StaticUtil
								.changeFontSize(
										30,
										(String.format(
												"%.01f",
												Config.hswitchs.get(i).senseData
												.get(j).get(1) / 10.0f)
												+ "mbar"), 4));
					}
				}

				break;
			}
		}
	}

	/***
	 * 处理底板主界面收到的消息
	 */
	@SuppressLint("InlinedApi")
	Handler handler = new Handler() {
		// Runs on the main thread. It is reached from the update thread through Config.mainHandler
		// and from this screen's own delayed messages.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sensor labels are refreshed on each list refresh, because readings live inside the
			// device entries.
			case Config.REFRESHMAIN:
				// 到该界面改变设备列表信息
				listAdapter.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
				MainActivity.this.initSenseData();
				break;
			case Config.MAINONCLICKITEM:
				// Config.flagItem holds the tapped position. A type-2 device opens the sensor
				// page, and the break inside the if keeps it from also opening MyFragmentActivity.
				if (Config.hswitchs.get(Config.flagItem).deviceType == 2) {
					startActivity(SmartSensorActivity.class);
					break;
				}
				startActivity(MyFragmentActivity.class);
				break;
			case Config.MAINONLONGCLICKITEM:
				// 长按点击操作方法
				eventOnLongClick();
				break;
			case Config.NOTNET:
				// The progress dialog is closed only if a reset opened it. Polling is then
				// restarted after 100 ms, so a failed request does not leave the list stale.
				if (isReset) {
					ProgressDialog.dismiss(MainActivity.this);
				}
				mPullListView.onPullDownRefreshComplete();
				StaticUtil.notNet(MainActivity.this);
				Config.updateThread.getHandler(MainActivity.this).sendEmptyMessageDelayed(
						Config.UPDATE, 100);
				isReset = false;
				break;
			case Config.RESETDATA:
				// The result dialog is built before the removal, because disposeResopnseReset
				// reads the serial at Config.flagItem; removing first would read the wrong device.
				ProgressDialog.dismiss(MainActivity.this);
				disposeResopnseReset(msg.arg1);
				if (msg.arg1 == 200) {
					// 200删除列表中
					Config.hswitchs.remove(Config.flagItem);
					listAdapter.notifyDataSetChanged();
				}
				break;

			case Config.UDP_REFRESHMAIN:
				listAdapter.notifyDataSetChanged();
				break;
			case Config.GETDEVICELIST:
				Log.w(TAG, "从服务器上获取到设备列表了");
				// 从服务器获取列表后，开启升级检测
				Config.passRouterUpgradeUdp = null;
				Config.passRouterUpgradeUdp = new PassRouterUpgradeUdp();
				Config.passRouterUpgradeUdp.start();
				// With no devices, the pull indicator is ended here.
				if (Config.hswitchs.size() == 0) {
					mPullListView.onPullDownRefreshComplete();
				}

				// 进入到主界面后开启线程去获取设备状态
				Config.updateThread.getHandler(MainActivity.this).sendEmptyMessageDelayed(
						Config.UPDATE, 100);
				// Picks the first online type-2 device; if none is found, senseSn keeps its
				// previous value.
				for (int i = 0; i < Config.hswitchs.size(); i++) {
					if (Config.hswitchs.get(i).deviceType == 2
							&& Config.hswitchs.get(i).isLine) {
						senseSn = Config.hswitchs.get(i).sn;
						break;
					}
				}
				// Any running sensor reading is stopped, then restarted 500 ms later with the
				// chosen serial.
				Config.updateThread.getHandler(MainActivity.this).sendEmptyMessage(Config.STOP_GET_SENSE_NOW);

				Config.sendEmptyMessageDelayed(
						Config.GET_SENSE_NOW, senseSn,
						MainActivity.this, 500);
				break;
			case Config.UPGRADE_FIRMWARE:
				// The selected device's serial and control address are stored globally for the
				// upgrade page. Its result comes back to onActivityResult, where result code 1 is
				// handled.
				Config.sn = Config.hswitchs.get(Config.flagItem).sn;
				UrlCombin.revogiDeviceURL = Config.hswitchs
						.get(Config.flagItem).controlIp;
				Intent intent = new Intent();
				intent.putExtra("revogiName",
						Config.hswitchs.get(Config.flagItem).name);
				intent.setClass(MainActivity.this,
						UpdateRevogiPlugActivity.class);
				startActivityForResult(intent, 1000);
				StaticUtil.enterAnimation(MainActivity.this);
				break;

			case Config.PLEASE_LOGIN_IN:
				System.out.println("startIntenteService.........");
				startIntenteService();
				break;
			// Carries the server JSON for the avatar URL, handled by parseResponseUrl.
			case 22:
				parseResponseUrl((JSONObject) msg.obj);
				break;
			// Stores tempUrl as the user icon. The database row is updated only for third-party
			// logins. The file is then shown from the app folder.
			case 101:
				try {
					Config.globalUserInfo.setUserIcon(tempUrl + "");
					if (Config.globalUserInfo.getIsThirdLogin()) {
						DbUtils db = DbUtils.create(MainActivity.this);
						try {
							db.update(Config.globalUserInfo, "userIcon");
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					File file = new File(FileUtil.createFolder(), tempUrl);
					mImageIcon.setImageDrawable(ImageUtil.streamToDrawable2(
							file.getPath(), getResources()));
				} catch (FileNotFoundException e) {
					System.out.println("未找到文件...............");
					e.printStackTrace();
				}
				break;
			// Heartbeat: it sends CHECKAPPVERSION with the package name and reschedules itself ten
			// minutes later, so it repeats until onDestroy removes message 2.
			case 2:
				Config.sendMsg(Config.CHECKAPPVERSION, MainActivity.this.getPackageName(), "",
						MainActivity.this);
				// 发送心跳
				handler.sendEmptyMessageDelayed(2, 60 * 1000 * 10);
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1000 redraws the avatar from the stored icon name. An empty name makes the
		// file equal to the folder itself, which exists, so the current image is kept. A missing
		// file falls back to the launcher icon.
		if (resultCode == 1000) {
			File file = new File(FileUtil.createFolder(),
					Config.globalUserInfo.getUserIcon());
			if (file.exists()) {
				if (!"".equals(Config.globalUserInfo.getUserIcon())) {
					mImageIcon.setImageDrawable(ImageUtil.streamToDrawable(
							file.getPath(), getResources()));
				}
			} else {
				mImageIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_launcher));
			}
		} else if (resultCode == 1) {
			// Result code 1 marks the selected device as current. A serial whose third character
			// is "P" (e.g. "SWP1234") also triggers resetDevice.
			Config.hswitchs.get(Config.flagItem).isNewVer = false;
			if (Config.sn.substring(2, 3).equals("P")) {
				resetDevice(Config.sn);
			}
		}
	}

	public void resetDevice(String sn) {
		// Builds the request URL for this serial and runs it on a new cached thread pool; both
		// callbacks are empty, so the outcome is not used here.
		String url = UrlCombin.combinUrl("120",
				UrlCombin.plcResetDevice(sn));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(this, url,
				new ICallback() {

					@Override
					public void onFinished(Object result) {

					}

					@Override
					public void onError(Object result) {
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	// The last 4 characters are dropped from the device name. For example, "Plug1A2B" becomes
	// "Plug", and exactly 4 characters become "". An empty or shorter name falls back to
	// "GARVADEX".
	public void startActivity(String driveName) {
		Bundle bundle = new Bundle();
		String revogiName = "GARVADEX";
		if (!"".equals(driveName) && driveName.length() >= 4) {
			revogiName = driveName.substring(0, driveName.length() - 4);
		}

		bundle.putString("RevogiName", revogiName);

		startActivity(SwitchConnectActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		// The avatar opens the portrait page with request code 1. The find and quick-link actions
		// set addNetWrok_type to "0" and clear mark, so the red dot is not shown on return.
		switch (v.getId()) {
		case R.id.main_avatar:
			Intent intent = new Intent();
			intent.setClass(this, SettingHeadPortraitActivity.class);
			startActivityForResult(intent, 1);
			StaticUtil.enterAnimation(this);
			break;
		case R.id.main_setting:
			startActivity(AppSettingsActivity.class);
			break;
		case R.id.main_find_devices_rl:
			Config.addNetWrok_type = "0";
			mark = false;
			startActivity(MipcaCaptureActivity.class);
			break;
		case R.id.quick_links_ok:
			Config.addNetWrok_type = "0";
			mPopupWindow.dismiss();
			mark = false;
			startActivity(mDriveName);
			break;
		}
	}

	/**
	 *  重置或删除设备
	 */
	private void delDevices() {
		// On confirm, RESET is posted to the update thread; the outcome returns as RESETDATA with
		// a status in arg1, or as NOTNET.
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.factory_reset_hint);
		// 确定按钮
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ProgressDialog.show(MainActivity.this);
				// isReset tells case NOTNET that a progress dialog is open and must be closed on a
				// network failure.
				isReset = true;
				Config.updateThread.getHandler(MainActivity.this).sendEmptyMessage(
						Config.RESET);
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// Status 200 shows the reset message and removes the stored preference key made of the device
	// serial plus "name". Status 500 reports the device offline. Any other status shows no dialog.
	private void disposeResopnseReset(int flag) {
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.hint);
		if (flag == 200) {
			builder.setMessage(R.string.factory_reset);
			SharedPreferencesUtil.removeData(this, Config.hswitchs
					.get(Config.flagItem).sn
					+ "name");
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		} else if (flag == 500) {
			builder.setMessage(R.string.device_off_line);
			// 确定按钮
			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	// Action sheet for the device at Config.flagItem: settings opens only for an online device,
	// otherwise an offline notice is shown; delete goes through the confirm dialog in delDevices.
	private void eventOnLongClick() {
		new ActionSheetDialog(MainActivity.this)
		.builder()
		.setCanceledOnTouchOutside(true)
		.setCancelable(true)
		.addSheetItem(getResources().getString(R.string.setting),
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				if (Config.hswitchs.get(Config.flagItem).isLine) {
					MainActivity.this
					.startActivity(DeviceSettingActivity.class);
				} else {
					builder = new CustomDialog.Builder(
							MainActivity.this);
					builder.setTitle(R.string.hint);
					builder.setMessage(R.string.device_off_line);
					// 确定按钮
					builder.setPositiveButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		})
		.addSheetItem(getResources().getString(R.string.delete),
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				delDevices();
			}
		})
		.show();
	}

	/**
	 *  点击返回，监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) so it never closes the screen directly. Confirming
		// clears the main-screen flag, broadcasts "exit_app", finishes and empties the device
		// list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backgroundAlpha(1f);
			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.quit_app);
			// 确定按钮
			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					MyApplication.getInstance().isInMainActivity = false;
					Intent intent = new Intent("exit_app");
					sendBroadcast(intent);
					defaultFinish();
					Config.hswitchs.clear();
				}
			});
			// 取消按钮
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 弹出发现新设备的提示窗
	 */
	private void eventFindDevices() {
		// Shows the new-device popup at the bottom of the screen and dims the background to 0.5;
		// the dismiss listener restores full alpha and clears flag. The OK and cancel views both
		// route to onClick.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mview = inflater.inflate(R.layout.popup_window_quick_links, null);
		((TextView) mview.findViewById(R.id.quick_links_title))
		.setText(R.string.hint);

		TextView quick_links_cancel = (TextView) mview
				.findViewById(R.id.quick_links_cancel);
		quick_links_cancel.setOnClickListener(this);
		TextView quick_links_ok = (TextView) mview
				.findViewById(R.id.quick_links_ok);
		quick_links_ok.setOnClickListener(this);

		TextView quick_links_message = (TextView) mview
				.findViewById(R.id.quick_links_message);
		String dervieName = getResources().getString(R.string.find_new_dervie);
		// The string resource is a format pattern into which mDriveName is inserted.
		quick_links_message.setText(String.format(dervieName, mDriveName));

		mPopupWindow = new PopupWindow(mview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		mPopupWindow.showAtLocation(findDevicesRl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				flag = false;
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);
	}

	/**
	 * 解析头像url
	 */
	protected void parseResponseUrl(JSONObject response) {
		// Only code 200 is handled. "data" holds a JSON string that is parsed a second time, and
		// the URL is turned into a local file name by parseUrl. The image is downloaded only when
		// that file does not exist yet; otherwise message 101 shows it straight away.
		try {
			int code = response.getInt("code");
			if (200 == code) {
				JSONObject json = new JSONObject(response.getString("data"));
				String url = json.getString("url");
				if (!TextUtils.isEmpty(url)) {
					tempUrl = parseUrl(url);
					File file = new File(FileUtil.createFolder(), tempUrl);
					if (!file.exists()) {
						getImage(url, file.getPath());
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
