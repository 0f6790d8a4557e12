/*
 * Builds GET requests to the user-center service for UEM or BeMail provision info, each carrying
 * an SSO ticket, and reports the outcome to the caller's Handler. Each static entry point creates
 * a request for its method name, points it at the host read from AppUtil, attaches a response
 * handler and passes both to a new NSMeapHttpClient. Results arrive as Messages whose what is one
 * of the MSG_ codes: success carries the response data, failure carries the Exception from the
 * client or, if building or sending threw, that exception's message string.
 */
package com.alritro.nest.login.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

import org.apache.http.Header;

public class UemProvisionRequest extends NSMeapHttpRequest {
    
    /**
     * Static and rewritten by every constructor call, then read back right after construction to
     * set the request URL.
     */
    private static String url = "";
    

    /**
     * Service method names sent in the request head; the two entry points differ only in this name
     * and in their message codes.
     */
    private static final String REQUEST_UEM_PROVISION_METHOD = "getUEMProvisionInfo";
    private static final String REQUEST_BEMAIL_PROVISION_METHOD = "getBemailProvisionInfo";

    
    /** 请求UEM配置信息成功 */
    public static final int MSG_GET_UEM_PROVISION_SUCCESS = 6001;
    /** 请求UEM配置信息失败 */
    public static final int MSG_GET_UEM_PROVISION_FAILURE = 6002;
    /** 请求BeMail配置信息成功 */
    public static final int MSG_GET_BEMAIL_PROVISION_SUCCESS = 6003;
    /** 请求BeMail配置信息失败 */
    public static final int MSG_GET_BEMAIL_PROVISION_FAILURE = 6004;
    /** UEM设定管理状态 */
    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_TBD = 2;

    /**
     * Private so requests are built only through the static entry points; sets the interface and
     * method in the request head.
     */
    private UemProvisionRequest(Context context, String method) {
        url = AppUtil.getHttpMeapServerHost(context);
        getHead().setInteface("com.alritro.meap.api.user.service.IUserCenterAPIService").setMethod(
                method);
    }

    /**
     * 请求UEM配置信息.
     * 
     * @param context Context.
     * @param handler Handler.
     */
    public static void requestUemProvision(final Context context, final Handler handler,
            String ssoTicket) {
        // Any exception while building or sending is caught and turned into a failure message, so
        // the handler receives a message in that case too.
        try {
            UemProvisionRequest request = new UemProvisionRequest(context,
                    REQUEST_UEM_PROVISION_METHOD);
            request.setUrl(url);

            // The ticket is the only body parameter.
            request.getBody().putParameter("ssoTicket", ssoTicket);

            NSMeapHttpClient client = new NSMeapHttpClient(context);

            NSMeapDataBeanHttpResponseHandler dataBeanHandler = new NSMeapDataBeanHttpResponseHandler(
                    request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object data) {
                    // The base handler runs first, before the caller is notified.
                    super.onSuccess(responseKind, headers, data);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    // obtainMessage takes a Message already targeted at this handler.
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_UEM_PROVISION_SUCCESS;
                    // data is whatever object the base handler produced for this response; the
                    // receiver must cast it.
                    message.obj = data;
                    handler.sendMessage(message);
                }
    
                @Override
                public void onFailure(Exception error, String data) {
                    super.onFailure(error, data);
                    NSMeapLogger.d("error :: " + error + "\ncontent :: " + data);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_UEM_PROVISION_FAILURE;
                    // Unlike the catch branch below, obj here is the Exception itself.
                    message.obj = error;
                    handler.sendMessage(message);
                }
            };

            // Sends the request as GET; the outcome reaches the caller only through the handler
            // callbacks above.
            client.get(request, dataBeanHandler);
        } catch (Exception e) {
            NSMeapLogger.e("UemProvisionRequest", "Exception occur when requesting UEM provision");
            Message message = handler.obtainMessage();
            message.what = MSG_GET_UEM_PROVISION_FAILURE;
            // obj is a String here, null if the exception had no message, so receivers of
            // MSG_GET_UEM_PROVISION_FAILURE must handle both String and Exception.
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * 请求BeMail配置信息.
     * 
     * @param context Context.
     * @param handler Handler.
     */
    public static void requestBeMailProvision(final Context context, final Handler handler,
            String ssoTicket) {
        // Mirrors requestUemProvision step for step; only the method name and MSG_ codes differ.
        try {
            UemProvisionRequest request = new UemProvisionRequest(context,
                    REQUEST_BEMAIL_PROVISION_METHOD);
            request.setUrl(url);

            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient client = new NSMeapHttpClient(context);

            NSMeapDataBeanHttpResponseHandler dataBeanHandler = new NSMeapDataBeanHttpResponseHandler(
                    request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object data) {
                    super.onSuccess(responseKind, headers, data);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_BEMAIL_PROVISION_SUCCESS;
                    message.obj = data;
                    handler.sendMessage(message);
                }
    
                @Override
                public void onFailure(Exception error, String data) {
                    super.onFailure(error, data);
                    NSMeapLogger.d("error :: " + error + "\ncontent :: " + data);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_BEMAIL_PROVISION_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }
            };

            client.get(request, dataBeanHandler);
        } catch (Exception e) {
            NSMeapLogger.e("UemProvisionRequest", "Exception occur when requesting BeMail provision");
            Message message = handler.obtainMessage();
            message.what = MSG_GET_BEMAIL_PROVISION_FAILURE;
            // As on the UEM path, failure obj is a String here but an Exception when it comes from
            // onFailure.
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }
}
