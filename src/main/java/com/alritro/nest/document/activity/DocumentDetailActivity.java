/*
 * Shows one document. PDFs, images and files with a PDF token are previewed in a WebView. File
 * type "1" files that cannot be previewed are downloaded through a bound download service, and a
 * link then opens the saved file in another app. The screen starts either with a FileBean and
 * folder id, or with only a file id, in which case DocumentOperation fetches the bean and its
 * callback runs setData. The action buttons hand work to DocumentOperation, whose move, rename and
 * delete callbacks set a result and finish. downloadBean is shared by setData, download, the
 * service connection and MyStateChangeListener.
 */
package com.alritro.nest.document.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.bean.SharedUserBean;
import com.alritro.nest.document.utils.DocumentOperation;
import com.alritro.nest.document.view.ShareSelectDialog;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.personalinfo.QRCodeDialog;
import com.alritro.nest.utils.WatermarkUtility;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.WatermarkView;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentDetailActivity extends BasicActivity {

    /**
     * Extra keys: the first two starters fill the bean and folder id, and the id-only starter
     * fills the file id.
     */
    private static final String FILE_BEAN_EXTRA = "file_bean_extra";
    private static final String FILER_ID_EXTRA = "filer_id_extra";
    private static final String FILE_ID_EXTRA = "file_id_extra";

    //文件实例。如果文件实例为空且文件id不为空，需要从接口获取文件实例。
    private FileBean mFileBean = null;
    /**
     * Folder holding the file; it is passed as the rename and move source, and when it is null
     * onCreate disables rename.
     */
    private String mFilerId = null;
    /**
     * getStringExtra can replace this empty default with null when the extra is absent; the
     * TextUtils.isEmpty check in onCreate treats both the same.
     */
    private String id = "";

    private DocumentOperation mDocumentOperation;

    /**
     * Request code 102 lets the fragment receive the result codes 10 and 11 that setActionResult
     * sets after a move, rename or delete.
     */
    public static void startActivityForResult(Fragment fragment, FileBean fileBean,
                                              String filerId, String activityTitle) {
        Intent intent = new Intent(fragment.getContext(), DocumentDetailActivity.class);
        intent.putExtra(FILE_BEAN_EXTRA, fileBean);
        intent.putExtra(FILER_ID_EXTRA, filerId);
        AppManager.getAppManager().startActivityForResult(fragment, intent, 102, activityTitle);
    }


    public static void startActivity(Activity activity, FileBean fileBean,
                                     String filerId, String activityTitle) {
        Intent intent = new Intent(activity, DocumentDetailActivity.class);
        intent.putExtra(FILE_BEAN_EXTRA, fileBean);
        intent.putExtra(FILER_ID_EXTRA, filerId);
        AppManager.getAppManager().startActivity(activity, intent, activityTitle);
    }

    /**
     * With only an id, onCreate keeps the actions disabled and asks DocumentOperation for the
     * bean.
     */
    public static void startActivity(Activity activity, String refId, String activityTitle) {
        Intent intent = new Intent(activity, DocumentDetailActivity.class);
        intent.putExtra(FILE_ID_EXTRA, refId);
        AppManager.getAppManager().startActivity(activity, intent, activityTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_download_single);
        String userId = NSIMService.getInstance(this).getNid();
        // Per-user folder under the app path; created up front so the download service can write
        // the file into it.
        savePath = FilePathUtil.getAppPath(this) + "/document/" + userId + "/";
        File f = new File(savePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Move, rename and delete successes all end in setActionResult, so this screen closes
        // after any of them.
        mDocumentOperation = new DocumentOperation(this, new DocumentOperation.DocumentOperationCallback() {
            @Override
            public void onSaveToPersonalSuccess() {
            }

            @Override
            public void onShareSuccess() {
                // A successful share means at least one record now exists, so the share-records
                // entry in the popup becomes usable.
                mBtnShareRecords.setEnabled(true);
            }

            @Override
            public void onMoveSuccess(List<FileBean> fileBeans) {
                // Move reports result code 10; rename and delete report 11 with the affected
                // beans.
                setActionResult(10, fileBeans);
            }

            @Override
            public void onRenameSuccess(FileBean fileBean) {
                mTitleView.setTitle(fileBean.getName());

                List<FileBean> fileBeans = new ArrayList<>();
                fileBeans.add(fileBean);

                setActionResult(11, fileBeans);
            }

            @Override
            public void onDeleteSuccess(List<FileBean> fileBeans) {
                setActionResult(11, fileBeans);
            }

            @Override
            public void onGetFileBeanByIdSuccess(FileBean fileBean) {
                setData(fileBean);
            }

            // Only the total count is used here: any record at all enables the share-records
            // entry.
            @Override
            public void onGetSharedUsersByFileBeanSuccess(long totalCount, List<SharedUserBean> userBeans) {
                setShareRecordEnabled(totalCount > 0);
            }

            // The list is copied into an ArrayList so it can travel as a Serializable extra.
            private void setActionResult(int resultCode, List<FileBean> fileBeans) {
                Intent intent = new Intent();
                intent.putExtra("fileBeans", new ArrayList(fileBeans));
                setResult(resultCode, intent);
                AppManager.getAppManager().finishActivity(DocumentDetailActivity.this);
            }
        });


        // The binding is asynchronous, so downloadBinder can still be null when setData runs;
        // download handles that with isWaitingBinder.
        mDatabaseHelper = NSMeapDownloadHelper.getInstance(DocumentDetailActivity.this, savePath);
        Intent startIntent = new Intent(this, NSMeapDownLoadService.class);
        bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        Intent intent = getIntent();
        if (intent != null) {
            mFileBean = (FileBean) intent.getSerializableExtra(FILE_BEAN_EXTRA);
            mFilerId = intent.getStringExtra(FILER_ID_EXTRA);
            id = intent.getStringExtra(FILE_ID_EXTRA);
        }

        mTitleView = (TitleView) findViewById(com.alritro.rmad.R.id.title);

        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(DocumentDetailActivity.this);
            }
        });


        mTitleView.setRightIcon(R.mipmap.icon_document_qr);
        mTitleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QRCodeDialog.Builder(DocumentDetailActivity.this)
                        .setQRMessage(R.string.text_document_qr)
                        .setQRImage(QRCodeDialog.TYPE.FILE, mFileBean != null ? mFileBean.getId() : id)
                        .show();
            }

        });

        // 添加水印
        WatermarkUtility.drawWatermark((WatermarkView) findViewById(R.id.watermark_view), WatermarkUtility.PAGE_TYPE.FILE);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);//设置webview支持javascript脚本
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A cached copy is used whenever one exists, and the network only when there is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        String cacheDirPath = UcManager.getInstance(DocumentDetailActivity.this).getTargetFilePath();
        // 设置数据库缓存路径
        webSettings.setDatabasePath(cacheDirPath);
        // 设置 Application Caches 缓存目录
        webSettings.setAppCachePath(cacheDirPath);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setBlockNetworkLoads(false); // 允许从网络加载资源
        webSettings.setUseWideViewPort(true); // 使网页充满webView
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true); // 启用内置缩放控件
        webSettings.setSupportZoom(true); // 支持变焦
        // SSL failures are cancelled, so a page with a bad certificate never loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                NSMeapLogger.i("https加载");
                // 证书校验失败时拒绝加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                handleError(webView);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                handleError(webView);
            }

            // No view is changed here: the flag is read by onProgressChanged at 100, and the
            // failure layout is armed to clear the flag and reload.
            private void handleError(final WebView view) {
                isWebViewReceivedError = true;
                layoutDownloadFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (view != null) {
                            isWebViewReceivedError = false;
                            view.reload();
                        }
                    }
                });
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update hides the page and the failure view and shows the
                // percentage. Only at 100 does the flag pick which one appears, so a page that
                // reported an error ends on the failure layout.
                layoutLoadingProgress.setVisibility(View.VISIBLE);
                layoutDownloadFailed.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                textProgress.setText(getString(R.string.text_document_loading_progress, newProgress));

                if (newProgress == 100) {
                    layoutLoadingProgress.setVisibility(View.GONE);
                    layoutDownloadFailed.setVisibility(isWebViewReceivedError ? View.VISIBLE : View.GONE);
                    webView.setVisibility(isWebViewReceivedError ? View.GONE : View.VISIBLE);
                }
            }
        });
        layoutPersonalDoc = findViewById(R.id.layout_personal_doc);
        layoutUnknownFileFormat = findViewById(R.id.layout_unknown_file_format);
        layoutDownloadFailed = findViewById(R.id.layout_download_failed);
        layoutLoadingProgress = findViewById(R.id.layout_loading_progress);
        textProgress = (TextView) findViewById(R.id.text_loading_progress);
        textUnknownFormat = (TextView) findViewById(R.id.text_unknown_format);
        textDownloadFailed = (TextView) findViewById(R.id.text_download_failed);

        // RetrySpan only underlines and colours the whole message; taps are caught by the click
        // listener on layoutDownloadFailed.
        String downloadFailedString = getString(R.string.text_document_download_failed);
        SpannableString spannableString = new SpannableString(downloadFailedString);
        spannableString.setSpan(new RetrySpan(), 0, downloadFailedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDownloadFailed.setText(spannableString);

        btnSaveToPersonal = (TextView) findViewById(R.id.btn_doc_save_to_personal);
        btnSaveToPersonal.setOnClickListener(this);
        btnShare = (TextView) findViewById(R.id.btn_doc_share);
        btnShare.setOnClickListener(this);
        btnMove = (TextView) findViewById(R.id.btn_doc_move);
        btnMove.setOnClickListener(this);
        btnRename = (TextView) findViewById(R.id.btn_doc_rename);
        btnRename.setOnClickListener(this);
        btnMore = (TextView) findViewById(R.id.btn_doc_more);
        btnMore.setOnClickListener(this);
        mPopupWindowMore = new PopupWindow(getActivity().getLayoutInflater().inflate(R.layout.popup_document_detail_more_actions, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a tap outside the popup dismiss it.
        mPopupWindowMore.setOutsideTouchable(true);
        mPopupWindowMore.setFocusable(true);
        mPopupWindowMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_shadow_bg_drawable));

        // These buttons live inside the popup's content view, not the activity layout.
        mBtnShareRecords = (TextView) mPopupWindowMore.getContentView().findViewById(R.id.btn_doc_share_records);
        mBtnShareRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowMore.dismiss();

                Intent intent = new Intent(DocumentDetailActivity.this, DocumentShareRecordActivity.class);
                intent.putExtra("fileBean", mFileBean);

                AppManager.getAppManager().startActivity(getActivity(), intent, getString(R.string.document_share_record));
            }
        });
        mBtnDelete = (TextView) mPopupWindowMore.getContentView().findViewById(R.id.btn_doc_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowMore.dismiss();
                // Deletes the single current bean, passing the second argument 1 through to
                // DocumentOperation unchanged.
                mDocumentOperation.delete(assembleFileBeanList(), 1);
            }
        });

        // Given a bean, the actions are enabled and it is rendered now. Given only an id, the
        // actions stay disabled until the fetch callback calls setData. Given neither, the screen
        // stays disabled.
        if (mFileBean != null) {
            setActionsEnabled(true);

            // This runs after setActionsEnabled(true), which also enabled rename, so the order
            // matters.
            if (mFilerId == null) {
                btnRename.setEnabled(false);
            }

            setData(mFileBean);
        } else if (!TextUtils.isEmpty(id)) { // 只有文件id时，从接口获取文件实例
            setActionsEnabled(false);
            mDocumentOperation.getFileBeanById(id);
        } else {
            setActionsEnabled(false);
        }
    }

    private void setActionsEnabled(boolean enabled) {
        btnSaveToPersonal.setEnabled(enabled);
        btnShare.setEnabled(enabled);
        btnMove.setEnabled(enabled);
        btnRename.setEnabled(enabled);
        btnMore.setEnabled(enabled);
    }

    private void setShareRecordEnabled(boolean enabled) {
        mBtnShareRecords.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks share records on every resume, for example after returning from the share
        // records screen. Page 0 with size 1 is enough, because only the count is read.
        mDocumentOperation.getSharedUsersByFileBean(DocumentDetailActivity.this, 0, 1, mFileBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also stops a download still running for the current file.
        if (downloadBinder != null && downloadBean != null) {
            downloadBinder.stopDownLoad(downloadBean.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_doc_save_to_personal:
                mDocumentOperation.saveToPersonalFolder(assembleFileBeanList());
                break;

            case R.id.btn_doc_share:
                // Contact sharing goes through SelectUserActivity with request 2000 and finishes
                // in onActivityResult. Email sharing runs at once.
                mDocumentOperation.selectShareTo(new ShareSelectDialog.ActionClick() {
                    @Override
                    public void onContactShare() {
                        Intent intent = new Intent(DocumentDetailActivity.this, SelectUserActivity.class);
                        intent.putExtra("fileBeans", assembleFileBeanList());

                        AppManager.getAppManager().startActivityForResult(DocumentDetailActivity.this, intent, 2000, "");
                    }

                    @Override
                    public void onEmailShare() {
                        mDocumentOperation.emailShare(assembleFileBeanList());
                    }

                    @Override
                    public void onClose() {
                    }
                });
                break;

            case R.id.btn_doc_move:
                intent = new Intent();
                // The picker receives the current folder and, only if the bean is itself a folder,
                // its id; the chosen target returns under request 101.
                intent.putExtra("moveParentFolderId", mFilerId);
                intent.putExtra("moveFolderIds", assembleFolderIdList());
                intent.setClass(this, MoveTargetFolderSelectActivity.class);

                startActivityForResult(intent, 101);
                break;

            case R.id.btn_doc_rename:
                mDocumentOperation.rename(mFilerId, mFileBean);
                break;

            case R.id.btn_doc_more:
                popupMore();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only confirmed results with data act. For 2000, the beans shared are the ones the picker
        // sent back, not a fresh list.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 101) {
                String toFilerId = data.getStringExtra("moveTargetFilerId");
                mDocumentOperation.move(assembleFileBeanList(), toFilerId);
            } else if (requestCode == 2000) { // 联系人选择返回
                ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) data.getSerializableExtra("fileBeans");
                ArrayList<User> selectedUsers = (ArrayList<User>) data.getSerializableExtra("users");
                mDocumentOperation.contactShare(fileBeans, selectedUsers);
            }
        }
    }


    /**
     * Operations take lists, so the single current bean is wrapped in one.
     */
    private ArrayList<FileBean> assembleFileBeanList() {
        ArrayList<FileBean> list = new ArrayList<>();
        list.add(mFileBean);

        return list;
    }


    /**
     * Empty for a plain file; holds the bean's own id only when it is a folder.
     */
    private ArrayList<String> assembleFolderIdList() {
        ArrayList<String> list = new ArrayList<>();
        if (mFileBean.isFolder()) {
            list.add(mFileBean.getId());
        }

        return list;
    }


    private void popupMore() {
        // Shown at the window's bottom-end corner; btnMore supplies the window, not the position.
        mPopupWindowMore.showAtLocation(btnMore, Gravity.BOTTOM | Gravity.END, 0, 0);
    }


    //打开第三方应用
    private void openFile(String savePath) {
        // A false return from openFile shows a toast instead.
        if (!NSMeapFileUtil.openFile(this, savePath)) {
            NSMeapToast.showToast(DocumentDetailActivity.this, R.string.toast_open_special_type_file);
        }
    }


    /**
     * Holds the download binder and starts any download that was asked for before the service
     * connected.
     */
    private class DownloadServiceConnection implements ServiceConnection {
        public DownloadServiceConnection() {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("service ------" + service);
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;

            // download set isWaitingBinder when it ran too early, so the pending bean is started
            // now.
            if (downloadBean != null && isWaitingBinder) {
                download(downloadBean);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            //停止下载
            NSMeapLogger.e("停止全部下载");
            // Stops the current file's download when the service connection drops.
            if (downloadBinder != null && downloadBean != null) {
                downloadBinder.stopDownLoad(downloadBean.getUrl());
            }
        }
    }

    /**
     * Acts on the bean's state. 1 does nothing and 2 stops the transfer. 4, set by onSuccess,
     * shows the open link. 5 starts the transfer after the mobile-data check. setData turns 1 and
     * 2 into 5, so a new bean (progress 0, state 1 then 5) starts downloading.
     */
    private void download(final NSMeapDownloadBean downLoadBean) {
        if (downloadBinder == null) {
            //服务尚未连接，连接后再开始下载
            isWaitingBinder = true;
            return;
        }
        final String url = downLoadBean.getUrl();

        switch (downLoadBean.getState()) {
            case 1:
                NSMeapLogger.i("");
                break;
            case 2:
                NSMeapLogger.i("");
                downloadBinder.stopDownLoad(url);
                break;
            case 4:
                NSMeapLogger.i("");
                layoutLoadingProgress.setVisibility(View.GONE);
                layoutUnknownFileFormat.setVisibility(View.VISIBLE);
                showOpenWithThirdPartyApp();
                break;
            case 5: {
                MobileDataAlertDialogHelper.check(this, new MobileDataAlertDialogHelper.AbstractOperationListener() {
                    @Override
                    public void onNext() {
                        downloadBinder.startDownLoadByUrl(url, savePath, false, myStateChangeListener, savePath);
                        // The save path is recorded here so showOpenWithThirdPartyApp can later
                        // point its link at the downloaded file.
                        downLoadBean.setSavePath(savePath + downLoadBean.getFileName());
                    }

                    @Override
                    public void onCancel() {
                        // Declining the mobile-data prompt closes the screen rather than leaving
                        // it half-loaded.
                        finish();
                    }

                    @Override
                    public void onNoNetwork() {
                        dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
                    }
                });

                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads the preview only after the same mobile-data check; cancelling closes the screen.
     */
    private void preview(final String url) {
        MobileDataAlertDialogHelper.check(this, new MobileDataAlertDialogHelper.AbstractOperationListener() {
            @Override
            public void onNext() {
                webView.loadUrl(url);
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onNoNetwork() {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
            }
        });
    }

    /**
     * The parameter shadows the field, and this method reads only the parameter. The suffix lists
     * come from array resources looked up by name at runtime.
     */
    private void setData(FileBean mFileBean) {
        mTitleView.setTitle(mFileBean.getName());

        boolean canPreview = true;
        int pdfPreferences = this.getResources().getIdentifier("fileSuffixWithPdf", "array",
                this.getPackageName());
        String[] pdf = getResources().getStringArray(pdfPreferences);
        int imgPreferences = this.getResources().getIdentifier("fileSuffixWithImage", "array",
                this.getPackageName());
        String[] imgs = getResources().getStringArray(imgPreferences);
        // PDF and image suffixes build a preview URL from the file token; images also pass the
        // name.
        if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), pdf)) {
            String pdfUrl = DocumentBaseActivity.getFilePREVIEWUrl(DocumentDetailActivity.this, mFileBean.getFileToken());
            NSMeapLogger.e("pdfUrl :: " + pdfUrl);
            preview(pdfUrl);
        } else if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
            String imgUrl = DocumentBaseActivity.getFilePREVIEWUrl(DocumentDetailActivity.this, mFileBean.getFileToken(), mFileBean.getName());
            NSMeapLogger.e("imgUrl :: " + imgUrl);
            preview(imgUrl);
        } else if (!TextUtils.isEmpty(mFileBean.getPdfToken())) {
            String nspfPdfReader = AppUtil.getHttpFilePreview(DocumentDetailActivity.this);
            String pdfUrl = nspfPdfReader + "?file=" + mFileBean.getPdfToken() + ".pdf";
            NSMeapLogger.i("pdfUrl :: " + pdfUrl);

            preview(pdfUrl);
        } else {
            webView.setVisibility(View.GONE);
            canPreview = false;
        }

        // Only type "1" hides save-to-personal, shows the personal layout and may download.
        if (mFileBean.getFileType().equals("1")) {
            btnSaveToPersonal.setVisibility(View.GONE);
            layoutPersonalDoc.setVisibility(View.VISIBLE);

            // 不能预览的时候才进行下载
            if (!canPreview) {
                String url = DocumentBaseActivity.getFileDownloadUrl(this, mFileBean.getFileToken(), mFileBean.getFileType());
                // Reuses the record the helper stored for the same URL, so a finished file is not
                // fetched again.
                downloadBean = mDatabaseHelper.getDownLoadBeanByUrl(url);
                if (downloadBean != null && downloadBean.getState() == 4) {
                    layoutLoadingProgress.setVisibility(View.GONE);
                    layoutUnknownFileFormat.setVisibility(View.VISIBLE);
                    showOpenWithThirdPartyApp();
                } else {
                    layoutLoadingProgress.setVisibility(View.VISIBLE);
                    if (downloadBean == null) {
                        downloadBean = new NSMeapDownloadBean();
                    }
                    downloadBean.setFileName(mFileBean.getName());
                    downloadBean.setUrl(url);
                    myStateChangeListener = new MyStateChangeListener(downloadBean);
                    // Progress 0 gives state 1, and progress equal to the total gives 4. So a
                    // record at 1000 of 1000 reaches download as 4 and only shows the open link. A
                    // record at 500 of 1000 in state 2 becomes 5 and restarts.
                    if (downloadBean.getProgress() == 0) {
                        downloadBean.setState(1);
                    } else if (downloadBean.getProgress() == downloadBean.getAllSize()) {
                        downloadBean.setState(4);
                    }

                    if (downloadBean.getState() == 2 || downloadBean.getState() == 1) {
                        downloadBean.setState(5);
                    }

                    // Shows the stored rate before the first onLoading update arrives.
                    textProgress.setText(getString(R.string.text_document_loading_progress, downloadBean.getRate()));
                    NSMeapLogger.i("state :: " + downloadBean.getState());
                    download(downloadBean);
                }
            }
        } else {
            btnSaveToPersonal.setVisibility(View.VISIBLE);
            layoutPersonalDoc.setVisibility(View.GONE);

            if (!canPreview) {
                layoutUnknownFileFormat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the "open with" phrase inside the longer message becomes clickable, found by indexOf.
     */
    private void showOpenWithThirdPartyApp() {
        String openString = getString(R.string.text_open_with_third_party_app);
        String unknownFormat = getString(R.string.text_personal_document_unknown_file_format);
        int start = unknownFormat.indexOf(openString);

        SpannableString spannableString = new SpannableString(unknownFormat);
        // The link opens the bean's save path, as set when download started the transfer or as
        // found in the stored record.
        spannableString.setSpan(new OpenWithThirdPartyAppSpan(downloadBean.getSavePath()), start, start + openString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textUnknownFormat.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpan receive taps.
        textUnknownFormat.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Tracks one bean's transfer. View changes go through runOnUiThread so they work when the
     * service calls back off the main thread.
     */
    private class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        private NSMeapDownloadBean downLoadBean;

        public MyStateChangeListener(NSMeapDownloadBean downLoadBean) {
            this.downLoadBean = downLoadBean;
        }


        @Override
        public void onWaiting(String url) {

        }

        @Override
        public void onSuccess(String url, final String filePath, final String token) {
            NSMeapLogger.i(url + "下载完成");
            NSMeapLogger.i(filePath + "下载完成");
            // State 4 makes a later download call or setData show the open link instead of
            // downloading again.
            downLoadBean.setRate(100);
            downLoadBean.setState(4);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textProgress.setText(getString(R.string.text_document_loading_progress, 100));
                    layoutUnknownFileFormat.setVisibility(View.VISIBLE);
                    layoutLoadingProgress.setVisibility(View.GONE);

                    showOpenWithThirdPartyApp();
                }
            });
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i(url + "下载停止w");
            // A stopped transfer goes back to state 1 with rate 0, which setData turns into 5 to
            // restart.
            downLoadBean.setRate(0);
            downLoadBean.setState(1);
        }

        @Override
        public void onStart(String url, String fileToken) {
            NSMeapLogger.i(url + "开始下载w");
            downLoadBean.setState(2);
        }

        @Override
        public void onLoading(String url, final int total, final int progress, final int rate) {
            NSMeapLogger.i("url = " + url + " , progress = " + progress +
                    ", total = " + total + ", rate = " + rate);
            // Progress and total are stored so setData can compare them on the next open.
            downLoadBean.setProgress(progress);
            downLoadBean.setRate(rate);
            downLoadBean.setAllSize(total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textProgress.setText(getString(R.string.text_document_loading_progress, rate));
                }
            });
        }

        @Override
        public void onFailure(String url, String strMsg) {
            NSMeapLogger.i(url + "下载出错w " + strMsg);
            // 处理下载失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutLoadingProgress.setVisibility(View.GONE);
                    layoutDownloadFailed.setVisibility(View.VISIBLE);
                    layoutDownloadFailed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layoutLoadingProgress.setVisibility(View.VISIBLE);
                            layoutDownloadFailed.setVisibility(View.GONE);
                            // State 5 sends the retry through the mobile-data check and a fresh
                            // start.
                            downloadBean.setState(5);
                            download(downloadBean);
                        }
                    });
                }
            });
        }
    }

    /**
     * Captures the path when the span is built, so later changes to downloadBean do not move the
     * link.
     */
    private class OpenWithThirdPartyAppSpan extends ClickableSpan {
        private final String filePath;

        public OpenWithThirdPartyAppSpan(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onClick(View widget) {
            openFile(filePath);

            ((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_underline));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Styles the retry message as a link without being clickable itself.
     */
    private class RetrySpan extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(getResources().getColor(R.color.color_underline));
            tp.setUnderlineText(true);
        }
    }

    private TitleView mTitleView;
    private WebView webView;
    private View layoutPersonalDoc;
    private View layoutUnknownFileFormat;
    private View layoutDownloadFailed;
    private View layoutLoadingProgress;
    private TextView textProgress;
    private TextView textUnknownFormat;
    private TextView textDownloadFailed;
    private TextView btnSaveToPersonal;
    private TextView btnShare;
    private TextView btnMove;
    private TextView btnRename;
    private TextView btnMore;
    private PopupWindow mPopupWindowMore;
    private TextView mBtnShareRecords;
    private TextView mBtnDelete;
    /**
     * Set by handleError, cleared by the reload listener, and read when progress reaches 100.
     */
    private boolean isWebViewReceivedError;

    private MyStateChangeListener myStateChangeListener;
    /**
     * The bean for the current file's download: loaded or built in setData and updated by
     * MyStateChangeListener.
     */
    private NSMeapDownloadBean downloadBean;
    private NSMeapDownloadHelper mDatabaseHelper;
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    private DownloadServiceConnection serviceConnection = new DownloadServiceConnection();
    /**
     * True once download ran before the binder existed, so onServiceConnected knows to start it.
     */
    private boolean isWaitingBinder = false;//标记是否在等待service连接
    private String savePath = "";

}
