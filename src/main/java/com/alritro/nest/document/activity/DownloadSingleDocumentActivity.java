/*
 * Shows one document's details and an in-page preview, and lets the user download and open it
 * through a bound download service or save it to their personal files. The document comes either
 * from a FileBean extra, set up directly in onCreate, or from a request by id whose reply
 * handleSuccess turns into the same title, icon, preview and button layout. The current download
 * record lives in downloadBean: it is loaded from the download database by URL, changed by button
 * clicks and the dialog, and updated by MyStateChangeListener callbacks. All server replies arrive
 * through handler and are routed by msg.what. downloadBinder stays null until the service binding
 * completes.
 */
package com.alritro.nest.document.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.QRDialog;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * onClick below is wired as the click listener for the open, cancel and save buttons, so every
 * button action in this screen goes through that one switch.
 */
public class DownloadSingleDocumentActivity extends DocumentBaseActivity {

    /**
     * The same intent is used both to start and to bind the service, so the service keeps running
     * after unbindService in onDestroy.
     */
    private Intent serviceIntent;
    private Context context;

    private ImageView documentImageView;
    private TextView documentName;
    private Button button_document_download_open;
    private Button button_document_save;
    private ProgressBar pb;
    
    private LinearLayout layout_document_download_open;
    private LinearLayout layout_document_download_progress;
    private NSMeapDownloadBean downloadBean;
    /**
     * Set only in onServiceConnected; because binding is asynchronous, any code that reaches the
     * binder must allow for it still being null.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Replaced on every download click and handed to startDownLoadByUrl in download(), so
     * callbacks always update the downloadBean that was current at that click.
     */
    private MyStateChangeListener myStateChangeListener;
    private DownloadServiceConnection serviceConnection = new DownloadServiceConnection();
    /**
     * Created on the activity's thread, so the Runnables that the listener posts here touch views
     * on that thread rather than on the thread that reports progress.
     */
    private Handler mHandler = new Handler();
    private NSMeapDownloadHelper mDatabaseHelper;

    /**
     * Null until it is filled from the intent extra or by handleSuccess; the QR dialog, the save
     * action and the download click all read whichever value is current.
     */
    private FileBean mFileBean = null;
    private String id="";
    private boolean tenantIdCurrent = false;

    // 文档类型
    private String doc_type = "";

    private TitleView mTitleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_download_single);
        context = this;
        //实例化数据库帮助类
        mDatabaseHelper = NSMeapDownloadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
        // Starting the service before binding keeps its downloads alive independently of this
        // activity's binding.
        serviceIntent = new Intent(context, NSMeapDownLoadService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // getExtras() must be non-null for this screen. getSerializable is only a presence check
        // here, since a boxed Boolean extra is Serializable; when the extra is absent,
        // tenantIdCurrent stays false.
        if (getIntent().getExtras().getSerializable("tenantIdCurrent") != null) {
            tenantIdCurrent = getIntent().getExtras().getBoolean("tenantIdCurrent");
        }

        if (getIntent().getExtras().getSerializable("FileBean") != null) {
            mFileBean = (FileBean) getIntent().getExtras().getSerializable("FileBean");
        }

        // id
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            // The reply to this request is delivered through handler. handler runs on this thread,
            // so it can only run after onCreate returns, and by then the views looked up below
            // already exist.
            id = getIntent().getExtras().getString("id");
            NSMeapLogger.e("id :: "+id);
            // Only the id path fetches the file. The FileBean path builds the screen from the
            // extra in the block further down.
            sendRequest(id);
        }
        //获取文档类型
        if (getIntent().getExtras().getString("DOC_TYPE") != null) {
            doc_type = getIntent().getExtras().getString("DOC_TYPE");
        }

        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(DownloadSingleDocumentActivity.this);
            }
        });

        mTitleView.setRightIcon(R.mipmap.icon_document_qr);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QRDialog dialog = new QRDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("FileBean", mFileBean);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "QRDialog");
            }
        });

        webView = (WebView) this.findViewById(R.id.webView);
        //webView的属性设置
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses cached content whenever it exists, even if it has expired, and goes to the network
        // only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
