package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;

public class AppCommentsRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 1L;

	  public AppCommentsRequest(Context context, String appkey) {
		  this(context, appkey, "");
	  }

	  /**
	   * version 为应用版本 id 时只取该版本的评论, 为空时取全部版本
	   */
	  public AppCommentsRequest(Context context, String appkey, String version) {

		  super(context);

	    getHead().setDeviceId(AppUtil.getDeviceId(context))
	    .setInteface("com.alritro.meap.api.app.service.IAppApiService")
	    .setMethod("findAppCommentList");
	    // paramMap is a JSON string filtering on app.appKey (and appVersionId when given). Offset 0 with maxLength 10000 asks
	    // for up to 10000 comments in one page.
	    String str="{\"app.appKey\":\"" + appkey + "\""
	        + (android.text.TextUtils.isEmpty(version) ? "" : ",\"appVersionId\":\"" + version + "\"") + "}";
	    getBody()
	    .putParameter("paramMap", str)
	    .putParameter("offset", 0)
	    .putParameter("maxLength", 10000);

	  }
}
