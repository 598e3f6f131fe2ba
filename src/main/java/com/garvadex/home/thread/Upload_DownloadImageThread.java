/*
 * Runs one HTTP exchange on its own thread: a GET when built with only a URL, or a multipart POST
 * of an image file with text fields when built with params and a file. run follows isUpload, which
 * the chosen constructor sets. Each path reports to its own listener, which must be set before
 * start because it is called without a null check. Both requests take their client from
 * ConfigLib.getHttpClient with the two timeout constants. main and convertStreamToString stand
 * apart from that path.
 */
package com.garvadex.home.thread;

import com.garvadex.home.lib.ConfigLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload_DownloadImageThread extends Thread {
	private String mUrl;
	private File mImageFile;
	private boolean isUpload = false;
	/**
	 * 15 and 30 seconds in milliseconds, passed to ConfigLib.getHttpClient for every request.
	 */
	private static final int REQUEST_TIMEOUT = 15 *1000;
	private static final int SO_TIMEOUT = 30 * 1000;
	private DownloadImageListener mDownloadImageListener;
	private UploadImageListener mUploadImageListener;
	private Map<String, String> mParams;
	final String CHARSET = "utf-8";

	public interface DownloadImageListener {
		void downloadImageSuccess(InputStream inStream);
		void downloadImageFail();

	}

	public interface UploadImageListener {
		void uploadImageSuccess(JSONObject mJsonResult);
		void uploadImageFail(String error);

	}

	public Upload_DownloadImageThread(String url)  {
		mUrl = url;
		isUpload = false;
	}

	/**
	 * params must be non-null, because uploadFile iterates its entries.
	 */
	public Upload_DownloadImageThread(String url, Map<String, String> params, File file) {
		mUrl = url;
		mImageFile = file;
		mParams = params;
		isUpload = true;
	}

	public void setDownloadImageListener(DownloadImageListener downloadImageListener) {
		this.mDownloadImageListener = downloadImageListener;
	}

	public void setUploadImageListener(UploadImageListener uploadImageListener) {
		this.mUploadImageListener = uploadImageListener;
	}

	public void run() {
		if(isUpload) {
			uploadFile(mUrl, mParams, mImageFile);
		} else {
			download(mUrl);
		}
	}

	 /**
	  * A 200 reply hands the open entity stream to downloadImageSuccess, and this method does not
	  * close it; other statuses call no callback, and an IOException calls downloadImageFail.
	  */
	 public void download(String url) {
		HttpGet getMethod = new HttpGet( url );
		try {
			HttpResponse response = ConfigLib.getHttpClient(REQUEST_TIMEOUT, SO_TIMEOUT).execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if ( HttpStatus.SC_OK == statusCode ) {
				InputStream is = response.getEntity().getContent();
				mDownloadImageListener.downloadImageSuccess(is);
			}
		}catch (IOException e) {
			mDownloadImageListener.downloadImageFail();
			e.printStackTrace();
		}
	}


	 /**
	  * Fetches a fixed image URL with its own DefaultHttpClient and copies the body in 1024-byte
	  * chunks; try-with-resources closes both streams even if a write fails.
	  */
	 public static void main(String[] args) {
		HttpGet  httpGet = new HttpGet("http://203.0.113.48:8080/Test/test.jpg");
		 HttpClient client = new DefaultHttpClient();
		 try {
			HttpResponse response = client.execute(httpGet);
			 File file = new File("");
			 if (!file.exists()) {
				 file.mkdirs();
			}
			 try (InputStream inputStream = response.getEntity().getContent();
					 FileOutputStream fos = new FileOutputStream("")) {
				 byte[] data = new byte[1024];
				 int len;
				 while ((len = inputStream.read(data)) != -1) {
					 fos.write(data,0,len);
				 }
			 }

		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The file becomes a part named image and each params entry a UTF-8 text/plain part; a 200
	 * body is parsed as JSON for uploadImageSuccess, and other statuses call no callback.
	 */
	private void uploadFile(String uploadUrl, Map<String, String> params, File file) {
		HttpPost httpPost = new HttpPost(uploadUrl);
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipartEntityBuilder.addBinaryBody("image", file);
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		for(Entry<String, String> entry : params.entrySet()) {
			multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue(), contentType);
		}

		HttpEntity entity = multipartEntityBuilder.build();
		httpPost.setEntity(entity);
		try {
			HttpResponse response = ConfigLib.getHttpClient(REQUEST_TIMEOUT, SO_TIMEOUT).execute(httpPost);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity response_entity = response.getEntity();
				String str = EntityUtils.toString(response_entity);
				JSONObject mJsonObject = new JSONObject(str);
				mUploadImageListener.uploadImageSuccess(mJsonObject);
			}
		} catch (ClientProtocolException e1) {
			mUploadImageListener.uploadImageFail("ClientProtocolException");
			e1.printStackTrace();
		} catch (IOException e1) {
			mUploadImageListener.uploadImageFail("IOException");
			e1.printStackTrace();
		} catch (IllegalStateException e) {
			mUploadImageListener.uploadImageFail("IllegalStateException");
			e.printStackTrace();
		} catch (JSONException e) {
			mUploadImageListener.uploadImageFail("JSONException");
			e.printStackTrace();
		}
	}

	 /**
	  * Joins lines with no separator, so line breaks are lost; it decodes with the platform
	  * default charset, closes is in the finally block and, on a read error, returns what was read
	  * so far.
	  */
	 public String convertStreamToString(InputStream is) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
}
