/*
 * Shows a per-user list of document downloads and drives each one through a bound download
 * service. onCreate starts and binds the service, prepares the save directory and collects the
 * requested FileBeans from the intent extras. Once the service connects, those files become
 * download beans and addDownloadView merges them with the records already in the download
 * database. Each drawn row gets a RoundProgressBar whose tag holds the action its next click
 * performs. Each row also gets one state listener per URL; the listener receives transfer
 * callbacks and posts row updates through mHandler, finding rows by bean in mapView.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanStatusClassifier;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferDownloadListDocumentFragment extends DocumentFragment {

    /**
     * 判断是否在当前界面  true : 在当前界面/显示界面  false : 不在
     */
    public static boolean isCurrentFragment = true;

    // 从 Intent 传入的待下载文件列表
    private List<FileBean> filerList = new ArrayList<FileBean>();

    private Context context;
    /**
     * Taken from the DOC_TYPE extra when present; it is passed with each file token to build that
     * file's download URL.
     */
    private String doc_type = "";
    /**
     * Per-user directory: app path, then /document/, then the user id and a slash.
     * clickDownloadBtn hands this directory, not the bean's own path, to the service when starting
     * a download.
     */
    protected String savePath = "";
    /**
     * Source of the persisted download records that every list rebuild starts from.
     */
    private NSMeapDownloadHelper downloadHelper;
    private boolean isNOtClear = true; //继续下载按钮

    /**
     * One listener per download URL, kept across rebuilds so a running download keeps reporting to
     * the row currently drawn for it.
     */
    private Map<String, MyStateChangeListener> myStateChangeListeners = new HashMap<String, MyStateChangeListener>();
    private final Map<NSMeapDownloadBean, View> mapView = new HashMap<NSMeapDownloadBean, View>();  // K:下载的bean V:每一条文件显示的view
    private List<NSMeapDownloadBean> beanList = new ArrayList<NSMeapDownloadBean>();   // bean 的集合（有的已经下载完成或者暂停，有的正在下载或等待下载）

    /**
     * Cleared and refilled on every addDownloadView call.
     */
    private LinearLayout ll_container;  // 载入View的线性布局容器

    /**
     * Null until onServiceConnected; bar clicks that pause or start a download go through it.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;  // 下载服务
    /**
     * The same instance is given to bindService in onCreate and unbindService in onDestroy, so it
     * must not be replaced in between.
     */
    private DownloadServiceConnection serviceConnection = new DownloadServiceConnection();   //开启服务

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * fragment; the listener callbacks use it to run their view changes on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        //开启下载服务
        Intent startServiceIntent = new Intent(context, NSMeapDownLoadService.class);
        // Starting as well as binding means the service is not destroyed just because onDestroy
        // unbinds it.
        context.startService(startServiceIntent);  // 启动服务
        context.bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE); // 绑定服务

        String userId = NSIMService.getInstance(context).getNid();
        // For example an app path /data/app and user id 42 give /data/app/document/42/.
        savePath = FilePathUtil.getAppPath(context) + "/document/" + userId + "/";
        File file = new File(savePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }

        //单个文件下载就走这里
        if (null != getActivity().getIntent().getExtras().getSerializable("FileBean")) {
            // The intent must carry extras; the three keys below are each checked, in a fixed
            // order that decides the final list.
            FileBean fileBean = (FileBean) getActivity().getIntent().getExtras().getSerializable("FileBean");

            filerList.add(fileBean);
        }

        //多个文件下载就走这里
        if (null != getActivity().getIntent().getExtras().getSerializable("FileBeanList")) {
            // Replaces the list rather than appending, so a single FileBean read above is dropped
            // when FileBeanList is also present; FileBean A plus FileBeanList [B, C] gives [B, C].
            filerList = (List<FileBean>) getActivity().getIntent().getExtras().getSerializable("FileBeanList");
        }

        //分组文件下载就走这里
        if (null != getActivity().getIntent().getExtras().getSerializable("MapFileBeanDownload")) {
            Map<String, List<FileBean>> mapFileBeanDownload = (Map<String, List<FileBean>>) getActivity().getIntent().getExtras().getSerializable("MapFileBeanDownload");
            if (null != mapFileBeanDownload) {
                for (Map.Entry<String, List<FileBean>> entry : mapFileBeanDownload.entrySet()) {
                    NSMeapLogger.i("key= " + entry.getKey() + " , value= " + String.valueOf(entry.getValue()));
                    List<FileBean> fileBeanList = mapFileBeanDownload.get(entry.getKey());
                    // Each group's files are appended after whatever the two earlier extras
                    // produced; a group whose list is null is skipped.
                    if (null != fileBeanList) {
                        filerList.addAll(fileBeanList);
                    }
                }
            }
        }


        if (null != getActivity().getIntent().getExtras().getString("DOC_TYPE")) {
            doc_type = getActivity().getIntent().getExtras().getString("DOC_TYPE");
        }
        //下载相关实例
        downloadHelper = NSMeapDownloadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_document_download_list, container, false);
        // ll_container must be set before addDownloadView runs, which happens from
        // onServiceConnected, onResume or a finished download.
        ll_container = (LinearLayout) view.findViewById(R.id.ll_download_container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the static flag is false on resume, the list is rebuilt from the database records
        // alone, with no new files; the flag is then set back to true.
        if (!isCurrentFragment) { // 不在当前界面
            addDownloadView(new ArrayList<NSMeapDownloadBean>());
        }
        isCurrentFragment = true;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NSMeapLogger.i("onHiddenChanged :: " + hidden);
    }

    /**
     * 添加下载文件的View（数据库中已有的加上传入的新文件）
     */
    private void addDownloadView(List<NSMeapDownloadBean> downlodbeanList) {

        // Every call redraws from scratch, so rows from an earlier call do not remain.
        ll_container.removeAllViews();


        //数据库中已有的下载记录
        List<NSMeapDownloadBean> allBeans = downloadHelper.getAllDownloadBean();
        // URLs are the identity used to merge: an incoming bean whose URL is already stored is
        // dropped in favour of the stored record. Stored [u1, u2] and incoming [u2, u3] give u1,
        // u2 from the database plus u3.
        List<String> urlsList = new ArrayList<String>();
        for (NSMeapDownloadBean bean : allBeans) {
            urlsList.add(bean.getUrl());
        }
        //传入的、数据库中还没有的下载bean
        List<NSMeapDownloadBean> testList = new ArrayList<NSMeapDownloadBean>();
        if (downlodbeanList.size() > 0) {
            for (NSMeapDownloadBean downloadBean : downlodbeanList) {
                if (!urlsList.contains(downloadBean.getUrl())) {
                    testList.add(downloadBean);
                }
            }
        }
        if (testList.size() > 0) {
            allBeans.addAll(testList);
        }

        //下载的集合
        beanList = FileBeanStatusClassifier.getClassifiedDownloadList(context, allBeans);
        if (beanList.size() > 0) {
            for (final NSMeapDownloadBean downloadBean : beanList) {
                View view;
                final RoundProgressBar roundProgressBar;
                // A total size of -1 marks a header row; it shows only the name and gets no
                // progress bar, listener or mapView entry.
                if (-1 == downloadBean.getAllSize()) {
                    // like contact catalog
                    view = View.inflate(context, R.layout.catalog_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.contactitem_catalog);
                    textView.setText(downloadBean.getFileName());
                } else {

                    view = View.inflate(context, R.layout.item_document_download, null);

                    ImageView downloadLogo = (ImageView) view.findViewById(R.id.item_document_download_image);
                    TextView downloadName = (TextView) view.findViewById(R.id.item_document_download_name);
                    TextView downloadDate = (TextView) view.findViewById(R.id.item_document_download_time);

                    //时间转换（详细显示）
                    String downloadTime = DateUtil.dateFormat("" + downloadBean.getTime(), context);
                    downloadDate.setText(downloadTime);
                    TextView downloadSize = (TextView) view.findViewById(R.id.item_document_download_size);
                    roundProgressBar = (RoundProgressBar) view.findViewById(R.id.item_document_download_progress_bar);
                    TextView tvHadBeenDeleted = (TextView) view.findViewById(R.id.item_document_download_had_been_deleted); // 文件已被删除

                    String tempfileName = "";
                    // 从保存路径中取出文件名
                    String tempSavePath = downloadBean.getSavePath();
                    NSMeapLogger.i("downloadBean savePath :: " + tempSavePath);
                    // The name shown is the text after the last double slash if there is one, else
                    // after the last slash, else the whole path. For example /a/b//c.pdf gives
                    // c.pdf and /a/b.doc gives b.doc.
                    if (null != tempSavePath) {
                        if (tempSavePath.contains("//")) {
                            tempfileName = tempSavePath.substring(tempSavePath.lastIndexOf("//") + 2, tempSavePath.length());
                        } else if (tempSavePath.contains("/")) {
                            tempfileName = tempSavePath.substring(tempSavePath.lastIndexOf("/") + 1, tempSavePath.length());
                        } else {
                            tempfileName = tempSavePath;
                        }

                        //检查文件是否存在
                        File file = new File(tempSavePath);
                        // A record whose file is gone still gets a row, marked as deleted.
                        if (!file.exists()) { // 不存在 则显示 (文件已被删除)
                            tvHadBeenDeleted.setVisibility(View.VISIBLE);
                        } else {
                            tvHadBeenDeleted.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Without a save path the bean's own file name is shown, and the deleted
                        // marker keeps its layout default.
                        tempfileName = downloadBean.getFileName();
                    }

                    NSMeapLogger.i("downloadBean fileName :: " + tempfileName);

                    // The icon follows the extracted name, not the record's file name.
                    downloadLogo.setBackgroundResource(DocumentUtils.getFileIcon(context, tempfileName));

                    downloadName.setText(tempfileName);

                    // Any exception while formatting the size falls back to showing 0.
                    try {
                        downloadSize.setText(DocumentUtils.convertStorage(downloadBean.getAllSize()));  // 正常显示的是 总文件大小
                    } catch (Exception nfe) {
                        downloadSize.setText("0");
                    }

                    // State is rebuilt from stored numbers. Progress at or above the total means
                    // finished (4) and the row opens the file; progress below the total means
                    // paused (5); no progress means waiting (1). For example, 300 of 1000 bytes
                    // gives 5, and 1000 of 1000 gives 4.
                    if (downloadBean.getProgress() > 0) { //进度  -- 判断文件的状态 ::
                        downloadBean.setProgress(downloadBean.getProgress());   // 设置百分比
                        if (downloadBean.getProgress() >= downloadBean.getAllSize()) { // 进度大于全部文件大小  文件下载完成
                            downloadBean.setState(4);

                            //下载完成后，点击打开文件
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openFile(context, downloadBean.getSavePath());
                                }
                            });
                        } else {
                            downloadBean.setState(5);  // 暂停状态
                        }

                    } else {
                        downloadBean.setState(1); // 等待下载
                    }

                    // One listener per URL, created the first time that URL is drawn. A rebuilt
                    // row takes it over, with the state its download is in.
                    MyStateChangeListener listener = myStateChangeListeners.get(downloadBean.getUrl());
                    // A URL already drawn keeps the state its listener last saw instead of the one
                    // just derived. The listener is pointed at this new bean and bar, so later
                    // callbacks update this row.
                    boolean drawn = listener != null;
                    if (!drawn) {
                        listener = new MyStateChangeListener(downloadBean, roundProgressBar);
                        myStateChangeListeners.put(downloadBean.getUrl(), listener);
                    } else {
                        downloadBean.setState(listener.downloadBean.getState());
                        listener.downloadBean = downloadBean;
                        listener.roundProgressBar = roundProgressBar;
                    }
                    // refreshView turns the state into a button status and tag; a waiting bean (1)
                    // leaves with state 5 and tag 5, so the click below starts it.
                    refreshView(view, downloadBean);

                    //自动开始暂停的和等待下载的文件（只在第一次显示时）
                    if (!drawn && (downloadBean.getState() == 5 ||
                            downloadBean.getState() == 1)) {
                        // performClick runs the bar's click handler at once, and with tag 5 that
                        // calls startDownLoadByUrl. A paused 300 of 1000 row resumes here only
                        // when first drawn, not on later rebuilds.
                        roundProgressBar.performClick();
                    }

                    // Registered after performClick may have started the download; callbacks post
                    // their refresh to mHandler, and postRefreshView finds the row here by bean.
                    mapView.put(downloadBean, view);

                }
                ll_container.addView(view);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; the service was also started, so unbinding alone
        // does not stop it.
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean onBackPressed() {
        if (null != downloadBinder) {
            // Back stops all downloads through the binder when connected; without a connection it
            // only goes back.
            downloadBinder.stopAllDownLoad();
        }
        return super.onBackPressed();
    }


    /**
     * 主线程内显示提示信息
     */
    private void postToast(final String msg) {
        // Listener callbacks call this, so the toast is posted to mHandler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NSMeapToast.showToast(context, msg);
            }
        });
    }

    /**
     * 主线程内刷新界面
     */
    private void postRefreshView(final NSMeapDownloadBean downloadBean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looks the row up by bean instance, so the bean must have been put into mapView
                // by addDownloadView.
                refreshView(mapView.get(downloadBean), downloadBean);
            }
        });
    }

    /**
     * 刷新显示进度按钮(也就是设置状态)
     */
    private void refreshView(final View view, final NSMeapDownloadBean downloadBean) {
        NSMeapLogger.d("刷新界面 UI== == = =");

        final RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.item_document_download_progress_bar);
        // The bar's maximum is the total size, so progress is drawn in the units the service
        // reports, loading out of total.
        roundProgressBar.setMax(downloadBean.getAllSize());

        roundProgressBar.setProgress(downloadBean.getProgress());

        // A finished download hides the bar; the row click set in addDownloadView opens the file
        // instead.
        if (downloadBean.getState() == 4) {
            roundProgressBar.setStatus(RoundProgressBar.ProgressStatus.OPEN);
            roundProgressBar.setVisibility(View.INVISIBLE);
        } else {
            roundProgressBar.setStatus(RoundProgressBar.ProgressStatus.DOWN_LOADING);
        }
        // Runs after the status above and may override it, since it sets the status again from the
        // state.
        changeDownloadBtnState(roundProgressBar, downloadBean);

        // The listener is replaced on each refresh but reads the tag at click time, so it acts on
        // the state set most recently.
        roundProgressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isNOtClear = true;
                clickDownloadBtn(roundProgressBar, downloadBean);
            }
        });
    }

    /**
     * 根据状态 改变点击按钮状态 (roundProgressBar 包含了进度条和控制按钮)
     */
    private void changeDownloadBtnState(RoundProgressBar bar, final NSMeapDownloadBean downloadBean) {
        NSMeapLogger.d("state = " + downloadBean.getState());

        // The tag stores the action the next click takes: 5 starts or continues, 2 pauses, 4
        // opens.
        int tempState = 0;
        switch (downloadBean.getState()) {
            // Waiting is merged into paused: the bean leaves this case with state 5.
            case 1:   // 等待下载 -> 点击开始下载
                bar.setStatus(RoundProgressBar.ProgressStatus.DOWN);
                bar.setTag(5);
                tempState = 5;
                bar.setEnabled(true);
                break;
            case 2:  // 正在下载 -> 点击暂停
                bar.setStatus(RoundProgressBar.ProgressStatus.DOWN_LOADING);
                bar.setTag(2);
                tempState = 2;
                bar.setEnabled(true);
                break;
            case 4:   // 下载完成状态
                bar.setStatus(RoundProgressBar.ProgressStatus.OPEN);
                bar.setTag(4);
                tempState = 4;
                bar.setEnabled(true);
                break;
            case 5: // 暂停 -> 点击继续下载
                // isNOtClear picks the continue icon over the plain download icon for a paused
                // row.
                if (isNOtClear) {
                    bar.setStatus(RoundProgressBar.ProgressStatus.DOWN_CONTINUE);  // 继续下载
                } else {
                    bar.setStatus(RoundProgressBar.ProgressStatus.DOWN);
                }
                bar.setTag(5);
                tempState = 5;
                bar.setEnabled(true);
                break;
            // Any other state leaves status and tag as they were and sets the bean's state to 0.
            default:
                break;
        }
        downloadBean.setState(tempState);
        NSMeapLogger.d("after state = " + downloadBean.getState());
    }

    /**
     * 点击事件 --》 根据tag的值（其实就是下载的状态） 进而执行相应的操作
     */
    private void clickDownloadBtn(final RoundProgressBar bar,
                                  NSMeapDownloadBean downloadBean) {
        // The tag is set by changeDownloadBtnState, which refreshView runs before installing this
        // click handler.
        int state = (int) bar.getTag();

        NSMeapDownloadBean NSMeapDownloadBean = downloadBean;
        final String url = NSMeapDownloadBean.getUrl();
        switch (state) {
            case 2:  // 正在下载 -> 暂停下载
                NSMeapLogger.i("");
                // Pausing goes by URL; the listener's onStop later moves the row to state 5.
                downloadBinder.stopDownLoad(url);
                break;
            case 4:
                //下载完成 -> 打开文件
                NSMeapLogger.i("downloadBean savePath ::" + downloadBean.getSavePath());
                String savaPath = downloadBean.getSavePath();
                //判断文件是否存在
                File file = new File(savaPath);
                // The file is opened only when the recorded path still exists on disk.
                if(file.exists()){ // 文件存在
                    openFile(context, downloadBean.getSavePath());
                } else { // 文件不存在
                    NSMeapToast.showToast(context, "");
                }

                break;
            case 5:  // 等待下载或暂停 -> 开始/继续下载
                NSMeapLogger.i("");
                // The listener registered for this URL in addDownloadView receives the callbacks,
                // and the file goes into the user directory savePath.
                downloadBinder.startDownLoadByUrl(url, savePath, false, myStateChangeListeners.get(downloadBean.getUrl())
                        , UcManager.getInstance(this.context).getDatabasePath());

                break;
            default:
                break;
        }

    }

    /**
     * 打开文件
     */
    private void openFile(Context context, String savePath) {
        boolean open = NSMeapFileUtil.openFile(context, savePath);
        // A false result from the file utility is reported with a toast.
        if (!open) {
            NSMeapToast.showToast(context, R.string.toast_open_special_type_file);
        }
    }

    private class DownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("service ------" + service);
            // From here on, bar clicks can reach the service.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;


            List<NSMeapDownloadBean> downlodbeanList = new ArrayList<NSMeapDownloadBean>();
            //封装集合 添加下载文件的 view 并显示
            for (FileBean fileBean : filerList) {

                // Each intent file becomes a bean with its name, its time in milliseconds, its
                // total size narrowed to int, and a URL built from its file token and doc_type.
                // The state 5 set here is replaced in addDownloadView for each drawn row.
                NSMeapDownloadBean downloadBean = new NSMeapDownloadBean();
                downloadBean.setFileName(fileBean.getName());
                downloadBean.setTime(fileBean.getTime2().getTime());
                downloadBean.setAllSize((int) fileBean.getSize());
                downloadBean.setState(5);
                //设置文件下载路径
                String url = DocumentBaseActivity.getFileDownloadUrl(context, fileBean.getFileToken(), doc_type);
                downloadBean.setUrl(url);

                downlodbeanList.add(downloadBean);
            }


            // The new beans are merged with the stored ones, and any drawn for the first time in
            // paused or waiting state start downloading.
            addDownloadView(downlodbeanList);   // 开始下载
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");

            NSMeapLogger.e("停止全部下载");
            // The binder from the earlier connection is still held, so it is used to stop all
            // downloads.
            if (null != downloadBinder) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * Receives one URL's transfer callbacks and forwards each change to mHandler's thread;
     * addDownloadView swaps its bean and bar when the row is rebuilt.
     */
    private class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        private RoundProgressBar roundProgressBar;
        private NSMeapDownloadBean downloadBean;

        public MyStateChangeListener(NSMeapDownloadBean downloadBean, RoundProgressBar roundProgressBar) {
            this.roundProgressBar = roundProgressBar;
            this.downloadBean = downloadBean;
        }

        @Override
        public void onWaiting(String url) {
            NSMeapLogger.i("等待下载 ：：" + url);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // While queued the bar is disabled; changeDownloadBtnState enables it again on
                    // the next state change.
                    roundProgressBar.setEnabled(false);
                }
            });
        }

        @Override
        public void onSuccess(String url, String filePath, String fileToken) {
            NSMeapLogger.i("下载完成 ：：" + url);
            NSMeapLogger.i("下载完成 ：：" + filePath);
            // Double slashes are collapsed for the message, so /sdcard//doc//a.pdf becomes
            // /sdcard/doc/a.pdf.
            if (null != filePath && filePath.contains("//")) {
                filePath = filePath.replace("//", "/");
            }
            final String tempFilePath = filePath;
            // The refresh is posted before the state change, but postDownloadState sets state 4 at
            // once on this thread. The posted refresh therefore already sees 4 and hides the bar.
            postRefreshView(downloadBean);
            postDownloadState(4);
            postToast(context.getString(R.string.toast_document_download_sdcard,tempFilePath));


            // 下载完成后 重新加载下载列表
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted last, so it runs after the refresh, button update and toast; it
                    // redraws every row from the database records.
                    ll_container.removeAllViews();
                    addDownloadView(new ArrayList<NSMeapDownloadBean>());
                }
            });

        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停 ：：" + "url :: " + url);
            postRefreshView(downloadBean);
            postDownloadState(5);    // 暂停状态
        }

        @Override
        public void onStart(String url, String fileToken) {
            NSMeapLogger.i("开始下载 ：：" + "url :: " + url);
            postDownloadState(2); // 正在下载状态
        }

        @Override
        public void onLoading(String url, int total, int loading, int currentRate) {
            NSMeapLogger.i("下载中 ：：" + "url :: " + url + "loading , progress = " + loading + ", total = " + total + ", rate = " + currentRate);
            // Progress and total are written before the refresh is posted, so the refresh draws
            // the newest pair; loading 250 of total 1000 sets the bar's max to 1000 and progress
            // to 250.
            downloadBean.setProgress(loading);
            downloadBean.setAllSize(total);
            postRefreshView(downloadBean);
        }

        @Override
        public void onFailure(String url, final String error) {
            NSMeapLogger.i("下载出错 ：：" + "url :: " + url +
                    ",error :: " + error);
            // Only a toast is shown; the row's state and button stay as they were.
            postToast(error);
        }

        /**
         * 改变下载状态 ：：其实就是NSMeapDownloadBean的状态值
         */
        private void postDownloadState(final int state) {
            // The state changes at once on the calling thread, while the button update that maps
            // it to a status and tag runs later on mHandler's thread.
            downloadBean.setState(state);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeDownloadBtnState(roundProgressBar, downloadBean);
                }
            });
        }
    }
}
