/*
 * Checks the server for newer versions of either the installed app or its resource package, and
 * then drives the download that follows. checkUpdate stores the caller's Handler and the check
 * type in fields, then checkVersion posts one version-list request covering the given apps.
 * hasNewVersion reads a successful response and compares the server version with either the
 * installed version name or the stored resource version. If they differ, it opens updateApp or
 * updateRes. The download threads report their state as messages to mHandler, which forwards each
 * one to the caller's Handler or shows a toast when none was given. The type and handler fields
 * are shared by all callbacks, so they reflect the most recent checkUpdate call.
 */
package com.alritro.nest.market.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查应用更新功能类
 * 
 */
public class AppUpgradRequest extends BasePortalHttpRequest {
    /**
     * 检查版本更新成功
     */
    public static final int MSG_NEW_VERSION_SUCCESS = 100;
    /**
     * 检查版本更新失败
     */
    public static final int MSG_NEW_VERSION_FAILURE = 101;
    /**
     * true为检查应用版本，false为检查资源版本
     */
    private boolean type = false;

    /**
     * 下载进行中
     */
    private final int MSG_DOWNLOAD_ING = 200;
    /**
     * 下载应用结束
     */
    private final int MSG_DOWNLOAD_APP_FINISH = 202;
    /**
     * 下载资源文件结束
     */
    private final int MSG_DOWNLOAD_RES_FINISH = 203;
    /**
     * 下载失败
     */
    private final int MSG_DOWNLOAD_ERROR = 400;
    /**
     * 下载停止
     */
    private final int MSG_DOWNLOAD_STOP = 401;

    /**
     * Used for dialogs, toasts, the package lookup, file paths and shared preferences; the dialogs
     * opened from here need a context that can show windows, such as an Activity.
     */
    private final Context mContext;
    /**
     * The caller's Handler, set by checkUpdate and replaced on every call; the branches in
     * mHandler and hasNewVersion check it for null and fall back to a toast or a log line.
     */
    private Handler handler;


    /**
     * 检查更新响应Handler
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        // Runs on the Looper of the thread that constructed this object, because the Handler is
        // built in a field initializer with no explicit Looper; that thread must have a Looper,
        // and the dialogs opened from here need it to be the UI thread.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_NEW_VERSION_SUCCESS:

                    NSMeapLogger.i("检查版本更新成功");
                    // Parses the response and may open an update dialog; this branch does not
                    // forward the message to the caller.
                    hasNewVersion(msg); 
                    break;

                // Messages 200 (sent from onLoading) and 201 (sent from onStart) are relayed with
                // the same what and the same Bundle, which holds url and, for 200, progress.
                case MSG_DOWNLOAD_ING:
                case 201:
                    if (handler != null) {
                        // A new message is obtained from the caller's handler because the incoming
                        // one is still being dispatched by mHandler and is recycled once
                        // handleMessage returns.
                        Message msg1 = handler.obtainMessage();
                        msg1.what = msg.what;
                        msg1.setData(msg.getData());
                        handler.sendMessage(msg1);
                    }
                    break;
                // Stop and error are forwarded as they are; without a caller handler, the user
                // gets a toast instead, with the error text read from the error key.
                case MSG_DOWNLOAD_STOP:
                    if (handler != null) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_DOWNLOAD_STOP;
                        Bundle data1 = msg.getData();
                        msg1.setData(data1);
                        handler.sendMessage(msg1);
                    } else {
                        NSMeapToast.showToast(mContext, "更新已停止");
                    }
                    break;
                case MSG_DOWNLOAD_ERROR:
                    if (handler != null) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_DOWNLOAD_ERROR;
                        Bundle data1 = msg.getData();
                        msg1.setData(data1);
                        handler.sendMessage(msg1);
                    } else {
                        NSMeapToast.showToast(mContext,
                                "下载出错：" + msg.getData().getString("error"));
                    }

                    break;
                // The toast is shown before forwarding, so it appears whether or not a caller
                // handler exists. The forwarded path is the app directory after a successful copy,
                // the unzip directory after a failed one, or empty when the download gave no path.
                case MSG_DOWNLOAD_RES_FINISH:
                    NSMeapToast.showToast(mContext, "资源文件下载完成，正在跳转…");
                    if (handler != null) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_DOWNLOAD_RES_FINISH;
                        Bundle data = msg.getData();
                        msg1.setData(data);
                        handler.sendMessage(msg1);
                    } else {
                        NSMeapToast.showToast(mContext, "资源文件下载完成，正在跳转…2");
                    }
                    break;
                // Passes on url and the downloaded file path; this class does nothing further with
                // the downloaded file.
                case MSG_DOWNLOAD_APP_FINISH:
                    if (handler != null) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_DOWNLOAD_APP_FINISH;
                        Bundle data = msg.getData();
                        msg1.setData(data);
                        handler.sendMessage(msg1);
                    } else {
                        NSMeapToast.showToast(mContext, "应用下载完成");
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards, which does nothing here
            // because mHandler is a plain Handler and not a subclass.
            return false;
        }

    });

    /**
     * The superclass constructor sets force mode, the server URL and the ssoTicket on this object;
     * checkVersion sends the request returned by NSMeapHttpRequest.get(), not this object.
     */
    public AppUpgradRequest(Context pContext) {
        super(pContext);
        this.mContext = pContext;
    }

