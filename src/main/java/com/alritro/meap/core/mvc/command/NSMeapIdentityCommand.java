/*
 * Opens the activity whose class name is stored in the string resource named by the request,
 * passing Bundle data as extras, and sets a response whose data is that class name.
 */
package com.alritro.meap.core.mvc.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapResponse;

/**
 * 身份命令：打开请求中资源id(字符串资源，值为界面类名)对应的界面，请求数据为 Bundle 时作为参数
 */
public class NSMeapIdentityCommand extends NSMeapCommand {

	@Override
	protected void executeCommand() {
		NSMeapRequest request = getRequest();
		Context context = request.getContext();
		// A resource id of 0 or one that does not exist throws Resources.NotFoundException, a
		// RuntimeException that NSMeapCommand reports as failure.
		String className = context.getString(request.getActivityKeyResID());
		Intent intent = new Intent();
		intent.setClassName(context, className);
		if (request.getData() instanceof Bundle) {
			intent.putExtras((Bundle) request.getData());
		}
		// Starting an activity from a non-Activity context, such as the Application, requires
		// FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		NSMeapResponse response = new NSMeapResponse();
		response.setData(className);
		setResponse(response);
	}
}
