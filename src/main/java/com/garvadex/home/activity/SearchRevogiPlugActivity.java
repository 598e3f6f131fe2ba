/*
 * Drives the plug-pairing screen. A three-minute countdown animates a progress ring while a chain
 * of handler messages does the pairing: it binds the plug to the account, then either sets the
 * plug's Wi-Fi mode or runs a smart link and a UDP search of the IPs it found, and then polls the
 * device list until the plug with Config.sn reports online. Replies and retries are routed through
 * the one handler, whose handleMessage advances the steps. Config.addNetWrok_type, read once into
 * scannResult, picks the path: "1" starts with the smart link, other values start with binding,
 * and only values other than "1" and "2" set the Wi-Fi mode after binding. The search ends on the
 * success or failure screen, or when the timer runs out.
 */
package com.garvadex.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UdpBroadcast;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.JsonObjectDefaultGetRequest;
import com.garvadex.home.utils.SharedPreferencesUtil;
import com.garvadex.home.utils.StaticUtil;
import com.garvadex.home.view.CustomDialog;
import com.garvadex.home.view.RippleBackgroundView;
import com.garvadex.home.view.SearchRevogiProgressView;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索Revogi插座界面
 * 
 * 用来搜索插座局域网的IP，以便控制
 */
public class SearchRevogiPlugActivity extends BaseActivity{
	private final String TAG = getClass().getName();
	/**
	 * Length of the countdown in milliseconds, and also the divisor that turns the remaining time
	 * into the ring angle in Mycount.onTick.
	 */
	private static final long THREE_MINUTES= 180000L;
	/**
	 * Message codes the handler switches on; 100 (open the success screen) and 185 (log in with
	 * the fetched key) are used as bare numbers alongside them.
	 */
	private static final int SEND_UDP_RECEIVER = 8;
	private static final int QUERY = 2;
	private final int DEVICES_JSON = 1;
	private final int QUERY_SUCCESS = 3;
	private final int QUERY_FAILURE = 4;
	public final int BING_ACCOUNT_PARS = 6;
	public final int BING_ACCOUNT = 256;
	public final int SET_WIFI_MODE = 7;
	/**
	 * True while a smart link run is under way; startSmartLink reads it to decide between starting
	 * and stopping.
	 */
	boolean isConncting = false;
	/**
	 * False whenever the next SEND_UDP_RECEIVER should pick its target IP afresh from mUrlList;
	 * that message sets it to true, and each Config.TIME_OUT flips it.
	 */
	private boolean siTimeOut = false;
	private Intent intent;
	private String mSecurity;
	private String mSsid;
	private String mWifiPwd;
	private Context mContext;
	private Mycount myCount;
	/**
	 * Chooses what QUERY does: true fetches the device list, and false first fetches a login key
	 * and logs in again. It turns false on a 401 reply or a server URL change, and true after a
	 * good login.
	 */
	private boolean mIsQueryDevice = true;
	private GetHttpAsyncTask asyncTask;
	
	private RippleBackgroundView mPippleBackgroundView; 
	private ImageView mCenterImage;
	private AnimationDrawable animDrawable;
	private SearchRevogiProgressView mSearchView;
	private CustomDialog customDialog;
	/**
	 * Module IPs reported by the smart link, in the order they arrived.
	 */
	private List<String> mUrlList  = new ArrayList<String>();
	/**
	 * Last ring angle set by onTick, falling from about 99 at the start to 0; QUERY_SUCCESS
	 * carries the ring on from this value.
	 */
	long time = 0;
	ISmartLinker sm;
	String scannResult;
	/**
	 * Count of candidate IPs still to try. It is set from mUrlList when the smart link completes
	 * and lowered by each found plug that is rejected; the IP at index size - 1 is the one picked
	 * next.
	 */
	private int size;
	/**
	 * Login key from the last GET_LOGIN_KEY_DATA reply, sent with the login in message 185.
	 */
	String key = "";



	@Override
	protected void getLayout() {
		// 设置沉浸式状态栏
		StaticUtil.setTint(this, R.color.edit_text);
		setContentView(R.layout.activity_search_revogi_plug);
		initTitleLayout();
	}

