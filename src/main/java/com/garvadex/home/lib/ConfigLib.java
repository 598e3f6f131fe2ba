package com.garvadex.home.lib;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ConfigLib {
	public static DefaultHttpClient instance;

	public static DefaultHttpClient getHttpClient(int rTimeOut, int sTimeOut) {
		if (instance == null) {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, rTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, sTimeOut);

			// Requests overlap (the polls), so the client needs a connection manager that serves several at once.
			instance = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParameters);
		}

		return instance;
	}
}
