/*
 * Fetches one page of the store's app list and reports it to a Handler. getAppListRequest builds
 * the request through the private constructor and picks forced server access or cache with offline
 * responses from isForce. It sends the request by GET and turns each outcome into a
 * MSG_APPLIST_SUCCESS or MSG_APPLIST_FAILURE message tagged with the caller's index, including
 * exceptions thrown before sending.
 */
package com.alritro.nest.market.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class AppListRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 8870309988752794014L;

	public static final String FIND_APP_LIST = "findAppList";
	
	/**
	 * Handler message codes: failure is success plus one, so 103 and 104.
	 */
	public static final int MSG_APPLIST_SUCCESS = 103;
	public static final int MSG_APPLIST_FAILURE = MSG_APPLIST_SUCCESS + 1;
	
	/**
	 * Posts MSG_APPLIST_SUCCESS or MSG_APPLIST_FAILURE with arg1 = index, so the caller can match
	 * a reply to the list that asked for it. Exceptions while building or sending are printed
	 * and posted to the handler as MSG_APPLIST_FAILURE.
	 */
	public static void getAppListRequest(final Handler handler, final Activity context, 
			final int index, String appType, String isHot, int offset, int maxLength, boolean isForce) {
		try {
			BasePortalHttpRequest requestBean =  new AppListRequest(context, appType, isHot, offset, maxLength);
			//设置是否使用缓存，true为强制服务器访问，false表示优先访问缓存
			if (isForce) {
				requestBean.setForce(true);
			}else {
				requestBean.setForce(false);
				// Only the non-forced path enables offline responses; the forced path leaves that
				// setting as the base request has it.
				requestBean.setResponseOffLine(true);
			}
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(requestBean, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] headers, Object o) {
					super.onSuccess(responseKind, headers, o);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message msg = handler.obtainMessage();
					msg.what = MSG_APPLIST_SUCCESS;
					msg.obj = o;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					// Failures, unlike successes, are also recorded as a failed findAppList call
					// in the app-store-list statistics.
					StatisticsLog.getInstance(context).i(OperateCategoryConstant.APP_STORE_LIST,
							"com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
					NSMeapLogger.d("error :: " + error);
					NSMeapLogger.d("content :: " + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_APPLIST_FAILURE;
					msg.obj = error;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}
			};
			httpClient.get(requestBean, dataBeanHttpResponseHandler);

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MSG_APPLIST_FAILURE, index, 0, e));
		}
	}
	
  private AppListRequest(Activity context, String appType, String isHot, int offset, int maxLength) {

    super(context);
   
    getHead().setDeviceId(AppUtil.getDeviceId(context))
    .setInteface("com.alritro.meap.api.app.service.IAppApiService")
    .setMethod("findAppList");
    
    // paramMap always filters on LI_platformType 2, whatever the device, and an empty or "all"
    // appType adds no category filter. Example: appType "5" and isHot "1" give
    // {"LI_platformType":"2","appCategory.id":"5","isRecommand":1}.
    String str="\"LI_platformType\":\"2\"";
    if (!appType.equals("") && !"all".equals(appType)) {
    	str+=",\"appCategory.id\":\"" + appType + "\"";
	}
    
    if (!TextUtils.isEmpty(isHot)) {
    	// isHot is inserted without quotes, so it must already be a valid JSON value such as 1 or
    	// true.
    	str+=",\"isRecommand\":" + isHot;
	}
    
    // 判断平板还是手机
    String platformType = "2";
    // The top-level platformType parameter is separate from the filter. It is 2 by default and 3
    // when getTabletSize reports more than 6, so 7 gives 3 and exactly 6 stays 2.
    double size = DeviceUtil.getTabletSize(context);
    if (size > 6) {
		platformType = "3";
	}
    
    getBody()
    .putParameter("platformType", platformType)
    .putParameter("offset", offset)
    .putParameter("maxLength", maxLength)
    .putParameter("paramMap",  "{" + str + "}");

  }
}
