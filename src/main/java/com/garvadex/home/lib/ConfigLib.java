package com.garvadex.home.lib;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ConfigLib {
	public static DefaultHttpClient instance;

	public static DefaultHttpClient getHttpClient(int rTimeOut, int sTimeOut) {
		if (instance == null) {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, rTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, sTimeOut);

			instance = new DefaultHttpClient(httpParameters);
		}

		return instance;
	}
}
