/*
 * A Volley request that takes its method from the caller and sends no body. Its response is parsed
 * into a JSONObject on the worker thread and passed to the listener, while a body that isn't JSON,
 * or an unknown charset, becomes a ParseError for the error listener.
 */
package com.garvadex.home.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Volley请求，不带请求体，响应体解析为JSONObject；解析失败按错误返回
 */
public class JsonObjectDefaultGetRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;

	public JsonObjectDefaultGetRequest(int method, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded with the charset named in Content-Type, or UTF-8 when the header names none.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
