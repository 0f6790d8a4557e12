/*
 * Shows a RecyclerView list of apps that have updates and drives each row's download, install and
 * open button. Binding a row gives its AppBean one cached download record, either loaded from the
 * download database by URL or new with state 1. Binding also registers one shared state listener
 * with the download service binder under that URL. Each callback finds the bean through the URL
 * map, updates its record and asks OnNotifyChangedListener to redraw the row. A package-replaced
 * broadcast marks an app as updated. Call setDownloadBinder before rows bind, and call onDestroy
 * to unregister the receiver that the constructor registers.
 */
package com.alritro.nest.market.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.DownloadStateButton;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新页面列表adapter
 */
public class UpdateAppListAdapter extends RecyclerView.Adapter<UpdateAppListAdapter.ItemViewHolder> {

    private static final String TAG = UpdateAppListAdapter.class.getSimpleName();

    /**
     * One listener instance serves every row; it tells rows apart only by the URL passed to each
     * callback.
     */
    private DownloadStateChangeListener mStateChangeListener = new DownloadStateChangeListener();

    /**
     * Maps the download key of each bound row to its bean. It is filled only in onBindViewHolder,
     * so callbacks can resolve only URLs of rows that have been bound at least once.
     */
    private HashMap<String, AppBean> mAppMap = new HashMap<String, AppBean>();

    private Context mContext;
    /**
     * A non-null list passed in is kept by reference, not copied, so getItemCount and indexOf see
     * the caller's later changes.
     */
    private List<AppBean> mAppList;

    private OnItemClickListener mItemClickListener;
    private OnNotifyChangedListener mNotifyListener;
    /**
     * Stays null until setDownloadBinder is called; while null, binding registers no listener and
     * the start and stop buttons do nothing.
     */
    private NSMeapDownLoadService.DownloadBinder mDownloadBinder;

    private DisplayImageOptions mImageOptions;
    private UpdateBroadcastReceiver mUpdateReceiver = new UpdateBroadcastReceiver();

    public UpdateAppListAdapter(Context context, List<AppBean> appList) {
        mContext = context;

        // Icons fall back to the default store icon on an empty or failed URL, are decoded as
        // RGB_565, cached in memory and on disk, and drawn with corners rounded by 14dp converted
        // to pixels.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14f)))
                .build();

        if (appList == null) {
            mAppList = new ArrayList<AppBean>();
        } else {
            mAppList = appList;
        }

        // Package broadcasts carry a "package:" data URI, and an IntentFilter without a matching
        // data scheme does not match intents that have data, so the scheme line is required for
        // this receiver to fire.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(mUpdateReceiver, filter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnNotifyChangedListener(OnNotifyChangedListener listener) {
        this.mNotifyListener = listener;
    }

