/*
 * Fetches the app category list from findAppCategoryList and reports it to a Handler.
 * getRequestAppTypes builds a request with only head fields set and picks forced server access or
 * cache with offline responses. It sends the request by GET and posts MSG_GET_APPTYPELIST_SUCCESS
 * with the response object, or MSG_GET_APPTYPELIST_FAILURE with the error.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class AppTypeListRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 8870309988752794014L;

	/**
	 * The codes are 2001 and 2002. No arg1 is set, so the what code alone identifies the reply.
	 */
	public static final int MSG_GET_APPTYPELIST_SUCCESS = 2001;
	public static final int MSG_GET_APPTYPELIST_FAILURE = MSG_GET_APPTYPELIST_SUCCESS + 1;
	
	/**
	 * Fetches the app category list and posts the result to handler. Exceptions while building or
	 * sending are printed and posted to the handler as MSG_GET_APPTYPELIST_FAILURE.
	 */
	public static void getRequestAppTypes(final Handler handler, final Context context,
			boolean isForce) {
		NSMeapLogger.e("getRequestAppTypes...");
		try {
			BasePortalHttpRequest requestBean =  new AppTypeListRequest(context);
			//设置是否使用缓存，true为强制服务器访问，false表示优先访问缓存
			if (isForce) {
				requestBean.setForce(true);
			}else {
				requestBean.setForce(false);
				// Offline responses are enabled only on the cached path; forcing leaves the base
				// request's setting.
				requestBean.setResponseOffLine(true);
			}
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context); 
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(requestBean, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] headers, Object o) {
					super.onSuccess(responseKind, headers, o);
					Message msg = handler.obtainMessage();
					msg.what = MSG_GET_APPTYPELIST_SUCCESS;
					msg.obj = o;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_GET_APPTYPELIST_FAILURE;
					msg.obj = error;
					handler.sendMessage(msg);
				}
			};
			httpClient.get(requestBean, dataBeanHttpResponseHandler);

		} catch (Exception e) {
			e.printStackTrace();
			// This obtainMessage overload sets what and obj and leaves arg1 and arg2 at 0.
			handler.sendMessage(handler.obtainMessage(MSG_GET_APPTYPELIST_FAILURE, e));
		}
	}
	
  /**
   * Only the device id, interface and method are set, since the category call takes no parameters.
   */
  private AppTypeListRequest(Context context) {

    super(context);

    getHead().setDeviceId(AppUtil.getDeviceId(context))
    .setInteface("com.alritro.meap.api.app.service.IAppApiService")
    .setMethod("findAppCategoryList");

  }
}
