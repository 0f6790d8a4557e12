/*
 * Builds the request that submits one app comment. The head targets addAppComment on
 * IAppApiService with this device's id. The body carries the app key, version id, author name and
 * id, comment type, text and level, all read from the given AppComment when the request is
 * constructed.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.market.bean.AppComment;

public class AddAppCommentsRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 1L;

	  public AddAppCommentsRequest(Context context, AppComment app) {

		  super(context);

	    getHead().setDeviceId(AppUtil.getDeviceId(context))
	    .setInteface("com.alritro.meap.api.app.service.IAppApiService")
	    .setMethod("addAppComment");
	    getBody()
	    .putParameter("appKey", app.getAppKey())
	    .putParameter("appVersionId", app.getAppVersionId())
	    .putParameter("commentUser", app.getCommentUser())
	    .putParameter("commentUserId", app.getCommentUserId())
	    .putParameter("commentType", app.getCommentType())
	    .putParameter("commentContent", app.getCommentContent())
	    .putParameter("commentLevel", app.getCommentLevel());

	  }
}
