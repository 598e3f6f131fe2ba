/*
 * Splash screen that records display metrics and the app version, starts a shared update thread,
 * then either opens the home screen after a delay or runs an auto-login before opening
 * MainActivity. Auto-login is a chain of requests sent through Config.sendMsg. The replies arrive
 * at the handler as Config data messages, with a result code in arg1 and a JSON body in obj. The
 * chain is a server lookup (skipped when a server URL is stored for the account), then a login
 * key, then the login itself. Each reply step sends the next request when arg1 is 200, and
 * otherwise falls back to RevogiHomeActivity after two seconds.
 */
package com.garvadex.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.thread.UpdateThread;
import com.garvadex.home.utils.FileUtil;
import com.garvadex.home.utils.LanguageUtil;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.ProgressDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mywatt.home.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CoverActivity extends BaseActivity {
	private static final String TAG = "CoverActivity";
	/**
	 * Handler message codes. ENTER_GUIDE and ENTER_REVOGIHOME both open RevogiHomeActivity, but
	 * only ENTER_GUIDE dismisses the progress dialog first.
	 */
	private static final int ENTER_GUIDE = 1;
	private static final int ENTER_REVOGIHOME = 2;
	private static final int LOGIN_ERROR = 3;
	/**
	 * Delay in milliseconds before every delayed navigation from this screen.
	 */
	private static final int SPLASH_DELAY_MILLIS = 2000;
	/**
	 * Set only by initLogin, when the stored accountFlag indexes Config.accountInfos; otherwise
	 * these keep their defaults.
	 */
	private UserInfo userInfo;
	private String account;
	private String password;
	private boolean isAutoLogin;
	private boolean isFirstEnter;
	/**
	 * Login key from the key reply, passed into the login request.
	 */
	private String key = "";

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject;
			switch (msg.what) {
			case 1001:
				// Message 1001 is sent once from inits and deletes the .png files in the Mywatt
				// folder on external storage.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Mywatt";
				FileUtil.deleteFile(new File(path), ".png");
				break;
			case ENTER_GUIDE:
				ProgressDialog.dismiss(CoverActivity.this);
				startActivity(RevogiHomeActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(CoverActivity.this);
				break;
			case ENTER_REVOGIHOME:
				startActivity(RevogiHomeActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(CoverActivity.this);
				break;
			case LOGIN_ERROR:
				ProgressDialog.dismiss(CoverActivity.this);
				// 登录失败 进入app向导界面
				handler.sendEmptyMessage(ENTER_REVOGIHOME);
				break;
			// The request replies put the result code in arg1 and the parsed JSON body in obj.
			case Config.SLAVESERVERDATA:
				jsonObject = (JSONObject) msg.obj;
				disposeResopnseSlaveServer(msg.arg1, jsonObject);
				break;
			case Config.GET_LOGIN_KEY_DATA:
				jsonObject = (JSONObject) msg.obj;
				disposeResopnseGetLoginKey(msg.arg1, jsonObject);
				break;
			case Config.LOGINDATA:
				jsonObject = (JSONObject) msg.obj;
				disposeResopnseLogin(msg.arg1, jsonObject);
				break;
			// With no network there is no login attempt, and the home screen opens at once without
			// the splash delay.
			case Config.NOTNET:
				ProgressDialog.dismiss(CoverActivity.this);
				startActivity(RevogiHomeActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(CoverActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so Config stops holding this activity's handler.
		Config.coverHandler = null;
	}

	@Override
	protected void getLayout() {
		setContentView(R.layout.activity_cover);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void inits() {
		// The handler is published before any request is sent. Message 1001 is only queued here
		// and runs after inits returns.
		Config.coverHandler = handler;
		handler.sendEmptyMessage(1001);
		LanguageUtil.initLanguage(this);
		initPhoneParameter();
		// Config.updateThread is static, so one update thread is started per process, not per
		// splash launch.
		if (Config.updateThread == null) {
			Config.updateThread = new UpdateThread(this);
			Config.updateThread.start();
		}
		// 检测激活本程序的界面在一个程序任务中是否唯一
		if (!isTaskRoot()) {
			// This extra instance finishes without logging in or navigating.
			finish();
			return;
		} else {
			try {
				Config.appCurrentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		initLogin();
	}

	/**
	 * Stores the screen size and density in Config for use elsewhere in the app.
	 */
	private void initPhoneParameter() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.widthPixels = dm.widthPixels;
		Config.heightPixels = dm.heightPixels;
		Config.density = dm.density;
		Config.densityDpi = dm.densityDpi;
		Log.i(TAG,"宽度(像素)=" + Config.widthPixels + "高度(像素)="+ Config.heightPixels + "密度=" + Config.density + "密度DPI=" + Config.densityDpi);
	}

	/**
	 * The data field holds a JSON string that is parsed a second time. Its url becomes the server
	 * base before the login key is requested with the account and an empty password.
	 */
	private void disposeResopnseSlaveServer(int result, JSONObject jsonObject) {
		if (result == 200) {
			try {
				jsonObject = new JSONObject(jsonObject.getString("data"));
				String url = jsonObject.getString("url");
				UrlCombin.SERVER_URL = url;
				Config.sendMsg(Config.GET_LOGIN_KEY, account, "",this);
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(CoverActivity.this);
				handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			}
		} else {
			ProgressDialog.dismiss(CoverActivity.this);
			handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			// Drops any queued LOGIN_ERROR so the delayed ENTER_REVOGIHOME is the only pending
			// navigation.
			handler.removeMessages(LOGIN_ERROR);
			return;
		}
	}

	/**
	 * The key comes from the nested data string and is sent with the account's stored password and
	 * false to start the login.
	 */
	private void disposeResopnseGetLoginKey(int result, JSONObject jsonObject) {
		if (result == 200) {
			try {
				jsonObject = new JSONObject(jsonObject.getString("data"));
				key = jsonObject.getString("key");
				Config.sendMsg(Config.LOGIN, account, password, key, false,
						this);
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(CoverActivity.this);
				handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			}
		} else {
			ProgressDialog.dismiss(CoverActivity.this);
			handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			handler.removeMessages(LOGIN_ERROR);
			return;
		}
	}

	/**
	 * regid is read from the top level of the reply. The server URL is saved under the account
	 * name, and initLogin reads it back on later launches to skip the server lookup.
	 */
	private void disposeResopnseLogin(int result, JSONObject jsonObject) {
		if (result == 200) {
			try {
				Config.regId = jsonObject.getString("regid");
				SharedPreferencesUtil.setData(this, account, UrlCombin.SERVER_URL);
				covertoMainActivity(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialog.dismiss(CoverActivity.this);
				handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			}
		} else {
			ProgressDialog.dismiss(CoverActivity.this);
			handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			handler.removeMessages(LOGIN_ERROR);
			return;
		}
	}

	private void covertoMainActivity(JSONObject jsonObject) {
		// Cleared first so later replies are not delivered to this finishing activity.
		Config.coverHandler = null;
		ProgressDialog.dismiss(CoverActivity.this);
		String avatar = "";
		try {
			avatar = jsonObject.getString("avatar");
			// An empty avatar leaves the stored user icon unchanged.
			if (!"".equals(avatar))
				userInfo.setUserIcon(parseUrl(avatar));
			if(!userInfo.getIsThirdLogin()){
				String showName = jsonObject.getString("name");
				if(showName.isEmpty()){
					// With no name in the reply, the text before "@" in the account is used, so
					// "abc@host" gives "abc".
					showName = userInfo.getUserAccount().substring(0, userInfo.getUserAccount().indexOf("@"));
				}
				userInfo.setShowName(showName);
			}
			DbUtils dbUtils = DbUtils.create(CoverActivity.this);
			try {
				// A failed database update is only logged. A JSON error skips the update, but
				// navigation to MainActivity still happens, with avatar possibly empty.
				dbUtils.update(userInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("avatar", avatar);
		intent.putExtra("account", userInfo.getUserAccount());
		intent.setClass(CoverActivity.this, MainActivity.class);
		CoverActivity.this.startActivity(intent);
		defaultFinish();
		StaticUtil.enterAnimation(this);
		handler.removeMessages(LOGIN_ERROR);
	}

	private void initLogin() {
		initAccountInfos();
		// A value of -1 means no account was chosen before, as does one past the end of
		// Config.accountInfos. Any other value indexes it.
		int accountFlag = (int) SharedPreferencesUtil.getData(this, "accountFlag", -1);
		if (Config.accountInfos.size() > accountFlag && accountFlag > -1) {
			userInfo = Config.accountInfos.get(accountFlag);
			account = userInfo.getUserAccount();
			password = userInfo.getPassWord();
			isAutoLogin = userInfo.getIsAutomaticLogin();
		}
		// The flag defaults to false when it was never stored.
		isFirstEnter = (boolean) SharedPreferencesUtil.getData(this, "isFirstEnter", false);
		if (isFirstEnter) {// 第一次进入app
			handler.sendEmptyMessageDelayed(ENTER_GUIDE,SPLASH_DELAY_MILLIS);
		} else {
			// Auto-login runs only for accounts that are not third-party logins. An empty account
			// goes to the home screen via ENTER_GUIDE instead.
			if (isAutoLogin && !userInfo.getIsThirdLogin()) {
				if ("".equals(account)) {
					handler.sendEmptyMessageDelayed(ENTER_GUIDE,SPLASH_DELAY_MILLIS);
					return;
				}
				ProgressDialog.show(CoverActivity.this);
				String serverUrl = (String) SharedPreferencesUtil.getData(CoverActivity.this, account, "");
				// An empty stored URL means this account has no known server yet, so the server
				// lookup request runs first.
				if (!"".equals(serverUrl) && serverUrl.length() > 0) {
					UrlCombin.SERVER_URL = serverUrl;
					Config.sendMsg(Config.GET_LOGIN_KEY, account, "",this);
				}else{
					Config.sendMsg(Config.SLAVESERVER, account, "",this);
				}
			} else {
				handler.sendEmptyMessageDelayed(ENTER_REVOGIHOME,SPLASH_DELAY_MILLIS);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doing() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process rather than just this screen, which also cuts short any
		// login still in progress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			android.os.Process.killProcess(android.os.Process.myPid());
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
