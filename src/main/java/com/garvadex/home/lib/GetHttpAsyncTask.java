/*
 * Runs a GET for one URL on an AsyncTask background thread and hands the parsed JSON object back
 * through an ICallback on the UI thread. doInBackground builds an HttpAdapter whose response
 * callback reads the body into a string and parses it into mJsonObject, then sends it through
 * CommonHttpConnection. onPostExecute then calls onFinished with that object, or onError when no
 * JSON was produced.
 */
package com.garvadex.home.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务获取数据
 */
public class GetHttpAsyncTask extends AsyncTask<String, String, String> {
	public static final String TAG = "GetHttpAsyncTask";
	private Context context;
	private ICallback callback;
	/**
	 * Written by the response callback on the background thread and read in onPostExecute; it
	 * stays null on HTTP failure, network errors or invalid JSON.
	 */
	private JSONObject mJsonObject;
	private String url;

	public GetHttpAsyncTask(Context c, String url, ICallback callback) {
		this.context = c;
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected String doInBackground(String... params) {
		// The execute arguments are ignored; the URL comes from the constructor, and the result
		// travels in mJsonObject rather than the return value.
		send(url);
		return null;
	}

	private void send(String url) {
		// The empty string makes this a string-type adapter, but the GET branch of
		// CommonHttpConnection never uses the data.
		HttpAdapter ha = new HttpAdapter(url, HttpAdapter.METHOD_GET, "") {

			@Override
			public void onResponseListener(long length, InputStream data) {
				if (data != null) {
					try {
						// Lines are joined without separators, so "{\"a\":\n1}" becomes
						// "{\"a\":1}", which is harmless for JSON.
						String response = convertStreamToString(data);
						Log.i(TAG, "resopnse=" + response);
						mJsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPrintLog(int log_level, String logStr) {
			}

			public String convertStreamToString(InputStream is) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return sb.toString();
			}
		};

		try {
			// A new connection object per task; an HTTPException such as no network is only
			// printed, leaving mJsonObject null so onError follows.
			new CommonHttpConnection().send(this.context, ha);
		} catch (HTTPException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread; exactly one callback fires, and onError always receives an empty
		// string.
		if(mJsonObject != null){
			callback.onFinished(mJsonObject);
		}else{
			System.out.println("..........................");
			callback.onError("");
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
