/*
 * Sends the keys of a list of apps to the checkAppList service and reports the reply to the
 * Handler given at construction. Unlike the other requests, it builds a plain NSMeapHttpRequest
 * and sends it by POST. JSON errors from building the body propagate out of checkapp instead of
 * being posted to the handler.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.util.HttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUninstallCheckRequest {
	
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * A success posts what 200 with the response object, and a failure posts what 400 with the
	 * exception. Neither sets arg1.
	 */
	public static final int MSG_SUCCESS = 200;
	public static final int MSG_FAILURE = 400;

	public AppUninstallCheckRequest(Context context,Handler handler) {
		this.mContext=context;
		this.mHandler=handler;
	}
	//检测应用是否已经卸载
	public void checkapp(List<AppBean> list) throws Exception{

		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.getHead().setDeviceId(AppUtil.getDeviceId(mContext))
				.setInteface("com.alritro.meap.api.app.service.IAppApiService")
				.setMethod("checkAppList");
		
		// The array parameter holds appList, with one object per app in list order, each carrying
		// its appKey and deviceType "android". An empty list still sends an empty appList, and a
		// null list throws before anything is sent.
		JSONObject jo = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (AppBean appbean : list) {
			JSONObject jo1 = new JSONObject();
			jo1.put("appKey", appbean.getAppKey());
			jo1.put("deviceType", "android");
			jsonArray.put(jo1);
		}
		jo.put("appList", jsonArray);
		
		request.getBody().putParameter("array", jo.toString());

		NSMeapHttpClient httpClient = new NSMeapHttpClient(mContext);
		HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, mContext) {
			@Override
			protected void onSuccess(int responseKind, Header[] headers, Object o) {
				super.onSuccess(responseKind, headers, o);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SUCCESS;
				msg.obj = o;
				NSMeapLogger.i("返回成功MESSAGE信息：" + msg.toString());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Exception error, String content) {
				super.onFailure(error, content);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_FAILURE;
				msg.obj = error;
				NSMeapLogger.e("返回失败MESSAGE信息：" + msg.toString());
				mHandler.sendMessage(msg);
			}
		};
		httpClient.post(request, dataBeanHttpResponseHandler);
	}
	

}
