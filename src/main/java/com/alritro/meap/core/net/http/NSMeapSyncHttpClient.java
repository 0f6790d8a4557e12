/*
 * Runs HTTP requests on the calling thread and hands the outcome back to the caller instead of
 * through callbacks. Each request method builds an anonymous response handler that records the
 * HTTP status in responseCode and stores the outcome in mMsg (or in result for the String delete).
 * It then returns that field right after issuing the request. The overridden sendRequest runs the
 * request in the current thread rather than handing it off, so the field already holds the answer
 * on return. The fields are shared by every call on one instance, so getResponseCode reflects the
 * latest request.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

class NSMeapSyncHttpClient extends NSMeapAsyncHttpClient {

	/**
	 * Kept so the request methods can build handlers and the short delete overload can pass a
	 * context.
	 */
	protected Context mContext;
	/** 异步请求对应的网络回来结果数据 */
	private int responseCode;
	/**
	 * Response text returned by the String delete; it is overwritten on every such call.
	 */
	protected String result;
	/**
	 * Starts as an empty Message, so a call whose handler never reaches onSuccess or onFailure
	 * returns this one or the one left by an earlier call.
	 */
	protected Message mMsg = new Message();
	public NSMeapSyncHttpClient(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}
	public int getResponseCode() {
		return responseCode;
	}
	/**
	 * 在当前线程中同步执行请求
	 * 
	 * @param client
	 * @param httpContext
	 * @param uriRequest
	 * @param contentType
	 *            请求内容的类型
	 * @param responseHandler
	 *            响应处理对象
	 * @param context
	 *            上下文对象
	 */
	@Override
	protected void sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType,
			NSMeapAsyncHttpResponseHandler responseHandler,
			Context context) {
		// The header is added only when a content type is given; a null type leaves the request's
		// own headers alone.
		if (contentType != null)
			uriRequest.addHeader("Content-Type", contentType);
		// run() is called directly rather than on a new thread, so this method blocks until the
		// handler has finished.
		new NSMeapAsyncHttpRequest(client, httpContext,
				uriRequest, responseHandler).run();
	}

	/**
	 * Always yields an empty string, whatever the error or content.
	 */
	public String onRequestFailed(Throwable error, String content) {
		return "";
	}
	/**
	 * 同步请求，封装请求的参数内容
	 */
	public void delete(String url,
			NSMeapAsyncHttpResponseHandler responseHandler) {
		// No request params are sent with this delete.
		delete(mContext, url, null, responseHandler);
	}
	public Message get(NSMeapHttpRequest request)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException,
			NSMeapRSAException, IOException {
		// 设置返回格式
		NSMeapDataBeanHttpResponseHandler hander = new NSMeapDataBeanHttpResponseHandler(
				request, mContext) {
			@Override
			protected void sendResponseMessage(HttpResponse response) {
				// The status is stored before the parent handles the response, so it is set even
				// when later processing ends in onFailure.
				responseCode = response.getStatusLine().getStatusCode();
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(int responseKind, Header[] headers,
					Object data) {
				super.onSuccess(responseKind, headers, data);
				mMsg = new Message();
				// what carries the response kind from the parent handler and obj the parsed data.
				mMsg.what = responseKind;
				mMsg.obj = data;
			}

			@Override
			public void onFailure(Exception exception, String result) {
				super.onFailure(exception, result);
				mMsg = new Message();
				// 505 is the what value used here for every failure, with the exception in obj.
				mMsg.what = 505;
				mMsg.obj = exception;
			}
		};
		getURL(request, hander);
		return mMsg;
	}
	/**
	 * 同步的PUT方式请求
	 */
	public Message put(NSMeapRequestParams params,
			NSMeapHttpRequest request)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException,
			NSMeapRSAException, IOException {
		// 设置返回格式
		NSMeapDataBeanHttpResponseHandler hander = new NSMeapDataBeanHttpResponseHandler(
				request, mContext) {
			@Override
			protected void sendResponseMessage(HttpResponse response) {
				responseCode = response.getStatusLine().getStatusCode();
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(int responseKind, Header[] headers,
					Object data) {
				super.onSuccess(responseKind, headers, data);
				mMsg = new Message();
				mMsg.what = responseKind;
				mMsg.obj = data;
			}

			@Override
			public void onFailure(Exception exception, String result) {
				super.onFailure(exception, result);
				mMsg = new Message();
				mMsg.what = 505;
				mMsg.obj = exception;
			}
		};
		// Types are compared by enum name: a URL request goes to putURL and every other type to
		// putNOMAL.
		if (request.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {
			putURL(request, hander);
		} else {
			putNOMAL(request, hander);
		}
		return mMsg;
	}
	/**
	 * 同步的POST方式请求
	 */
	public Message SyncNSMeapHttpPost(String url,
			NSMeapHttpRequest request)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException,
			NSMeapRSAException, IOException {
		// 设置返回格式
		NSMeapDataBeanHttpResponseHandler hander = new NSMeapDataBeanHttpResponseHandler(
				request, mContext) {
			@Override
			protected void sendResponseMessage(HttpResponse response) {
				responseCode = response.getStatusLine().getStatusCode();
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(int responseKind, Header[] headers,
					Object data) {
				// Uses a new Message, so a Message returned by an earlier call is not changed.
				super.onSuccess(responseKind, headers, data);
				mMsg = new Message();
				mMsg.what = responseKind;
				mMsg.obj = data;
			}

			@Override
			public void onFailure(Exception exception, String result) {
				super.onFailure(exception, result);
				mMsg = new Message();
				mMsg.what = 505;
				mMsg.obj = exception;
			}
		};
		
		// Same split as put: URL type uses postURL, any other type uses postNomal.
		if (request.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {
			postURL(request, hander);
		} else {
			postNomal(request, hander);
		}
		return mMsg;
	}
	
	/**
	 * 同步请求，封装请求的参数内容
	 * 
	 */
	public String delete(String url,
			NSMeapRequestParams params,
			NSMeapHttpRequest request) {
		// 设置返回格式
		NSMeapDataBeanHttpResponseHandler hander = new NSMeapDataBeanHttpResponseHandler(
				request, mContext) {
			@Override
			protected void sendResponseMessage(HttpResponse response) {
				responseCode = response.getStatusLine().getStatusCode();
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(int responseKind, Header[] headers,
					Object data) {
				super.onSuccess(responseKind, headers, data);
				mMsg = new Message();
				mMsg.what = responseKind;
				mMsg.obj = data;
			}

			@Override
			protected String readContent(HttpResponse response) throws IOException {
				// The response text is what this call returns.
				return NSMeapSyncHttpClient.this.result = super.readContent(response);
			}

			@Override
			public void onFailure(Exception exception, String result) {
				super.onFailure(exception, result);
				mMsg = new Message();
				// Unlike the other failure paths, what is left at 0 here.
				mMsg.obj = exception;
				// Qualified because the parameter named result hides the field; the failure
				// content becomes this call's return value.
				NSMeapSyncHttpClient.this.result = result;
			}
		};
		delete(url, hander);
		return result;
	}
}
