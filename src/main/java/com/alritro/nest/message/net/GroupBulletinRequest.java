/*
 * Sends two group bulletin calls to the portal, publish and fetch, and reports each outcome to a
 * caller-supplied Handler. Each static method builds a request whose head names the bulletin
 * service interface and method, puts the group parameters in the body, and sends it through a new
 * NSMeapHttpClient. Success is posted as what 1 (publish) or 3 (fetch) with the response object,
 * and failure as 2 or 4 with the exception. The caller's handleMessage should switch on these
 * codes. Messages run on the handler's own looper thread, not in the HTTP callback.
 */
package com.alritro.nest.message.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.common.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class GroupBulletinRequest extends BasePortalHttpRequest {

    /**
     * 群组公告接口
     */
    private static final String INTERFACE_NAME_GROUP_BULLETIN = "com.alritro.meap.api.im.service.IGroupBulletinServiceApi";

    /**
     * 发布群公告
     */
    private static final String METHOD_NAME_PUBLISH_GROUP_BULLETIN = "publishBulletin";

    /**
     * 查看群发布公告
     */
    private static final String METHOD_NAME_GET_GROUP_BULLETIN = "getBulletins";

    /**
     * 发布群公告成功
     */
    public static final int MSG_PUBLISH_GROUP_BULLETIN_SUCCESS = 1;

    /**
     * 发布群公告失败
     */
    public static final int MSG_PUBLISH_GROUP_BULLETIN_FAILURE = 2;

    /**
     * 查看群公告成功
     */
    public static final int MSG_GET_GROUP_BULLETIN_SUCCESS = 3;

    /**
     * 查看群公告失败
     */
    public static final int MSG_GET_GROUP_BULLETIN_FAILURE = 4;

    /**
     * Ajax请求Head信息
     *
     * @param context 上下文
     */
    private GroupBulletinRequest(Context context, String methodName) {
        // The constructor is private, so requests are only built by the static methods below, each
        // of which supplies its own method name.
        super(context);
        // The head carries both the interface and the method name, which together select the
        // remote operation the portal runs.
        getHead().setInteface(INTERFACE_NAME_GROUP_BULLETIN).setMethod(methodName);
    }

    public static void publishBulletin(final Context context, final Handler handler,
                                       String groupId, String accessToken, String content) {
        try {
            BasePortalHttpRequest request = new GroupBulletinRequest(context,
                    METHOD_NAME_PUBLISH_GROUP_BULLETIN);
            request.getBody()
                    .putParameter("groupId", groupId)
                    .putParameter("content", content);
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object response) {
                    // The base handler processes the response first, and only then is the caller
                    // notified.
                    super.onSuccess(responseKind, headers, response);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    //发送成功
                    Message message = handler.obtainMessage();
                    message.what = MSG_PUBLISH_GROUP_BULLETIN_SUCCESS;
                    message.obj = response;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception e, String response) {
                    super.onFailure(e, response);
                    NSMeapLogger.e("error :: " + e + "\ncontent :: " + response);
                    //发送失败
                    Message message = handler.obtainMessage();
                    message.what = MSG_PUBLISH_GROUP_BULLETIN_FAILURE;
                    // On failure obj holds the exception; the raw response text is only logged.
                    message.obj = e;
                    handler.sendMessage(message);
                }
            };
            // The call returns at once and the result arrives later through the handler. If
            // building or sending throws, the exception is only printed and no message reaches the
            // handler.
            client.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBulletin(final Context context, final Handler handler,
                                   String groupId, String accessToken) {
        try {
            BasePortalHttpRequest request = new GroupBulletinRequest(context,
                    METHOD_NAME_GET_GROUP_BULLETIN);
            // Fetching sends only the group id, unlike publishing, which also sends the content.
            request.getBody()
                    .putParameter("groupId", groupId);
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object response) {
                    super.onSuccess(responseKind, headers, response);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    //发送成功
                    Message message = handler.obtainMessage();
                    // The success and failure paths here mirror publishBulletin but post codes 3
                    // and 4, so one handler can serve both calls.
                    message.what = MSG_GET_GROUP_BULLETIN_SUCCESS;
                    message.obj = response;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception e, String response) {
                    super.onFailure(e, response);
                    NSMeapLogger.e("error :: " + e + "\ncontent :: " + response);
                    //发送失败
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_GROUP_BULLETIN_FAILURE;
                    message.obj = e;
                    handler.sendMessage(message);
                }
            };
            client.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