	@Override
	protected void initViews() {
		mPippleBackgroundView = (RippleBackgroundView)findViewById(R.id.content); 
		mCenterImage = (ImageView)findViewById(R.id.centerImage);
		mSearchView = (SearchRevogiProgressView)findViewById(R.id.progress);
	}

	@Override
	protected void initEvents() {
		// With the title bar's back control hidden, and onKeyDown turning the back key into a
		// prompt, neither one leaves the screen during the search.
		titleLeftTv.setVisibility(View.GONE);
		
	}

	@Override
	protected void inits() {
		// 按布局尺寸设置圆环大小
		mSearchView.setScale(mSearchView.getLayoutParams().width, mSearchView.getLayoutParams().height);
		titleLeftTv.setBackgroundResource(R.drawable.signup_arrow_select);
		mCenterImage.setBackgroundResource(R.anim.wifi_list_fast_anim);
		// mCenterImage must already be found by initViews; getBackground() yields the
		// AnimationDrawable from the resource just set, which Mycount starts and cancelCountDown
		// stops.
		animDrawable= (AnimationDrawable) mCenterImage.getBackground();
		
		findViewById(R.id.search_revogi_titel).setBackgroundColor(getResources().getColor(R.color.background));
		mContext = SearchRevogiPlugActivity.this;
		Config.loginHandler = null;
		Config.signUpHandler = null;
		// Registering handler here is what lets handleMessage pass its guard; the login and
		// sign-up handlers are cleared at the same time.
		Config.searchRevogiHandler = handler;
		scannResult = Config.addNetWrok_type;
		// For type "2" the intent is not read, so mSsid, mWifiPwd and sm stay null.
		if(!scannResult.equals("2")){
			intent = getIntent();
			sm = SnifferSmartLinker.getInstence();
			mSsid = intent.getStringExtra("SSID");
			mWifiPwd = intent.getStringExtra("PWD");
		}
		// Constructing Mycount already starts the animations and the first step of the search;
		// start() then only begins the 180 s countdown with 1 s ticks.
		myCount = new Mycount(THREE_MINUTES, 1000);
		myCount.start(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds the plug to the account with a GET built from Config.regId. The reply reaches
	 * parseResponse through BING_ACCOUNT_PARS, and a network error retries the binding after 3 s.
	 */
	public void bingAccount() {
		String url = UrlCombin.combinUrl(UrlCombin.CMD_BING_ACCOUNT, UrlCombin.bingAccountJson(Config.regId));
		JsonObjectDefaultGetRequest req = new JsonObjectDefaultGetRequest(
				com.android.volley.Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Message msg = Message.obtain();
						msg.obj = response;
						msg.what = BING_ACCOUNT_PARS;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("SearchRevogiActivity","绑定账号失败......");
						handler.sendEmptyMessageDelayed(BING_ACCOUNT, 3000);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
		}
	}
	
	/**
	 * Acts as a toggle: with no run active it starts one that broadcasts ssId and pwd, otherwise
	 * it stops the current run and clears the flag without starting another. If sm is still null,
	 * the multicast linker is used.
	 */
	private void startSmartLink(String ssId,String pwd){
		if(!isConncting){
			isConncting = true;
			if(sm==null){
				sm = MulticastSmartLinker.getInstance();
			}
			// Detaching the listener around stop() keeps whatever the stop raises away from
			// mSmartLinkListener; it is attached again for the new run.
			sm.setOnSmartLinkListener(null);
			sm.stop();
			sm.setOnSmartLinkListener(mSmartLinkListener);
			try {
				sm.start(mContext, pwd, ssId);
			} catch (Exception e) {
				System.out.println("加网异常..............");
				e.printStackTrace();
			}
		}else{
			sm.stop();
			isConncting = false;
		}
	}
	
	/**
	 * Each callback is posted to handler, so mUrlList, size and isConncting are changed on the
	 * handler's thread.
	 */
	OnSmartLinkListener mSmartLinkListener = new OnSmartLinkListener() {
		@Override
		public void onCompleted() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Example: with two modules linked, size is 2, so the first UDP search targets
					// mUrlList.get(1), the last IP reported.
					size = mUrlList.size();
					handler.sendEmptyMessage(SEND_UDP_RECEIVER);
					isConncting = false;
				}
			});
        }
        @Override
        public void onLinked(final SmartLinkedModule mdInfo) {
        	handler.post(new Runnable() {
				@Override
				public void run() {
					mUrlList.add(mdInfo.getModuleIP());
					System.out.println("UrlCombin.revogiDeviceURL==="+mdInfo.getModuleIP());
				}
			});
        }
        @Override
        public void onTimeOut() {
        	handler.post(new Runnable() {
				@Override
				public void run() {
					isConncting = false;
					// A timed-out run is restarted with the same SSID and password, again and
					// again until cancelCountDown detaches this listener.
					startSmartLink(mSsid, mWifiPwd);
				}
			});
        }
    };
    
    /**
     * 200 schedules the device query after 6 s. 400, 401 or an unreadable reply resends the mode
     * at once. Any other code schedules nothing, which leaves the countdown to end the search.
     */
    protected void parseWifiResponse(Message msg) {
		try {
			int code = ((JSONObject) msg.obj).getInt("code");
			if (200 == code) {
				Log.i(TAG,"设置wifi工作模式.........成功");
				handler.sendEmptyMessageDelayed(QUERY, 6000);
			} else if (400 == code || 401 == code) {
				Log.i(TAG,"设置wifi工作模式.........失败,重新绑定");
				setWifiWorkMode();
			}
		} catch (JSONException e) {
			setWifiWorkMode();
			e.printStackTrace();
		}
	}
	/**
	 * On 200, types other than "1" and "2" go on to the Wi-Fi mode step, and those two go straight
	 * to the device query after 4 s. 400, 401 or unreadable JSON rebinds after 3 s. Any other code
	 * schedules nothing.
	 */
	private void parseResponse( Message msg) {
		try {
			int code = ((JSONObject) msg.obj).getInt("code");
			if (200 == code) {
				Log.i(TAG,"账号绑定成功.........");
				if (!"1".equals(scannResult) && !"2".equals(scannResult)) {
					setWifiWorkMode();
				}else{
					handler.sendEmptyMessageDelayed(QUERY, 4000);
				}
			} else if (400 == code || 401 == code) {
				System.out.println("失败重新绑定=="+code);
				handler.sendEmptyMessageDelayed(BING_ACCOUNT, 3000);
			}
		} catch (JSONException e) {
			System.out.println("解析错误,重新绑定");
			handler.sendEmptyMessageDelayed(BING_ACCOUNT, 3000);
			e.printStackTrace();
		}
	}
	/**
	 * Sends mode 1 with the SSID, the password and the security value; mSecurity must hold a
	 * decimal integer, and only type "0" reads it from the intent. The reply reaches
	 * parseWifiResponse through SET_WIFI_MODE.
	 */
	private void setWifiWorkMode() {
		String message = UrlCombin.setWifiWorkMode(1,mSsid,mWifiPwd,Integer.parseInt(mSecurity));
		String url = UrlCombin.combinUrl(UrlCombin.CMD_WIFI_MODE, message);
		asyncTask = new GetHttpAsyncTask(mContext, url,
				new ICallback() {
					@Override
					public void onFinished(Object obj) {
							Message msg = Message.obtain();
							msg.what = SET_WIFI_MODE;
							msg.obj = obj;
							handler.sendMessage(msg);
					}

					@Override
					public void onError(Object obj) {
						// A failed request is sent again after 3 s; the failure and onDestroy drop the retry.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setWifiWorkMode();
							}
						}, 3000);
					}
				});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
    
    /**
     * The single handler that sequences the search. It is built with the activity, so its messages
     * run on the thread that created it; udpBroadcast is made on first use and then reused.
     */
    private Handler handler = new Handler() {
    	private UdpBroadcast udpBroadcast;

		@Override
		public void handleMessage(Message msg) {
			// Once onDestroy has let go of this handler, late replies of the search start nothing.
			if (Config.searchRevogiHandler != this) {
				return;
			}
			switch (msg.what) {
			case BING_ACCOUNT:
				bingAccount();
				break;
			case BING_ACCOUNT_PARS:
				parseResponse( msg);
				break;
			case SET_WIFI_MODE:
				parseWifiResponse(msg);
				break;
			// When mIsQueryDevice is false, the query first logs in again: GET_LOGIN_KEY returns
			// through GET_LOGIN_KEY_DATA, message 185 logs in with the key, and a good LOGINDATA
			// sets the flag back and queries again.
			case QUERY:
				if(mIsQueryDevice){
					getDeviceInfo();
				}else{
					System.out.println("login...................");
					Config.sendMsg(Config.GET_LOGIN_KEY, Config.globalUserInfo.getUserAccount(),
							"", SearchRevogiPlugActivity.this);
				}
				break;
			case DEVICES_JSON:
				// 解析获取到的设备json字符串
				parseDevicesJson((JSONObject) msg.obj);
				break;
			case QUERY_SUCCESS:
				// 加到设备列表后，通知界面显示控件
				isSuccess = true;
				// 避免 自动监测的时候角度大于100不能执行成功
				for (int i = (int) time; i < 300; i++) {
					// Example: success with 90 s left leaves time at 50, so angles 50 to 299 are
					// set in one pass and the ring ends at 299.
					mSearchView.setAngle(i);
				}
				// 延时跳转到连接成功界面
				handler.sendEmptyMessageDelayed(100, 1200);
				break;
			case 100:
				cancelCountDown();
				startActivity(ConnectSuccessActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(SearchRevogiPlugActivity.this);
				break;
			case QUERY_FAILURE:
				cancelCountDown();
				// 中断加网请求
				isConncting = true;
				// Clears every pending retry and the delayed message 100, so none of them runs
				// after the failure screen opens.
				handler.removeCallbacksAndMessages(null);
				// 跳转到连接失败界面
				startActivity(ConnectFailureActivity.class);
				defaultFinish();
				StaticUtil.enterAnimation(SearchRevogiPlugActivity.this);
				break;
			case Config.SEARCH_DEVICE:
				System.out.println(Config.sn.substring(4, 6));
				// Config.sn must be at least 6 characters long. A serial with "10" at characters 4
				// and 5, such as "ABCD10XY", is accepted: its stored names for the device and
				// sockets 1 to 6 are removed and binding starts. Any other serial uses up one
				// candidate and searches again.
				if (Config.sn.substring(4, 6).equals("10")) {
					SharedPreferencesUtil.removeData(SearchRevogiPlugActivity.this,
							Config.sn + "name");
					for (int i = 0; i < 6; i++) {
						SharedPreferencesUtil.removeData(SearchRevogiPlugActivity.this,
								Config.sn + (i + 1) + "name");
					}
					bingAccount();
				} else {
					size--;
					handler.sendEmptyMessage(SEND_UDP_RECEIVER);
				}
				break;
			case Config.LOGINDATA: //登录返回
				// A good login stores SERVER_URL under the account name and queries at once. Any
				// other result retries QUERY after 3 s, which fetches a new key while
				// mIsQueryDevice is false.
				if (msg.arg1 == 200) {
					SharedPreferencesUtil.setData(SearchRevogiPlugActivity.this, Config.globalUserInfo.getUserAccount(),
							UrlCombin.SERVER_URL);
					System.out.println("登录成功。。。。。。。。。。");
					mIsQueryDevice = true;
					handler.sendEmptyMessage(QUERY);
				} else {
					handler.sendEmptyMessageDelayed(QUERY, 3000);
				}
				break;
			case Config.SLAVESERVERDATA: //切换服务器返回状态
				disposeResopnseSlaveServer(msg.arg1, (JSONObject) msg.obj);
				break;
			case Config.NOTNET:
				handler.sendEmptyMessageDelayed(QUERY, 3000);
				break;
			case Config.GET_LOGIN_KEY_DATA:
				// A non-200 reply asks for the key again through QUERY; an unreadable 200 reply
				// schedules nothing further.
				if(msg.arg1 == 200){
					try {
						JSONObject inobj = new JSONObject(((JSONObject)msg.obj).getString("data"));
						key = inobj.getString("key");
						System.out.println("获取到了key=="+key);
						handler.sendEmptyMessage(185);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(QUERY);
				}
				break;
		
			case 185:
				Config.sendMsg(Config.LOGIN,Config.globalUserInfo.getUserAccount(), Config.globalUserInfo.getPassWord(),key,Config.globalUserInfo.getIsThirdLogin(), SearchRevogiPlugActivity.this);
				break;
				
			case SEND_UDP_RECEIVER:
				if (udpBroadcast == null) {
					udpBroadcast = new UdpBroadcast(mContext);
				}
				// 保证到第一次给局域网下的插座发送请求时根据局域网内的第一个IP地址发送，如果没有找到就用服务器的地址发送
				if (!siTimeOut) {
					siTimeOut = !siTimeOut;
					if (size > 0) {
						UrlCombin.revogiDeviceURL = mUrlList.get(size - 1);
					}
				}
				// A size of 0 still searches, using whatever UrlCombin.revogiDeviceURL already
				// holds. Only after case Config.SEARCH_DEVICE lowers size below 0 does the search end in failure.
				if (size >= 0) {
					udpBroadcast.SearchDev(handler, UrlCombin.revogiDeviceURL);
				} else {
					handler.sendEmptyMessage(QUERY_FAILURE);
				}
				break;
			case Config.TIME_OUT:
				// Each timeout flips siTimeOut, so after a send has set it, the retry 2 s later
				// picks its target from mUrlList again using the current size.
				siTimeOut = !siTimeOut;
				handler.sendEmptyMessageDelayed(SEND_UDP_RECEIVER,2000);
				break;
			default:
				break;
			}
		}
	};
	
	// 搜索成功后不再更新进度条
	boolean isSuccess = false;
	
	/**
	 * Binds the search to a fixed time limit: its end sends QUERY_FAILURE, and each tick redraws
	 * the ring until success.
	 */
	public class Mycount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public Mycount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 倒计时开始时候同时进行动画
			animDrawable.start();
			mPippleBackgroundView.startRippleAnimation();
			// Type "0" is the only one that reads the security value that setWifiWorkMode later
			// parses. "1" starts the smart link, and every other type goes straight to binding.
			if ("0".equals(scannResult)) {
				mSecurity = intent.getStringExtra("security");
				handler.sendEmptyMessage(BING_ACCOUNT);
			}else if ("1".equals(scannResult)) {
				startSmartLink(mSsid,mWifiPwd);
			}else{
				handler.sendEmptyMessage(BING_ACCOUNT);
			}
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(QUERY_FAILURE);
		}

		/**
		 * @param millisUntilFinished
		 *            The amount of time until finished.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (!isSuccess) {
				// 根据剩余时间换算进度条角度
				time = (100 * millisUntilFinished / THREE_MINUTES);
				mSearchView.setAngle(time);
			}

		}
	}
	
	
	/**
	 * On a 200 reply, adopts the server URL from the data object and logs in again without a key;
	 * any other code or unreadable data leaves everything as it was.
	 */
	private void disposeResopnseSlaveServer(int code, JSONObject obj) {
		if (code == 200) {
			try {
				UrlCombin.SERVER_URL = new JSONObject(obj.getString("data")).getString("url");
				Config.sendMsg(Config.LOGIN, Config.globalUserInfo.getUserAccount(), Config.globalUserInfo.getPassWord(),
						mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Stops the animations and the timer; it runs before either result screen opens and again from
     * onDestroy.
     */
    private void cancelCountDown() {
    	if(animDrawable.isRunning()){
    		animDrawable.stop();
    	}
    	mPippleBackgroundView.stopRippleAnimation();
		myCount.cancel();
		// The smart link ends with the search, so it broadcasts no more and restarts nothing.
		if (sm != null) {
			sm.setOnSmartLinkListener(null);
			sm.stop();
		}
	}
    
    /**
	 * 获取设备列表相关JSON
	 */
	private void getDeviceInfo() {
		// Asks for the device list for Config.sn; an error retries QUERY after 3 s.
		String messageJSON = UrlCombin.getDevicesJson(Config.sn);
		String url = UrlCombin.combinUrl(UrlCombin.CMD_GET_DEVICES, messageJSON);
		asyncTask = new GetHttpAsyncTask(this, url, new ICallback() {
			@Override
			public void onFinished(Object obj) {
				System.out.println("obj==" + obj.toString());
				Message message = Message.obtain();
				message.obj = obj;
				message.what = DEVICES_JSON;
				// The reply is handled by calling handleMessage directly rather than being queued.
				// It therefore runs on the thread that calls onFinished and is not removed by
				// removeCallbacksAndMessages, though the guard at the top of handleMessage still
				// applies.
				handler.handleMessage(message);

			}

			@Override
			public void onError(Object obj) {
				Log.e("SearchRevogiPlugActivity", "出错");
				handler.sendEmptyMessageDelayed(QUERY,3000);
			}
		});
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing of the search outlives the screen: not the countdown, the smart link, a queued
		// retry, the request under way nor the handler the update thread reaches.
		cancelCountDown();
		handler.removeCallbacksAndMessages(null);
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		Config.searchRevogiHandler = null;
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}
	
	/**
	 * 解析获取到的设备列表数据最终形成设备列表
	 */
	protected void parseDevicesJson(JSONObject jsonObject) {
		try {
			// On 401, QUERY switches to the login path and is retried after 3 s.
			if(jsonObject.getInt("code") == 401){
				mIsQueryDevice = false;
				handler.sendEmptyMessageDelayed(QUERY, 3000);
			}else{
				// Both data and its dev entry arrive as JSON text and are parsed again here.
				JSONObject dataobject = new JSONObject(jsonObject.getString("data"));
				JSONArray dataArray = new JSONArray(dataobject.getString("dev"));
				String url = dataobject.getString("url");
				// A server URL different from SERVER_URL is adopted, and after a fresh login the
				// list is requested again.
				if (!url.equals(UrlCombin.SERVER_URL)){
					mIsQueryDevice = false;
					UrlCombin.SERVER_URL = url;
					handler.sendEmptyMessageDelayed(QUERY, 3000);
				}else{
					// Only the first device in the list is checked; an empty list throws
					// JSONException and ends in the 3 s retry below.
					JSONObject singleObj = dataArray.getJSONObject(0);
					String sn = singleObj.getString("sn");
					int line = singleObj.getInt("line");
					if(Config.sn.equals(sn) && line == 1){
						Config.hswitch hswitch = new Config.hswitch();
						hswitch.sn = sn;
						hswitch.sak = singleObj.getString("sak");
						hswitch.mac = singleObj.getString("mac");
						hswitch.name = singleObj.getString("name");
						hswitch.ver = Float.valueOf(singleObj.getString("ver"));
						hswitch.ip = singleObj.getString("ip");
						hswitch.deviceType = Config.deviceType(hswitch.sn);
						// Device type 6 takes its socket names from pname; other types use the
						// device name as the first socket's name.
						if (hswitch.deviceType == 6) {
							JSONArray pnameArray = singleObj.getJSONArray("pname");
							for (int j = 0; j < pnameArray.length(); j++) {
								hswitch.pname[j] = pnameArray.getString(j);
							}
						} else {
							hswitch.pname[0] = hswitch.name;
						}
						// Only smartLink devices get 1.02 as nver, so a smartLink plug with ver
						// 1.01 is marked isNewVer, while plc and other types use an nver of 0.
						if (Config.devicesType(hswitch.sn).equals("plc")) {
							hswitch.nver = 0;
						} else if (Config.devicesType(hswitch.sn).equals(
								"smartLink")) {
							hswitch.nver = 1.02f;
						} else {
							hswitch.nver = 0;
						}
						if (hswitch.ver < hswitch.nver) {
							hswitch.isNewVer = true;
						}
						// The new entry replaces the first one with the same serial and is
						// appended at the end.
						for(int i = 0; i<Config.hswitchs.size(); i++){
							if(hswitch.sn.equals(Config.hswitchs.get(i).sn)){
								Config.hswitchs.remove(i);
								break;
							}
						}
						Config.hswitchs.add(Config.hswitchs.size(), hswitch);
						//通知界面 搜索成功
						handler.sendEmptyMessage(QUERY_SUCCESS);
					}else{
						handler.sendEmptyMessageDelayed(QUERY, 3000);
					}	
				}
			}
		} catch (JSONException e) {
			handler.sendEmptyMessageDelayed(QUERY, 3000);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switchWlan();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Shows a prompt whose single button just closes it; the dialog is kept in customDialog so
	 * that onDestroy can dismiss it.
	 */
	public void switchWlan() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.searh_prompt));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customDialog = builder.create();
		customDialog.show();
	}

	@Override
	public void doing() {

	}
}
