/*
 * Preference that asks the server for a newer app build on click and offers it for download. A
 * click, given a network, shows a progress dialog with a cancel button and sends a check through
 * PortalUpdateRequest; the reply comes back to mHandler, which ignores it if the user cancelled. A
 * successful reply is parsed into a PortalBean and leads to a forced update dialog, an optional
 * one, or a short latest-version notice, while failures show a network toast. Choosing download
 * only hands the URL to the registered OnVersionUpdateDownloadListener, and the red dot on the row
 * shows whatever setHasNewVersion last stored.
 */
package com.alritro.nest.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.bean.PortalBean;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.market.net.json.AppPortalJson;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.RedDotTextView;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

/**
 * 检查更新
 * 检测到新版本时，根据需求进行定制化
 */
public class CheckUpdatePreference extends BasicPreference {

    private static final String TAG = CheckUpdatePreference.class.getSimpleName();

    /**
     * 需要显示红点
     */
    private boolean mHasNewVerison;

    /**
     * 检查更新
     */
    private PortalUpdateRequest mUpdateRequest;

    /**
     * 检查更新是否被取消
     */
    private boolean mUpdateRequestCancelled = false;

    /**
     * 正在检查更新提示框
     */
    private Dialog mCheckingDialog;

    public CheckUpdatePreference(Context context) {
        super(context);
        // Each constructor builds the same request object, so an instance has one before any
        // click.
        mUpdateRequest = new PortalUpdateRequest(getContext(), true);
    }

