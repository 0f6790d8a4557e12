/*
 * Runs app searches against findAppList or getApp and reports the outcome to a Handler as
 * MSG_SEARCH_SUCCESS or MSG_SEARCH_FAILURE. One getSearchResult overload searches by name with
 * paging. The other looks up one app key and uses getApp for QR scans. Each builds its request
 * with a matching private constructor, sends it by GET and posts success payloads, HTTP errors and
 * exceptions thrown before sending to the same handler.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppListSearchRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 8870309988752794014L;

	/**
	 * Neither overload sets arg1 on these messages, so both kinds of search reach the handler with
	 * the same what codes and arg1 0.
	 */
	public static final int MSG_SEARCH_SUCCESS = 100;
	public static final int MSG_SEARCH_FAILURE = MSG_SEARCH_SUCCESS + 1;
	
	/**
	 * Name search. It neither forces nor enables offline responses, so force and offline settings
	 * stay as the base request leaves them. Exceptions while building or sending are printed and
	 * posted to the handler as MSG_SEARCH_FAILURE.
	 */
	public static void getSearchResult(final Handler handler, final Context context,
			String appName, int offset, int maxLength) {
		try {
			BasePortalHttpRequest requestBean =  new AppListSearchRequest(context, appName, offset, maxLength);
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(requestBean, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] headers, Object o) {
					super.onSuccess(responseKind, headers, o);
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_SUCCESS;
					msg.obj = o;
					NSMeapLogger.i("message :: " + msg);
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_FAILURE;
					msg.obj = error;
					NSMeapLogger.e("message :: " + msg);
					handler.sendMessage(msg);
				}
			};
			httpClient.get(requestBean, dataBeanHttpResponseHandler);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_SEARCH_FAILURE;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Looks up a single app by key. Unlike the name search, its failures are also recorded as a
	 * failed findAppList call in the must-app-list statistics.
	 */
	public static void getSearchResult(final Handler handler, final Context context,
			String appKey, boolean isQR) {
		try {
			BasePortalHttpRequest requestBean =  new AppListSearchRequest(context, appKey, isQR);
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(requestBean, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] headers, Object o) {
					super.onSuccess(responseKind, headers, o);
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_SUCCESS;
					msg.obj = o;
					NSMeapLogger.i("message :: " + msg);
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST,
							"com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_FAILURE;
					msg.obj = error;
					NSMeapLogger.e("message :: " + msg);
					handler.sendMessage(msg);
				}
			};
			httpClient.get(requestBean, dataBeanHttpResponseHandler);

		} catch (Exception e) {
			// As in the name search, exceptions thrown while building or sending reach the handler
			// as MSG_SEARCH_FAILURE rather than being thrown to the caller.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_SEARCH_FAILURE;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
	
  private AppListSearchRequest(Context context, String appName, int offset, int maxLength) {

    super(context);
   
    getHead().setDeviceId(AppUtil.getDeviceId(context))
    .setInteface("com.alritro.meap.api.app.service.IAppApiService")
    .setMethod("findAppList");
    
    // Example: appName a"b gives paramMap {"LI_platformType":"2","LI_appName":"a\"b"}; quote adds
    // the surrounding quotes and escapes the inner one.
    String str="\"LI_platformType\":\"2\"";
   
    // 搜索词需转义，避免引号等字符破坏JSON
    str+=",\"LI_appName\":" + JSONObject.quote(appName);
    
    // Unlike AppListRequest, no top-level platformType body parameter is sent, only paging and the
    // filter.
    getBody()
    .putParameter("offset", offset)
    .putParameter("maxLength", maxLength)
    .putParameter("paramMap",  "{" + str + "}");

  }
  
  
  /**
   * Description 查询某个应用，扫码时使用getApp，否则使用findAppList
   */
  private AppListSearchRequest(Context context, String appKey, boolean isQR) {

    super(context);
   
    getHead().setDeviceId(AppUtil.getDeviceId(context))
    .setInteface("com.alritro.meap.api.app.service.IAppApiService");
    // The method name is the only difference between QR and non-QR lookups; both send the same
    // body.
    if (isQR) {
    	getHead().setMethod("getApp");
	}else {
		getHead().setMethod("findAppList");
	}
    
    String str="\"LI_platformType\":\"2\"";
   
    str+=",\"appKey\":\"" + appKey + "\"";
    
    // Paging is fixed at offset 0 and up to 100 results, so callers cannot page through key
    // matches.
    getBody()
    .putParameter("offset", 0)
    .putParameter("maxLength", 100)
    .putParameter("paramMap",  "{" + str + "}");

  }
}
