/*
 * Builds the three calls of the registration interface named in ConstantInterface and reports each
 * outcome to the caller's Handler as a Message. Each static method creates a BindRequest, whose
 * constructor writes the interface and method names into the request head and reads the server
 * host from app meta-data into the shared static url. The method then sets that url, adds any body
 * parameter and sends the request with NSMeapHttpClient.get. The response handler sends a success
 * code with the response object, or a failure code with the exception, and the caller switches on
 * msg.what against the MSG_ constants.
 */
package com.alritro.nest.bind.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

import org.apache.http.Header;

public class BindRequest extends NSMeapHttpRequest {

	/**
	 * Shared by all instances and rewritten by every constructor call, so it holds the host read
	 * most recently. It stays empty until the first request is built.
	 */
	private static String url = "";

	public BindRequest(Context context, String reqHeadMethodName) {
		// Because the host is read here, setUrl(url) right after construction sees the value just
		// loaded.
		url = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		this.getHead().setInteface(ConstantInterface.INTERFACE_NAME_REG).setMethod(reqHeadMethodName);
	}

	/**
	 * Server code that BindTenantActivity handles on its own instead of showing it as a toast.
	 */
	public static final int ERROR_CODE_108 = 108;

	/**
	 * One pair of codes per request: the odd value means success and the even value means failure.
	 * Callers match them against msg.what.
	 */
	public static final int MSG_GET_TENANT_SUCCESS = 1;
	public static final int MSG_GET_TENANT_FAILURE = 2;

	public static final int MSG_BIND_TENANT_DEVICE_SUCCESS = 3;
	public static final int MSG_BIND_TENANT_DEVICE_FAILURE = 4;

	public static final int MSG_UNBIND_TENANT_DEVICE_SUCCESS = 5;
	public static final int MSG_UNBIND_TENANT_DEVICE_FAILURE = 6;

	/**
	 * 获取指定租户的信息
	 * 
	 * @param context
	 * @param handler
	 * @param tenantAlias
	 */
	public static void getTenant(final Context context, final Handler handler,
			String tenantAlias) {
		try {
			// Any exception while building or sending the request is caught below and reported
			// with the same failure code, carrying the thrown exception as obj.
			BindRequest request = new BindRequest(context, ConstantInterface.Method.METHOD_GET_TENANT);
			request.setUrl(url);
			request.getBody().putParameter("tenantAlias", tenantAlias);

			NSMeapHttpClient client = new NSMeapHttpClient(context);
			@SuppressWarnings("deprecation")
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {

				@Override
				protected void onSuccess(int responseKind,
						Header[] responseHeaders, Object response) {
					// The superclass handling runs first; the response object is then passed to
					// the handler as msg.obj.
					super.onSuccess(responseKind, responseHeaders, response);
					NSMeapLogger.d("responseKind :: " + responseKind);
					// obtainMessage takes a pooled Message already aimed at this handler, and
					// sendMessage queues it on that handler's thread.
					Message message = handler.obtainMessage();
					message.what = MSG_GET_TENANT_SUCCESS;
					message.obj = response;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error
							+ "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_TENANT_FAILURE;
					// The activity checks whether this is a server error exception, and if so
					// reads its serverCode, message and detail.
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.what = MSG_GET_TENANT_FAILURE;
			message.obj = e;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 设备绑定-注册
	 * @param context
	 * @param handler
	 * @param tenantId
	 */
	public static void bindTenantDevice(final Context context, final Handler handler,
			String tenantId) {
		try {
			BindRequest request = new BindRequest(context, ConstantInterface.Method.METHOD_BIND_TENANT_DEVICE);
			request.setUrl(url);
			// The bind call sends the tenant id, not the alias used by getTenant.
			request.getBody().putParameter("tenantId", tenantId);

			NSMeapHttpClient client = new NSMeapHttpClient(context);
			@SuppressWarnings("deprecation")
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] responseHeaders, Object response) {
					super.onSuccess(responseKind, responseHeaders, response);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_BIND_TENANT_DEVICE_SUCCESS;
					message.obj = response;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error
							+ "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_BIND_TENANT_DEVICE_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.what = MSG_BIND_TENANT_DEVICE_FAILURE;
			message.obj = e;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 解绑设备
	 * @param context
	 * @param handler
	 */
	public static void unbindTenantDevice(final Context context, final Handler handler) {
		try {
			// Unbind adds no body parameter; the head's interface and method names are all it
			// sends.
			BindRequest request = new BindRequest(context, ConstantInterface.Method.METHOD_UNBIND_TENANT_DEVICE);
			request.setUrl(url);
			
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			@SuppressWarnings("deprecation")
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {
				@Override
				protected void onSuccess(int responseKind,
						Header[] responseHeaders, Object response) {
					super.onSuccess(responseKind, responseHeaders, response);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_UNBIND_TENANT_DEVICE_SUCCESS;
					message.obj = response;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error
							+ "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_UNBIND_TENANT_DEVICE_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			// Unlike the other two methods, an exception here is only printed; no failure message
			// is sent to the handler.
			e.printStackTrace();
		}
	}
}
