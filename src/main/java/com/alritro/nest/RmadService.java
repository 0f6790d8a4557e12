/*
 * Logs the app into the Betalk IM service when it becomes able to. On a connectivity message,
 * mHandler checks that IM is enabled and not yet linked and that a company id and SSO ticket
 * exist, then starts this service with the token action. That action asks UcManager for a login
 * token and passes mHandler as the callback. A 5001 reply's token, address and org id are sent
 * back to the service as the login action. A successful login sets up the IM listener and
 * broadcasts IM_LOGIN_SUCCESS. Every step goes through startService, so all work enters through
 * onStartCommand on the thread that runs the service.
 */
package com.alritro.nest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.utils.NetworkConnectivityListener;

public class RmadService extends Service {
    /**
     * Both actions are only sent by the static helpers below, which pin the intent to this app's
     * package.
     */
    private static final String ACTION_GET_BETALK_LOGIN_TOKEN = "com.alritro.nest.action.GET_BETALK_LOGIN_TOKEN";
    private static final String ACTION_LOGIN_BETALK = "com.alritro.nest.action.LOGIN_BETALK";

    private static final String EXTRA_BETALK_LOGIN_TOKEN = "betalkLoginToken";
    private static final String EXTRA_BETALK_URL = "betalkUrl";
    private static final String EXTRA_BETALK_ORG_ID = "betalkOrgId";

    public static final String IM_LOGIN_SUCCESS = "com.alritro.nest.RmadService.IM_LOGIN_SUCCESS";

    /**
     * The message code under which NetworkConnectivityListener posts connectivity changes to
     * mHandler.
     */
    private static final int MSG_NETWORK_CONNECTIVITY = 0x1;

    public static void getBetalkLoginToken(Context context) {
        Intent intent = new Intent(ACTION_GET_BETALK_LOGIN_TOKEN);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static void loginBetalk(Context context, String accessToken, String url, String orgId) {
        Intent intent = new Intent(ACTION_LOGIN_BETALK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BETALK_LOGIN_TOKEN, accessToken);
        intent.putExtra(EXTRA_BETALK_URL, url);
        intent.putExtra(EXTRA_BETALK_ORG_ID, orgId);
        context.startService(intent);
    }

    public RmadService() {
    }

    /**
     * Created while the service instance is constructed, so the Handler uses that thread's Looper.
     * It receives both connectivity changes and token request results.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_NETWORK_CONNECTIVITY:
                    if (NSMeapNetWorkUtil.isNetworkConnected(RmadService.this)) {
                        NSMeapLogger.i("Network connected");
                        // All four conditions must hold before a token is requested; otherwise it
                        // only logs.
                        if (NSIMService.getInstance(RmadService.this).hasIm()
                                && !ImUtils.getInstance().isBeTalkLinked()
                                && !TextUtils.isEmpty(NSIMService.getInstance(RmadService.this).getCompanyId())
                                && !TextUtils.isEmpty(NSIMService.getInstance(RmadService.this).getSSoTicket())) {
                            getBetalkLoginToken(RmadService.this);
                        } else {
                            NSMeapLogger.i("No Betalk or Betalk is linked");
                        }
                    } else {
                        NSMeapLogger.i("Network disconnected");
                    }
                    break;
                case 5001:
                    // Message 5001 is handled as a token response and is ignored unless obj is an
                    // NSMeapHttpResponse with a response bean.
                    if (message.obj instanceof NSMeapHttpResponse) {
                        NSMeapHttpResponse res = (NSMeapHttpResponse) message.obj;
                        if (res.getBody() != null && res.getBody().getResponseBean() != null) {
                            DataBean dataBean = res.getBody().getResponseBean();
                            // Values are read by endpoint path and cast to String. The access
                            // token itself is not written to the log.
                            String accessToken = (String) dataBean.getEndpointValue("belrazoInfo.access_token");
                            String url = (String) dataBean.getEndpointValue("belrazoInfo.ip");
                            String orgId = (String) dataBean.getEndpointValue("belrazoInfo.org_id");
                            NSMeapLogger.i("Get Betalk login token" +
                                    ", url: " + url +
                                    ", org_id: " + orgId);
                            // Sends the credentials back through startService, so the login runs
                            // in onStartCommand.
                            loginBetalk(RmadService.this, accessToken, url, orgId);
                        }
                    }
                    break;
                case 5002:
                    NSMeapLogger.w("Get Betalk login token failed");
                    if (message.obj instanceof NSMeapHttpServerErrorException) {
                        NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) message.obj;
                        // Server code 1052 is only logged as Betalk disabled; no retry or other
                        // state change follows.
                        if (e.serverCode == 1052) {
                            NSMeapLogger.w("Betalk is DISABLED");
                        }
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so connectivity messages arrive only
        // while the service exists.
        NetworkConnectivityListener.getInstance(this).registerHandler(mHandler, MSG_NETWORK_CONNECTIVITY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkConnectivityListener.getInstance(this).unregisterHandler(mHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NSMeapLogger.i("onStartCommand intent: " + intent);
        // The intent can be null when the system restarts the service, so a null intent does
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_GET_BETALK_LOGIN_TOKEN.equals(action)) {
                // The result is posted later to mHandler as message 5001 or 5002.
                UcManager.getInstance(this).getBelrazoLoginToken(
                        NSIMService.getInstance(this).getCompanyId(),
                        NSIMService.getInstance(this).getSSoTicket(), mHandler);
            } else if (ACTION_LOGIN_BETALK.equals(action)) {
                String accessToken = intent.getStringExtra(EXTRA_BETALK_LOGIN_TOKEN);
                String url = intent.getStringExtra(EXTRA_BETALK_URL);
                String orgId = intent.getStringExtra(EXTRA_BETALK_ORG_ID);
                ImUtils.getInstance().login(accessToken, url, orgId, new ImUtils.OperationListener() {
                    @Override
                    public void onSuccess() {
                        NSMeapLogger.i("Login Betalk success");
                        // The listener is set up before the broadcast so receivers find the IM
                        // ready.
                        ImUtils.getInstance().initListener();
                        // Login success, notify UI component
                        Intent intent = new Intent(IM_LOGIN_SUCCESS);
                        RmadService.this.sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(int code) {
                        NSMeapLogger.w("Login Betalk failed");
                    }
                });
            }
        }
        // Keeps the default restart behaviour of Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
