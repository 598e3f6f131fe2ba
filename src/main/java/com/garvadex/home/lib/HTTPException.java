package com.garvadex.home.lib;

/**
 * http连接异常
 * */
public class HTTPException extends Exception {
	public static final int error = 0;

	public static final int fail = 1;

	// 1 网络异常
	public static final int code_no_network =30000;

	// 2 参数异常 :post filepath null or not file path ,post data null
	public static final int code_post_param_null = 30001;

	// 3 post 数据包含 不支持的编码异常
	public static final int code_post_param_unsupported_encoding = 30002;

	// 系统异常 :
	public static final int code_system_error = 40000;

	// 请求超时 :
	public static final int code_timeout = 40001;

	// 请求失败
	public static final int code_request_fail = 40002;

	private int stateCode = 0;

	public HTTPException(String detailMessage, int state) {
		super(detailMessage);
		this.stateCode = state;
	}

	public HTTPException(Exception e, int state) {
		super(e);
		this.stateCode = state;
	}
}
