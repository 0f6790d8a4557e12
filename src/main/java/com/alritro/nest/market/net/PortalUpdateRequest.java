/*
 * Builds and posts a getPortal request to the MEAP server, then routes the response one of two
 * ways. checkVersion stores the caller's Handler and forwards success or failure to it as
 * messages, handling the result locally only when that Handler is null; checkUpdate always handles
 * it locally. Local handling, in hasNewVersion, compares the portal's android version with the
 * installed version name, stores the forced-update flag in NSIMService and, when showDialog is
 * set, broadcasts an update-dialog intent within this package. The callbacks read the handler and
 * showDialog fields when they run, so they see the values set by the latest call.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.bean.PortalBean;
import com.alritro.nest.market.net.json.AppPortalJson;
import com.alritro.nest.market.utils.Constants;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 客户端版本检查：取门户配置（IPortalApiService.getPortal）中的 android 版本号、下载地址与强制更新标识
 */
public class PortalUpdateRequest extends NSMeapHttpRequest {

    private static final long serialVersionUID = 1L;

    /** 检查版本成功，obj 为 NSMeapHttpResponse */
    public static final int MSG_NEW_VERSION_SUCCESS = 100;
    /** 检查版本失败，obj 为异常 */
    public static final int MSG_NEW_VERSION_FAILURE = 101;
    /** 当前已是最新版本 */
    public static final int MSG_CURRENT_VERSION_NEWEST = 100000;

    /**
     * Transient: Java serialization skips the Context and Handler, so a deserialized request has
     * neither.
     */
    private final transient Context mContext;
    private transient Handler handler;
    /** 没有调用方Handler时，是否由本类弹出更新对话框 */
    private boolean showDialog;

    public PortalUpdateRequest(Context context) {
        this(context, false);
    }

    /**
     * 可在界面的字段初始化时创建，此时 context 尚不可用，请求内容在发送时才填写
     */
    public PortalUpdateRequest(Context context, boolean showDialog) {
        super();
        this.mContext = context;
        this.showDialog = showDialog;
    }

    /**
     * 检查版本：结果以 MSG_NEW_VERSION_SUCCESS / MSG_NEW_VERSION_FAILURE 发给 handler；
     * handler 为空时按构造参数决定是否自行提示更新
     */
    public void checkVersion(final Handler handler, String platformType) {
        // Stored in the field because the response callbacks read the field, not this parameter.
        this.handler = handler;
        // handleSelf false: with a non-null handler the raw response goes to it and no version
        // comparison runs here.
        send(platformType, false);
    }

    /**
     * 检查并处理客户端更新：有新版本时记录是否强制更新并提示更新（showDialog 为 true 时），
     * 已是最新版本时向 handler 发送 MSG_CURRENT_VERSION_NEWEST
     */
    public void checkUpdate(Handler handler, boolean showDialog, String platformType) throws Exception {
        this.handler = handler;
        // Replaces the constructor's choice for this and any later response.
        this.showDialog = showDialog;
        // handleSelf true: the response always goes to hasNewVersion, and failures produce no
        // Handler message.
        send(platformType, true);
    }

    private void send(String platformType, final boolean handleSelf) {
        setForce(true);
        // URL, head and body are filled on every send, from the Context given at construction.
        setUrl((String) AppUtil.getAppMetaData(mContext, "MEAP_SERVER_HOST"));
        getHead().setDeviceId(AppUtil.getDeviceId(mContext))
                .setInteface("com.alritro.meap.api.portal.service.IPortalApiService")
                .setMethod("getPortal");
        // The SSO ticket and tenant id are read from the current login and tenant binding at the
        // moment of sending.
        getBody().putParameter("ssoTicket", NSIMService.getInstance(mContext).getSSoTicket())
                .putParameter("tenantId", SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId())
                .putParameter("platformType", platformType);
        NSMeapHttpClient httpClient = new NSMeapHttpClient(mContext);
        HttpResponseHandler responseHandler = new HttpResponseHandler(this, mContext) {
            @Override
            protected void onSuccess(int responseKind, Header[] headers, Object object) {
                // The base handler runs first, then this class routes the result.
                super.onSuccess(responseKind, headers, object);
                // Handler message only for checkVersion with a handler; checkUpdate, or
                // checkVersion without a handler, goes to the local comparison.
                if (!handleSelf && handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_NEW_VERSION_SUCCESS;
                    // The response object is passed on as delivered; hasNewVersion expects it to
                    // be an NSMeapHttpResponse.
                    msg.obj = object;
                    handler.sendMessage(msg);
                } else {
                    hasNewVersion(object);
                }
            }

            @Override
            public void onFailure(Exception error, String content) {
                super.onFailure(error, content);
                NSMeapLogger.e("检查版本失败 :: " + error + " " + content);
                // On the local-handling path a failure is only logged: no message and no dialog.
                if (!handleSelf && handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_NEW_VERSION_FAILURE;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            }
        };
        try {
            httpClient.post(this, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            if (!handleSelf && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_NEW_VERSION_FAILURE;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 比较门户配置中的 android 版本号与当前版本号
     */
    private void hasNewVersion(Object object) {
        try {
            // Any other result type, or a missing response bean, ends the check with no message
            // and the force flag unchanged.
            if (!(object instanceof NSMeapHttpResponse)) {
                return;
            }
            DataBean resultBean = ((NSMeapHttpResponse) object).getBody().getResponseBean();
            if (resultBean == null) {
                return;
            }
            PortalBean portalBean = AppPortalJson.getPortalBean(resultBean);
            String versionName = AppUtil.getAppVersionName(mContext);
            // An empty portal version counts as not newer and takes the up-to-date branch.
            // Otherwise compareVersion(portal, installed) decides: for example a return of 1 runs
            // the update branch, while 0 or a negative value takes the else branch.
            boolean newer = !TextUtils.isEmpty(portalBean.getAndroidVersion())
                    && MyAppUtil.compareVersion(portalBean.getAndroidVersion(), versionName) > 0;
            if (newer) {
                // Only an isEnforce of exactly 1 marks the update as forced; any other value
                // records false.
                boolean enforce = portalBean.getIsEnforce() == 1;
                // Stored even when showDialog is false, so the forced-update state is kept without
                // any dialog.
                NSIMService.getInstance(mContext).setForceUpdateApp(enforce);
                if (showDialog) {
                    // The dialog is requested by broadcast; setPackage limits delivery to
                    // receivers in this app's own package.
                    Intent intent = new Intent(Constants.ACTION_SHOW_DIALOG);
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra(Constants.UPDATETITLE, "");
                    String info = portalBean.getUpdateInfo();
                    intent.putExtra(Constants.UPDATEMESSAGE,
                            TextUtils.isEmpty(info) ? "" : Html.fromHtml(info).toString());
                    intent.putExtra(Constants.URL, portalBean.getAndroid());
                    intent.putExtra(Constants.ENFORCE, enforce);
                    intent.putExtra("version", portalBean.getAndroidVersion());
                    mContext.sendBroadcast(intent);
                }
            } else {
                // Clears any earlier forced-update flag once no newer version is found.
                NSIMService.getInstance(mContext).setForceUpdateApp(false);
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_CURRENT_VERSION_NEWEST);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
