/*
 * Runs the app's cloud requests and turns their replies into shared state and screen updates, all
 * through one Handler. Callers send command codes from Config to that handler; each command builds
 * a URL with UrlCombin and runs a GetHttpAsyncTask. A successful reply is re-posted to the same
 * handler under a private parse code. Its parser then updates the static lists in Config (devices,
 * rules, timer, app version) or forwards a result Message to the first registered screen handler,
 * and most failures send NOTNET instead. Two self-reposting Runnables poll power every 3 s and
 * sensor data every 10 s until a stop command removes them. Most device commands read
 * Config.hswitchs at Config.flagItem, so the device list must be loaded and an item selected
 * first.
 */
package com.garvadex.home.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.sensor.TemperatureSensorActivity;
import com.garvadex.home.fragment.EnergyFragment;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class UpdateThread extends Thread {
	
	
	// Private parse codes share the handler's switch with the Config command codes, so none of
	// these values may equal a Config code that the switch also handles, or one case would shadow
	// the other.
	private static final int PARSENOWWATT = 1;
	private static final int PARSEENERGY = 2;
	private static final int PARSERULE = 3;
	private static final int PARSESIGNUP = 4;
	private static final int PARSEPASSWORD = 5;
	private static final int PARSESLAVESERVER = 6;
	private static final int PARSELOGIN = 7;
	private static final int PARSEEDITNAME = 8;
	private static final int PARSEGETDEVICELIST = 9;
	private static final int PARSESETMASTERSLAVE = 16;
	private static final int PARSEFEEDBACK = 17;
	private static final int PARSECHECKAPPVERSION = 18;
	private static final int PARSERESET = 19;
	private static final int PARSETIMER = 20;
	private static final int PARSEREBOOT = 21;
	private static final int CHANGE_PASSWORD = 22;
	private static final int EDIT_NICKNAME = 23;
	private static final int PARSE_UPDATE_SENSE_NOW_DATA = 24;
	private static final int PARSE_TEM_HISTORY = 25;
	private static final int PARSE_DOOR_SENSOR_HISTORY = 32;
	private static final int PARSE_GET_LOGIN_KEY = 33;
	
	
	// Passed to every GetHttpAsyncTask; only getNewWatt checks it for null before building a task.
	private Context context;
	
	// Only stores the context; the handler field initializer runs during this construction, and a
	// no-argument Handler binds to the Looper of the constructing thread, so that thread must have
	// one.
	public UpdateThread(Context context) {
		this.context = context;
	}

	// Handles two kinds of message: parse codes carry a reply JSONObject in obj, and command codes
	// carry arguments in arg1 or in the Bundle under keys such as "int1", "str1", "str2" and
	// "str3".
	private Handler handler = new Handler(){
		// Only the most recently created sensor poller is kept here, and STOP_GET_SENSE_NOW
		// removes callbacks for that one instance.
		private UpdateSenseNow updateSenseNow;

		@SuppressWarnings("deprecation")
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PARSENOWWATT:
				parseResopnseUpateNowWatt((JSONObject)msg.obj);
				break;
			case PARSEENERGY:
				parseResopnseEnergy((JSONObject)msg.obj);
				break;
			case PARSERULE:
				// Rules are cleared before parsing, so the list holds only this reply's rules; on
				// a 401 reply or a parse error it stays empty.
				Config.rules.clear();
				parseResopnseGetRule((JSONObject)msg.obj);
				break;
			case PARSEEDITNAME:
				parseResopnseName((JSONObject)msg.obj);
				break;
			case PARSESIGNUP:
				parseResopnseSignup((JSONObject)msg.obj);
				break;			
			case PARSEPASSWORD:
				parseResopnsePassword((JSONObject)msg.obj);
				break;
			case PARSESLAVESERVER:
				parseResopnseSlaveServer((JSONObject)msg.obj);
				break;	
			case PARSELOGIN:
				parseResopnseLogin((JSONObject)msg.obj);
				break;
			case PARSEGETDEVICELIST:
				// The main screen is told GETDEVICELIST after parsing whatever the outcome,
				// because the parser catches its own JSONException.
				parseResopnseDeviceList((JSONObject) msg.obj);
				if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.GETDEVICELIST);
				}
				break;
			case PARSESETMASTERSLAVE:
				parseResopnseMasterSlave((JSONObject) msg.obj);
				break;
			case PARSECHECKAPPVERSION:
				parseResopnseCheckAppVersion((JSONObject) msg.obj);
				if (Config.aboutHandler != null) {
					Config.aboutHandler.sendEmptyMessage(Config.CHECKAPPVERSIONDATA);
				}
				break;
			case PARSEFEEDBACK:
				parseResopnseFeedBack((JSONObject) msg.obj);
				break;
			case PARSERESET:
				parseResopnseReset((JSONObject) msg.obj);
				break;
			case PARSETIMER:
				parseResopnseTimer((JSONObject) msg.obj);
				break;
			case PARSEREBOOT:
				parseResopnseReboot((JSONObject) msg.obj);
				break;
			case CHANGE_PASSWORD:
				parseResopnseChangePassword((JSONObject) msg.obj);
				break;
			case EDIT_NICKNAME:
				parseResopnseEditNickName((JSONObject) msg.obj);
				break;
			case PARSE_UPDATE_SENSE_NOW_DATA:
				// Both the main screen and the sensor screen are asked to refresh after each
				// sensor reply, if they are registered.
				parseResopnseUpateSenseNowData((JSONObject)msg.obj);
				if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.REFRESHMAIN);
				}
				if (Config.smartSenseHandler != null) {
					Config.smartSenseHandler.sendEmptyMessage(Config.REFRESHSENSE);
				}
				break;
			case PARSE_TEM_HISTORY:
				parseResopnseTem((JSONObject)msg.obj);
				break;
			case PARSE_DOOR_SENSOR_HISTORY:
				parseResopnseDoorSensor((JSONObject)msg.obj);
				if (Config.doorSensorHandler != null) {
					Config.doorSensorHandler.sendEmptyMessage(Config.GET_DOOR_SENSOR_HISTORY_DATA);
				}
				break;
			case PARSE_GET_LOGIN_KEY:
				parseResopnseGetLoginKey((JSONObject) msg.obj);
				break;
			// Starts the 3 s power poll. removeCallbacks in STOPUPDATE drops every pending post of
			// updateNowWatt, so it also stops a chain started by a repeated UPDATE.
			case Config.UPDATE:
				handler.post(updateNowWatt);
				break;
			case Config.STOPUPDATE:
				handler.removeCallbacks(updateNowWatt);
				break;
			case Config.SETSTATUS:
				// arg1 is the port index and the Bundle boolean "data" is the desired state;
				// setSwitch maps that state to the control value.
				setSwitch(msg.arg1, msg.getData().getBoolean("data"));
				break;
			case Config.GETENERGY:
				getEnergy(msg.getData().getInt("int1"), msg.getData().getString("str1"));
				break;
			case Config.SETRULE:
				getRule();
				break;
			case Config.EDITNAME:
				editName(msg.getData().getInt("int1"), msg.getData().getString("str1"));
				break;
			case Config.SIGNUP:
				signup(msg.getData().getString("str1"), msg.getData().getString("str2"), msg.getData().getString("str3"));
				break;
			case Config.PASSWORD:
				password(msg.getData().getString("str1"));
				break;
			case Config.SLAVESERVER:
				slaveServer(msg.getData().getString("str1"));
				break;
			case Config.GET_LOGIN_KEY:
				getLoginKey(msg.getData().getString("str1"));
				break;
			case Config.LOGIN:
				login(msg.getData().getString("str1"), msg.getData().getString("str2"), msg.getData().getString("str3"),
						msg.getData().getBoolean("flag"));
				break;
			case Config.GETDEVICELIST:
				getDeviceList();
				break;
			case Config.SETMASTERSLAVE:
				// The master/slave array travels under "intArray" and the limit in arg1.
				setMasterSlave(msg.getData().getIntArray("intArray"),msg.arg1);
				break;
			case Config.CHECKAPPVERSION:
				checkAppVersion(msg.getData().getString("str1"));
				break;
			case Config.FEEDBACK:
				feedBack(msg.getData().getString("str1"), msg.getData().getString("str2"), msg.getData().getString("str3"));
				break;
			case Config.RESET:
				reset();
				break;
			case Config.GETTIMER:
				getTimer();
				break;
			case Config.SETREBOOT:
				setReboot(msg.arg1, msg.getData().getIntArray("portArray"));
				break;
			case Config.CHANGE_PASSWORD:
				changePassword(msg.getData().getString("str1"), msg.getData().getString("str2"),
						msg.getData().getString("str3"));
				break;
			case Config.EDITNICKNAME:
				editNickName(msg.getData().getString("str1"), msg.getData().getString("str2"));
				break;
			case Config.GET_SENSE_NOW:
				// This command reads its serial from key "str", not "str1" as the other commands
				// do.
				updateSenseNow = new UpdateSenseNow(msg.getData().getString("str"));
				handler.post(updateSenseNow);
				break;
			case Config.STOP_GET_SENSE_NOW:
				handler.removeCallbacks(updateSenseNow);
				break;
			case Config.GET_TEM_HISTORY:
				getTemHistory(msg.getData().getInt("int1"), msg.getData().getInt("int2"), msg.getData().getString("str1"));
				break;
			case Config.GET_DOOR_SENSOR_HISTORY:
				getDoorSensorHistory(msg.getData().getInt("int1"), msg.getData().getInt("int2"),
						msg.getData().getInt("int3"));
				break;
			case Config.GET_PHOTO_URL:
				getPhotoUrl(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	// Wraps a reply object and a parse code into a Message on this handler, so every parser runs
	// from the handler's queue rather than inside the network callback.
	private void msg(Object object,int what){
		Message msg = new Message();
		msg.obj = object;
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	// Returns the handler that other components send command messages to; the argument is not
	// read.
	public Handler getHandler(Context context) {
		return handler;
	}
	
	// Replaces the field that msg(), both pollers and getHandler use from then on.
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	// Fetches power for all plug devices, then re-posts itself 3000 ms after each run, so requests
	// keep going until STOPUPDATE removes it. A request is started each cycle whether or not the
	// previous one has answered.
	Runnable updateNowWatt = new Runnable() {
		@Override
		public void run() {
			getNewWatt();
			handler.postDelayed(this, 3000L);
		}
	};
	
	// Polls current sensor data for one serial every 10000 ms. The no-argument constructor leaves
	// mSn null.
	public class UpdateSenseNow implements Runnable{
		String mSn;
		
		
		public UpdateSenseNow() {
			
		}
		public UpdateSenseNow(String sn) {
			this.mSn = sn;
		}

		@Override
		public void run() {
			// The request is issued first and the next run is scheduled straight after, without
			// waiting for the reply.
			getSenseNow(mSn);
			handler.postDelayed(this, 10000L);
		}
		
	}
	
	/*
	 * 注册
	 */
	private void signup(String email,String password,String name){
		// The password is MD5-hashed with StaticUtil before it goes into the request; email and
		// name are passed unchanged.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SIGNUP, UrlCombin.signupJson(email, StaticUtil.getMD5Str(password), name));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSESIGNUP);
			}
			@Override
			public void onError(Object o) {
				if(Config.signUpHandler != null){
					Config.signUpHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		// The request runs asynchronously, so this method returns before any reply; the result
		// arrives only through the callback.
		getHttpAsyncTask.execute("");
	}
	/*
	 * 获取头像地址列表
	 */
	protected void getPhotoUrl(int type) {
		// The photo URL reply is not parsed in this class; the raw object goes to a screen handler
		// with code PARSER_PHOTO_URL.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_PHOTO_URL, UrlCombin.getPhotoUrl(type));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				Message msg = Message.obtain();
				msg.obj = o;
				msg.what = Config.PARSER_PHOTO_URL;
				// mainHandler takes priority over coverHandler; if neither is registered the reply
				// is dropped. Errors go only to coverHandler.
				if(Config.mainHandler != null){
					Config.mainHandler.sendMessage(msg);
				}else if(Config.coverHandler != null){
					Config.coverHandler.sendMessage(msg);
				}
				
			}
			@Override
			public void onError(Object o) {
				if(Config.coverHandler != null){
					Config.coverHandler.sendEmptyMessage(Config.NOTNET);
				}
				
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 忘记密码
	 */
	private void password(String email){
		String url = UrlCombin.combinUrl(UrlCombin.CMD_PASSWORD, UrlCombin.passwordJson(email));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSEPASSWORD);
			}
			@Override
			public void onError(Object o) {
				if(Config.passwordHandler != null){
					Config.passwordHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	/*
	 * 创建用户，获取平台slave地址
	 */
	private void slaveServer(String email){
		// The email is sent to obtain the slave server address; the reply is parsed by
		// parseResopnseSlaveServer.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SLAVE_SERVER_URL, UrlCombin.slaveServerJson(email));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSESLAVESERVER);
			}
			@Override
			public void onError(Object o) {
				// Errors go to only the first registered handler in the order login, sign-up,
				// search, cover. The success path in parseResopnseSlaveServer checks cover first,
				// so the two paths can reach different screens.
				if(Config.loginHandler != null){
					Config.loginHandler.sendEmptyMessage(Config.NOTNET);
				}else if(Config.signUpHandler != null){
					Config.signUpHandler.sendEmptyMessage(Config.NOTNET);
				}else if(Config.searchRevogiHandler != null){
					Config.searchRevogiHandler.sendEmptyMessage(Config.NOTNET);
				}else if (Config.coverHandler != null) {
					Config.coverHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 获取Login-Key
	 */
	private void getLoginKey(String email){
		// Fetches the per-login key that login() mixes into the password hash, so this call and
		// its reply must come before a normal login.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_LOGIN_KEY, UrlCombin.getLoginKeyJson(email));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSE_GET_LOGIN_KEY);
			}

			@Override
			public void onError(Object o) {
				if (Config.loginHandler != null) {
					Config.loginHandler.sendEmptyMessage(Config.NOTNET);
				} else if (Config.signUpHandler != null) {
					Config.signUpHandler.sendEmptyMessage(Config.NOTNET);
				} else if (Config.searchRevogiHandler != null) {
					Config.searchRevogiHandler.sendEmptyMessage(Config.NOTNET);
				} else if (Config.coverHandler != null) {
					Config.coverHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 登录验证
	 */
	private void login(String email,String password,String loginKey,boolean isThirdLogin){
		// For a normal login the server receives MD5(password + loginKey): with password "abc" and
		// key "k1" the hashed string is "abck1". A third-party login sends the password value
		// unchanged and tells loginJson about it with isThirdLogin.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_LOGIN, UrlCombin.loginJson(email, 
				!isThirdLogin ? StaticUtil.getMD5Str(password+loginKey) : password,isThirdLogin));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSELOGIN);
			}
			@Override
			public void onError(Object o) {
				if(Config.loginHandler != null){
					Config.loginHandler.sendEmptyMessage(Config.NOTNET);
				}else if(Config.signUpHandler != null){
					Config.signUpHandler.sendEmptyMessage(Config.NOTNET);
				}else if(Config.searchRevogiHandler != null){
					Config.searchRevogiHandler.sendEmptyMessage(Config.NOTNET);
				}else if (Config.coverHandler != null) {
					Config.coverHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	/*
	 * 设备列表
	 */
	private void getDeviceList(){
		// Asks for "all" devices; the reply rebuilds Config.hswitchs in parseResopnseDeviceList.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_DEVICES, UrlCombin.getDevicesJson("all"));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				// The list is emptied as soon as the reply arrives, before the queued parse
				// refills it, so a power poll that runs in between finds no devices and sends
				// nothing.
				Config.hswitchs.clear();
				msg(o, PARSEGETDEVICELIST);
			}
			@Override
			public void onError(Object o) {
				if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	// Collects the serials of devices of type 1 or 6, the ones that report watt and switch arrays;
	// with none, no request is made.
	private void getNewWatt(){
		ArrayList<String> deviceSNList = new ArrayList<>();
		for (int i = 0; i < Config.hswitchs.size(); i++) {
			if(Config.hswitchs.get(i).deviceType == 1 || Config.hswitchs.get(i).deviceType == 6){
				deviceSNList.add(Config.hswitchs.get(i).sn);
			}
		}
		if(deviceSNList.size() == 0){
			return;
		}
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_NOW_WATT,
				UrlCombin.getNowWatt(deviceSNList.toArray(new String[0])));
		if (context != null) {
			GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
				@Override
				public void onFinished(Object o) {
					msg(o, PARSENOWWATT);
				}
				// Failures are ignored; the next 3 s poll simply tries again.
				@Override
				public void onError(Object o) {
				}
			});
			getHttpAsyncTask.execute("");
		}
		
	}
	
	/*
	 * 设置插口状态
	 */
	private void setSwitch(final int where,boolean status){
		
		// The requested state is inverted into the control value: status true sends 0 and false
		// sends 1.
		int control = 0;
		if(status){
			control = 0;
		}else{
			control = 1;
		}
		// The target is the selected device at Config.flagItem, and its isRound flag and controlIp
		// are handed to combinUrl along with the command.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SET_STATUS, 
				UrlCombin.setStatus(Config.hswitchs.get(Config.flagItem).sn, where, control),
				Config.hswitchs.get(Config.flagItem).isRound,
				Config.hswitchs.get(Config.flagItem).controlIp);
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			
			// Both callbacks are empty, so neither success nor failure reaches any screen; the
			// next power poll shows the switch state the device reports.
			@Override
			public void onFinished(Object o) {
			}
			@Override
			public void onError(Object o) {
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 获取能量
	 */
	private void getEnergy(int type,String time){
		// The type chosen here decides the reply's shape: parseResopnseEnergy expects 24 values
		// for type 0, 30 for type 1 and 12 for any other type, per port.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_ENERGY, 
				UrlCombin.getEnergy(Config.hswitchs.get(Config.flagItem).sn, type, time));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSEENERGY);
			}
			@Override
			public void onError(Object o) {
				if(Config.energyFragmentHandler != null){
					Config.energyFragmentHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 获取传感器历史值
	 */
	private void getTemHistory(int id, int type,String time){
		// id picks the sensor and type the period; parseResopnseTem handles types 0, 1 and 2.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_TEM_HISTORY, 
				UrlCombin.getTemHistory(Config.hswitchs.get(Config.flagItem).sn, id, type, time));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			
			@Override
			public void onFinished(Object o) {
				msg(o, PARSE_TEM_HISTORY);
				
			}
			
			@Override
			public void onError(Object o) {
				if (Config.temperatureSensorHandler != null) {
					Config.temperatureSensorHandler.sendEmptyMessage(Config.NOTNET);
				}
				
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	// Fetches one page of door sensor events for sensor id, with curPage and number given by the
	// caller; parsed replies are appended, not replaced.
	private void getDoorSensorHistory(int id, int curPage, int number){
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_DOOR_SENSOR_HISTORY, UrlCombin.getDoorSensorHistory(
				Config.hswitchs.get(Config.flagItem).sn, id, curPage, number));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			
			@Override
			public void onFinished(Object o) {
				msg(o, PARSE_DOOR_SENSOR_HISTORY);
				
			}
			
			@Override
			public void onError(Object o) {
				if (Config.doorSensorHandler != null) {
					Config.doorSensorHandler.sendEmptyMessage(Config.NOTNET);
				}
				
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	/*
	 * 获取定时器
	 */
	private void getTimer(){
		// The timer and rule requests both pass 0 as the second argument to their UrlCombin
		// builders.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_TIMER, 
				UrlCombin.getTimer(Config.hswitchs.get(Config.flagItem).sn, 0));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSETIMER);
			}
			@Override
			public void onError(Object o) {
				if(Config.timerFragmentHandler != null){
					Config.timerFragmentHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
		
	}
	
	/*
	 * 获取规则表
	 */
	private void getRule(){
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_RULE, 
				UrlCombin.getRule(Config.hswitchs.get(Config.flagItem).sn, 0));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSERULE);
			}
			@Override
			public void onError(Object o) {
				if(Config.schedulleHandler != null){
					Config.schedulleHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
		
	}
	
	/*
	 * 修改名字
	 */
	private void editName(int where,String name){
		// where is the port index of the selected device whose name is changed.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_EDIT_NAME,
				UrlCombin.editName(Config.hswitchs.get(Config.flagItem).sn, where, name));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSEEDITNAME);
			}
			@Override
			public void onError(Object o) {
				// Errors go to the device setting screen if it is registered, otherwise to the
				// socket editing screen.
				if(Config.deviceSettingHandler != null){
					Config.deviceSettingHandler.sendEmptyMessage(Config.NOTNET);
				} else if(Config.editSocketsHandler != null){
					Config.editSocketsHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	private void setMasterSlave(int[] masterSlave,int limit) {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SET_MASTER_SLAVE,
				UrlCombin.setMasterSlave(Config.hswitchs.get(Config.flagItem).sn, masterSlave, limit));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSESETMASTERSLAVE);
			}

			@Override
			public void onError(Object o) {
				if(Config.roleSettingHandler != null){
					Config.roleSettingHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	private void feedBack(String title, String content, String appVersion) {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_FEEDBACK,
				UrlCombin.feedBack(title, content, Build.MODEL, Build.VERSION.RELEASE, appVersion));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSEFEEDBACK);
			}
			@Override
			public void onError(Object o) {
				if(Config.helpAndFeedbackHandler != null){
					Config.helpAndFeedbackHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
		
	}
	
	private void checkAppVersion(String code) {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_CHECK_APP_VERSION, UrlCombin.checkAppVersion(code));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSECHECKAPPVERSION);
			}

			// Failures are ignored, so aboutHandler is told CHECKAPPVERSIONDATA only after a reply
			// has been parsed.
			@Override
			public void onError(Object o) {
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	private void reset(){
		// Sends a factory reset for the selected device; the reply's code goes to the device
		// setting screen or else the main screen.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_FACTORY_RESET,
				UrlCombin.factoryReset(Config.hswitchs.get(Config.flagItem).sn));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSERESET);
			}
			@Override
			public void onError(Object o) {
				if(Config.deviceSettingHandler != null){
					Config.deviceSettingHandler.sendEmptyMessage(Config.NOTNET);
				} else if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	
	private void setReboot(int en, int[] portArray) {
		// en and portArray are passed unchanged to setReboot for the selected device.
		String url = UrlCombin.combinUrl(UrlCombin.CMD_SET_REBOOT,
				UrlCombin.setReboot(Config.hswitchs.get(Config.flagItem).sn, en, portArray));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, PARSEREBOOT);
			}
			@Override
			public void onError(Object o) {
				if(Config.deviceSettingHandler != null){
					Config.deviceSettingHandler.sendEmptyMessage(Config.NOTNET);
				}else if (Config.rebootHandler != null) {
					Config.rebootHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
		
	}
	private void changePassword(String email, String password, String newPassword) {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_CHANGE_PASSWORD,
				UrlCombin.setChangePassword(email, password, StaticUtil.getMD5Str(newPassword)));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, CHANGE_PASSWORD);
			}
			@Override
			public void onError(Object o) {
				if(Config.passwordHandler != null){
					Config.passwordHandler.sendEmptyMessage(Config.NOTNET);
				} else if(Config.changePasswordHandler != null){
					Config.changePasswordHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
		
	}
	private void editNickName(String email, String nickName) {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_EDIT_NICKNAME, UrlCombin.editNickName(email, nickName));
		GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
			@Override
			public void onFinished(Object o) {
				msg(o, EDIT_NICKNAME);
			}

			@Override
			public void onError(Object o) {
				if (Config.settingHeadPortHandler != null) {
					Config.settingHeadPortHandler.sendEmptyMessage(Config.NOTNET);
				}
			}
		});
		getHttpAsyncTask.execute("");
	}
	
	
	private void getSenseNow(String sn) {
		// An empty serial skips the request and only asks the main screen to refresh. A null
		// serial is not equal to "", so it still builds a request.
		if(!"".equals(sn)){
			String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_SENSE_NOW_DATA, UrlCombin.getSenseNowData(sn));
			GetHttpAsyncTask getHttpAsyncTask = new GetHttpAsyncTask(context, url, new ICallback() {
				@Override
				public void onFinished(Object o) {
					msg(o, PARSE_UPDATE_SENSE_NOW_DATA);
				}
				@Override
				public void onError(Object o) {
					if (Config.smartSenseHandler != null) {
						Config.smartSenseHandler.sendEmptyMessage(Config.NOTNET);
					}
					
				}
			});
			getHttpAsyncTask.execute("");
		}else if (Config.mainHandler != null) {
			Config.mainHandler.sendEmptyMessage(Config.REFRESHMAIN);
		}
		
	}
	
	/*
	 * 注册
	 */
	private void parseResopnseSignup(JSONObject object){
		try {
			Message msg = new Message();
			// getInt throws if "code" is missing, and then nothing is sent to the screen because
			// the catch only prints the trace.
			msg.arg1 = object.getInt("code");
			msg.what = Config.SIGNUPDATA;
			if(Config.signUpHandler != null){
				Config.signUpHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 密码
	 */
	private void parseResopnsePassword(JSONObject object){
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.PASSWORDDATA;
			if(Config.passwordHandler != null){
				Config.passwordHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 创建用户获取server
	 */
	private void parseResopnseSlaveServer(JSONObject object){
		// The whole reply rides in obj along with the code, so the receiving screen can read the
		// server address itself.
		try {
			Message msg = new Message();
			msg.obj = object;
			msg.arg1 = object.getInt("code");
			msg.what = Config.SLAVESERVERDATA;
			// Only the first registered handler receives the result, checked in the order cover,
			// login, sign-up, search.
			if (Config.coverHandler != null) {
				Config.coverHandler.sendMessage(msg);
			}else if (Config.loginHandler != null) {
				Config.loginHandler.sendMessage(msg);
			} else if(Config.signUpHandler != null){
				Config.signUpHandler.sendMessage(msg);
			} else if (Config.searchRevogiHandler != null) {
				Config.searchRevogiHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 登录
	 */
	private void parseResopnseLogin(JSONObject object){
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			// "data" must be a JSON object for this cast; it becomes obj and the code becomes
			// arg1.
			JSONObject json = (JSONObject) object.get("data");
			msg.obj = json;
			msg.what = Config.LOGINDATA;
			if (Config.coverHandler != null) {
				Config.coverHandler.sendMessage(msg);
			} else if(Config.loginHandler != null){
				Config.loginHandler.sendMessage(msg);
			}else if(Config.signUpHandler != null){
				Config.signUpHandler.sendMessage(msg);
			} else if(Config.searchRevogiHandler != null){
				System.out.println("UpdateThread----------------------------------");
				Config.searchRevogiHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Like the slave server parser, this forwards the whole reply and its code to the first of the
	// cover, login, sign-up or search handlers.
	private void parseResopnseGetLoginKey(JSONObject object) {
		try {
			Message msg = new Message();
			msg.obj = object;
			msg.arg1 = object.getInt("code");
			msg.what = Config.GET_LOGIN_KEY_DATA;
			if (Config.coverHandler != null) {
				Config.coverHandler.sendMessage(msg);
			} else if (Config.loginHandler != null) {
				Config.loginHandler.sendMessage(msg);
			} else if (Config.signUpHandler != null) {
				Config.signUpHandler.sendMessage(msg);
			} else if (Config.searchRevogiHandler != null) {
				Config.searchRevogiHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 私有设备列表
	 */
	@SuppressLint({ "NewApi"})
	private void parseResopnseDeviceList(JSONObject object){
		try {
			// A 401 code only prompts a login when mainHandler exists; with no main screen the
			// code falls through to the else branch and the data is parsed anyway.
			if (object.getInt("code") == 401 && Config.mainHandler != null) {
				Config.mainHandler.sendEmptyMessage(Config.PLEASE_LOGIN_IN);
			}else {
				// The list is cleared again here, so repeated parses never leave duplicate
				// devices.
				Config.hswitchs.clear();
				JSONObject data = new JSONObject(object.getString("data"));
				JSONArray dev = new JSONArray(data.getString("dev"));
				for (int i = 0; i < dev.length(); i++) {
					JSONObject obj = new JSONObject(dev.getString(i));
					String sn = obj.getString("sn");
					String sak = obj.getString("sak");
					String mac = obj.getString("mac");
					String ip = obj.getString("ip");
					String name = obj.getString("name");
					// The firmware version arrives as a string and becomes a float so it can be
					// compared with nver below.
					float ver = Float.valueOf(obj.getString("ver"));
					boolean online ;
					// Any nonzero "line" counts as online; "register" is read the same way below.
					if(obj.getInt("line") == 0){
						online = false;
					}else{
						online = true;
					}
					int deviceType = Config.deviceType(obj.getString("sn"));
					Config.hswitch hswitch = new Config.hswitch();
					hswitch.isRegister = obj.getInt("register") == 0 ? false:true;
					hswitch.sn = sn;
					hswitch.sak = sak;
					hswitch.mac = mac;
					hswitch.ip = ip;
					hswitch.name = name;
					hswitch.ver = ver;
					hswitch.isLine = online;
					hswitch.deviceType = deviceType;
					
					// Type 6 fills one port name per element of "pname", so pname must be at least
					// as long as that array. Types 1 and 2 use the device name as the single port
					// name.
					if(hswitch.deviceType == 6){
						JSONArray pnameArr = obj.getJSONArray("pname");
						for (int j = 0; j < pnameArr.length(); j++) {
							hswitch.pname[j] = pnameArr.getString(j);
						}
					} else if (hswitch.deviceType == 1){
						hswitch.pname[0] = hswitch.name;
					} else if (hswitch.deviceType == 2){
						hswitch.pname[0] = hswitch.name;
					}
					
					// nver is nonzero only for a "smartLink" device whose serial has "2" or "3" as
					// its tenth character (substring 9 to 10); every other device gets 0, which no
					// parsed version is below unless it is negative.
					if (Config.devicesType(hswitch.sn).equals("plc")) {
						hswitch.nver = 0f;
					}else if (Config.devicesType(hswitch.sn).equals("smartLink")) {
						if (TextUtils.substring(hswitch.sn, 9, 10).equals("2") ||
								TextUtils.substring(hswitch.sn, 9, 10).equals("3")) {
							System.out.println("smartLinkVersion.....................");
							hswitch.nver = Config.SMART_LINK_PLUG_VERSION_ONE_9_LOCATION_3;
						}else {
							hswitch.nver = 0;
						}
					} else {
						hswitch.nver = 0;
					}
					// isNewVer is only ever set to true here, never back to false.
					if(hswitch.ver < hswitch.nver){
						hswitch.isNewVer = true;
					}
					// Devices of any type other than 1, 6 or 2 are parsed but not kept.
					if(hswitch.deviceType == 1 || hswitch.deviceType == 6 || hswitch.deviceType == 2){
						Config.hswitchs.add(hswitch);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 更新插口状态
	 */
	private void parseResopnseUpateNowWatt(JSONObject object){
		try {
			// A 401 reply asks the power screen to prompt a login, or the main screen if the power
			// screen is not registered.
			if (object.getInt("code") == 401) {
				if (Config.powerFragmentHandler != null) {
					Config.powerFragmentHandler.sendEmptyMessage(Config.PLEASE_LOGIN_IN);
				}else if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.PLEASE_LOGIN_IN);
				}
			} else {
				JSONArray data = new JSONArray(object.getString("data"));
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = new JSONObject(data.getString(i));
					// Only the presence of "online" is checked, not its value; a matching device
					// is marked online whatever value it holds.
					if ((json.has("online"))) {
						
						JSONArray watt = new JSONArray(json.getString("watt")); 
						JSONArray state = new JSONArray(json.getString("switch"));
						// Entries are matched to devices by serial, and the watt and switch arrays
						// are copied index by index into the device's fixed-size arrays.
						for (int j = 0; j < Config.hswitchs.size(); j++) {
							if (Config.hswitchs.get(j).sn.equals(json.getString("sn"))) {
								Config.hswitchs.get(j).isLine = true;
								for (int k = 0; k < watt.length(); k++) {
									Config.hswitchs.get(j).watt[k] = watt.getInt(k);
								}
								for (int k = 0; k < state.length(); k++) {
									Config.hswitchs.get(j).status[k] = state.getInt(k);
								}
								
							}
						}
					}
				}
				// Once all entries are applied, one refresh goes to the power screen if
				// registered, otherwise to the main screen.
				if (Config.powerFragmentHandler != null) {
					Config.powerFragmentHandler.sendEmptyMessage(Config.REFRESHPOWER);
				}else if (Config.mainHandler != null) {
					Config.mainHandler.sendEmptyMessage(Config.REFRESHMAIN);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 获取智能能联传感器数据状态
	 */
	
	private void parseResopnseUpateSenseNowData(JSONObject object) {
		try {
			// Each sensor becomes a list of [id, data] or [id, data, batt] when a battery value is
			// present, and the matching device's previous sensor data is replaced.
			JSONObject obj = new JSONObject(object.getString("data"));
			JSONArray sensor = new JSONArray(obj.getString("sensor"));
			for (int i = 0; i < Config.hswitchs.size(); i++) {
				if (Config.hswitchs.get(i).sn.equals(obj.getString("sn"))) {
					Config.hswitchs.get(i).senseData.clear();
					for (int j = 0; j < sensor.length(); j++) {
						ArrayList<Integer> sensorData = new ArrayList<Integer>();
						JSONObject sensorObj = new JSONObject(sensor.getString(j));
						sensorData.add(sensorObj.getInt("id"));
						sensorData.add(sensorObj.getInt("data"));
						if (sensorObj.has("batt")) {
							sensorData.add(sensorObj.getInt("batt"));
						}
						Config.hswitchs.get(i).senseData.add(sensorData);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 获取能量
	 */
	@SuppressLint("SimpleDateFormat")
	private void parseResopnseEnergy(JSONObject object){
		// The reply is applied to the currently selected device; if flagItem changed after the
		// request, it lands on that other device.
		Config.hswitch hswitch = Config.hswitchs.get(Config.flagItem);
		try {
			JSONObject data = new JSONObject(object.getString("data"));
			int type = data.getInt("type");
			float[][] watts;
			if (type == 0) {
				// Rows are ports, 1 for a type 1 device and 6 otherwise; columns are 24, 30 or 12
				// by type. A type 6 device with type 1 gives a 6 by 30 array.
				watts = new float[hswitch.deviceType == 1 ? 1 : 6][24];
			}else if(type == 1){
				watts = new float[hswitch.deviceType == 1 ? 1 : 6][30];
			}else{
				watts = new float[hswitch.deviceType == 1 ? 1 : 6][12];
			}
			JSONArray watt = new JSONArray(data.getString("watt"));
			// Each inner array is one port; every value is divided by 1000, so 1500 becomes 1.5.
			// Each inner array must hold at least as many values as the column count.
			for (int i = 0; i < watt.length(); i++) {
				JSONArray usl = (JSONArray) watt.get(i);
				for (int j = 0; j < watts[0].length; j++) {
					watts[i][j] = (float) (usl.getInt(j)/1000.0);
				}
			}
			// Values are inserted at index 0, reversing their order: [a, b, c] becomes [c, b, a].
			// On the first fetch of a period a new list per port is appended; later fetches
			// prepend into the existing per-port lists, so older data moves toward the end.
			for (int i = 0; i < watts.length; i++) {
				ArrayList<Float> floats = new ArrayList<Float>();
				switch (type) {
				case 0:
					if (EnergyFragment.isFirstGetDay) {
						for (int j = 0; j < watts[0].length; j++) {
							floats.add(0, watts[i][j]);
						}
						hswitch.dayWattList.add(floats);
					} else {
						for (int j = 0; j < watts[0].length; j++) {
							hswitch.dayWattList.get(i).add(0, watts[i][j]);
						}
					}
					break;
				case 1:
					if (EnergyFragment.isFirstGetMonth) {
						for (int j = 0; j < watts[0].length; j++) {
							floats.add(0, watts[i][j]);
						}
						hswitch.monthWattList.add(floats);
					} else {
						for (int j = 0; j < watts[0].length; j++) {
							hswitch.monthWattList.get(i).add(0, watts[i][j]);
						}
					}
					break;
				case 2:
					if (EnergyFragment.isFirstGetYear) {
						for (int j = 0; j < watts[0].length; j++) {
							floats.add(0, watts[i][j]);
						}
						hswitch.yearWattList.add(floats);
					} else {
						for (int j = 0; j < watts[0].length; j++) {
							hswitch.yearWattList.get(i).add(0, watts[i][j]);
						}
					}
					break;
				default:
					break;
				}
			}
			// When the energy screen has gone the first-fetch flags stay true, so the next reply
			// for that period appends fresh per-port lists instead of prepending.
			if (Config.energyFragmentHandler == null) {// 能耗页已离开
				return;
			}
			switch (type) {
			case 0:
				EnergyFragment.isFirstGetDay = false;
				Config.energyFragmentHandler.sendEmptyMessage(Config.ENERGYDAYDATA);
				break;
			case 1:
				EnergyFragment.isFirstGetMonth = false;
				Config.energyFragmentHandler.sendEmptyMessage(Config.ENERGYMONTHDATA);
				break;
			case 2:
				EnergyFragment.isFirstGetYear = false;
				Config.energyFragmentHandler.sendEmptyMessage(Config.ENERGYYEARDATA);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析获取的温度数据
	 * @param object
	 */
	private void parseResopnseTem(JSONObject object) {
		// Each value is cast to Integer and prepended to the list for its period, reversing the
		// order as the energy parser does; lists are never cleared here.
		Config.hswitch hSwitch = Config.hswitchs.get(Config.flagItem);
		try {
			JSONObject jsonObject = new JSONObject(object.getString("data"));
			int type = jsonObject.getInt("type");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("content"));
			switch (type) {
			case 0://小时
				for (int j = 0; j < jsonArray.length(); j++) {
					hSwitch.hourHistoricalDataList.add(0, (Integer) jsonArray.get(j) == 0 ? 0 : (Integer) jsonArray.get(j));
				}
				break;
			case 1://天
				for (int j = 0; j < jsonArray.length(); j++) {
					hSwitch.dayHistoricalDataList.add(0, (Integer) jsonArray.get(j) == 0 ? 0 : (Integer) jsonArray.get(j));
				}
				break;
			case 2://月
				for (int j = 0; j < jsonArray.length(); j++) {
					hSwitch.monthHistoricalDataList.add(0, (Integer) jsonArray.get(j) == 0 ? 0 : (Integer) jsonArray.get(j));
				}
				break;
			default:
				
				break;
			}
			
			if (Config.temperatureSensorHandler == null) {
				return;
			}
			// Each type clears its first-fetch flag on the temperature screen and sends it its own
			// numeric message code; with no screen registered the flags are left untouched.
			switch (type) {
			case 0:
				TemperatureSensorActivity.isFirstGetHour = false;
				Config.temperatureSensorHandler.sendEmptyMessage(1020);
				break;
			case 1:
				TemperatureSensorActivity.isFirstGetDay = false;
				Config.temperatureSensorHandler.sendEmptyMessage(1021);
				break;
			case 2:
				TemperatureSensorActivity.isFirstGetMonth = false;
				Config.temperatureSensorHandler.sendEmptyMessage(1022);
				break;

			default:
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Each event becomes a [state, time] pair appended to the device's door history, so successive
	// pages accumulate; the caller's switch case notifies the door sensor screen afterwards.
	private void parseResopnseDoorSensor(JSONObject object) {
		Config.hswitch hSwitch = Config.hswitchs.get(Config.flagItem);
		try {
			JSONObject jsonObject = new JSONObject(object.getString("data"));
			JSONArray jsonArray = new JSONArray(jsonObject.getString("event"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArrayList<Integer> doorSensorData = new ArrayList<>();
				JSONObject itemObject = new JSONObject(jsonArray.getString(i));
				doorSensorData.add(itemObject.getInt("state"));
				doorSensorData.add(itemObject.getInt("time"));
				hSwitch.touchingSensorHistoricalData.add(doorSensorData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取定时器
	 */
	@SuppressLint("SimpleDateFormat")
	private void parseResopnseTimer(JSONObject object) {
		try {
			JSONObject json = new JSONObject(object.getString("data"));
			JSONArray port = new JSONArray(json.getString("port"));
			for (int j = 0; j < port.length(); j++) {
				JSONObject portObject = new JSONObject(port.getString(j));
				// An empty port object marks that port's switc as 2 and leaves its delay and
				// countdown untouched.
				if (portObject.equals("") || portObject.length() == 0) {
					Config.timer.switc[j] = 2;
				} else {
					Config.timer.delay[j] = portObject.getInt("delay");
					
					// The remaining seconds are delay + start − now − raw zone offset in seconds,
					// with now taken from the formatted local clock. With delay 600, start 1000,
					// now 1300 and offset 0, this gives 300.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss",
							Locale.getDefault());
					String format = sf.format(new Date());
					String time = StaticUtil.timesTamp(format);
					Config.timer.surplusTime[j] = Config.timer.delay[j] + portObject.getInt("start")
							- Integer.valueOf(time) - TimeZone.getDefault().getRawOffset() / 1000;
					// A countdown at or below 0 is clamped to 0 and switc keeps its previous
					// value; only a running timer copies the port's "switch" value.
					if (Config.timer.surplusTime[j] <= 0) {
						Config.timer.surplusTime[j] = 0;
					} else {
						Config.timer.switc[j] = portObject.getInt("switch");
					}
					
					// The seconds are split into hours, minutes and seconds: 3725 gives 1, 2 and
					// 5.
					Config.timer.time[j][0] = Config.timer.surplusTime[j] / 3600;
					Config.timer.time[j][1] = Config.timer.surplusTime[j] % 3600 / 60;
					Config.timer.time[j][2] = Config.timer.surplusTime[j] % 3600 % 60;
				}
			}

			// The timer screen is told once, after every port has been processed.
			Config.timerFragmentHandler.sendEmptyMessage(Config.GETTIMERDATA);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 获取规则表
	 */
	private void parseResopnseGetRule(JSONObject object){
		try {
			int error = object.getInt("code");
			// On 401 the schedule screen is asked to prompt a login, and Config.rules stays empty
			// because it was cleared before this call.
			if (401 == error) {
				if (Config.schedulleHandler != null) {
					Config.schedulleHandler.sendEmptyMessage(Config.PLEASE_LOGIN_IN);
				}
				
			}else {
				JSONObject data = new JSONObject(object.getString("data"));
				JSONArray ruleArray = new JSONArray(data.getString("rule"));
				for (int i = 0; i < ruleArray.length(); i++) {
					JSONObject obj = new JSONObject(ruleArray.getString(i));
					Config.rule rule = new Config.rule();
					JSONArray port = new JSONArray(obj.getString("port"));
					
					// Port and week flags are copied index by index, so the rule's arrays must be
					// at least as long as the reply's arrays.
					for (int j = 0; j < port.length(); j++) {
						rule.port[j] = port.getInt(j);
					}
					rule.id = obj.getInt("id");
					
					// With day 0, time is minutes of the day and the date is set to today; time
					// 450 gives 7:30. Calendar months start at 0, hence the +1.
					if (obj.getInt("day") == 0) {
						rule.distanceTime = obj.getInt("time");
						rule.date[0] = Calendar.getInstance().get(Calendar.YEAR);
						rule.date[1] = Calendar.getInstance().get(Calendar.MONTH)+1;
						rule.date[2] = Calendar.getInstance().get(Calendar.DATE);
						rule.time[0] = obj.getInt("time")/60;
						rule.time[1] = obj.getInt("time")%60;
					}
					// Only en equal to 1 enables the rule.
					rule.isEnable = obj.getInt("en") == 1 ? true : false;
					
					// With time 0, day is an absolute timestamp in seconds, shifted by the local
					// raw offset and formatted as yyyy/MM/dd/HH/mm/ss. The fixed substrings then
					// read year at 0 to 4, month at 5 to 7, day at 8 to 10, hour at 11 to 13 and
					// minute at 14 to 16. If day and time are both 0, both branches run and this
					// one overwrites the first.
					if (obj.getInt("time") == 0) {
						rule.day = obj.getInt("day")-TimeZone.getDefault().getRawOffset()/1000;
						String timesDate = StaticUtil.timesDate(rule.day, "yyyy/MM/dd/HH/mm/ss");
						rule.date[0] = Integer.valueOf(timesDate.substring(0, 4));
						rule.date[1] = Integer.valueOf(timesDate.substring(5, 7));
						rule.date[2] = Integer.valueOf(timesDate.substring(8,10));
						rule.time[0] = Integer.valueOf(timesDate.substring(11,13));
						rule.time[1] = Integer.valueOf(timesDate.substring(14,16));
					}
					JSONArray week = new JSONArray(obj.getString("week"));
					for (int j = 0; j < week.length(); j++) {
						rule.weekday[j] = week.getInt(j);
					}
					Config.rules.add(rule);
				}
				// UPDATERULE is sent once all rules are added, so the schedule screen reads a
				// complete list.
				if (Config.schedulleHandler != null) {
					Config.schedulleHandler.sendEmptyMessage(Config.UPDATERULE);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 修改名字
	 */
	private void parseResopnseName(JSONObject object){
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.EDITNAMEDATA;
			// The result code goes to the first registered of the modify-setting, device-setting
			// and socket-editing screens.
			if (Config.modifyDeviceSettingHandler != null) {
				Config.modifyDeviceSettingHandler.sendMessage(msg);
			}else if (Config.deviceSettingHandler != null) {
				Config.deviceSettingHandler.sendMessage(msg);
			}else if (Config.editSocketsHandler != null) {
				Config.editSocketsHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 设置手机/平板角色
	 * @param obj
	 */
	private void parseResopnseMasterSlave(JSONObject obj){
		try {
			Message msg = new Message();
			msg.arg1 = obj.getInt("code");
			msg.what = Config.SETMASTERSLAVEDATA;
			// The reply's code is forwarded only to the role setting screen; it is dropped if that
			// screen is not registered.
			if(Config.roleSettingHandler != null){
				Config.roleSettingHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void parseResopnseFeedBack(JSONObject object){
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.FEEDBACKDATA;
			// Only the feedback screen receives the result code, and only when it is registered.
			if(Config.helpAndFeedbackHandler != null){
				Config.helpAndFeedbackHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseResopnseCheckAppVersion(JSONObject object) {
		try {
			// The version code and download URL are stored in Config; the about screen reads them
			// after the switch case notifies it, even if this parse failed.
			JSONObject json = new JSONObject(object.getString("data"));
			Config.appVersionCode = json.getInt("versioncode");
			Config.appUrl = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void parseResopnseReset(JSONObject object) {
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.RESETDATA;
			// The reset result goes to the device setting screen, or to the main screen when that
			// screen is not registered.
			if (Config.deviceSettingHandler != null) {
				Config.deviceSettingHandler.sendMessage(msg);
			}else if (Config.mainHandler != null) {
				Config.mainHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void parseResopnseReboot(JSONObject object) {
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.REBOOTDATA;
			// The reboot result goes to the device setting screen first, otherwise to the reboot
			// screen.
			if (Config.deviceSettingHandler != null) {
				Config.deviceSettingHandler.sendMessage(msg);
			}else if(Config.rebootHandler != null){
				Config.rebootHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void parseResopnseChangePassword(JSONObject object) {
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.CHANGE_PASSWORD_DATA;
			// The password screen takes priority over the change-password screen, matching the
			// order used for errors in changePassword.
			if (Config.passwordHandler != null) {
				Config.passwordHandler.sendMessage(msg);
			}else if (Config.changePasswordHandler != null) {
				Config.changePasswordHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void parseResopnseEditNickName(JSONObject object) {
		try {
			Message msg = new Message();
			msg.arg1 = object.getInt("code");
			msg.what = Config.EDITNICKNAME_DATA;
			// Only the head portrait setting screen receives the nickname result, and only if
			// registered.
			if (Config.settingHeadPortHandler != null) {
				Config.settingHeadPortHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