//        启用或禁用DOM存储API的WebView API
        webView.getSettings().setDomStorageEnabled(true);
//        设置是否启用数据库存储
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = UcManager.getInstance(this).getTargetFilePath();
        // The WebView database and the app cache share the directory that UcManager reports as its
        // target file path.
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
//        允许从网络加载资源
        webView.getSettings().setBlockNetworkLoads(false);

        //webView的客户端设置
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                NSMeapLogger.i("https加载");
                // Cancelling makes the WebView refuse any page whose certificate fails, so such a
                // preview stays blank instead of loading.
                handler.cancel();
            }
        });

        documentImageView = (ImageView) findViewById(R.id.document_image);
        documentName = (TextView) findViewById(R.id.text_document_name);

        layout_document_download_open = (LinearLayout) findViewById(R.id.layout_document_download_open);
        button_document_download_open = (Button) findViewById(R.id.button_document_download_open);
        button_document_download_open.setOnClickListener(this);

        layout_document_download_progress = (LinearLayout) findViewById(R.id.layout_document_download_progress);
        pb = (ProgressBar) findViewById(R.id.text_download_progress);
        findViewById(R.id.button_document_cancel).setOnClickListener(this);

        button_document_save = (Button) findViewById(R.id.button_document_save);
        button_document_save.setOnClickListener(this);

        // The id path does the same setup later in handleSuccess, so any change to how the screen
        // is built must be made in both places.
        if(mFileBean!=null) {

            mTitleView.setTitle(mFileBean.getName());

            documentImageView.setBackgroundResource(mFileBean.getIcon());
            documentName.setText(mFileBean.getName());
            //显示文件的预览图
            //读取要预览的文件后缀名
            int pdtPreferences = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
            // The suffix arrays are looked up by resource name at runtime. If a name has no match,
            // getIdentifier returns 0 and getStringArray throws.
            String[] pdf = context.getResources().getStringArray(pdtPreferences);

            int imgPreferences = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
            String[] imgs = context.getResources().getStringArray(imgPreferences);

            // The first match wins: a PDF suffix, then an image suffix, then a non-empty pdf
            // token, and otherwise the preview is hidden.
            if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), pdf)) {
                String pdfUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken());
                NSMeapLogger.e("pdfUrl :: " + pdfUrl);
                webView.loadUrl(pdfUrl);
            }
            else if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                String imgUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken(), mFileBean.getName());
                NSMeapLogger.e("imgUrl :: " + imgUrl);
                webView.loadUrl(imgUrl);
            }
            else if (!TextUtils.isEmpty(mFileBean.getPdfToken())) {
                String pdfPreview = (String) AppUtil.getAppMetaData(context, "HTTP_FILE_PREVIEW");
                // Builds a URL from the manifest meta-data base; for example, a pdf token "abc"
                // gives base + "?file=abc.pdf".
                String pdfUrl = pdfPreview + "?file=" + mFileBean.getPdfToken() + ".pdf";
                NSMeapLogger.i("pdfUrl :: " + pdfUrl);
                webView.loadUrl(pdfUrl);
            }
            else {
                webView.setVisibility(View.GONE);
            }

            String url = getFileDownloadUrl(context, mFileBean.getFileToken(), mFileBean.getFileType());
            // Loads any earlier download record stored under this URL, so a finished download can
            // be opened without downloading it again. The result may be null.
            downloadBean = mDatabaseHelper.getDownLoadBeanByUrl(url);

            // A file type of "1" hides the save button. In both branches, the download/open row
            // appears only when the file has no pdf token and is not an image, so it appears only
            // when the WebView cannot show the file.
            if (mFileBean.getFileType().equals("1")) {
                button_document_save.setVisibility(View.GONE);

                if (TextUtils.isEmpty(mFileBean.getPdfToken()) &&
                        !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                    layout_document_download_open.setVisibility(View.VISIBLE);
                }
                else {
                    layout_document_download_open.setVisibility(View.GONE);
                }
            }
            else {
                button_document_save.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mFileBean.getPdfToken()) &&
                        !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                    layout_document_download_open.setVisibility(View.VISIBLE);
                }
                else {
                    layout_document_download_open.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService in onCreate. The started service keeps running after this.
        unbindService(serviceConnection);
    }

    /**
     * Supplies the binder that download(), the cancel button and the stop calls depend on.
     */
    private class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("service ------" + service);
            // The cast assumes the service's onBind returns a DownloadBinder.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            //意外停止，或者被杀线程时执行
            NSMeapLogger.e("停止全部下载");
            // The null check covers a disconnect that arrives before any connection succeeded.
            if (downloadBinder != null) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * 文件下载进度过程监听类
     */
    private class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {
        /**
         * Holds the same bean object the click handler built, so the state and rate written here
         * are seen by the next onClick.
         */
        private NSMeapDownloadBean downLoadBean;

        public MyStateChangeListener(NSMeapDownloadBean downloadBean, Button button) {
            downLoadBean = downloadBean;
        }

        @Override
        public void onWaiting(String url) {
            // Posts an empty Runnable, so the waiting state changes nothing on screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onSuccess(String url, final String filePath, String token) {
            NSMeapLogger.i(url + "下载完成");
            NSMeapLogger.i(filePath + "下载完成");
            // State 4 with rate 100 is what onClick checks before it opens downloadBean's save
            // path instead of downloading again.
            downLoadBean.setRate(100);
            downLoadBean.setState(4);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the layout's space, unlike the GONE that handleSuccess uses
                    // for a finished record.
                    layout_document_download_progress.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i(url + "下载停止w");
            // Resets to state 1. The next click turns state 1 into 5 and starts the download
            // again.
            downLoadBean.setRate(0);
            downLoadBean.setState(1);
        }

        @Override
        public void onStart(String url, String fileToken) {
            NSMeapLogger.i(url + "开始下载w");
            // State 2 makes a later pass through download() call stopDownLoad for this URL.
            downLoadBean.setState(2);
        }

        @Override
        public void onLoading(String url, final int total, final int progress, final int rate) {
            NSMeapLogger.i("url = " + url + " , progress = " + progress + ", total = " + total + ", rate = " + rate);
            // The bean's progress and allSize are compared on the next click. When they are equal,
            // onClick marks the download as finished.
            downLoadBean.setProgress(progress);
            downLoadBean.setRate(rate);
            downLoadBean.setAllSize(total);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bar's max is set to the total on every update, so the progress and total
                    // reported by the callback must use the same unit.
                    pb.setProgress(progress);
                    pb.setMax(total);
                }
            });
        }

        @Override
        public void onFailure(String url, final String error) {
            NSMeapLogger.i(url + "下载出错w " + error);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the raw error text from the download thread as the toast message.
                    NSMeapToast.showToast(context, error);
                }
            });
        }
    }



    @Override
    public void onBackPressed() {

        // The activity is finished first, then every download in the service is stopped, including
        // downloads this screen did not start.
        super.onBackPressed();
        if (downloadBinder != null) {
            downloadBinder.stopAllDownLoad();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_document_download_open:
                // 读取系统默认打开方式,发送Intent-filter
                if (downloadBean != null && downloadBean.getState() == 4) {
                    // State 4 means an earlier download finished, set by onSuccess or by the
                    // progress check below, so the file at the save path is opened.
                    NSMeapLogger.i("savePath ::" + downloadBean.getSavePath());
                    openFile(context, downloadBean.getSavePath());
                }
                else {
                    if (downloadBean == null) {
                        // A fresh bean has progress 0, so the check below gives it state 1 and
                        // then state 5, and a new download starts.
                        downloadBean = new NSMeapDownloadBean();
                    }
                    if (mFileBean != null) {
                        downloadBean.setFileName(mFileBean.getName());

                        // The URL here is built with doc_type from the intent, while onCreate and
                        // handleSuccess look up the stored record with the file's own file type.
                        String url = getFileDownloadUrl(context, mFileBean.getFileToken(), doc_type);
                        downloadBean.setUrl(url);
                        myStateChangeListener = new MyStateChangeListener(downloadBean, null);
                        // Example: progress 0 gives state 1, which becomes 5; progress 500 with
                        // allSize 500 gives state 4, so download() does nothing; progress 200 with
                        // allSize 500 keeps the stored state. If both are 0, the first branch
                        // wins.
                        if (downloadBean.getProgress() == 0) {
                            downloadBean.setState(1);
                        }
                        else if (downloadBean.getProgress() == downloadBean.getAllSize()) {
                            downloadBean.setState(4);
                        }
                        // Both stopped (1) and started (2) become 5, so a click always asks for a
                        // download unless the state is 4 or some other value.
                        if (downloadBean.getState() == 2 ||
                                downloadBean.getState() == 1) {
                            downloadBean.setState(5);
                        }
                        NSMeapLogger.i("state :: " + downloadBean.getState());
                        // The button argument is passed as null; only the bean is used to decide
                        // what happens.
                        clickDownloadBtn(null, downloadBean);
                    }
                }
                break;

            case R.id.button_document_cancel:
                if (downloadBean != null) {
                    // State 2 is set before the cancel call, so a later dialog or download pass
                    // treats this URL as one to stop.
                    downloadBean.setState(2);
                    if (downloadBinder != null) {
                        downloadBinder.cancel(context, downloadBean.getSavePath(), downloadBean.getUrl());
                    }
                }
                break;

            case R.id.button_document_save:
                if (mFileBean != null) {
                    // The loading dialog is closed by the 31 or 32 reply in handler. The name
                    // check decides whether handleCheckFile saves at once or first asks about
                    // overwriting.
                    showDialogLoading();
                    DocumentRequest.checkFilerRelationByName(context, handler, "", mFileBean.getName());
                }
                break;
        }
    }

    private void sendRequest(String id) {
        // The reply arrives in handler as 27 (handled by handleSuccess) or 28 (handled by
        // handleFailure).
        DocumentRequest.getFilerRelationById(context, handler, id);
    }

    private void openFile(Context context, String filePath) {
        // NSMeapFileUtil.openFile returns false when it cannot open the file; the toast then tells
        // the user this type of file cannot be opened.
        if ( !NSMeapFileUtil.openFile(context, filePath) ) {
            NSMeapToast.showToast(context, R.string.toast_open_special_type_file);
        }
    }

    private void clickDownloadBtn(Button button, NSMeapDownloadBean downloadBean) {
        // 查看sharePreference是否有保存4G下是否下载标志
        boolean is = SharePreferenceUtil.getInstance(context).isDownloadUnWifi();
        // When the stored preference allows downloads off Wi-Fi, the download starts straight
        // away; otherwise the user must confirm in showDialog first.
        if (is) {
            download(context, downloadBean);
        } else {
            showDialog(context, downloadBean);
        }
    }

    /**
     * 根据下载状态执行对应操作
     */
    private void download(Context context, NSMeapDownloadBean downloadBean) {
        String url = downloadBean.getUrl();
        // States 1 and 4 only log. State 2 stops this URL and state 5 starts it; both of those
        // calls need downloadBinder to be connected.
        switch (downloadBean.getState()) {
            case 1:
                NSMeapLogger.i("");
                break;
            case 2:
                NSMeapLogger.i("");
                downloadBinder.stopDownLoad(url);
                break;
            case 4:
                NSMeapLogger.i("");
                break;
            case 5:
                // The service receives the directory, while the bean records the full path. For
                // example, "/docs/" and "a.pdf" give "/docs/a.pdf", which onClick later opens.
                downloadBinder.startDownLoadByUrl(url, savePath, false, myStateChangeListener, savePath);
                downloadBean.setSavePath(savePath + downloadBean.getFileName());
                break;
            default:
                break;
        }
    }

    /**
     * 提示是否4G网络的下载，是否执行下载操作
     */
    private void showDialog(final Context context, final NSMeapDownloadBean downloadBean) {
        // The dialog uses getActivity() as its context and is built fresh on each call.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.button_download).setMessage(R.string.download_confirm).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming forces state 5, so download() starts the transfer whatever state the
                // bean had.
                downloadBean.setState(5);
                download(context, downloadBean);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling sets state 2 and stops every download. The download() call then also
                // runs its state-2 branch and stops this URL.
                downloadBean.setState(2);
                NSMeapLogger.i("state :: " + downloadBean.getState());
                if (downloadBinder != null) {
                    downloadBinder.stopAllDownLoad();
                }
                download(context, downloadBean);
            }
        }).create().show();
    }

    /**
     * Any exception in the parsing or view updates is caught and printed, so a bad reply leaves
     * the screen as it was instead of crashing.
     */
    private void handleSuccess(Message msg) {

        try {
            // Each rejected case (null obj, wrong type, or only an error bean) is logged and
            // nothing else changes.
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean =  httpResponse.getBody().getResponseBean();

                    if (dataBean != null) {
                        FileBean fileBean = DocumentListJson.getFileBean(context, dataBean);

                        if (fileBean != null) {
                            mFileBean = fileBean;
                            NSMeapLogger.i("fileBean :: " + mFileBean.getName());

                            mTitleView.setTitle(mFileBean.getName());

                            // An icon of 0 means the parsed bean has none, so the icon is derived
                            // from the file name instead.
                            if (mFileBean.getIcon() != 0) {
                                documentImageView.setBackgroundResource(mFileBean.getIcon());
                            }
                            else {
                                documentImageView.setBackgroundResource(DocumentUtils.getFileIcon(context, mFileBean.getName()));
                            }
                            documentName.setText(mFileBean.getName());

                            //显示文件的预览图
                            //读取要预览的文件后缀名
                            int pdtPreferences = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
                            String[] pdf = context.getResources().getStringArray(pdtPreferences);

                            int imgPreferences = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
                            String[] imgs = context.getResources().getStringArray(imgPreferences);

                            if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), pdf)) {
                                String pdfUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken());
                                NSMeapLogger.e("pdfUrl :: " + pdfUrl);
                                webView.loadUrl(pdfUrl);
                            }
                            else if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                                String imgUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken(), mFileBean.getName());
                                NSMeapLogger.e("imgUrl :: " + imgUrl);
                                webView.loadUrl(imgUrl);
                            }
                            else if (!TextUtils.isEmpty(mFileBean.getPdfToken())) {
                                String pdfPreview = (String) AppUtil.getAppMetaData(context, "HTTP_FILE_PREVIEW");
                                String pdfUrl = pdfPreview + "?file=" + mFileBean.getPdfToken() + ".pdf";
                                NSMeapLogger.i("pdfUrl :: " + pdfUrl);
                                webView.loadUrl(pdfUrl);
                            }
                            else {
                                webView.setVisibility(View.GONE);
                            }

                            if (mFileBean.getFileType().equals("1")) {
                                button_document_save.setVisibility(View.GONE);

                                if (TextUtils.isEmpty(mFileBean.getPdfToken()) &&
                                        !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                                    layout_document_download_open.setVisibility(View.VISIBLE);
                                }
                                else {
                                    layout_document_download_open.setVisibility(View.GONE);
                                }

                            } else {
                                button_document_save.setVisibility(View.VISIBLE);

                                if (TextUtils.isEmpty(mFileBean.getPdfToken()) &&
                                        !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                                    layout_document_download_open.setVisibility(View.VISIBLE);
                                }
                                else {
                                    layout_document_download_open.setVisibility(View.GONE);
                                }
                            }
                        }

                        // This lookup runs even when getFileBean returned null, and then it uses
                        // whichever mFileBean was already set.
                        String url = getFileDownloadUrl(context, mFileBean.getFileToken(), mFileBean.getFileType());
                        downloadBean = mDatabaseHelper.getDownLoadBeanByUrl(url);

                        // The progress layout is hidden only for a stored record in state 4. A
                        // missing record or any other state shows it.
                        if (downloadBean != null && downloadBean.getState() == 4) {
                            layout_document_download_progress.setVisibility(View.GONE);
                        }
                        else {
                            layout_document_download_progress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    private Handler handler = new Handler(new Handler.Callback() {
        // 修改界面消息
        @Override
        public boolean handleMessage(Message msg) {
            // 27 and 28 answer the lookup by id, 15 and 16 answer the save request, and 31 and 32
            // answer the name check. All but the first pair close the loading dialog.
            switch (msg.what) {
                case 27:
                    handleSuccess(msg);
                    break;
                case 28:
                    handleFailure(context, msg);
                    break;

                case 15:
                    dismissDialogLoading();
                    NSMeapToast.showToast(context, R.string.toast_document_save_success);
                    break;
                case 16:
                    dismissDialogLoading();
                    handleFailure(context, msg);
                    break;

                case 31:
                    dismissDialogLoading();
                    handleCheckFile(msg);
                    break;
                case 32:
                    dismissDialogLoading();
                    handleFailure(context, msg);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, which
            // does nothing by default.
            return false;
        }
    });

    private void handleCheckFile(Message msg) {

        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean =  httpResponse.getBody().getResponseBean();

                    if (dataBean != null) {

                        // The list is read only so its size can be logged; the decision below uses
                        // the scalar at the same path.
                        List<DataBean> dataBeanList = dataBean.getListDataBean("fileRelation.result");
                        NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                        // The cast to int means the value at this path must be an Integer at
                        // runtime; any other type throws and is caught below.
                        int result = (int) dataBean.getEndpointValue("fileRelation.result");
                        // 0 means no file with that name exists, so the file is saved straight
                        // away. -1 means one exists, and the user is asked about overwriting. Any
                        // other value is shown as a toast.
                        if (result == 0) {
                            List<FileBean> filerList = new ArrayList<FileBean>();
                            filerList.add(mFileBean);
                            // A one-item list is used because saveMyFiler takes a list, and its
                            // reply comes back as 15 or 16.
                            DocumentRequest.saveMyFiler(context, handler, filerList, "");
                        }
                        else if (result == -1) {
                            showCoverFileDialog(mFileBean);
                        }
                        else {
                            NSMeapToast.showToast(context, "result = " + result);
                        }

                        // 情况1：存在相同名称的文件，提示用户是否覆盖
                        // 情况2：不存在相同名称的文件，保存到个人

                    } else {
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是覆盖文件对话框
     */
    private void showCoverFileDialog(final FileBean fileBean) {

        // The message is formatted with the file's name, so the user sees which file would be
        // overwritten.
        final ConfirmDialog dialog = new ConfirmDialog(context,
                getString(R.string.dialog_cover_file_title),
                getString(R.string.dialog_cover_file_message, fileBean.getName()));
        //继续按钮处理事件
        dialog.setConfirmText(
                getString(R.string.dialog_cover_file_button_continue),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        List<FileBean> filerList = new ArrayList<FileBean>();
                        filerList.add(fileBean);
                        // Sends the same save request as a non-conflicting name does, so both
                        // paths finish in handler's 15/16 cases.
                        DocumentRequest.saveMyFiler(context, handler, filerList, "");
                    }
                });
        //取消按钮处理事件
        dialog.setCancleText(
                getString(R.string.dialog_cover_file_button_cancel),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }
}
