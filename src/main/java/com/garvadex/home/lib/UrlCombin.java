/*
 * Builds request URLs for an HTTP API that takes a numeric or string command code plus a JSON body
 * in the query string. Each static builder makes one fresh JSONObject from its arguments and
 * returns the object's text. The combinUrl overloads URL-encode that text into a json parameter
 * next to a cmd parameter taken from the constants below. Int codes go to SERVER_URL or to a given
 * device host; String codes go to the device-host field. Both base addresses are public statics
 * read at call time, so whatever they hold when combinUrl runs decides where the request goes.
 */
package com.garvadex.home.lib;

import android.annotation.SuppressLint;
import android.util.Log;

import com.garvadex.home.utils.StaticUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class UrlCombin {
	
	/**
	 * Public and non-final, so other code may replace it; both int-command combinUrl overloads
	 * read the current value when called. It starts equal to MAIN_SERVER_URL.
	 */
	public static String SERVER_URL = "http://en.server.example:80//services/ajax.html";
	public static String revogiDeviceURL = "";
	
	
	/**
	 * Int codes are formatted by combinUrl with %03d. Every int code here already has three
	 * digits, so the padding leaves them as written (517 gives cmd=517). It would only change
	 * values below 100: 5 would give cmd=005.
	 */
	public static final int CMD_GET_SENSE_NOW_DATA = 517;
	public static final int CMD_GET_SEOR_RULE = 518;
	/**
	 * UpdatePlug
	 */
	public static final int CMD_UPDATE_PLUG = 210;
	/**
	 * 传感器编辑规则
	 */
	public static final int CMD_SENSE_EDIT_RULE = 225;

	
	public static final int CMD_SLAVE_SERVER_URL = 100;
	public static final int CMD_SIGNUP = 109;
	public static final int CMD_PASSWORD = 113;
	public static final int CMD_LOGIN_KEY = 102;
	public static final int CMD_LOGIN = 103;
	public static final int CMD_EDIT_NICKNAME = 117;
	/**
	 * String codes go through combinUrl(String, String), which inserts them unchanged with %s, so
	 * the leading zeros written here are exactly what is sent.
	 */
	public static final String CMD_WIFI_MODE = "001";
	public static final String CMD_GET_APWIFI = "002";
	public static final String CMD_BING_ACCOUNT = "005";
	public static final int CMD_GET_DEVICES = 500;
	public static final int CMD_FIRMWARE = 501;
	public static final int CMD_GET_ENERGY = 510;
	public static final int CMD_GET_NOW_WATT = 511;
	public static final int CMD_GET_MASTER_SLAVE = 512;
	public static final int CMD_EDIT_NAME = 201;
	public static final int CMD_SET_MASTER_SLAVE = 202;
	public static final int CMD_FACTORY_RESET = 120;
	public static final int CMD_EDIT_RULE = 203;
	public static final int CMD_GET_RULE = 514;
	public static final int CMD_GET_TIMER = 515;
	public static final int CMD_SET_TIMER = 204;
	/**
	 * Same digits as the int CMD_FACTORY_RESET, but as a String it can only be used with the
	 * device-host overload.
	 */
	public static final String CMD_RESTART_DEVICE = "120";
	public static final int CMD_SET_STATUS = 200;
	public static final int CMD_FEEDBACK = 115;
	public static final int CMD_CHECK_APP_VERSION = 602;
	public static final int CMD_SET_REBOOT = 206;
	public static final int CMD_GET_REBOOT = 516;
	public static final int CMD_GET_PHOTO_URL = 519;
	
	public static final int CMD_CHANGE_PASSWORD=118;
	
	public static final int CMD_GET_TEM_HISTORY = 521;
	public static final int CMD_GET_DOOR_SENSOR_HISTORY = 522;
	
	/**
	 * Final, so it keeps this address even if SERVER_URL is reassigned.
	 */
	public final static String MAIN_SERVER_URL = "http://en.server.example:80//services/ajax.html";
	/**
	 * A bare host name with no scheme, port or path, unlike the two URL fields above.
	 */
	public final static String NETWORK_CHECK_URL = "en.server.example";
	
	
	/**
	 * 注册json
	 * @param username 用户名
	 * @param password 密码
	 * @param name 昵称
	 * @return
	 */
	public static String signupJson(String username,String password,
			String name){
		// Every builder creates a new JSONObject per call, so calls share no state. org.json
		// removes a key that is put with a null value, so a null username, password or name leaves
		// that field out rather than writing null.
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("username", username);
			mJsonObject.put("password", password);
			mJsonObject.put("name", name);
			// oem is a fixed number written the same way on every signup, not taken from the
			// caller.
			mJsonObject.put("oem", 10);  
		} catch (JSONException e) {
			// The JSONException is only printed. The method still returns the object built so far,
			// so a caller gets a string even on failure and cannot tell that a field is missing.
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 密码找回json
	 * @param username 用户名
	 * @return
	 */
	public static String passwordJson(String username){
		JSONObject mJsonObject = new JSONObject();
		try {
			
			mJsonObject.put("username", username);
			// type and language are fixed; only username varies, giving
			// {"username":"a","type":0,"language":1} for "a".
			mJsonObject.put("type", 0);
			mJsonObject.put("language", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	/**
	 * 获取服务器地址url
	 * @param username 用户名
	 * @return
	 */
	public static String slaveServerJson(String username){
		// Produces the same one-field body as getLoginKeyJson. The two requests differ only in the
		// cmd code passed to combinUrl with them.
		JSONObject mJsonObject = new JSONObject();
		try {
			
			mJsonObject.put("username", username);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 获取登录秘钥json
	 * @param username
	 * @return
	 */
	public static String getLoginKeyJson(String username){
		JSONObject mJsonObject = new JSONObject();
		try {
			
			mJsonObject.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 绑定账号json
	 * @param regid
	 * @return
	 */
	public static String bingAccountJson(String regid){
		JSONObject mJsonObject = new JSONObject();
		try {
			
			mJsonObject.put("regid", regid);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 入网配置
	 * @param mode 模式
	 * @param ssid wifiSsid
	 * @param password 密码
	 * @param security
	 * @return
	 */
	public static String setWifiWorkMode(int mode,String ssid,
			String password,int security){
		
		// mode and security are written as JSON numbers, and ssid and password as strings, exactly
		// as passed; nothing is range-checked here.
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("mode", mode);
			mJsonObject.put("ssid", ssid);
			mJsonObject.put("password", password);
			mJsonObject.put("security", security);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 登录
	 * @param username 用户名
	 * @param password 密码
	 * @return
	 */
	public static String loginJson(String username,String password,boolean isRevogiAccount){
		
		JSONObject mJsonObject = new JSONObject();
		try {
			// When the flag is set, nocheck=1 is added and a line goes to standard output.
			// Otherwise the key is absent rather than 0, so the body has three fields instead of
			// four.
			if (isRevogiAccount) {
				System.out.println("第三方登录。。。。。。。。。。。。。。。。。。。。。。。。");
				mJsonObject.put("nocheck", 1);
			}
			mJsonObject.put("username", username);
			mJsonObject.put("password", password);
			// mobile is fixed at 1 in every login body.
			mJsonObject.put("mobile", 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 编辑昵称
	 * @param username 用户名
	 * @param name 昵称
	 * @return
	 */
	public static String editNickName(String username,String name){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("username", username);
			mJsonObject.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 获取设备json
	 * @param sn 
	 * @return
	 */
	public static String getDevicesJson(String sn){
		JSONObject mJsonObject = new JSONObject();
		try {
			// This body names the device under the key dev, where the other device builders use
			// sn.
			mJsonObject.put("protocol", 3);
			mJsonObject.put("dev", sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 编辑插口名字
	 * @param sn
	 * @param port 插口号
	 * @param name 插口名字
	 * @return
	 */
	public static String editName(String sn,int port,String name){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("port", port);
			mJsonObject.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 获取主从
	 * @param sn sn
	 * @return
	 */
	public static String getMasterSlave(String sn){
		// Unlike setMasterSlave, this body carries only sn and no protocol field.
		JSONObject mJsonObject = new JSONObject();
		try { 
			mJsonObject.put("sn", sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 设置主从
	 * @param sn
	 * @param master
	 * @param limit
	 * @return
	 */
	public static String setMasterSlave(String sn,int master[],int limit){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			
			// The master array is copied in order, so {1,0,1} becomes "master":[1,0,1] and an
			// empty array gives []. A null array throws NullPointerException, which the
			// JSONException handler does not catch.
			JSONArray masterArray = new JSONArray();
			for(int i = 0;i < master.length;i++){
				masterArray.put(i, master[i]);
			}
			mJsonObject.put("master", masterArray);
			
			mJsonObject.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 设备恢复出厂设置
	 * @param sn
	 * @return
	 */
	public static String factoryReset(String sn){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			// op is fixed at 2 here and at 0 in plcResetDevice. Apart from op, the two bodies
			// differ only in that this one adds protocol.
			mJsonObject.put("op", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	/**
	 * plc reset 
	 * @param sn
	 * @return
	 */
	public static String plcResetDevice(String sn){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("sn", sn);
			mJsonObject.put("op", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 编辑规则
	 * @param sn sn
	 * @param mode 模式
	 * @param id 编号
	 * @param en 开关
	 * @param port 插口
	 * @param day
	 * @param time
	 * @param week
	 * @return
	 */
	public static String editRule(String sn,int mode,int id,int en,int port[],
			int day,int time,int week[]){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("mode", mode);
			mJsonObject.put("id", id);
			mJsonObject.put("en", en);
			
			// port and week are copied into JSON arrays in order. Both must be non-null because
			// .length is read, and a NullPointerException escapes the catch. time stays a single
			// number here, while editSenseRule sends an array.
			JSONArray portArray = new JSONArray();
			for(int i = 0;i < port.length;i++){
				portArray.put(i, port[i]);
			}
			mJsonObject.put("port", portArray);
			
			
			mJsonObject.put("day", day);
			mJsonObject.put("time", time);
			
			JSONArray weektArray = new JSONArray();
			for(int i = 0;i < week.length ;i++){
				weektArray.put(i, week[i]);
			}
			mJsonObject.put("week", weektArray);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	

	/**
	 * 编辑传感器规则
	 * @param sn
	 * @param mode
	 * @param id
	 * @param en
	 * @param tagsn
	 * @param port
	 * @param week
	 * @param spk
	 * @param delay
	 * @param time
	 * @param seorid
	 * @param cond
	 * @param data
	 * @return
	 */
	public static String editSenseRule(String sn, int mode, int id, int en,
			String tagsn, int[] port, int[] week, int spk, int delay,
			int[] time, int seorid, int cond, int data) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("mode", mode);
			mJsonObject.put("id", id);
			mJsonObject.put("en", en);
			// tagsn is the only String besides sn in this body; if it is null, the key is dropped.
			mJsonObject.put("tagsn", tagsn);
			
			JSONArray portArray = new JSONArray();
			for(int i = 0;i < port.length;i++){
				portArray.put(i, port[i]);
			}
			mJsonObject.put("port", portArray);
			
			JSONArray weektArray = new JSONArray();
			for(int i = 0;i < week.length ;i++){
				weektArray.put(i, week[i]);
			}
			mJsonObject.put("week", weektArray);
			
			mJsonObject.put("spk", spk);
			mJsonObject.put("delay", delay);
			
			//time

			JSONArray timeArray = new JSONArray();
			for(int i = 0;i < time.length ;i++){
				timeArray.put(i, time[i]);
			}
			mJsonObject.put("time", timeArray);
			
			
			mJsonObject.put("seorid", seorid);
			mJsonObject.put("cond", cond);
			mJsonObject.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 获取规则列表
	 * @param sn sn
	 * @param page 页码
	 * @return
	 */
	public static String getRule(String sn,int page){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			// page is passed through unchanged, with no lower bound enforced.
			mJsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}

	/**
	 * 控制插口延迟
	 * @param sn
	 * @param port
	 * @param switc
	 * @param start
	 * @param delay
	 * @return
	 */
	public static String setTimer(String sn,int port,int switc,
			int start,int delay){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("port", port);
			// The key is switch, a Java keyword that cannot be a parameter name, so the value
			// arrives as switc.
			mJsonObject.put("switch", switc);
			mJsonObject.put("start", start);
			mJsonObject.put("delay", delay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 取得可用的延迟
	 * @param sn
	 * @param port
	 * @return
	 */
	public static String getTimer(String sn,int port){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("port", port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 获取当前功率
	 * @param sn
	 * @return
	 */
	public static String getNowWatt(String sn[]){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			
			 // Here sn is a JSON array of several serials rather than one string, so {"A","B"}
			 // gives "sn":["A","B"] and one request covers many devices.
			 JSONArray snArray = new JSONArray();
			for(int i = 0;i < sn.length;i++){
				snArray.put(i, sn[i]);
			}
			mJsonObject.put("sn", snArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	

	/**
	 * 获取传感器当前数据
	 * @param sn
	 * @return
	 */
	public static String getSenseNowData(String sn){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	

	
	/**
	 * 设置状态
	 * @param sn
	 * @param port
	 * @param state
	 * @return
	 */
	public static String setStatus(String sn,int port,int state){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("port", port);
			// state is sent as given; any int is accepted.
			mJsonObject.put("state", state);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 用电量
	 * @param sn
	 * @param type
	 * @param time
	 * @return
	 */
	public static String getEnergy(String sn,int type,String time){
		
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("type", type);
			// time is first replaced by StaticUtil.timeToZero(type, time), and that adjusted
			// string, not the caller's original, is passed to StaticUtil.timesTamp. Swapping the
			// two steps would derive the stored value from the unadjusted string.
			time=StaticUtil.timeToZero(type,time);
			mJsonObject.put("time",StaticUtil.timesTamp(time));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 传感器温度数据
	 * @param sn
	 * @return
	 */
	public static String getTemHistory(String sn,int id,int type,String time){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("id", id);
			mJsonObject.put("type", type);
			// Uses the same two-step time conversion as getEnergy, with an extra id field.
			time=StaticUtil.timeToZero(type, time);
			mJsonObject.put("time", StaticUtil.timesTamp(time));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	//传感器门感历史记录
	public static String getDoorSensorHistory(String sn,int id,int curPage,int number){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("id", id);
			// curPage is written under the key index and the page size under number, so this body
			// has no page key.
			mJsonObject.put("index", curPage);
			mJsonObject.put("number", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	

	/**
	 * 提交反馈
	 * @param title
	 * @param content
	 * @param model
	 * @param osver
	 * @param appver
	 * @return
	 */
	public static String feedBack(String title,String content,String model,
			String osver,String appver){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("title", title);
			mJsonObject.put("content", content);
			mJsonObject.put("model", model);
			mJsonObject.put("osver", osver);
			mJsonObject.put("appver", appver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 检测版本
	 * @param packag
	 * @return
	 */
	public static String checkAppVersion(String packag){
		JSONObject mJsonObject = new JSONObject();
		try {
			// The key is package, a Java keyword, so the parameter carries a different spelling.
			mJsonObject.put("package", packag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 断线重连
	 * @param sn
	 * @param en
	 * @param port
	 * @return
	 */
	public static String setReboot(String sn,int en,
                                   int port[]){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("protocol", 3);
			mJsonObject.put("sn", sn);
			mJsonObject.put("en", en);
			
			// The ports are copied in order as in editRule, so a null port array throws
			// NullPointerException before the body is returned.
			JSONArray portArray = new JSONArray();
			for(int i = 0; i < port.length;i++){
				portArray.put(i, port[i]);
			}
			mJsonObject.put("port", portArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mJsonObject.toString();
	}
	
	/**
	 * 获取断线重连
	 * @param sn
	 * @return
	 */
	public static String getReboot(String sn){
		JSONObject mJsonObject = new JSONObject();
		try {
			// Only sn is sent; unlike setReboot, there is no protocol field.
			mJsonObject.put("sn", sn);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	/**
	 * 获取图片地址
	 * @param type
	 * @return
	 */
	public static String getPhotoUrl(int type){
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("type", type);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}
	
	
	//修改密码
	public static String setChangePassword(String username, String auth, String password) {
		JSONObject mJsonObject = new JSONObject();
		try {
			// All three values are strings, and a null one is omitted from the body rather than
			// sent as null.
			mJsonObject.put("username", username);
			mJsonObject.put("auth", auth);
			mJsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}

	/**
	 * url 组合
	 * @param cmd 命令号
	 * @return
	 */
	public static String combinUrl(int cmd,String json){
		// If encoding fails, url is never extended, so the caller gets the bare SERVER_URL with no
		// query.
		String url = SERVER_URL ;
		
		try {
			// json may carry passwords, so it is not logged
			Log.i("UrlCombin", "request="+SERVER_URL + "?cmd="
					+ cmd);
			// %03d pads the code to at least three digits, and URLEncoder applies form encoding.
			// For cmd 100 with {"a":"b c"} this appends ?cmd=100&json=%7B%22a%22%3A%22b+c%22%7D. A
			// null json throws NullPointerException, which is not caught.
			url = url+String.format("?cmd=%03d&json=%s", cmd,URLEncoder.encode(json, "UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Url combin
	 * @param cmd
	 * @return
	 */
	public static String combinUrl(String cmd,String json){
		String url = "http://"+revogiDeviceURL;
		try {
			Log.i("UrlCombin", "request="+url + "?cmd="
					+ cmd);
			// %s inserts the String command unchanged, so a code like "001" keeps its zeros
			// without padding.
			url = url+String.format("?cmd=%s&json=%s", cmd,URLEncoder.encode(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * url 组合
	 * @param cmd 命令号
	 * @param json json
	 * @param isRound 是否是设备直连
	 * @param deviceUrl 设备服务器地址
	 * @return
	 */
		public static String combinUrl(int cmd,String json,boolean
	isRound,String deviceUrl){
			String url;
			if(isRound){
				url = "http://"+deviceUrl;
			}else{
				url = SERVER_URL;
			}
		
			try {
				Log.i("UrlCombin", "request="+url+ "?cmd="
						+ cmd);
				// Both branches end in the same ?cmd=...&json=... suffix as the two-argument int
				// overload.
				url = url+String.format("?cmd=%03d&json=%s", cmd,URLEncoder.encode(json, "UTF-8"));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return url;
		}

}
