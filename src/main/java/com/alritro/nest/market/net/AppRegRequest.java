/*
 * Builds a subscribe request to the IReg service with this device's id, sending the given app key
 * as the topic parameter.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;

public class AppRegRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 1L;

	  public AppRegRequest(Context context, String appKey) {

		  super(context);

	    getHead().setDeviceId(AppUtil.getDeviceId(context))
	    .setInteface("com.alritro.meap.api.basic.service.IReg")
	    .setMethod("subscribe");
	    getBody()
	    .putParameter("topic", appKey);

	  }
}
