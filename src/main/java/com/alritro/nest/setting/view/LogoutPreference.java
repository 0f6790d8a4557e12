/*
 * Preference that signs the user out after a confirmation. Confirming shows a progress dialog and
 * posts a logout request carrying the SSO service interface, the method name, the device id and
 * the current SSO ticket. Each outcome, whether a reply code, a transport failure or an exception
 * from post, becomes LOGOUT_SUCCESS or LOGOUT_FAIL sent to mHandler. The handler closes the
 * progress dialog and then acts: success clears the stored login and finishes all activities,
 * failure shows an error notice that closes after one second.
 */
package com.alritro.nest.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

import org.apache.http.Header;

/**
 * 注销操作
 */
public class LogoutPreference extends BasicPreference implements
        DialogInterface.OnClickListener {

    private static final String TAG = LogoutPreference.class.getSimpleName();

    /**
     * Message codes private to mHandler; they only need to differ from each other.
     */
    private static final int LOGOUT_SUCCESS = 400;

    private static final int LOGOUT_FAIL = 401;

    private Dialog mLoadingDialog;

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        createAlertDialog(getContext(), R.string.exit_confirm)
                .setPositiveButton(R.string.confirm, this)
                .setNegativeButton(R.string.cancel, this)
                .show();
    }

    private void logout(Context context) {
        // Uses getContext for the dialog and the context argument for the request; the only caller
        // passes getContext, so both are the same.
        mLoadingDialog = SimpleHintDialog.showProgressDialog(getContext(), R.string.logout_alert_msg);
        // 构造请求参数
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        // 请求头
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
        head.setMethod(StringEndpoint.get("logout"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));

        // 请求正文
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket",
                StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));

        // 发送请求
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    // 解析请求头
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    // Only a head code of 0 counts as logged out on the server; any other, e.g. 1,
                    // is reported as a failure.
                    if (code == 0) {
                        LogoutPreference.this.mHandler.sendEmptyMessage(LOGOUT_SUCCESS);
                    } else {
                        LogoutPreference.this.mHandler.sendEmptyMessage(LOGOUT_FAIL);
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    LogoutPreference.this.mHandler.sendEmptyMessage(LOGOUT_FAIL);
                }
            });
        } catch (Exception e) {
            // If post itself throws, the same failure path runs, so the progress dialog is still
            // closed.
            NSMeapLogger.e(TAG, "exception occur when do logout!");
            mHandler.sendEmptyMessage(LOGOUT_FAIL);
        }
    }

    /**
     * Results reach the UI through this Handler, so the dialog and activity work runs on its
     * thread whatever thread the HTTP callbacks use.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog before either branch, so it does not stay open once a
            // result arrives.
            if (null != mLoadingDialog) {
                mLoadingDialog.dismiss();
            }
            switch (msg.what) {
                case LOGOUT_SUCCESS:
                    // The login is removed locally only after the server accepts the logout; on
                    // failure the user stays signed in.
                    NSIMService.getInstance(getContext()).removeLogin();
                    AppManager.getAppManager().finishAllActivity();
                    break;
                case LOGOUT_FAIL:
                    displayAutoDismissDialog(SimpleHintDialog.showSuccessDialog(getContext(), R.string.logout_error));
                    break;
                default:
                    break;

            }
        }

    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                logout(getContext());
                break;
            default:
                break;
        }
    }
}
