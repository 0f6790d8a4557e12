/*
 * Fetches the list of light plugins from the server and delivers it to an Android Handler as a
 * Message. getRequest builds a PluginListRequest, whose constructor fills in the remote interface,
 * method name and paging parameters, then sends it as a GET through NSMeapHttpClient with an
 * anonymous response handler. On success that handler turns each returned DataBean into a
 * BridgePluginBean and posts the list with MSG_APP_SUCCESS; on failure it posts the exception with
 * MSG_APP_FAILURE. Callers read message.what to tell the two outcomes apart before casting
 * message.obj.
 */
package com.alritro.plugin.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.plugin.bridge.bean.BridgePluginBean;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PluginListRequest extends NSMeapHttpRequest {


    /**
     * Values written to message.what; the receiving Handler switches on them to decide whether obj
     * is a plugin list or an Exception.
     */
    public static final int MSG_APP_SUCCESS = 103;//成功
    public static final int MSG_APP_FAILURE = 104;//失败

    public PluginListRequest(String path, final int offset, final int maxLength, final String ssoticket) {
        // A null or empty path leaves the URL untouched, so the request keeps whatever URL the
        // base class already holds.
        if (!TextUtils.isEmpty(path))
            setUrl(path);
        getHead().setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppLightPluginList");
        // These parameter names are sent exactly as written and have to match what the remote
        // findAppLightPluginList reads.
        getBody().putParameter("offset", offset);
        getBody().putParameter("maxLength", maxLength);
        getBody().putParameter("ssoTicket", ssoticket);
    }


    /**
     * Returns nothing useful itself; the outcome reaches the caller only as a Message sent to
     * handler, and the throws clause covers failures while building the request and client.
     */
    public static void getRequest(final Context context, final Handler handler, String path, final int offset, final int maxLength, final String ssoticket)
            throws IOException, CertificateException, NoSuchAlgorithmException,
            UnrecoverableKeyException, NSMeap3DESException, NSMeapRSAException,
            NSMeapHttpRequsetNullException, KeyStoreException, KeyManagementException {
        PluginListRequest pluginListRequest = new PluginListRequest(path, offset, maxLength, ssoticket);
        pluginListRequest.setForce(true);
        NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
        NSMeapDataBeanHttpResponseHandler handle = new NSMeapDataBeanHttpResponseHandler(pluginListRequest, context) {
            @Override
            protected void onSuccess(int kind, Header[] headers, Object object) {
                super.onSuccess(kind, headers, object);
                // The list starts empty and is sent even when the response is not an
                // NSMeapHttpResponse or holds no entries, so a success message can carry zero
                // plugins.
                List<BridgePluginBean> listPlugin = new ArrayList<>();
                NSMeapLogger.d("responseKind :: " + kind);

                if (NSMeapHttpResponse.class.isInstance(object)) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    final List<DataBean> dataBeanList = response.getBody()
                            .getResponseBean().getListDataBean(
                                    "List.AppLightPlugin");
                    if (dataBeanList != null && !dataBeanList.isEmpty()) {
                        for (DataBean db : dataBeanList) {
                            BridgePluginBean picture = new BridgePluginBean();
                            // Each field falls back to an empty string when getEndpoint returns
                            // null, so these bean fields never hold null; present values are
                            // stored through toString, e.g. a numeric pluginVersion 3 becomes "3".
                            picture.setPluginID(db.getEndpoint("appLightPluginId") == null ? "" : db.getEndpoint("appLightPluginId").toString());
                            picture.setPluginName(db.getEndpoint("pluginName") == null ? "" : db.getEndpoint("pluginName").toString());
                            picture.setVersion(db.getEndpoint("pluginVersion") == null ? "" : db.getEndpoint("pluginVersion").toString());
                            picture.setDesc(db.getEndpoint("pluginDesc") == null ? "" : db.getEndpoint("pluginDesc").toString());
                            picture.setIcon(db.getEndpoint("icon") == null ? "" : db.getEndpoint("icon").toString());
                            picture.setCreatTime(db.getEndpoint("createTime") == null ? "" : db.getEndpoint("createTime").toString());
                            picture.setUpdateTime(db.getEndpoint("updateTime") == null ? "" : db.getEndpoint("updateTime").toString());
                            picture.setApk(db.getEndpoint("android") == null ? "" : db.getEndpoint("android").toString());
                            // appkey is assigned straight to the field instead of through a
                            // setter, with the same empty-string fallback.
                            picture.appkey = db.getEndpoint("pluginKey") == null ? "" : db.getEndpoint("pluginKey").toString();
                            listPlugin.add(picture);
                        }
                    }
                }
                // obtainMessage ties the message to this handler, so sendMessage delivers it on
                // the thread of the handler's Looper.
                Message message = handler.obtainMessage();
                message.what = MSG_APP_SUCCESS;
                message.obj = listPlugin;
                handler.sendMessage(message);


            }


            @Override
            public void onFailure(Exception error, String content) {
                super.onFailure(error, content);
                NSMeapLogger.d("error :: " + error);
                NSMeapLogger.d("content :: " + content);
                Message message = handler.obtainMessage();
                message.what = MSG_APP_FAILURE;
                // Here obj is the Exception, not a list, so the receiver must check what before
                // casting.
                message.obj = error;
                handler.sendMessage(message);
            }
        };
        httpClient.get(pluginListRequest, handle);
    }

}
