/*
 * Defines the statistics request that reports operation time. The head carries the device id, the
 * IStatistics interface and the collectOperation method, and the body carries the given DataBean.
 * The constructor is private, so requests are created only inside send. send builds one, issues it
 * through NSMeapHttpClient.get with a handler whose callbacks just defer to the base class, and
 * swallows every exception.
 */
package com.alritro.meap.core.sas.business;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import org.apache.http.Header;

/**
 * 
 * 功能描述： OperationRequest.java： 操作请求
 * 
 */
public class OperationRequest extends NSMeapHttpRequest {

	private static final long serialVersionUID = 1L;

	private OperationRequest(Context context, DataBean dataBean)
			 {
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.manager.IStatistics")
				.setMethod("collectOperation");
		getBody().setDataBean(dataBean);
	}

	public static void send(final Context context, DataBean dataBean)
			{
		// Any exception from building the request or client, or from the get call, is printed and
		// not rethrown, so callers get no failure signal.
		try {
			NSMeapHttpRequest request = new OperationRequest(context, dataBean);
			// 创建请求client
			NSMeapHttpClient client = new NSMeapHttpClient(context);

			NSMeapDataBeanHttpResponseHandler responseHandler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {
				// Both overrides only call the superclass, so responses are handled entirely by
				// NSMeapDataBeanHttpResponseHandler.
				@Override
				protected void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
				}	
				
				
				/**
				 * 失败回调函数
				 * @param error 异常对象
				 * @param content 失败请求得到的内容
				 */
				@Override
				public void onFailure(Exception error, String content){
					super.onFailure(error, content);
				}
			};

			// Sent with get, whereas queued rows are replayed with post in NSMeapSASCoreBusiness.
			client.get(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
