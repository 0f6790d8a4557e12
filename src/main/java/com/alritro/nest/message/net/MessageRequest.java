/*
 * Sends the three message-service calls as asynchronous HTTP GETs and reports each outcome to a
 * caller's Android Handler. The constructor names the remote interface and method in the request
 * head; each static method then adds its body parameters, wraps the request in an anonymous
 * response handler, and hands both to a new NSMeapHttpClient. The callbacks post a Message whose
 * what is the matching SUCCESS or FAILURE constant, with the parsed object or the exception in
 * obj, so results arrive on the Handler's thread rather than being returned.
 */
package com.alritro.nest.message.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * web service 消息服务 异步HTTP请求，封装接口如下：
 * {@link #takeLastestMessage(Context, Handler)} 
 * {@link #takeOneMessage(Context, Handler, String)}
 * {@link #takeMessage(Context, Handler, String, String)} 
 * 
 */
public class MessageRequest extends BasePortalHttpRequest {
	/** takeLastestMessage()，获取最新消息的成功 */
	public static final int MSG_TAKE_LASTEST_MESSAGE_SUCCESS = 0x0001;
	/** takeLastestMessage()，获取最新消息的失败 */
	public static final int MSG_TAKE_LASTEST_MESSAGE_FAILURE = 0x0002;
	/** takeOneMessage()，获取某一条消息的成功 */
	public static final int MSG_TAKE_ONE_MESSAGE_SUCCESS = 0x0003;
	/** takeOneMessage()，获取某一条消息的失败 */
	public static final int MSG_TAKE_ONE_MESSAGE_FAILURE = 0x0004;
	/** takeMessage()，获取一组消息的成功 */
	public static final int MSG_TAKE_MESSAGE_SUCCESS = 0x0005;
	/** takeMessage()，获取一组消息的失败 */
	public static final int MSG_TAKE_MESSAGE_FAILURE = 0x0006;

	/**
	 * 消息接口双参数构造 
	 * @param context Context对象
	 * @param methodName 接口调用方法
	 */
	@SuppressWarnings("deprecation")
    public MessageRequest(Context context, String methodName) {
		super(context);
		// 设置接口
		getHead().setInteface(ConstantMessage.INTERFACE_NAME_MESSAGE).setMethod(methodName);
	}

	/** MessageService：获取最新消息 */
	public static void takeLastestMessage(final Context context, final Handler handler) {
		try {
			MessageRequest request = new MessageRequest(context,
					ConstantMessage.Method.METHOD_TAKE_LASTEST_MESSAGE);
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			// Unlike the other two calls, this one subclasses NSMeapDataBeanHttpResponseHandler
			// directly rather than HttpResponseHandler, and sends no body parameters.
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					// The super call runs first, so the base handler's own processing finishes
					// before the Handler is notified.
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responseKind);

					// obtainMessage takes a pooled Message already targeted at this handler; the
					// handler passed in must not be null, since it is first touched here, inside
					// the callback.
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_LASTEST_MESSAGE_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_LASTEST_MESSAGE_FAILURE;
					// obj carries the Exception given to onFailure; the response body text is only
					// logged.
					msg.obj = error;
					handler.sendMessage(msg);
				}
			};
			// Returns once the request is handed off; the Handler hears the result later through
			// the callbacks above. If building or sending throws, the exception is only printed
			// and the Handler gets no message.
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** MessageService：获取一条消息 */
	@SuppressWarnings("deprecation")
    public static void takeOneMessage(final Context context, final Handler handler,
			final String messageId) {
		MessageRequest request;
		try {
			request = new MessageRequest(context, ConstantMessage.Method.METHOD_TAKE_ONE_MESSAGE);

			// 发送请求参数,消息ID
			request.getBody().putParameter("messageId", messageId);

			NSMeapHttpClient client = new NSMeapHttpClient(context);
			// HttpResponseHandler is used here, a subclass of NSMeapDataBeanHttpResponseHandler as
			// the assignment shows.
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
					request, context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_ONE_MESSAGE_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(Exception error, String content) {
					// Same reporting pattern as takeLastestMessage, with the one-message
					// constants.
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_ONE_MESSAGE_FAILURE;
					msg.obj = error;
					handler.sendMessage(msg);
				}
			};
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** MessageService：根据消息topic和module获取消息 */
	@SuppressWarnings("deprecation")
    public static void takeMessage(final Context context, final Handler handler,
			final String topic, final String module) {
		MessageRequest request;
		try {
			request = new MessageRequest(context, ConstantMessage.Method.METHOD_TAKE_MESSAGE);

			// 发送请求参数,消息主题和消息模块
			request.getBody().putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_TOPIC, topic)
					.putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_MODULE, module);

			NSMeapHttpClient client = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
					request, context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_MESSAGE_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TAKE_MESSAGE_FAILURE;
					msg.obj = error;
					handler.sendMessage(msg);
				}
			};
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Only this call reports a setup exception to the Handler, and obj then holds the
			// exception's message String, not an Exception as in onFailure, so a receiver of
			// MSG_TAKE_MESSAGE_FAILURE must check the type of obj.
			Message msg = handler.obtainMessage();
			msg.what = MSG_TAKE_MESSAGE_FAILURE;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}

	}
}
