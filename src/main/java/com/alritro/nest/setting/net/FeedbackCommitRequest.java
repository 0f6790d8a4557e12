/*
 * Submits a user's feedback text, and optionally the file token of an attached log archive, to the
 * user-feedback interface, then reports back to a page Handler. The constructor builds the whole
 * request: the header with device id, interface and method, and the body with content, creation
 * time and SSO ticket. The four-argument commitFeedback passes a null token to the five-argument
 * one, which builds, wraps and sends the request. Success posts what 113 with the response object;
 * failure posts 114 with the exception.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * <b>功能描述：</b>获取反馈提交请求 <br>
 * <b>功能详细描述：</b>获取反馈提交请求的实现 <br>
 * <b>使用方法：</b>commitFeedback<br>
 */
public class FeedbackCommitRequest extends BasePortalHttpRequest {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 提交反馈成功后发送到前台的消息类型
	 */
	public static final int MSG_FEEDBACK_COMMIT_SUCCESS = 113;
	
	/**
	 * 提交反馈失败后发送到前台的消息类型
	 */
	public static final int MSG_FEEDBACK_COMMIT_FAILURE = 114;
	
	/**
	 * All request data is fixed here when the object is made; nothing else in this class changes
	 * the body later.
	 */
	private FeedbackCommitRequest(Context ctx, String ssoTicket, String feedback, String fileToken) {
		super(ctx);
		
		getHead().setDeviceId(AppUtil.getDeviceId(ctx)).setInteface("com.alritro.meap.api.basic.service.IUserFeedbackApi")
				.setMethod("feedback");
		// createTime is the client clock in epoch milliseconds at the moment the request is built,
		// not when the server receives it.
		getBody().putParameter("content", feedback).putParameter("createTime", Long.valueOf(System.currentTimeMillis()))
				.putParameter("ssoTicket", ssoTicket);
		// 附带日志压缩包时为其文件中心 token
		if (fileToken != null) {
			// A null token leaves the key out of the body entirely instead of sending an empty
			// value.
			getBody().putParameter("fileToken", fileToken);
		}
		
	}
	
	/**
	 * 提交反馈
	 * @param handler
	 *            反馈页面Handler
	 * @param context
	 *            反馈页面Activity.this
	 * @param ssoTicket
	 *            SSO凭据
	 * @param feedback
	 *            反馈内容
	 */
	public static void commitFeedback(final Handler handler, final Context context, String ssoTicket, String feedback) {
		// Plain text feedback with no attachment. It is the same as the five-argument call with a
		// null token.
		commitFeedback(handler, context, ssoTicket, feedback, null);
	}

	/**
	 * ssoTicket and feedback are put into the body as given, with no checks. Only fileToken is
	 * tested for null.
	 */
	public static void commitFeedback(final Handler handler, final Context context, String ssoTicket, String feedback, String fileToken) {
		try {
			BasePortalHttpRequest request = new FeedbackCommitRequest(context, ssoTicket, feedback, fileToken);
			NSMeapHttpClient dataPacketClient = new NSMeapHttpClient(context);
			// HttpResponseHandler is assigned to the NSMeapDataBeanHttpResponseHandler type here.
			// Only the two overridden callbacks differ from the base behaviour.
			NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
				
				/**
				 * 收到返回数据后转发到页面
				 */
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object InfoList) {
					super.onSuccess(responseKind, headers, InfoList);
					NSMeapLogger.d("responseKind :: " + responseKind);
					
					Message msg = handler.obtainMessage();
					// 113 and 114 differ from the type-list codes 111 and 112, so one
					// feedback-page Handler can take both replies and tell them apart by what.
					msg.what = MSG_FEEDBACK_COMMIT_SUCCESS;
					msg.obj = InfoList;
					handler.sendMessage(msg);
				}
				
				/**
				 * 处理失败错误
				 */
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error);
					NSMeapLogger.d("content :: " + content);
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_FEEDBACK_COMMIT_FAILURE;
					msg.obj = error;
					handler.sendMessage(msg);
				}
			};
			
			dataPacketClient.get(request, dataBeanHttpResponseHandler);
			
		}
		catch (Exception e) {
			// A build or send failure is only printed, and no 114 is posted for it.
			e.printStackTrace();
		}
	}
}
