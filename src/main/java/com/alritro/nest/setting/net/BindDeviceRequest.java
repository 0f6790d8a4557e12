/*
 * Binds or unbinds the current user's device through the user-centre interface and reports the
 * outcome to a page Handler. The constructor sets only the interface, so getBindDevice must set
 * the method and body before the request is sent. A true flag picks the bind method and false
 * picks the unbind method. Both also send the company id as agencyCode. Success posts what 111
 * with the response object, and failure posts 112 with the exception. These codes have the same
 * values as the feedback-type requests, so a Handler that serves both must tell the replies apart
 * by some other means.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * <b>功能描述：</b>绑定设备请求 <br>
 * <b>功能详细描述：</b>绑定设备请求的实现<br>
 * <b>使用方法：</b>getBindDevice<br>
 */
public class BindDeviceRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * 绑定(解绑)设备成功后发送到前台的消息类型
     */
    public static final int MSG_BIND_DEVICE_SUCCESS = 111;

    /**
     * 绑定(解绑)设备失败后发送到前台的消息类型
     */
    public static final int MSG_BIND_DEVICE_FAILURE = 112;

    /**
     * Creates a new instance of BindDeviceRequest.
     */
    private BindDeviceRequest(Context ctx) {
        super(ctx);

        // No method name is set here; each caller of the constructor has to add one, as
        // getBindDevice does.
        this.getHead().setInteface(UcManager.INTERFACE);

    }

    /**
     * 绑定(解绑)设备
     * 
     * @param context
     * @param handler 页面Handler
     * @param isCheck true绑定，false解绑
     */
    public static void getBindDevice(final Context context, final Handler handler, boolean isCheck) {
        try {
            BasePortalHttpRequest request = new BindDeviceRequest(context);
            // Example: isCheck true sends the method named by
            // StringEndpoint.get("userBindDevice"), and false sends "userLiftBindDevice". Both
            // names go through the same wrapper.
            if (isCheck) {
                request.getHead().setMethod(StringEndpoint.get("userBindDevice"));
            } else {
                request.getHead().setMethod(StringEndpoint.get("userLiftBindDevice"));
            }
            // The company id is read from the NSIMService instance for this context each time, so
            // it reflects whatever that service holds when the call is made.
            request.getBody().putParameter("agencyCode",
                    StringEndpoint.get(NSIMService.getInstance(context).getCompanyId()));
            NSMeapHttpClient dataPacketClient = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {

                /**
                 * 收到返回数据后转发到页面
                 */
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object InfoList) {
                    super.onSuccess(responseKind, headers, InfoList);
                    NSMeapLogger.d("responseKind :: " + responseKind);

                    // The message is bound to the caller's Handler, so the page handles the result
                    // on that Handler's thread.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_BIND_DEVICE_SUCCESS;
                    msg.obj = InfoList;
                    handler.sendMessage(msg);
                }

                /**
                 * 处理失败错误
                 */
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // The error and the raw response content are logged together before the page
                    // is told.
                    NSMeapLogger.d("error :: " + error + ",content :: " + content);

                    Message msg = handler.obtainMessage();
                    msg.what = MSG_BIND_DEVICE_FAILURE;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            };

            dataPacketClient.get(request, dataBeanHttpResponseHandler);

        } catch (Exception e) {
            // A failure while building or sending is only printed, so the page gets no message
            // from that path.
            e.printStackTrace();
        }
    }
}
