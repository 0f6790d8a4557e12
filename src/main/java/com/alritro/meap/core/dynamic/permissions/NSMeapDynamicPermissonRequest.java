/*
 * Builds a call to the manager interface's getUserAuth method, carrying the device id in the head
 * and the app key and user id in the body. syncRequest sends it on the calling thread. It turns
 * any exception into a Message with what 505 and the exception in obj, so callers check what
 * instead of catching.
 */
package com.alritro.meap.core.dynamic.permissions;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 动态权限请求：向服务端获取用户的角色、元素、操作权限（返回 getUserAuth.role）
 */
class NSMeapDynamicPermissonRequest extends NSMeapHttpRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is left out of Java serialization; a deserialized instance has a null
	 * context until one is supplied.
	 */
	private transient Context context;

	/**
	 * @param userId  用户ID
	 * @param context 上下文对象
	 */
	public NSMeapDynamicPermissonRequest(String userId, Context context) {
		super();
		this.context = context;
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.manager.api.IManager")
				.setMethod("getUserAuth");
		getBody().putParameter("appKey", AppUtil.getAppKey(context))
				.putParameter("userId", userId);
	}

	/**
	 * 同步发送请求
	 * 
	 * @return what 为 http 状态码、obj 为 NSMeapHttpResponse；出错时 what 为 505、obj 为异常
	 */
	public Message syncRequest() {
		Message message;
		try {
			// Any exception, including one from building the client, is logged and reported
			// through the 505 Message below.
			message = new NSMeapHttpClient(context).SyncPost(this);
		} catch (Exception e) {
			NSMeapLogger.e("getUserAuth :: " + e);
			message = new Message();
			message.what = 505;
			message.obj = e;
		}
		return message;
	}
}
