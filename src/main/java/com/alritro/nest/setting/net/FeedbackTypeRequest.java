/*
 * Asks the portal's feedback interface for the list of feedback types and passes the result to a
 * page Handler. The private constructor sets the device id, interface and method in the header,
 * and getFeedbackType is the only entry point. It builds the request, attaches a response handler
 * whose callbacks post one message, and sends it with the HTTP client's get. Success posts what
 * 111 with the response object, which FeedbackTypeListJson can turn into beans. Failure posts 112
 * with the exception.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * <b>功能描述：</b>获取反馈类型列表请求 <br>
 * <b>功能详细描述：</b>获取反馈类型列表请求的实现 <br>
 * <b>使用方法：</b>getFeedbackType<br>
 */
public class FeedbackTypeRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * 获取反馈类型列表成功后发送到前台的消息类型
     */
    public static final int MSG_FEEDBACK_TYPE_SUCCESS = 111;

    /**
     * 获取反馈类型列表失败后发送到前台的消息类型
     */
    public static final int MSG_FEEDBACK_TYPE_FAILURE = 112;

    /**
     * Creates a new instance of FeedbackTypeRequest.
     */
    private FeedbackTypeRequest(Context ctx) {
        super(ctx);

        // The device id is read from the context at construction, and the interface and method
        // names select the feedback-type list call.
        this.getHead().setDeviceId(AppUtil.getDeviceId(ctx)).setInteface("com.alritro.meap.manager.api.IFeedback")
                .setMethod("findFeedbackTypeList");

    }

    /**
     * 获取反馈类型列表
     * 
     * @param handler 反馈页面Handler
     * @param context 反馈页面Activity.this
     */
    public static void getFeedbackType(final Handler handler, final Context context) {
        try {
            BasePortalHttpRequest request = new FeedbackTypeRequest(context);
            NSMeapHttpClient dataPacketClient = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {

                /**
                 * 收到返回数据后转发到页面
                 */
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object InfoList) {
                    // The base handler's success work runs before the page receives the response
                    // object.
                    super.onSuccess(responseKind, headers, InfoList);
                    NSMeapLogger.d("responseKind :: " + responseKind);

                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FEEDBACK_TYPE_SUCCESS;
                    msg.obj = InfoList;
                    handler.sendMessage(msg);
                }

                /**
                 * 处理失败错误
                 */
                @Override
                public void onFailure(Exception error, String content) {
                    // The base failure handling runs first. The exception itself, not the content
                    // string, becomes the message's obj.
                    super.onFailure(error, content);
                    NSMeapLogger.d("error :: " + error);
                    NSMeapLogger.d("content :: " + content);

                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FEEDBACK_TYPE_FAILURE;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            };

            dataPacketClient.get(request, dataBeanHttpResponseHandler);

        } catch (Exception e) {
            // Exceptions raised before or during sending are printed and swallowed, so no failure
            // message reaches the page from here.
            e.printStackTrace();
        }
    }
}
