/*
 * Asks the user center service for the security strategy of the current company and reports the
 * outcome to a Handler. getUserSecurityStrategy reads the company id from NSIMService and sends it
 * as agencyCode in a GET request. It then posts MSG_USER_SECURITY_STRATEGY_SUCCESS with the
 * response object, or MSG_USER_SECURITY_STRATEGY_FAILURE with the exception.
 */
package com.alritro.nest.login.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 用户安全策略请求
 * 
 */
public class UserSecurityStrategyRequest extends BasePortalHttpRequest {

	/**
	 * The what codes are 1 and 2, so a Handler shared with other requests must not use these
	 * values for other messages.
	 */
	public static final int MSG_USER_SECURITY_STRATEGY_SUCCESS = 1;

	public static final int MSG_USER_SECURITY_STRATEGY_FAILURE = 2;

	/**
	 * Instances are only built inside getUserSecurityStrategy, which sets the method name here and
	 * then adds the agencyCode body parameter.
	 */
	private UserSecurityStrategyRequest(Context context, String method) {
		super(context);
		getHead().setInteface(ConstantUserCenter.INTERFACE_NAME_USER_CENTRE).setMethod(method);
	}

	public static void getUserSecurityStrategy(Context context, final Handler handler) {
		try {
			// The company id is read inside the try, so a failure here is also posted as
			// MSG_USER_SECURITY_STRATEGY_FAILURE instead of propagating to the caller.
			String companyId = NSIMService.getInstance(context).getCompanyId();

			BasePortalHttpRequest req = new UserSecurityStrategyRequest(context,
					ConstantUserCenter.Method.METHOD_GET_USER_SECURITY_STRATEGY);

			req.getBody().putParameter("agencyCode", companyId);
			NSMeapHttpClient ac = new NSMeapHttpClient(context);
			// 创建ResponseHandler对象
			NSMeapDataBeanHttpResponseHandler ah = new HttpResponseHandler(req,
					context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responseKind);

					// No arg1 is set, unlike AppAuthRequest, so the message carries only what and
					// obj.
					Message msg = handler.obtainMessage();
					// 为Handler消息的标识
					msg.what = MSG_USER_SECURITY_STRATEGY_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: "
							+ content);

					Message msg = handler.obtainMessage();
					// 为Handler消息的标识
					msg.what = MSG_USER_SECURITY_STRATEGY_FAILURE;
					msg.obj = error;
					handler.sendMessage(msg);
				}

			};
			// 发送Get请求
			ac.get(req, ah);
		} catch (Exception e) {
			// Errors while building or sending are printed and reported to the handler as a
			// failure.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_USER_SECURITY_STRATEGY_FAILURE;
			msg.obj = e;
			handler.sendMessage(msg);
		}

	}
}
