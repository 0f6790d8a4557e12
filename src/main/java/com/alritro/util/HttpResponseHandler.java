/*
 * Response handler that sends the user back to the login screen when the session has expired. It
 * checks twice: on creation, by comparing the stored login time with the timeout, and on message
 * type 1, when the payload's first element is a server error whose code equals
 * UcManager.TIMEOUTCODE.
 */
package com.alritro.util;

import android.content.Context;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.uclibrary.R;

public class HttpResponseHandler extends NSMeapDataBeanHttpResponseHandler {
	private Context context;

	public HttpResponseHandler(NSMeapHttpRequest request, Context context) {
		super(request, context);
		this.context = context;
		// getTimeOut is multiplied by 1000 to compare with milliseconds, so a timeout of 1800
		// expires 1,800,000 ms after login.
		if (System.currentTimeMillis() - UcManager.getInstance(context).getLoginTime() > UcManager.getInstance(context)
				.getTimeOut() * 1000L) {
			NSMeapToast.showToast(context, R.string.login_state_timeout);
			UcManager.getInstance(context).startLoginActivity();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Object res[] = (Object[]) msg.obj;
			// The payload array is changed in place, so a null second element becomes an empty
			// string for any later reader of the message.
			if (res[1] == null) {
				res[1] = "";
			}
			if (res[0] instanceof NSMeapHttpServerErrorException) {
				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) res[0];
				if (exception.serverCode == UcManager.TIMEOUTCODE) {
					UcManager.getInstance(context).startLoginActivity();
				}
			}
			break;
		default:
			break;
		}
	}

}
