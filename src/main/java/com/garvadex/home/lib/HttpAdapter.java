/*
 * Describes a single HTTP request for CommonHttpConnection: target URL, method, body kind, timeout
 * and fallback servers. Each constructor fixes dataType from the shape of its body argument
 * (string, form map, file path or byte array) and maps the integer method to "GET" or "POST".
 * Subclasses must supply onResponseListener to receive the response stream and onPrintLog for log
 * lines. getUrlList builds the ordered list of servers to try, and getString helps subclasses read
 * a response as UTF-8 text.
 */
package com.garvadex.home.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * http 请求
 */
public abstract class HttpAdapter {

	/**
	 * Static, so it is shared by every adapter; when non-empty it is appended as the last URL to
	 * try.
	 */
	public static String urlStandby1 = null;
	
	/**
	 * When true, getUrlList puts the ServerListBiz servers ahead of url.
	 */
	protected boolean serverListSwitch = false;
	
	/** 输出log等级:info */
	public static final int LOG_LEVEL_INFO = 0;
	/** 输出log等级:debug */
	public static final int LOG_LEVEL_DEBUG = 1;
	
	/**
	 * 超时
	 * */
	public int timeout = 10 *  1000;

	/**
	 * 文件
	 * */
	protected static final int DATATYPE_FILE = 0;

	/**
	 * 字节流
	 * */
	protected static final int DATATYPE_STREAM = 1;

	/**
	 * 字符串
	 * */
	protected static final int DATATYPE_STRING = 2;

	/**
	 * 表单
	 * */
	protected static final int DATATYPE_FORM = 3;

	public static final int METHOD_GET = 0;

	public static final int METHOD_POST = 1;

	/**
	 * 请求的文件路径
	 * */
	protected String filePath = null;

	/**
	 * 请求的数据
	 * */
	protected byte[] buff = null;

	/**
	 * 连接服务器地址
	 * */
	public String url = null;

	/**
	 * post 数据类型,表单 字符串 文件
	 * */
	public int dataType = -1;

	/**
	 * 请求方式 get post
	 * */
	public String requestMethod = "get";

	/**
	 * post 提交数据
	 * */
	public String data = null;
	/** 上传已经上传的字节长度 */
	public long passedLength = 0;
	/** 日志的标识 */
	public String log_tag = "";
	/** 上送的产品ID**/
	public String ghappid = null;
	/** 上送的渠道号 **/
	public String ghcpid = null;

    /** 响应的消息状态*/
	public String code=null;
	
	public Map<String,Object> map = null;
	
	/**
	 * The string constructor is also the one used for GETs; the string is simply ignored then.
	 */
	public HttpAdapter(String url, int method, String data) {
		this.url = url;
		this.requestMethod = getMethod(method);
		this.dataType = HttpAdapter.DATATYPE_STRING;
		this.data = data;
		this.passedLength = 0;
	}
	
	public HttpAdapter(String url, int method, Map<String,Object> data) {
		this.url = url;
		this.requestMethod = getMethod(method);
		this.dataType = HttpAdapter.DATATYPE_FORM;
		this.map = data;
		this.passedLength = 0;
	}
	
	public HttpAdapter(String url, int method, String filePath, long passedLength) {
		this.url = url;
		this.requestMethod = getMethod(method);
		this.dataType = HttpAdapter.DATATYPE_FILE;
		this.filePath = filePath;
		this.passedLength = passedLength;

	}
	
	public HttpAdapter(String url, int method, byte[] buff, long passedLength) {
		this.url = url;
		this.requestMethod = getMethod(method);
		this.dataType = HttpAdapter.DATATYPE_STREAM;
		this.buff = buff;
		this.passedLength = passedLength;
	}
	
	/**
	 * Any value other than METHOD_GET or METHOD_POST falls back to GET, e.g. 5 gives "GET".
	 */
	private String getMethod(int method) {
		String _method = "GET";

		switch (method) {
		case METHOD_GET:
			_method = "GET";
			break;
		case METHOD_POST:
			_method = "POST";
			break;
		}
		return _method;
	}


	/**
	 * 返回响应数据
	 * */
	public abstract void onResponseListener(long length, InputStream data);

	/**
	 * 打印日志
	 * */
	public abstract void onPrintLog(int log_level, String logStr);

	/**
	 * @return String 假如从is读的数据是乱码,请转换一下格式:如下 String date=new
	 *         String(this.getString(is).getBytes("ISO-8859-1"),"GBK");
	 */
	public String getString(InputStream data) {
		// Reads 10 KB chunks until end of stream and decodes once at the end, so a multibyte
		// character split across two chunks still decodes correctly.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String date = null;
		try {
			int count = 0;
			byte[] src = new byte[1024 * 10];
			while ((count = data.read(src)) != -1) {
				os.write(src, 0, count);
			}
			os.flush();
			// An IOException leaves date null, so callers can receive null; the input stream
			// itself is not closed here.
			date = os.toString("UTF-8");
			// 用UTF标准编码
		} catch (IOException e) {
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
				}
		}
		return date;
	}
	
	protected void setServerListSwitch(boolean serverListSwitch){
		this.serverListSwitch = serverListSwitch;
	}
	
	/**
	 * With the switch off, url "a" and standby "b", this returns ["a","b"]; with the switch on and
	 * servers s1 and s2 it returns ["s1","s2","a","b"].
	 */
	protected List<String> getUrlList(Context context){
		List<String> list = new ArrayList<String>();
		if(serverListSwitch){
			ServerListBiz biz = new ServerListBiz();
			List<String> serverList = biz.getServerList(context);
			list.addAll(serverList);
		}
		list.add(this.url);
		if (!(urlStandby1==null || "".equalsIgnoreCase(urlStandby1))) {
			list.add(urlStandby1);
		}
		return list;
	}
}