    public CheckUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUpdateRequest = new PortalUpdateRequest(getContext(), true);
    }

    public CheckUpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUpdateRequest = new PortalUpdateRequest(getContext(), true);
    }

    /**
     * Receives the download URL; if none is set, the download button closes the dialog and nothing
     * else happens.
     */
    private OnVersionUpdateDownloadListener mListener;

    /**
     * 如果需要使用红点提示，需要设置小红点控件
     */
    private RedDotTextView mRedDot;

    /**
     * 新版本下载监听器
     */
    public void setOnUpdateDownloadListener(OnVersionUpdateDownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The row layout must contain setting_red_dot; otherwise mRedDot stays null and
        // setRedDotVisibility fails on the next bind.
        mRedDot = (RedDotTextView) view.findViewById(R.id.setting_red_dot);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Reapplies the stored flag on each bind, so a call to setHasNewVersion shows only after
        // the row is bound again.
        setRedDotVisibility(mHasNewVerison);
    }

    private void setRedDotVisibility(boolean visible) {
        if (visible) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否有新版本
     */
    public void setHasNewVersion(boolean hasNewVersion) {
        mHasNewVerison = hasNewVersion;
    }

    @Override
    protected void onClick() {
        super.onClick();
        checkVersion();
    }

    /**
     * 检测更新
     */
    private void checkVersion() {
        // 检测网络连接状态
        if (NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
            // A second click while the checking dialog is still showing sends no new request.
            if (mCheckingDialog == null || !mCheckingDialog.isShowing()) {
                // 显示正在检测新版本对话框
                mCheckingDialog = SimpleHintDialog.showProgressOneButtonDialog(getContext(),
                        R.string.version_checking_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling only sets the flag; the request itself still runs and
                                // its reply is dropped in mHandler.
                                mCheckingDialog.dismiss();
                                mUpdateRequestCancelled = true;
                            }
                        });
                // Cleared for each new check so the reply to this request is handled even if an
                // earlier check was cancelled.
                mUpdateRequestCancelled = false;
                // 发送检测新版本请求
                if (DeviceUtil.getTabletSize((Activity) getContext()) > 6.0) {
                    mUpdateRequest.checkVersion(mHandler, "3");
                } else {
                    mUpdateRequest.checkVersion(mHandler, "2");
                }
            }
        } else {
            NSMeapToast.showToast(getContext(), R.string.check_net_frist);
        }
    }

    /**
     * Created as a field initializer, so it exists before any click can pass it to a request.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // While the cancel flag is set, both reply kinds are dropped, so no dialog or toast
            // follows a cancelled check.
            if (!mUpdateRequestCancelled) {
                switch (msg.what) {
                    case PortalUpdateRequest.MSG_NEW_VERSION_SUCCESS:
                        hasNewVersion(msg);
                        break;
                    case PortalUpdateRequest.MSG_NEW_VERSION_FAILURE:
                        dismissCheckingDialog();
                        NSMeapToast.showToast(getContext(), R.string.check_net_frist);
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which here is the
            // default empty one.
            return false;
        }
    });

    /**
     * 是否有新版本
     */
    private void hasNewVersion(Message msg) {
        // A reply without a usable update ends in showSuccessDialog, which also closes the
        // checking dialog. An exception while parsing, such as a null body or bean, is told as a
        // failed check.
        try {
            NSMeapHttpResponse httpResponse = null;
            // A message object that is not an NSMeapHttpResponse skips parsing and is shown as the
            // latest-version notice.
            if (msg.obj instanceof NSMeapHttpResponse) {
                httpResponse = (NSMeapHttpResponse) msg.obj;// 版本升级信息
                DataBean resultBean = httpResponse.getBody().getResponseBean();
                if (resultBean != null) {
                    NSMeapLogger.i("resultBean::  " + resultBean.toJson());
                    PortalBean portalBean = AppPortalJson.getPortalBean(resultBean);
                    NSMeapLogger.d("info......" + portalBean.getAndroid() + ","
                            + portalBean.getPortalDesc());
                    // Closed before branching so each path below starts with the progress dialog
                    // gone; if this URL is already downloading, nothing else is shown.
                    dismissCheckingDialog();
                    if (!isLoading(portalBean.getAndroid())) {
                        // 判断是否需要强制更新
                        if (portalBean.getIsEnforce() == 1) {
                            // A forced update is offered whatever the local version, even one
                            // equal to or newer than the server's.
                            showUpdateDialog(portalBean.getUpdateInfo(),
                                    portalBean.getAndroid(), portalBean.getAndroidVersion(), true);
                        } else {
                            // 获取当前版本号
                            String versionName = AppUtil.getAppVersionName(getContext(),
                                    getContext().getPackageName());
                            // An empty server version, or a compareVersion result of zero or less,
                            // counts as up to date and shows the success notice.
                            if (!TextUtils.isEmpty(portalBean.getAndroidVersion())
                                    && MyAppUtil.compareVersion(
                                    portalBean.getAndroidVersion(), versionName) > 0) {
                                showUpdateDialog(portalBean.getUpdateInfo(),
                                        portalBean.getAndroid(), portalBean.getAndroidVersion(),
                                        false);
                            } else {
                                showSuccessDialog();
                            }
                        }
                    }
                } else {
                    // An empty result is only logged; the user is told the check failed.
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.i(TAG, "errorBean :: " + errorBean.toJson());
                    }
                    dismissCheckingDialog();
                    NSMeapToast.showToast(getContext(), R.string.check_net_frist);
                }
            } else {
                showSuccessDialog();
            }
        } catch (Exception e) {
            NSMeapLogger.e(TAG, "throw exception when parse new version info!");
            dismissCheckingDialog();
            NSMeapToast.showToast(getContext(), R.string.check_net_frist);
        }
    }

    /**
     * 显示版本更新对话框
     */
    private void showUpdateDialog(String updateInfo, final String downloadUrl,
                                  String newVersion, boolean force) {
        // Picks one of four messages: forced or optional, each with or without the update notes;
        // Html.fromHtml turns the notes into plain text, and only the optional message includes
        // the new version string.
        String dialogMsg;
        if (force) {
            if (!TextUtils.isEmpty(updateInfo)) {
                // 需要有版本更新内容
                dialogMsg = getContext().getString(R.string.version_force_update_msg_with_intro,
                        Html.fromHtml(updateInfo).toString());
            } else {
                dialogMsg = getContext().getString(R.string.version_force_update_msg);
            }
        } else {
            if (TextUtils.isEmpty(updateInfo)) {
                dialogMsg = getContext().getString(R.string.version_need_update);
            } else {
                dialogMsg = getContext().getString(R.string.version_need_update_with_intro,
                        newVersion, Html.fromHtml(updateInfo).toString());
            }
        }
        AlertDialog.Builder builder = createAlertDialog(getContext(), dialogMsg);

        builder.setPositiveButton(R.string.button_app_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(downloadUrl);
            }
        });

        // A forced update gets no cancel button, and the builder from createAlertDialog is not
        // cancelable, so download is the only way to close it.
        if (!force) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        builder.show();
    }

    /**
     * 该app是否正在下载中（如果下载被中断，返回false）
     *
     * @param url 软件包URL
     * @return 该app是否正在下载中
     */
    private boolean isLoading(String url) {
        // Looks in the shared static thread map keyed by package URL; an entry whose thread was
        // interrupted counts as not loading, so the update dialog is offered again.
        return NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)
                && !NSMeapDownloadThreadManager.mDownLoadThreads.get(url).isInterrupted();
    }

    /**
     * 显示已是最新版本提示
     */
    private void showSuccessDialog() {
        // Closes the checking dialog first, then shows the notice that closes itself after one
        // second.
        dismissCheckingDialog();
        displayAutoDismissDialog(SimpleHintDialog.showSuccessDialog(getContext(),
                R.string.version_is_last));
    }

    /**
     * 关闭检测更新对话框
     */
    private void dismissCheckingDialog() {
        // Does nothing when no check has started or the dialog is already closed.
        if (null != mCheckingDialog && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
    }

    /**
     * 下载app软件包
     */
    private void startDownload(String url) {
        if (mListener != null) {
            mListener.onVersionUpdateDownload(url);
        }
    }

    public interface OnVersionUpdateDownloadListener {
        /**
         * 更新下载app回调，通知下载管理模块添加下载任务
         *
         * @param downloadUrl 软件包URL
         */
        void onVersionUpdateDownload(String downloadUrl);
    }
}
