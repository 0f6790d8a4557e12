/*
 * Receives Baidu push callbacks and forwards them into the app over two channels: one static
 * Handler set through setPnHandler, and a static list of observers kept by registerPNObserver and
 * removeRegisterPNObserver. A successful bind sends the user id and channel id, joined with ';',
 * to the handler as a registration message. Each pass-through message is wrapped in a DataBean,
 * given to every observer and, when a handler is set, queued to it. Both the handler and the list
 * are static, so they are shared by every receiver instance the system creates. Tag and click
 * callbacks only log, and unbind also clears the bind flag.
 */
package com.alritro.meap.core.net.bdpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.push.CopyOfPNReceiver;
import com.alritro.meap.core.net.push.PNConstants;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * @Description : 百度推送SDK接收消息
 */
public class BDPushMessageReceiver extends FrontiaPushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = BDPushMessageReceiver.class.getSimpleName();
    /**
     * Static, so a handler set through NSMeapBDPushLoadSDK reaches receiver instances created by
     * the system; while it is null, registration results are dropped and new messages go only to
     * observers.
     */
    protected static Handler pnHandler; // 推送通知处理者
    
    /**
     * 注册接收和信推送的接口
     */
    public static List<CopyOfPNReceiver.PNReceiverInterface> arrPNReceiver = new ArrayList<CopyOfPNReceiver.PNReceiverInterface>();
    
    /**
     * The message most recently built by handleNewMessage on this instance; it is replaced on each
     * new message.
     */
    protected Message msg = null;
    

    /**
     * 设置推送通知处理者
     * @param handler 推送通知处理者
     */
    public static void setPnHandler(Handler handler) {
        BDPushMessageReceiver.pnHandler = handler;
    }
    
    /**
     * 飞扬协议推送接口监听
     * @param pnReceiverInterface 推送协议接口实例
     */
    public static void registerPNObserver(CopyOfPNReceiver.PNReceiverInterface pnReceiverInterface){
        // Recreates the list if it has been set to null, since the field is public and not final.
        if (arrPNReceiver == null) {
            arrPNReceiver = new ArrayList<CopyOfPNReceiver.PNReceiverInterface>();
        }
        // contains compares with equals, so registering the same observer twice keeps one entry,
        // and that observer receives each message once.
        if(!arrPNReceiver.contains(pnReceiverInterface)){
            arrPNReceiver.add(pnReceiverInterface);
        }
    }
    /**
     * 移除监听飞扬协议的接口
     * @param pnReceiverInterface 推送接口实例
     */
    public static void removeRegisterPNObserver(CopyOfPNReceiver.PNReceiverInterface pnReceiverInterface){
        // Removal also compares with equals; removing an observer that is not registered changes
        // nothing.
        if(arrPNReceiver != null && arrPNReceiver.contains(pnReceiverInterface)){
            arrPNReceiver.remove(pnReceiverInterface);
        }
    }
    /**
     * 通知观察者消息的接收
     * @param msg 接收到消息
     */
    protected void sendPNReceiver(Message msg) {
        // Walks the shared list by index in registration order, passes the same Message object to
        // each observer, and skips null entries.
        for(int j = 0; j< arrPNReceiver.size(); j++){
            CopyOfPNReceiver.PNReceiverInterface mPNReceiverInterface = arrPNReceiver.get(j);
            if(mPNReceiverInterface != null){
                mPNReceiverInterface.sendPNReceiver(msg);
            }
        }
    }
    
    /**
     * 绑定百度推送服务的响应
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        NSMeapLogger.d(TAG, responseString);
        // Only errorCode 0 sets the bind flag and reports registration; other codes are only
        // logged.
        if (errorCode == 0) {
            Utils.setBind(context, true);
            // For example, userId "u1" and channelId "c9" produce the registration id "u1;c9",
            // sent with code 0.
            handleRegistration(context, userId + ";" + channelId, 0);
        }
        
    }

    /**
     * 接收通知到的事件
     * @param context 上下文
     * @param message 消息
     * @param customContentString 接入方自定义的内容
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        NSMeapLogger.d(TAG, messageString);
        // Delivery happens before the custom content is parsed, so a message still goes out even
        // when customContentString is not valid JSON.
        handleNewMessage(context, message, customContentString);

        // 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            // Malformed JSON is caught and only printed, so the callback returns normally.
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * 通知事件被点击调用
     * @param context 上下文
     * @param title 推送的标题
     * @param description 推送的描述
     * @param customContentString 接入方自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        NSMeapLogger.d(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Clicks are parsed and logged the same way as in onMessage, but nothing is sent
                // to the handler or to observers.
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置标签的监听
     * @param context 上下文实例
     * @param errorCode 错误码，0为成功
     * @param sucessTags 成功的标签
     * @param failTags 失败的标签
     * @param requestId 请求的唯一ID
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Tag results are only logged here and in the other tag callbacks; none of them are
        // forwarded.
        NSMeapLogger.d(TAG, responseString);

    }

    /**
     * 删除标签的监听
     * @param context 上下文实例
     * @param errorCode 错误码，0为成功
     * @param sucessTags 成功的标签
     * @param failTags 失败的标签
     * @param requestId 请求的唯一ID
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        NSMeapLogger.d(TAG, responseString);

    }
    
    /**
     * 获取接入方标签的监听
     * @param context 上下文实例
     * @param errorCode 错误码，0为成功
     * @param tags 标签列表
     * @param requestId 请求的唯一ID
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        NSMeapLogger.d(TAG, responseString);

    }

    /**
     * 获取与百度推送服务解除绑定的响应监听
     * @param context 上下文实例
     * @param errorCode 错误码，0为成功
     * @param requestId 请求的唯一ID
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        NSMeapLogger.d(TAG, responseString);

        // 解绑定成功，设置未绑定flag
        if (errorCode == 0) {
            // Clears the flag only on success, matching onBind, which sets it only on errorCode 0.
            Utils.setBind(context, false);
        }

    }

    
    /**
     * 注册返回的处理
     * @param context 上下文环境
     * @param regId 获取与百度推送服务绑定所得到的用户id channelid
     * @param errorCode 错误代码
     */
    protected void handleRegistration(final Context context, String regId,
            int errorCode) {
        // Without a handler the registration id is discarded; it is not kept for a later
        // setPnHandler.
        if (pnHandler != null) {
            Message msg = pnHandler.obtainMessage();
            // The what code lets the handler tell registration apart from new messages; the bundle
            // carries the keys "registration_id" and "code".
            msg.what = PNConstants.HPNS_MSG_WHAT_REGID;
            Bundle bundle = new Bundle();
            bundle.putString("registration_id", regId);
            bundle.putInt("code", errorCode);
            msg.setData(bundle);
            pnHandler.sendMessage(msg);
        }
    }

    /**
     * 解绑定返回的处理
     * @param context 上下文
     * @param intent 消息意图
     */
    @SuppressWarnings("unused")
    private void handleUnRegistration(final Context context, Intent intent) {
        int code = intent.getIntExtra("code", 0);
        if (pnHandler != null) {
            Message msg = pnHandler.obtainMessage();
            msg.what = PNConstants.HPNS_MSG_WHAT_UNREGID;
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            msg.setData(bundle);
        }
    }

    
    /**
     * 接收到新的百度推送服务的信息
     * @param context 上下文环境
     * @param message 接收到的信息内容
     * @param exteMessage 扩展内容标题
     */
    private void handleNewMessage(final Context context, String message,
            String exteMessage) {
        NSMeapLogger.i("接收服务器推送消息==========>" + message);
        // Wraps the raw text under the endpoint key "content", which is the key consumers read
        // with getEndpointValue.
        DataBean dataBean = new DataBean("b");
        dataBean.putEndpoint("content", StringEndpoint.get(message));
        NSMeapLogger.e("NSMEAP",
                "推送注册JGReceiver中接收信息获取到mDataBean======>"
                        + dataBean.getEndpointValue("content"));
        NSMeapLogger.e("pnHandler===========>" + pnHandler);
        if (msg != null) {
            msg = null;
        }

        // Observers are called synchronously on the receiver's thread before the handler is
        // queued, and they receive the same Message object that the handler later processes.
        if (pnHandler != null) {
            msg = pnHandler.obtainMessage();
            msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", dataBean);
            msg.setData(bundle);
            sendPNReceiver(msg);
            pnHandler.sendMessage(msg);
        } else {
            // Without a handler, a plain Message with no target is built and goes only to
            // observers.
            msg = new Message();
            msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", dataBean);
            msg.setData(bundle);
            sendPNReceiver(msg);
        }
    }
}
