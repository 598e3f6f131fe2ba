/*
 * A Volley request for raw bytes: parseNetworkResponse wraps the whole body in an in-memory stream
 * on the worker thread, with cache headers from the response, and deliverResponse hands that
 * stream to the listener.
 */
package com.garvadex.home.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Volley请求，返回响应体的输入流（如下载头像）
 */
public class InputStreamPostRequst extends Request<InputStream> {

	private final Response.Listener<InputStream> listener;

	public InputStreamPostRequst(int method, String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		// The body is already in memory, so reading the stream never blocks or needs the
		// connection.
		return Response.success(new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		listener.onResponse(response);
	}
}
