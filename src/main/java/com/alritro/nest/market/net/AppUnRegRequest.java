/*
 * Builds a portal HTTP request that calls the unsubscribe method of the remote registration
 * interface for one app.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.common.BasePortalHttpRequest;

/**
 * 取消订阅
 */
public class AppUnRegRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	public AppUnRegRequest(Context context, String appKey) {
		super(context);

		getHead().setDeviceId(AppUtil.getDeviceId(context))
				 .setInteface("com.alritro.meap.api.basic.service.IReg")
				 .setMethod("unsubscribe");
		// The app key is sent as the topic to unsubscribe from.
		getBody().putParameter("topic", appKey);
	}
}
