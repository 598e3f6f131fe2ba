/*
 * Sends one HTTP request described by an HttpAdapter and tries each candidate URL in turn until a
 * server answers with 200 or 206. send stores the adapter and its URL list in fields, builds a GET
 * or a POST whose body comes from the adapter's file, bytes or string, and runs it on the client
 * shared through ConfigLib. A successful response stream goes to the adapter's onResponseListener,
 * and log lines go to its onPrintLog. Connectivity is checked before every attempt, and having no
 * network aborts the whole call with an HTTPException.
 */
package com.garvadex.home.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommonHttpConnection {

	/** 网络配置信息，重试次数，如果某个服务器访问异常，尝试下一个服务器 */
	private int max_count = 1;

	private Context context = null;
	/**
	 * This field and urls are set at the start of every send and read by printLog, so one instance
	 * should serve one send at a time.
	 */
	private HttpAdapter httpAdapter = null;

	private List<String> urls = null;
	
	/**
	 * 发送http请求
	 * 
	 * @throws HTTPException
	 * */
	public boolean send(Context context, HttpAdapter httpAdapter)
			throws HTTPException {
		boolean flag = false;
		// Must come before setHttpAdapter, because getUrlList is handed this.context.
		this.context = context;

		setHttpAdapter(httpAdapter);

		max_count = urls.size();

		for (int i = 0; i < max_count; i++) {

			String url = urls.get(i);

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			// Checked before each URL; failing it throws out of send instead of moving on to the
			// next URL.
			if (checkNet(context) == -1) {
				printLog(HttpAdapter.LOG_LEVEL_INFO, "httpConnection -----> No Network");
				throw new HTTPException("no network!", HTTPException.code_no_network);
			}

			HttpUriRequest httpReq = null;
			// getMethod stores "GET" or "POST", so the comparison ignores case.
			if ("post".equalsIgnoreCase(httpAdapter.requestMethod)) {

				// 设置上传的内容 http post方法 请求服务器数据
				HttpPost post = new HttpPost(url);

				switch (httpAdapter.dataType) {
				case HttpAdapter.DATATYPE_FILE:
					// FILE类型 可以上传文件和数据
					if (httpAdapter.filePath == null) {
						printLog(HttpAdapter.LOG_LEVEL_INFO,"httpConnection -----> post filePath not null!");
						throw new HTTPException("post filePath not null!",HTTPException.code_post_param_null);
					}
					// An empty path is allowed and sends the POST with no body.
					if (!"".equalsIgnoreCase(httpAdapter.filePath)) {
						FileEntity fe = new FileEntity(new File(httpAdapter.filePath),"binary/octet-stream");
						post.setEntity(fe);
					}
					break;
				case HttpAdapter.DATATYPE_STREAM:
					// A null buffer also sends the POST with no body.
					if (httpAdapter.buff != null) {
						ByteArrayEntity bae = new ByteArrayEntity(httpAdapter.buff);
						post.setEntity(bae);
					}
					break;
				case HttpAdapter.DATATYPE_STRING:
					if (httpAdapter.data == null) {
						printLog(HttpAdapter.LOG_LEVEL_INFO,"httpConnection -----> post data not null!");
						throw new HTTPException("post data not null!",HTTPException.code_post_param_null);
					}
					try {
						StringEntity se = new StringEntity(httpAdapter.data,"utf-8");
						post.setEntity(se);
					} catch (java.nio.charset.UnsupportedCharsetException e) {
						// The random id goes only into the log line, not into the exception.
						String uuid = UUID.randomUUID().toString();
						printLog(HttpAdapter.LOG_LEVEL_INFO,"httpConnection -----> Exception : post data contains unsupported encoding <br>"+uuid);
						throw new HTTPException("post data contains unsupported encoding!",HTTPException.code_post_param_unsupported_encoding);

					}
					break;
				}
				httpReq = post;
			} else {
				
				System.out.println("Url=="+url);
				// 默认为get
				HttpGet get = new HttpGet(url);
				httpReq = get;
			}
			printLog(HttpAdapter.LOG_LEVEL_INFO,	"httpConnection -----> network. :" + currentNetType(context));
			printLog(HttpAdapter.LOG_LEVEL_DEBUG,	"httpConnection -----> request addr. :" + url);
			printLog(HttpAdapter.LOG_LEVEL_DEBUG,	"httpConnection -----> request method. :" + httpAdapter.requestMethod);
			printLog(HttpAdapter.LOG_LEVEL_DEBUG,	"httpConnection -----> request data. :" + httpAdapter.data);
			try {

				// ConfigLib builds the client once, so the timeouts from the first call apply to
				// every later request.
				DefaultHttpClient mHttpClient = ConfigLib.getHttpClient(httpAdapter.timeout, httpAdapter.timeout);

				HttpResponse response = mHttpClient.execute(httpReq);
				int code = response.getStatusLine().getStatusCode();
				printLog(HttpAdapter.LOG_LEVEL_INFO,	"httpConnection -----> code:" + code);
				// The adapter must read the content stream here, because it is not consumed again
				// after the callback.
				if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {// 请求成功
					HttpEntity he = response.getEntity();
					httpAdapter.onResponseListener(he.getContentLength(),
							he.getContent());
					flag = true;
					printLog(HttpAdapter.LOG_LEVEL_INFO, "httpConnection -----> send success");
					// Stops at the first success, so later fallback URLs are not contacted.
					break;
				} else {
					printLog(HttpAdapter.LOG_LEVEL_INFO, "httpConnection -----> " + url + " ==== 请求异常 code:"+ code);
					// The unused body is consumed so the pooled connection can be reused for the
					// next attempt.
					EntityUtils.consume(response.getEntity());
				}
			} catch (IOException e) {
				// Unreachable hosts and timeouts land here and the loop goes on to the next URL;
				// if every URL fails, send returns false.
				System.out.println("服务器未能解析主机地址:"+e.getMessage());
			}
		}

		return flag;
	}

	/** log信息 */
	private void printLog(int log_level, String message) {
		httpAdapter.onPrintLog(log_level, message);
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @return
	 */
	public int checkNet(Context context) {// 1为wifi，0为gprs网络，-1没有网络

		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null) {
			if (!net.isAvailable()) {
				return type;
			}
			type = net.getType();
		}
	
		String ssid=wifiManager.getConnectionInfo().getSSID();
		// Being connected to either of two named Wi-Fi SSIDs also reports -1, whatever the active
		// network type is.
		if(ssid != null && ("CMCC".equalsIgnoreCase(ssid) || "ChinaNet".equalsIgnoreCase(ssid))){
			type = -1; 
		}
		
		return type;
	}

	private void setHttpAdapter(HttpAdapter httpAdapter) {
		this.httpAdapter = httpAdapter;
		// 获取url列表
		urls = httpAdapter.getUrlList(context);
	}

	/** 当前的网络类型 */
	public String currentNetType(Context context) {
		String netType = "no_network";
		// Types other than mobile and Wi-Fi also report "no_network".
		switch (checkNet(context)) {
		case ConnectivityManager.TYPE_MOBILE:
			netType = "gprs";
			break;
		case ConnectivityManager.TYPE_WIFI:
			netType = "wifi";
			break;
		}
		return netType;
	}
}
