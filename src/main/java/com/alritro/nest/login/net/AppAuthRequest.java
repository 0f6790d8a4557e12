/*
 * Builds a GET request to the app API service with the device id in its head and sends it from
 * getRequest. The outcome comes back as a Message on the caller's Handler. Its what is
 * MSG_APP_AUTH_SUCCESS or MSG_APP_AUTH_FAILURE, obj holds the response object or the exception,
 * and arg1 carries the caller's index. Exceptions thrown while building or sending are reported
 * the same way as failed responses.
 */
package com.alritro.nest.login.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;

import org.apache.http.Header;

/**
 * 请求认证地址标识类
 */
public class AppAuthRequest extends BasePortalHttpRequest {

	public static final int MSG_APP_AUTH_SUCCESS = 103;

	public static final int MSG_APP_AUTH_FAILURE = 104;

	/**
	 * 请求认证地址标识
	 */
	private AppAuthRequest(Context context, String appKey, String isHot, int offset, int maxLength) {
		super(context);
		String deviceId = AppUtil.getDeviceId(context);
		getHead().setDeviceId(deviceId);
		getHead().setInteface("com.alritro.meap.api.app.service.IAppApiService")
				.setMethod("");
		getBody().putParameter("", "")
				.putParameter("", "")
				.putParameter("", "")
				.putParameter("", "")
				.putParameter("", "");
	}

	/**
	 * 获取认证地址，结果通过handler回传
	 */
	public static void getRequest(final Handler handler, Context context,
			final int index, String appKey, String isHot, int offset,
			int maxLength) {
		// Any exception while building or sending is printed and reported to the handler as a
		// failure.
		try {
			BasePortalHttpRequest authQuest = new AppAuthRequest(
					context, appKey, isHot, offset, maxLength);
			NSMeapHttpClient authClient = new NSMeapHttpClient(
					context);
			// 创建ResponseHandler对象
			NSMeapDataBeanHttpResponseHandler authHandler = new NSMeapDataBeanHttpResponseHandler(
					authQuest, context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responseKind);

					// obtainMessage takes a pooled Message bound to this handler, and sendMessage
					// queues it, so the caller's handleMessage runs on the thread owning that
					// handler's Looper.
					Message msg = handler.obtainMessage();
					// 为Handler消息的标识
					msg.what = MSG_APP_AUTH_SUCCESS;
					msg.obj = object;
					// Echoing index back lets a caller that starts several requests with one
					// handler match each reply to the request that produced it.
					msg.arg1 = index;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error);
					NSMeapLogger.d("content :: " + content);

					Message msg = handler.obtainMessage();
					// 为Handler消息的标识
					msg.what = MSG_APP_AUTH_FAILURE;
					// On failure obj carries the Exception rather than response data, so a
					// receiver must check what before casting obj.
					msg.obj = error;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}
			};
			// 发送Get请求
			authClient.get(authQuest, authHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_AUTH_FAILURE;
			msg.obj = e;
			msg.arg1 = index;
			handler.sendMessage(msg);
		}

	}
}
