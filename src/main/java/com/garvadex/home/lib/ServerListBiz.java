/*
 * Fetches a list of server URLs on a background thread and keeps it in the app's private
 * SharedPreferences, where getServerList reads it back. initServerList starts a ServletListThread.
 * That thread builds a Base64-encoded JSON request with getParame and posts it through an
 * HttpAdapter handed to CommonHttpConnection. In the response callback it Base64-decodes the body,
 * takes the "urllist" array with parseResult and stores it with save. The list is kept as one
 * comma-joined string under the key "list", so getServerList returns an empty list until a
 * response has been saved.
 */
package com.garvadex.home.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListBiz {

/**
 * The preferences file is named after this class's fully qualified name, so save and getServerList
 * address the same file.
 */
private static final String sp_name = ServerListBiz.class.getName();
/**
 * Replaced on each initServerList call; a thread already running is not stopped, so two responses
 * may each overwrite the saved list.
 */
private ServletListThread slThread = null;
	
	/**
	 * 初始化servlet列表，在后台线程中请求并保存
	 * @param context
	 * @param appId
	 * @param cpid
	 * @param ver
	 * @param url
	 */
	public void initServerList(Context context, String appId, String cpid, String ver, String url) {

		this.slThread = new ServletListThread(context, appId, cpid, ver, url);
		this.slThread.start();
	}
	
	/**
	 * 获得servlet列表
	 * @param context
	 * @return
	 */
	public List<String> getServerList(Context context) {
		
		List<String> serverList = new ArrayList<String>();
		SharedPreferences preferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		String str = preferences.getString("list", "");
		// An empty or missing value yields an empty list; otherwise "a,b" splits into two entries,
		// and String.split drops trailing empty pieces.
		if (!"".equalsIgnoreCase(str)) {
			
			String[] strs = str.split(",");
			for (String s : strs) {
				serverList.add(s);
			}
			return serverList;
		}
		return serverList;
	}
	
	private void save(Context context, List<String> serverList) {
		
		String str = "";
		for (String s : serverList) {
			// Each entry gets a leading comma, e.g. [a, b] gives ",a,b"; replaceFirst below strips
			// only the first comma to leave "a,b", and an empty list stores "".
			str += "," + s;
		}
		str = str.replaceFirst(",", "");
		SharedPreferences preferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("list", str);
		edit.commit();
	}
	
	/**
	 * 获取绑定servlet参数
	 * @throws JSONException 
	 * 
	 */
	private String getParame(String appId, String cpid, String ver) throws JSONException {
		
		JSONObject messag = new JSONObject();
		messag.put("appid", appId);
		messag.put("cpid", cpid);
		messag.put("sdkupver", ver);
		// debug and ostype are fixed values sent with every request.
		messag.put("debug", "1");
		messag.put("ostype", "android");
		
		System.out.println(messag.toString());
		
		return Base64.encode(messag.toString().getBytes());
	}
	
	private List<String> parseResult(String result) throws JSONException {
		
		List<String> serverList = new ArrayList<String>();
		
		JSONObject resultObj = new JSONObject(result);
		JSONArray jsonArray = resultObj.getJSONArray("urllist");
		int size = jsonArray.length();
		for (int i=0; i<size; i++) {
			// Each array element is turned into text by string concatenation, so numbers or nested
			// values are stored in their string form.
			serverList.add(jsonArray.get(i)+"");
		}
		return serverList; 
	}
	
	/***
	 * 绑定servlet
	 * 
	 *
	 */
	class ServletListThread extends Thread {

		private Context context = null;
		private String appId = null;
		private String cpid = null;
		private String ver = null;
		private String url = null;
		
		/**
		 * 构造方法
		 * @param context
		 * @param appId
		 * @param cpid
		 * @param ver
		 * @param url
		 */
		public ServletListThread(Context context, String appId, String cpid, String ver, String url) {
			
			this.context = context;
			this.appId = appId;
			this.cpid = cpid;
			this.ver = ver;
			this.url = url;
		}
		
		@Override
		public void run() {
			try {
				send();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * 发送请求(内部调用)
		 * @throws JSONException 
		 * 
		 */
		private void send() throws JSONException {
			
			String sendJson = getParame(appId, cpid, ver);

			HttpAdapter httpAdapter = new HttpAdapter(url, HttpAdapter.METHOD_POST, sendJson) {
				
				@Override
				public void onResponseListener(long lastLength, InputStream data) {
					try {
						String result = getString(data);
						// An empty body returns before parsing and leaves the saved list as it
						// was; the finally block still runs.
						if (result == null || "".equalsIgnoreCase(result)) {
							return;
						}
						String new_result = new String(Base64.decode(result));
						List<String> serverList = parseResult(new_result);
						System.out.println("serverList.size = " + serverList.size());
						save(ServletListThread.this.context, serverList);
					} catch (JSONException e) {
					} catch (Exception e) {
						// Any failure other than JSONException lands here, but onPrintLog is
						// overridden with an empty body below, so nothing is logged.
						onPrintLog(LOG_LEVEL_INFO, "error: result fail; format fail or null;");
					} finally {
						// Cleared after every response, whether or not parsing succeeded.
						urlStandby1 = null;
					}
				}

				@Override
				public void onPrintLog(int log_level, String logStr) {
				}
			};
			httpAdapter.setServerListSwitch(false);
			try {
				// Exceptions from sending are swallowed, so a failed request leaves the previously
				// saved list in place.
				new CommonHttpConnection().send(context, httpAdapter);
			} catch (Exception e) {
			}
		}
	}

}