    /**
     * pType true checks the installed app and false checks the resource package. Both fields are
     * set before the request goes out, because the response and download callbacks read them
     * later. pInfolist must not be null; an empty list still sends a request with an empty array.
     */
    public void checkUpdate(Handler pHandler, boolean pType,
            String pPlatformType, List<AppBean> pInfolist) throws Exception {
        type = pType;
        handler = pHandler;
        checkVersion(pPlatformType, pInfolist);
    }

    /**
     * 检查版本更新
     * 
     * @param platformType 平台类型
     * @param infolist 待检查的应用列表
     * @throws Exception
     */
    private void checkVersion(String platformType, List<AppBean> infolist)
            throws Exception {
        // Force mode and the ssoTicket are set again on this request, because the values set by
        // the superclass constructor belong to this object, not to the request sent below.
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setForce(true);
        // 设置接口号和方法名
        httpRequest.getHead()
                .setInteface("com.alritro.meap.api.app.service.IAppApiService")
                .setMethod("checkAppVersionList");

        // The ticket comes from the IM service for this context and travels in the body next to
        // the array parameter.
        String sso_Ticket = NSIMService.getInstance(mContext).getSSoTicket();
        httpRequest.getBody().putParameter("ssoTicket", sso_Ticket);
        /**
         * 0为小版本 1为大版本
         */
        JSONObject Versionjsonobj;
        JSONArray jsonArray;
        // Both branches build the same JSON and differ only in the version value, which is 1 when
        // type is true and 0 otherwise. For example, one app with key a and version 1.0 checked
        // with type true gives an Array list holding one entry with appKey a, the platformType,
        // version 1 and versionNumber 1.0.
        if (type) {
            Versionjsonobj = new JSONObject();
            jsonArray = new JSONArray();
            for (AppBean appinfo : infolist) {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("appKey", appinfo.getAppKey());
                jsonobj.put("platformType", platformType);
                jsonobj.put("version", 1);

                jsonobj.put("versionNumber", appinfo.getAppVersion());

                jsonArray.put(jsonobj);
            }
            Versionjsonobj.put("Array", jsonArray);
            httpRequest.getBody().putParameter("array",
                    Versionjsonobj.toString());
        } else {
            Versionjsonobj = new JSONObject();
            jsonArray = new JSONArray();
            for (AppBean appinfo : infolist) {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("appKey", appinfo.getAppKey());
                jsonobj.put("platformType", platformType);
                jsonobj.put("version", 0);

                jsonobj.put("versionNumber", appinfo.getAppVersion());

                jsonArray.put(jsonobj);
            }
            Versionjsonobj.put("Array", jsonArray);
            httpRequest.getBody().putParameter("array",
                    Versionjsonobj.toString());
        }

        NSMeapHttpClient httpClient = new NSMeapHttpClient(mContext);
        HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                httpRequest, mContext) {

            @Override
            protected void onSuccess(int responseKind, Header[] headers,
                    Object responseObject) {
                super.onSuccess(responseKind, headers, responseObject);
                // The caller's handler receives MSG_NEW_VERSION_SUCCESS, with the raw response
                // object in obj.
                Message msg = AppUpgradRequest.this.mHandler.obtainMessage();
                msg.what = MSG_NEW_VERSION_SUCCESS;
                msg.obj = responseObject;
                NSMeapLogger.i("返回成功MESSAGE信息：" + msg.toString());
                AppUpgradRequest.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception exception, String errorMessage) {
                super.onFailure(exception, errorMessage);
                // Failures reach the caller as MSG_NEW_VERSION_FAILURE with the exception in obj,
                // the same shape hasNewVersion sends when parsing throws; with no caller handler,
                // this override only logs.
                Message msg = AppUpgradRequest.this.mHandler.obtainMessage();
                msg.what = MSG_NEW_VERSION_FAILURE;
                msg.obj = exception;
                NSMeapLogger.e("返回失败MESSAGE信息：" + msg.toString());
                if (AppUpgradRequest.this.handler != null) {
                    AppUpgradRequest.this.handler.sendMessage(msg);
                }
            }

        };
        // Sends the request; the results come back through the two overrides above.
        httpClient.post(httpRequest, dataBeanHttpResponseHandler);

    }

    /**
     * 更新应用
     * 
     * @param MandatoryUpdate
     * @param versionDetail
     * @param url
     */
    private void updateApp(String updateTitle, String versionDetail,
            final String url, final boolean MandatoryUpdate) {
        // Shows the app update prompt; nothing is downloaded until the positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(updateTitle);
        builder.setMessage(versionDetail);
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each press starts a new download thread for url. Its listener turns every state
                // change into an mHandler message, so the change is handled on mHandler's thread
                // whichever thread calls the listener.
                NSMeapDownLoadThread downloadThread = new NSMeapDownLoadThread(
                        mContext, url,
                        new DataTransferThread.NSMeapOnStateChangeListener() {
                            @Override
                            public void onWaiting(String pUrl) {
                                NSMeapLogger.d("waiting==" + pUrl);
                            }

                            @Override
                            public void onSuccess(String url, String pPath,
                                    String pMessage) {
                                NSMeapLogger.d("path==" + pPath);
                                // Carries this callback's url parameter, which shadows the outer
                                // url, and the saved file path pPath.
                                Message msg = mHandler.obtainMessage();
                                msg.what = MSG_DOWNLOAD_APP_FINISH;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("path", pPath);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onStop(String pUrl) {
                                NSMeapLogger.d("stopDownload==" + pUrl);
                                // Stop messages carry only the url.
                                Message msg = mHandler.obtainMessage();
                                msg.what = MSG_DOWNLOAD_STOP;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", pUrl);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onStart(String pUrl, String pMessage) {
                                NSMeapLogger.d("beginDownload==" + pUrl);
                                Message msg = mHandler.obtainMessage();
                                // Start is sent as message 201, which mHandler relays together
                                // with progress messages.
                                msg.what = 201;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", pUrl);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onLoading(String pUrl, int pTotal,
                                    int pCurrent, int pPercent) {
                                NSMeapLogger.d("updateProgressBar==" + pCurrent);
                                Message msg = mHandler.obtainMessage();
                                msg.what = MSG_DOWNLOAD_ING;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", pUrl);
                                // progress holds pCurrent; pTotal and pPercent are not passed on.
                                bundle.putInt("progress", pCurrent);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(String pUrl, String pMessage) {
                                NSMeapLogger.d("downloadError==" + pMessage);
                                Message msg = mHandler.obtainMessage();
                                // The listener's failure text is stored under error, the key
                                // mHandler reads for its toast.
                                msg.what = MSG_DOWNLOAD_ERROR;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", pUrl);
                                bundle.putString("error", pMessage);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }, false, null);

                downloadThread.start();
            }
        });
        // 稍后更新
        if (!MandatoryUpdate) {
            builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        Dialog noticeDialog = builder.create();
        // setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks
        // outside taps. Together with the missing later button, this keeps a mandatory prompt on
        // screen until update is pressed.
        if (MandatoryUpdate) {
            noticeDialog.setCancelable(false);
            noticeDialog.setCanceledOnTouchOutside(false);
        }
        noticeDialog.show();
    }

    /***
     * 
     * @param TitleMessage
     * @param pMessage
     * @param url
     * @param fileName
     * @param isCompulsoryUpdate
     */
    private void updateRes(String TitleMessage, String pMessage, final String url,
            final String fileName, final boolean isCompulsoryUpdate) {
        // A compulsory resource update skips the dialog and starts downloading at once. Otherwise
        // the user confirms first, and a default title and message are used when the server sent
        // none.
        if (isCompulsoryUpdate) {
            updateResThread(url, fileName);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (TextUtils.isEmpty(TitleMessage)) {
                builder.setTitle("应用数据更新");
            } else {
                builder.setTitle(TitleMessage);
            }
            if (TextUtils.isEmpty(pMessage)) {
                builder.setMessage("应用数据更新");
            } else {
                builder.setMessage(pMessage);
            }
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateResThread(url, fileName);
                }
            });
            builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The cancel flags are left at their defaults, so unlike a mandatory app prompt this
            // one can be dismissed without choosing.
            Dialog noticeDialog = builder.create();
            noticeDialog.show();
        }
    }

    /**
     * 根据URL开启线程下载资源文件
     * 
     * @param url
     * @param fileName
     */
    private void updateResThread(final String url, final String fileName) {
        // 下载资源文件并复制到应用路径下
        NSMeapDownLoadThread downloadThread = new NSMeapDownLoadThread(mContext, url,
                new DataTransferThread.NSMeapOnStateChangeListener() {

                    @Override
                    public void onWaiting(String pUrl) {
                        NSMeapLogger.d("waitDownload==" + pUrl);
                    }

                    @Override
                    public void onSuccess(String url, String pPath, String pMessage) {

                        // On success, the unzipped resource directory is copied into the app path
                        // before the finish message is sent.
                        NSMeapLogger.d("filePath==" + pPath);
                        // unfile is the path reported to the caller: the app directory root after
                        // a successful copy, the value of pPath after a failed one, and empty when
                        // pPath is null.
                        String unfile = "";
                        if (pPath != null) {
                            /**
                             * ============== 复制解压文件过程 ====================
                             */
                            NSMeapLogger.i("path::  " + pPath);

                            boolean copied = false;
                            try {
                                // The directory name is what getFileName returns for pPath,
                                // without its last extension. For example, res_4.zip gives res_4,
                                // so <unzip path>/res_4/ is copied to <app path>/res_4/.
                                String fileNameUnZip = NSMeapFileUtil.getFileName(pPath);
                                String strUnzipNameTemp = fileNameUnZip.substring(0,
                                        fileNameUnZip.lastIndexOf("."));
                                // pPath is reassigned to the unzip directory before copying, so a
                                // failure in copyDirectory reports that directory rather than the
                                // downloaded file.
                                pPath = FilePathUtil.getDefaultUnzipPath(mContext) + "/"
                                        + strUnzipNameTemp + "/";
                                NSMeapLogger.i("filePath::  " + pPath);
                                NSMeapFileUtil.copyDirectory(new File(pPath),
                                        new File(FilePathUtil.getAppPath(mContext) + "/"
                                                + strUnzipNameTemp + "/"));
                                unfile = FilePathUtil.getAppPath(mContext);
                                copied = true;
                            } catch (FileNotFoundException e) {

                                NSMeapLogger.e("FileNotFoundException");
                                unfile = pPath;
                            } catch (IOException e) {

                                NSMeapLogger.e("IOException");
                                unfile = pPath;

                            }

                            // The resource version is stored only after a successful copy, so a
                            // failed copy keeps the old value and the next check still treats the
                            // server version as different. fileName here is the server
                            // versionNumber passed through updateRes.
                            if (copied) {
                                try {
                                    SharedUtil.putString(mContext, "versionCode",
                                            "smallVersion", fileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The finish message is sent whether or not the copy worked; the caller
                        // tells the cases apart by the path value.
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DOWNLOAD_RES_FINISH;
                        Bundle data = new Bundle();
                        data.putString("url", url);

                        data.putString("path", unfile);
                        msg.setData(data);
                        mHandler.sendMessage(msg);

                    }

                    @Override
                    public void onStop(String url) {
                        NSMeapLogger.d("stopDownload==" + url);

                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DOWNLOAD_STOP;
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStart(String url, String filePath) {
                        NSMeapLogger.d("beginDownload==" + url);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 201;
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onLoading(String pUrl, int pTotal, int pCurrent,
                            int pPercent) {
                        NSMeapLogger.d("updateProgressBar==" + pCurrent);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DOWNLOAD_ING;
                        Bundle data = new Bundle();
                        data.putString("url", "");
                        data.putInt("progress", pCurrent);
                        msg.setData(data);
                        mHandler.sendMessage(msg);

                    }

                    @Override
                    public void onFailure(String url, String pMessage) {
                        NSMeapLogger.e("downloadError==" + pMessage);

                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DOWNLOAD_ERROR;
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        data.putString("error", pMessage);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                }, false, null);

        // Starts the download; each listener callback above posts to mHandler, which forwards to
        // the caller or shows a toast.
        downloadThread.start();
    }

    /**
     * 获取版本号和解析版本号 明细信息
     * 
     * @param msg
     */
    private void hasNewVersion(Message msg) {

        // Any exception below ends in the catch at the end and is reported as a check failure.
        // This includes the package lookup and a ClassCastException when versionNumber,
        // promptInfo, versionDesc or the error message is not a String.
        try {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse resp = (NSMeapHttpResponse) msg.obj;
                DataBean resultBean = resp.getBody().getResponseBean();
                if (resultBean != null) {
                    NSMeapLogger.i("resultBean::  " + resultBean.toJson());
                    String versionNumber = "";
                    // versionNumber stays empty when absent, which makes it differ from any
                    // non-empty installed version.
                    if (resultBean.getEndpointValue("versionNumber") != null) {
                        versionNumber = (String) resultBean
                                .getEndpointValue("versionNumber");
                        NSMeapLogger.d("versionNumber::  " + versionNumber);

                    } else {
                        NSMeapLogger.i("versionNumber is null.");
                    }
                    boolean forceFlag = false;
                    // enforce counts as forced only when its string form is exactly 1: an Integer
                    // 1 or the string 1 forces the update, while true or 1.0 does not.
                    if (resultBean.getEndpointValue("enforce") != null) {

                        if (resultBean.getEndpointValue("enforce").toString().equals("1")) {
                            forceFlag = true;
                        } else {
                            forceFlag = false;
                        }
                    }
                    // An empty versionToken stops the check at a log line, with no comparison,
                    // dialog or message to the caller.
                    String versionToken = "";
                    if (resultBean.getEndpointValue("versionToken") != null) {
                        versionToken = resultBean.getEndpointValue("versionToken")
                                .toString().trim();
                        NSMeapLogger.d("versionToken ::  " + versionToken);
                    } else {
                        NSMeapLogger.i("versionToken is null.");
                    }

                    // versionUrl takes priority over appUrl; with neither present, the URL stays
                    // empty and is still passed on to the download.
                    String Url = "";
                    if (resultBean.getEndpointValue("versionUrl") != null) {
                        Url = resultBean.getEndpointValue("versionUrl").toString().trim();
                    } else if (resultBean.getEndpointValue("appUrl") != null) {
                        Url = resultBean.getEndpointValue("appUrl").toString().trim();
                    }

                    String titleInfo = "";
                    if (resultBean.getEndpointValue("promptInfo") != null) {
                        titleInfo = (String) resultBean.getEndpointValue("promptInfo");
                        NSMeapLogger.i("updateTitle ::  " + titleInfo);
                        if (titleInfo.equals("")) {
                            titleInfo = "有版本更新";
                        }
                    } else {
                        titleInfo = "有版本更新";
                        NSMeapLogger.i("updateTitle is null.");
                    }

                    String updateInfo = "";
                    if (resultBean.getEndpointValue("versionDesc") != null) {
                        updateInfo = (String) resultBean.getEndpointValue("versionDesc");
                        NSMeapLogger.i("versionDesc ::  " + updateInfo);
                        if (updateInfo.equals("")) {
                            updateInfo = "更新";
                        }
                    } else {
                        updateInfo = "更新";
                        NSMeapLogger.i("versionDesc is null.");
                    }

                    // The comparison is plain string inequality, not ordering: a server version
                    // 1.2.0 against an installed 1.3.0 still opens the update dialog.
                    if (type) {
                        if (!versionToken.equals("")) {

                            // getPackageInfo can throw NameNotFoundException, which the outer
                            // catch reports as a failure.
                            PackageManager manager = mContext.getPackageManager();
                            PackageInfo packageInfo = manager.getPackageInfo(
                                    mContext.getPackageName(), 0);
                            String versionName = packageInfo.versionName;
                            if (!versionNumber.equals(versionName)) {
                                updateApp(titleInfo, updateInfo, Url, forceFlag);
                            } else {
                                NSMeapToast.showToast(mContext, "应用已是最新版本");
                            }

                        } else {
                            NSMeapLogger.i("服务器没有上传App版本");
                        }

                    } else {
                        if (!versionToken.equals("")) {

                            // The stored value is the one updateResThread writes after its last
                            // successful copy. For example, stored 3 against server 4 starts a
                            // download; after the copy, 4 is stored and the next check reports the
                            // data as current.
                            String versionCode = SharedUtil.getString(mContext,
                                    "versionCode", "smallVersion");
                            NSMeapLogger.i("手机当前版本号::  " + versionCode);
                            if (!versionNumber.equals(versionCode)) {
                                updateRes(titleInfo, updateInfo, Url, versionNumber,
                                        forceFlag);
                            } else {
                                NSMeapToast.showToast(mContext, "Hybird已是最新数据");
                                NSMeapLogger.i("Hybird已是最新数据");
                            }

                        } else {
                            NSMeapLogger.i("服务器没有上传Hybird版本");
                        }
                    }

                } else {
                    // With no result bean, the server's error message is forwarded as
                    // MSG_DOWNLOAD_ERROR under error; when there is no error bean either, nothing
                    // is reported.
                    DataBean errorBean = resp.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.i("errorBean :: " + errorBean.toJson());
                        // 输出错误信息
                        String errorMessage = (String) errorBean
                                .getEndpointValue("message");
                        if (handler != null) {
                            Message msg1 = handler.obtainMessage();
                            msg1.what = MSG_DOWNLOAD_ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putString("error", errorMessage);
                            msg1.setData(bundle);
                            handler.sendMessage(msg1);
                        } else {
                            NSMeapToast.showToast(mContext, errorMessage);
                        }
                    }
                }
            } else {

                // A response of any other type is reported to the caller as a download error with
                // a fixed message, or only logged when there is no caller handler.
                if (handler != null) {
                    NSMeapLogger.e("handler != null && msg.obj::" + msg.obj);
                    Message msg1 = handler.obtainMessage();
                    msg1.what = MSG_DOWNLOAD_ERROR;
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "下载失败");
                    msg1.setData(bundle);
                    handler.sendMessage(msg1);
                } else {
                    NSMeapLogger.i("第一次点击下载 和 下载完成 :: handler==null");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Parsing failures reach the caller the same way as request failures, as
            // MSG_NEW_VERSION_FAILURE with the exception in obj; without a caller handler, a toast
            // is shown.
            if (handler != null) {
                Message msg1 = handler.obtainMessage();
                msg1.what = MSG_NEW_VERSION_FAILURE;
                msg1.obj = e;
                handler.sendMessage(msg1);
            } else {
                NSMeapToast.showToast(mContext, "检查更新失败");
            }
        }
    }
}