    /**
     * Only rows bound after this call register the state listener; rows already on screen register
     * when they are bound again.
     */
    public void setDownloadBinder(NSMeapDownLoadService.DownloadBinder binder) {
        mDownloadBinder = binder;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(mContext).inflate(R.layout.update_app_item_layout, parent,
                        false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final AppBean bean = mAppList.get(position);
        final String s;
        final NSMeapDownloadBean downloadBean;
        // The download key is the main XML for technology type "4" and the app URL otherwise; a
        // null value becomes "", and an empty key is not put into mAppMap.
        if ("4".equals(bean.getTechnologyType())) {
            s = bean.getMainXml() == null ? "" : bean.getMainXml();
        } else {
            s = bean.getAppUrl() == null ? "" : bean.getAppUrl();
        }
        if (!TextUtils.isEmpty(s)) {
            mAppMap.put(s, bean);
        }

        // The record is built once per bean and cached on it, so every later bind and the
        // callbacks share the same object. A database record is reused with its stored state, but
        // its file name and URL are overwritten with this bean's values.
        if (bean.downLoadBean == null) {
            NSMeapDownloadHelper downLoadHelper =
                    NSMeapDownloadHelper.getInstance(mContext,
                            FilePathUtil.getDefaultDataBasePath(mContext));
            NSMeapDownloadBean downloadBeanInDB = downLoadHelper.getDownLoadBeanByUrl(s);
            if (downloadBeanInDB != null) {
                downloadBean = downloadBeanInDB;
                downloadBean.setFileName(bean.getAppName());
                downloadBean.setUrl(s);
            } else {
                downloadBean = new NSMeapDownloadBean();
                downloadBean.setFileName(bean.getAppName());
                downloadBean.setUrl(s);
                // State 1 means not downloaded, going by the state comments below.
                downloadBean.setState(1);
            }
            bean.downLoadBean = downloadBean;
        } else {
            downloadBean = bean.downLoadBean;
        }

        // 设置应用图标、名称、版本
        if (!TextUtils.isEmpty(bean.getAppLogoFileUrl())) {
            ImageLoader.getInstance().displayImage(bean.getAppLogoFileUrl(), holder.mIcon,
                    mImageOptions);
        } else {
            holder.mIcon.setImageResource(R.drawable.ic_appstore_def);
        }
        holder.mName.setText(bean.getAppName());
        holder.mVersion.setText(mContext.getResources().getString(R.string.app_version,
                bean.getAppVersion()));

        if (mDownloadBinder != null) {
            mDownloadBinder.addNSMeapOnStateChangeListener(s, mStateChangeListener);
        }

        // This is only the default from the upgrade flag; the state switch further down may
        // replace it.
        if (bean.getUpgrade() == 1) {
            holder.mDownloadBtn.setState(DownloadStateButton.STATE.UPDATE);
        } else {
            holder.mDownloadBtn.setState(DownloadStateButton.STATE.OPEN);
        }

        // The click handler reads downloadBean when it fires, and this is the same object the
        // callbacks mutate, so it sees the latest state rather than the state at bind time.
        holder.mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getUpgrade() == 1) {
                    // State 1 or 5 starts the download only after the network check passes. State
                    // 2 asks the binder to stop. State 4 hands the same URL to startDownload
                    // again, and any other state is ignored.
                    switch (downloadBean.getState()) {
                        case 1:
                        case 5:
                            // 未下载、暂停状态下先做网络检查
                            MobileDataAlertDialogHelper.check(mContext,
                                    new MobileDataAlertDialogHelper.AbstractOperationListener() {

                                        @Override
                                        public void onNext() {
                                            startDownload(s, bean);
                                        }

                                        @Override
                                        public void onNoNetwork() {
                                            ToastUtils.shortShowResId(mContext,
                                                    R.string.network_unavailable);
                                        }
                                    });

                            break;
                        case 2:
                            if (mDownloadBinder != null) {
                                mDownloadBinder.stopDownLoad(s);
                            }
                            break;
                        case 4:
                            startDownload(s, bean);
                            break;
                        default:
                            break;
                    }
                } else {
                    // With no pending upgrade, the button only opens the app.
                    AppBeanOperate.openApp(mContext, bean);
                }
            }
        });

        // Views are recycled, so each branch sets the visibility of version, progress bar and size
        // again instead of relying on what an earlier row left behind.
        switch (downloadBean.getState()) {
            case 1:
                // 未下载
                holder.mVersion.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mSize.setVisibility(View.GONE);
                break;
            case 2:
                // 正在下载
                bindDownloadingProgress(holder, downloadBean);
                holder.mDownloadBtn.setState(DownloadStateButton.STATE.PAUSE);
                break;
            case 4:
                // 下载完成
                holder.mVersion.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mSize.setVisibility(View.GONE);
                // For type "3" a finished download counts as installed only if main.xml is present
                // for the app key, and that result is written back to the bean. Type "4" is always
                // treated as installed, and any other type shows INSTALL.
                if ("3".equals(bean.getTechnologyType())) {
                    // 检查main.xml是否已安装
                    if (AppInstalledUtil.isAppInstalled(mContext, bean.getAppKey(), "main.xml")) {
                        bean.setInstalled(true);
                        holder.mDownloadBtn.setState(DownloadStateButton.STATE.OPEN);
                    } else {
                        holder.mDownloadBtn.setState(DownloadStateButton.STATE.INSTALL);
                    }
                } else if ("4".equals(bean.getTechnologyType())) {
                    bean.setInstalled(true);
                    holder.mDownloadBtn.setState(DownloadStateButton.STATE.OPEN);
                } else {
                    holder.mDownloadBtn.setState(DownloadStateButton.STATE.INSTALL);
                }
                break;
            case 5:
                // 暂停下载
                bindDownloadingProgress(holder, downloadBean);
                holder.mDownloadBtn.setState(DownloadStateButton.STATE.CONTINUE);
                break;
            case 6:
                // 已更新
                holder.mVersion.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mSize.setVisibility(View.GONE);
                holder.mDownloadBtn.setState(DownloadStateButton.STATE.OPEN);
                break;
            default:
                holder.mVersion.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mSize.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The target directory is the default download path plus the app key. For example, a base "/d"
     * and key "k" give "/d/k". The final true and the bean are passed through to the binder
     * unchanged.
     */
    private void startDownload(String s, AppBean bean) {
        if (mDownloadBinder != null) {
            mDownloadBinder.startDownLoadByUrl(s, FilePathUtil.getDefaultDownLoadPath(mContext)
                    + File.separator + bean.getAppKey(), true, bean);
        }
    }

    /**
     * The progress bar's maximum is the total size, so the bar fills in proportion to the bytes
     * received. The label is the two converted sizes joined by "/".
     */
    private void bindDownloadingProgress(ItemViewHolder holder, NSMeapDownloadBean downloadBean) {
        holder.mVersion.setVisibility(View.GONE);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.mSize.setVisibility(View.VISIBLE);
        holder.mProgressBar.setMax(downloadBean.getAllSize());
        holder.mProgressBar.setProgress(downloadBean.getProgress());
        String currentProgress =
                DocumentUtils.convertStorage(downloadBean.getProgress()) + "/"
                        + DocumentUtils.convertStorage(downloadBean.getAllSize());
        holder.mSize.setText(currentProgress);
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * RecyclerView里面item的ViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView mName;
        public TextView mVersion;
        public DownloadStateButton mDownloadBtn;
        public ProgressBar mProgressBar;
        public TextView mSize;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // 初始化item中的各个控件
            mIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            mName = (TextView) itemView.findViewById(R.id.app_name);
            mVersion = (TextView) itemView.findViewById(R.id.app_version);
            mDownloadBtn = (DownloadStateButton) itemView.findViewById(R.id.app_download_button);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.app_progress_bar);
            mSize = (TextView) itemView.findViewById(R.id.app_size);

            // The position is read at click time because the holder is reused for different rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while an adapter
                        // change is still pending, and that value is passed on as is.
                        mItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * 下载状态监听器
     */
    class DownloadStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        /**
         * Progress redraws are throttled to one per 16384 bytes (16 KiB) downloaded per URL.
         */
        private static final int CHUNK_SIZE = 16384;
        /**
         * Holds, per URL, the progress value at the last redraw; onLoading measures the throttle
         * gap against it.
         */
        private Map<String, Integer> progressMap = new HashMap<String, Integer>();

        @Override
        public void onWaiting(String url) {
            NSMeapLogger.i(TAG, "Waiting download url= " + url);
        }

        @Override
        public void onStart(String url, String token) {
            NSMeapLogger.i(TAG, "Start download url= " + url);
            AppBean appBean = mAppMap.get(url);
            // Moves the row into the downloading display and resets the throttle baseline to 0 for
            // the new transfer.
            appBean.downLoadBean.setState(2);
            if (mNotifyListener != null) {
                mNotifyListener.onNotifyChanged(mAppList.indexOf(appBean));
            }
            progressMap.put(url, 0);
        }

        @Override
        public void onLoading(String url, int totalSize, int progress, int speed) {
            NSMeapLogger.i(TAG, "Downloading url= " + url + ", total= " + totalSize + ", progress= "
                    + progress + ", rate" + speed);
            // 每下载CHUNK_SIZE字节才更新一次进度
            if (progressMap.containsKey(url)) {
                // Example: with a baseline of 0, progress 10000 gives a gap of 10000 and is
                // skipped. Progress 20000 gives 20000, which is at least 16384, so the row redraws
                // and the baseline becomes 20000.
                int currentProgress = progress - progressMap.get(url);
                if (currentProgress >= CHUNK_SIZE) {
                    updateProgress(url, totalSize, progress, speed);
                    progressMap.put(url, progress);
                }
            } else {
                // A URL with no baseline, for instance after onSuccess removed it, always redraws
                // on its first progress report.
                progressMap.put(url, progress);
                updateProgress(url, totalSize, progress, speed);
            }
        }

        /**
         * Copies total, progress and speed into the shared record, then redraws the row at the
         * bean's current list index.
         */
        private void updateProgress(String url, int totalSize, int progress, int speed) {
            AppBean appBean = mAppMap.get(url);
            appBean.downLoadBean.setAllSize(totalSize);
            appBean.downLoadBean.setProgress(progress);
            appBean.downLoadBean.setRate(speed);
            if (mNotifyListener != null) {
                mNotifyListener.onNotifyChanged(mAppList.indexOf(appBean));
            }
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i(TAG, "Stop download url= " + url);
            AppBean appBean = mAppMap.get(url);
            // State 5 makes the next bind show the stored progress with a CONTINUE button, and the
            // baseline is left in place.
            appBean.downLoadBean.setState(5);
            if (mNotifyListener != null) {
                mNotifyListener.onNotifyChanged(mAppList.indexOf(appBean));
            }
        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            NSMeapLogger.i(TAG, "Success download url= " + url);
            AppBean appBean = mAppMap.get(url);
            // The file path is stored on both the bean and its record, and state 4 switches the
            // button to INSTALL or OPEN according to the type rules in binding.
            appBean.setAppFilePath(filePath);
            appBean.downLoadBean.setState(4);
            appBean.downLoadBean.setSavePath(filePath);
            if (mNotifyListener != null) {
                mNotifyListener.onNotifyChanged(mAppList.indexOf(appBean));
            }
            if (progressMap.containsKey(url)) {
                progressMap.remove(url);
            }
        }

        @Override
        public void onFailure(String url, String error) {
            NSMeapLogger.e(TAG, "Download url= " + url + "fail, error= " + error);
            AppBean appBean = mAppMap.get(url);
            // A failure returns the row to state 1, so the next click runs the network check and
            // starts over.
            appBean.downLoadBean.setState(1);
            if (mNotifyListener != null) {
                mNotifyListener.onNotifyChanged(mAppList.indexOf(appBean));
            }
        }
    }

    /**
     * 更新广播接收
     */
    class UpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getSchemeSpecificPart turns a "package:x" URI into "x", which is compared with each
            // bean's app key. Only the first matching bean is changed.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                NSMeapLogger.i(TAG, "intent.getAction= " + intent.getAction());
                String packageName = intent.getData().getSchemeSpecificPart();
                NSMeapLogger.i(TAG, "UpdateBroadcastReceiver-->packageName= " + packageName);
                for (AppBean bean : mAppList) {
                    if (bean.getAppKey().equals(packageName)) {
                        // Clearing the upgrade flag and setting state 6 makes the row show OPEN,
                        // and a click then opens the app instead of downloading.
                        bean.setUpgrade(0);
                        if (bean.downLoadBean != null) {
                            bean.downLoadBean.setState(6);
                        }
                        if (mNotifyListener != null) {
                            mNotifyListener.onNotifyChanged(mAppList.indexOf(bean));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 刷新列表接口
     */
    public interface OnNotifyChangedListener {
        /**
         * position is the index of the changed bean in the adapter's list.
         */
        void onNotifyChanged(int position);
    }

    public void onDestroy() {
        // Balances the registration in the constructor; it must run once before the context goes
        // away, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mUpdateReceiver);
    }
}
