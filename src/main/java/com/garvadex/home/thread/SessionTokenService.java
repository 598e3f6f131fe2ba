/*
 * Runs a two-step login for the account in Config.globalUserInfo: it fetches a login key, then
 * logs in with that key. startSevice stores the calling activity in a static field and starts the
 * service only while that field is null. Results go to that activity's handler as message 10085
 * when login returns 200 and 10086 on the failure paths, and the field is then cleared so a later
 * start can run. One count field is shared by the request chains: each request increments it,
 * success resets it, and an error retries while it is at most 3.
 */
package com.garvadex.home.thread;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garvadex.home.actions.Config;
import com.garvadex.home.base.BaseActivity;
import com.garvadex.home.bean.UserInfo;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
import com.garvadex.home.lib.UrlCombin;
import com.garvadex.home.utils.StaticUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTokenService extends IntentService {
	/**
	 * Because the retry test runs after the increment, a chain makes up to four attempts: the
	 * first call sets 1, retries run at 2, 3 and 4, and the error seen at 4 gives up.
	 */
	int count = 0;
	
	public SessionTokenService() {
		super("SessionTokenService");
	}

	public SessionTokenService(String name) {
		super(name);
	}

	/**
	 * Its handler receives the result messages, and while it is non-null startSevice does nothing.
	 */
	static BaseActivity baseActivity;
	
	// 调用intent.setAction()时传入此字符串，BroadcastReceiver据此接收广播
	private static final String ACTION_RECV_MSG = "com.garvadex.home.intent.action.RECEIVE_MESSAGE";

	public static void startSevice(Context context) {
		if (baseActivity == null) {
			// The cast requires the context to be a BaseActivity; it happens before assignment, so
			// a failed cast leaves the field null.
			baseActivity = (BaseActivity) context;
			Intent in = new Intent(baseActivity, SessionTokenService.class);
			context.startService(in);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("onStart==="+startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand=="+flags+"=="+startId);
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each intent starts the key request for the current global account; login follows from
		// its callback.
		getLoginKey(Config.globalUserInfo.getUserAccount());
	}

	private void checkAppVersion(){
		count++;
		String url = UrlCombin.combinUrl(UrlCombin.CMD_CHECK_APP_VERSION, UrlCombin.checkAppVersion(this.getPackageName()));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(SessionTokenService.this, url, 
				new ICallback() {
					@Override
					public void onFinished(Object rusult) {
						JSONObject object = (JSONObject)rusult;
						try {
							int code = object.getInt("code");
							count = 0;
							if(code==401){//登录超时
								getLoginKey(Config.globalUserInfo.getUserAccount());
							}else{
								sendBroadcast(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(Object error) {
						if(count<=3){
							checkAppVersion();
							System.out.println("获取版本号超时。。。。。。");
						}else{
							sendBroadcast(false);
						}
					}
		});
		asyncTask.execute("");
	}
		
	
	String keys = "";
	/**
	 * 获取key
	 * @param username
	 */
	private void getLoginKey(String username){
		count++;
		String url = UrlCombin.combinUrl(UrlCombin.CMD_LOGIN_KEY, UrlCombin.getLoginKeyJson(username));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(SessionTokenService.this, url, 
				new ICallback() {
					@Override
					public void onFinished(Object rusult) {
						JSONObject dataObj = (JSONObject)rusult;
						JSONObject resultObj;
						try {
							int code  = dataObj.getInt("code");
							// The key sits in a nested JSON string under data, so it is parsed a
							// second time; it is kept in keys so login retries can reuse it.
							if(code==200){//{code:200,message:"success,data:{key:"12xx"}
								count = 0;
								resultObj = new JSONObject(dataObj.getString("data"));
								SessionTokenService.this.keys = resultObj.getString("key");
								UserInfo userInfo = Config.globalUserInfo;
								login(userInfo.getUserAccount(), userInfo.getPassWord(), SessionTokenService.this.keys, userInfo.getIsThirdLogin());
							}else{//加载三次
								// Any non-200 code is retried under the same count limit as a
								// network error.
								if(count<=3){
									getLoginKey(Config.globalUserInfo.getUserAccount());
								}else{
									System.out.println(count+"==获取key。。。。。。"+code);
									count=0;
									baseActivity.handler.sendEmptyMessage(10086);// 第三方登录失败
									// Clearing the static activity lets the next startSevice call
									// launch a new run.
									baseActivity = null;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(Object error) {
						if(count<=3){
							getLoginKey(Config.globalUserInfo.getUserAccount());
						}else{
							System.out.println(count+"==获取key超时。。。。。。");
							baseActivity.handler.sendEmptyMessage(10086);// 第三方登录失败
							count=0;
							baseActivity = null;
						}
					}
		});
		asyncTask.execute("");
	}
	
	/*
	 * 第三方登录
	 */
	private void login(String username, String password, String key, boolean isRevogiAccount){
		// count was reset to 0 by the successful key reply, so login gets its own four attempts.
		count++;
		String calaPassWord = null;
		// When the flag is false the sent password is the MD5 of the password with the key
		// appended, e.g. "abc" and key "k1" hash "abck1"; when true the stored password is sent
		// unchanged and the key is unused.
		if(!isRevogiAccount){
			calaPassWord = password + key;
			calaPassWord = StaticUtil.getMD5Str(calaPassWord);
		}else{
			calaPassWord = password;
		}
		
		String url = UrlCombin.combinUrl(UrlCombin.CMD_LOGIN, UrlCombin.loginJson(username, calaPassWord, isRevogiAccount));
		GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(SessionTokenService.this, url, 
				new ICallback() {
					@Override
					public void onFinished(Object rusult) {
						try {
							JSONObject object = (JSONObject)rusult;
							int code = object.getInt("code");
							// A non-200 login reply is final; only onError retries.
							if(code == 200){
								baseActivity.handler.sendEmptyMessage(10085);
								count = 0;
								baseActivity = null;
							}else{
								baseActivity.handler.sendEmptyMessage(10086);// 第三方登录失败
								count = 0;
								baseActivity = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(Object error) {
						if(count<=3){
							UserInfo userInfo = Config.globalUserInfo;
							// Retries reuse the stored key rather than requesting a new one.
							login(userInfo.getUserAccount(), userInfo.getPassWord(), keys, userInfo.getIsThirdLogin());
						}else{
							System.out.println("登录超时。。。。。。");
							System.out.println(count+"==获取code");
							sendBroadcast(false);//登录服务失败
							baseActivity.handler.sendEmptyMessage(10086);// 第三方登录失败
							count = 0;
							baseActivity = null;
						}
					}
		});
		asyncTask.execute("");
	}
	
	/**
	 * Receivers registered for ACTION_RECV_MSG in the default category get the outcome in the
	 * boolean extra "flag".
	 */
	public void sendBroadcast(boolean flag) {
        Intent broadcastIntent = new Intent();
        // 消息传递的主题，当你在另外一个应用中获取我们的广播的时候需要指定我们的主题
        broadcastIntent.setAction(ACTION_RECV_MSG);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("flag", flag);
        sendBroadcast(broadcastIntent);
    }
}
