/*
 * Runs one form-encoded HTTP POST on its own thread and reports the outcome to the app through a
 * broadcast limited to the app's package. run calls doPostData, which checks the URL and
 * parameters, posts them with an Apache DefaultHttpClient and reads the whole response body line
 * by line; any failure yields an empty string. run then sends an ACTION_POST_RESPONSE intent
 * carrying the app id, URL and body, unless no context was given. Each instance is a Thread, so it
 * can be started only once.
 */
package com.obvivex.npns.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * http post数据线程类
 *
 */
public class NpnsHttpPostThread extends Thread {
	// 日志TAG
	public static String TAG = NpnsHttpPostThread.class.getSimpleName();
	
	// 发送http post请求后，使用广播返回响应数据
	private Context mContext = null;
	public static final String ACTION_POST_RESPONSE = "com.npns.android.intent.POSTRESPONSE"; 
	private int mAppId;

	// post 参数
	private String mUrl;
	private List<NameValuePair> mNameValuePairs = null;
	
	public NpnsHttpPostThread(Context context, String url, List<NameValuePair> nvPairs)
	{
		this.mContext = context;
		this.mUrl = url;
		this.mNameValuePairs = nvPairs;
	}
	
	/**
	 * Without this constructor mAppId stays 0, and the APPID extra then carries 0.
	 */
	public NpnsHttpPostThread(Context context, int appId, String url, List<NameValuePair> nvPairs)
	{
		this(context, url, nvPairs);
		this.mAppId = appId;
	}
	
	
	private String doPostData() {
		// A null or empty URL or a null parameter list skips the request, but run still
		// broadcasts, with an empty RESULT.
		if (TextUtils.isEmpty(mUrl) || mNameValuePairs == null) {
			NpnsLog.error(TAG,  "doPostData | param is error!");
			return "";
		}
		// 1. post
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(mUrl);
		try {
			post.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
			HttpResponse httpResponse = client.execute(post);
			if (httpResponse != null) {
				// 2. read data
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				StringBuilder strBuffer = new StringBuilder();
				String line = null;
				try {
					// readLine drops line terminators, so each line gets "\n" back; a body
					// "a\r\nb" becomes "a\nb\n".
					while ((line = in.readLine()) != null) {
						strBuffer.append(line + "\n");
					}
				} catch (IOException e) {
					NpnsLog.nmsPrintStackTrace(e);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						NpnsLog.nmsPrintStackTrace(e);
					}
				}
				NpnsLog.trace(TAG,  "post data to uri: " + mUrl + ", res: " + strBuffer.toString());
				return strBuffer.toString();
			}
		} catch (Exception e) {
			NpnsLog.nmsPrintStackTrace(e);
		} finally {
			// Runs on every path, including the return inside the try, so the client's connections
			// are released.
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	@Override
	public void run() {
		// No Runnable is passed to the Thread constructor, so this call does nothing.
		super.run();
		String resultStr = doPostData();
		
		// 3. send result
		if (null == mContext) {
			NpnsLog.error(TAG,  "mContext is null, do not sendBroadcast!");
		} else {
			// 4. send response broadcast
			try {
				Intent intent = new Intent(ACTION_POST_RESPONSE);
				// Limits delivery to receivers in the sending app's own package.
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("APPID", mAppId); 
				intent.putExtra("URL", mUrl); 
				intent.putExtra("RESULT", resultStr);
				mContext.sendBroadcast(intent);
				NpnsLog.trace(TAG, "sendBroadcast, action=" + ACTION_POST_RESPONSE);
			} catch (Exception e) {
				NpnsLog.nmsPrintStackTrace(e);
			}
		}
		
	}
}
