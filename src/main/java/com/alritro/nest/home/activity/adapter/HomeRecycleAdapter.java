package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbezo.cj.view.adapter.RecyclerListAdapter;
import com.dalbezo.cj.view.model.ItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.home.activity.view.HomeProgressView;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.UninstallDialog;
import com.alritro.rmad.R;

import java.io.File;
import com.alritro.nest.restnetwork.model.UnitMessageCountResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the home app grid: position 0 is a header row, other rows show an app with a
 * progress button. All per-app state is keyed by download url. Type "4" apps use getMainXml() as
 * the url, others getAppUrl(), and a missing url becomes "", so every url-less app shares the ""
 * key.
 */
public class HomeRecycleAdapter extends RecyclerListAdapter {
    public static final int MODE_MARKET = 1;// 应用商店界面的模式
    public static final int MODE_MYAPP = 2;// 我的应用界面的模式
    private List<ItemBean> list;
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * One entry per url; a second item with the same url replaces the first.
     */
    public HashMap<String, ItemBean> appBeans = new HashMap<String, ItemBean>();// 存放每个下载项目的appBean
    /**
     * Adapter position recorded when the item was registered; later inserts or removals do not
     * update it.
     */
    public HashMap<String, Integer> appUpdates = new HashMap<String, Integer>();// 存放每个appbean在列表中的position
    /**
     * Last holder bound for a url; a recycled holder can still sit under an old url, hence the mPB
     * tag check before updating it.
     */
    public HashMap<String, AppItemViewHolder> loadingMap = new HashMap<String, AppItemViewHolder>();// 存放每个url对应的ViewHolder
    private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();
    private LayoutInflater inflater;
    private Activity mContext;
    private int mMode;
    private boolean hasActiveDownload = false;
    private boolean status = true;
    /**
     * Minimum gap in milliseconds between posted progress updates; see postLoading.
     */
    private final long updateTimme = 400;
    private long lastTime = 0;
    View view;
    private boolean isShow = false;
    /** The category whose apps the grid shows (setItems). */
    private String appTypeName;
    private OnAppDeleteListener onAppDeleteListener;
    private OnPositionChangeListener onPositionChangeListener;
    /** Unread messages of each light app, by app key (setUnitMessageCountResponse). */
    private final HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();

    /** The delete button of an app was tapped. */
    public interface OnAppDeleteListener {
        void onAppDelete(ItemBean itemBean);
    }

    /** An app of the category was dragged from one position to another. */
    public interface OnPositionChangeListener {
        void onPositionChange(String appTypeName, int from, int to);
    }
    private DisplayImageOptions options;

    public List<ItemBean> getList() {
        return list;
    }

    public void setList(List<ItemBean> list) {
        this.list = list;
    }

    public HomeRecycleAdapter(Context context) {
        super(context);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving icon memory. The 14dp
        // corner radius matches the row background. An empty url or a failed load shows the
        // default store icon.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_appstore_def).
                showImageOnFail(R.drawable.ic_appstore_def) // resource or drawable
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14))).build(); // 构建完成

        // The task runs every 1000 ms from time 0 on the Timer's own thread, so any UI work must
        // be posted to mHandler. It does nothing unless a download was started, the screen is
        // resumed (status) and the binder reports an active download.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hasActiveDownload && status && downloadBinder != null && downloadBinder.isDowload()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    public NSMeapDownLoadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    public void setDownloadBinder(NSMeapDownLoadService.DownloadBinder downloadBinder) {
        this.downloadBinder = downloadBinder;
    }

    public Activity getmContext() {
        return mContext;
    }

    public void setmContext(Activity mContext) {
        this.mContext = mContext;
    }

    private void getState(Activity context, List<ItemBean> list) {
        if (list != null && list.size() > 0) {
            for (ItemBean info : list) {
                initDownloadBean(context, info);
            }
        }
    }

    /**
     * Attaches a download bean to the item: the stored record for the url if one exists, else a
     * new bean in state 1. It then indexes the item by url. The position is recorded only if the
     * item is already in mItems, so callers add the item first.
     */
    public void initDownloadBean(Activity context, ItemBean itemBean) {
        AppBean info = (AppBean) itemBean.getObject();
        if (info != null) {
            String url = "";
            if ("4".equals(info.getTechnologyType())) {
                url = info.getMainXml() == null ? "" : info.getMainXml();
            } else {
                url = info.getAppUrl() == null ? "" : info.getAppUrl();
            }
            NSMeapDownloadBean downloadBean = null;
            // The stored record keeps its state and progress; only its name and url are refreshed
            // from the app.
            NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context, FilePathUtil.getDefaultDataBasePath(context)).getDownLoadBeanByUrl(url);
            if (dbBean != null) {
                downloadBean = dbBean;
                downloadBean.setFileName(info.getAppName());
                downloadBean.setUrl(url);
            } else {
                downloadBean = new NSMeapDownloadBean();
                downloadBean.setFileName(info.getAppName());
                downloadBean.setUrl(url);
                downloadBean.setState(1);
            }
            info.downLoadBean = downloadBean;
            itemBean.setObjects(info);
            appBeans.put(url, itemBean);
            int index = mItems.indexOf(itemBean);
            if (index != -1) {
                appUpdates.put(url, index);
            }
        }
    }

    @Override
    public void addItem(String pid, ItemBean bean) throws NullPointerException {
        // super.addItem runs first so that mItems.indexOf can find the bean.
        super.addItem(pid, bean);
        initDownloadBean(mContext, bean);
    }

    //添加item
    public void addItems(List<ItemBean> items, boolean isNet) {
        // New items are numbered on from the current size: with 3 items present, three new ones
        // get sec 3, 4 and 5.
        int i = mItems.size();
        List rList = mItems;
        rList.addAll(items);
        for (ItemBean bean : items) {
            bean.setSec(i++);
            // Only these types are grouped by parent id in mMap; other types are added to mItems
            // but not grouped.
            if (bean.getType() == 4 ||
                    bean.getType() == 1 ||
                    bean.getType() == 3 ||
                    bean.getType() == 5 ||
                    bean.getType() == 6) {
                list = mMap.get(bean.getpID());
                if (list == null) {
                    list = new ArrayList<ItemBean>();
                }
                list.add(bean);

                mMap.put(bean.getpID(), list);
            }
        }
        // Network loads refresh everything including the header; local loads go through
        // notifyChanged, which skips position 0.
        if (isNet) {
            notifyDataSetChanged();
        } else {
            notifyChanged();
        }
        // list ends up as the group of the last grouped bean, or stays unchanged if no bean was
        // grouped.
        setList(list);
        // Runs after addAll, so each item's index is found and recorded in appUpdates.
        getState(mContext, items);
    }

    /**
     * Keeps only the first item, the header. An empty or null list is left as is.
     */
    public void clearWithoutHeader() {
        if (mItems == null || mItems.size() <= 0) {
            return;
        }
        ItemBean templist = mItems.get(0);
        mItems.clear();
        mMap.clear();
        mItems.add(templist);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewItemVHolder(ViewGroup parent, int type) {
        // Inflated with a null root, so the root's layout_ attributes in item_home are not
        // applied. The header below passes the parent instead.
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home, null, false);
        return new AppItemViewHolder(view, type);
    }

    @Override
    public ItemViewHolder onCreateViewHeaderVHolder(ViewGroup parent, int type) {
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.header, parent, false);
        return new AppItemViewHolder(view, type);
    }

    /**
     * The first row (a banner in the scrolling home) is laid out like the header; a screen that
     * shows one overrides this and onBindViewFristHolder.
     */
    @Override
    public ItemViewHolder onCreateViewFirstVHolder(ViewGroup parent, int type) {
        return onCreateViewHeaderVHolder(parent, type);
    }

    @Override
    public void onBindViewFristHolder(ItemViewHolder holder, int position) {
    }

    @Override
    public ItemViewHolder onCreateViewItemDefVHolder(ViewGroup parent, int type) {
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home, null, false);
        return new AppItemViewHolder(view, type);
    }

    @Override
    public ItemViewHolder onCreateViewItemHasKVHolder(ViewGroup parent, int type) {
        NSMeapLogger.e("felix_recyleAdapter::onCreateViewItemHasKVHolder");
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home_keyword, null, false);
        return new AppItemViewHolder(view, type);
    }

    @Override
    public ItemViewHolder onCreateViewItemPreAVHolder(ViewGroup parent, int type) {
        NSMeapLogger.e("felix_recyleAdapter::onCreateViewItemPreAVHolder");
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home_has_p_a, null, false);
        return new AppItemViewHolder(view, type);
    }

    @Override
    public ItemViewHolder onCreateViewItemPreBVHolder(ViewGroup parent, int type) {
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home_has_p_b, null, false);
        return new AppItemViewHolder(view, type);
    }

    @Override
    public void onBindViewItemVHolder(ItemViewHolder holder, int position) {
        if (holder instanceof AppItemViewHolder) {
            binderData(((AppItemViewHolder) holder), position, 0);
        }
    }

    /**
     * type selects the icon source: 2 and 3 (preview rows) use the home preference image, all
     * others the app logo. An item with no AppBean is shown as a blank cell.
     */
    private void binderData(AppItemViewHolder holder, int position, int type) {
        AppBean info = (AppBean) mItems.get(position).getObject();
        if (info == null) {
            holder.tv_red_circle.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.iv_icon.setVisibility(View.GONE);
            holder.bg_view.setVisibility(View.GONE);
            holder.mPB.setVisibility(View.GONE);
            holder.iv_new.setVisibility(View.GONE);
        } else {
            String url = "";
            if ("4".equals(info.getTechnologyType())) {
                url = info.getMainXml() == null ? "" : info.getMainXml();
            } else {
                url = info.getAppUrl() == null ? "" : info.getAppUrl();
            }

            // Nothing is bound until at least one app has been registered. After that, the url
            // must have an entry in appBeans.
            if (appBeans.size() < 1) {
                return;
            }

            NSMeapDownloadBean downLoadBean = ((AppBean) appBeans.get(url).getObject()).downLoadBean;
            if (downloadBinder != null) {
                // Registers for this url's download callbacks each time the row is bound, and
                // points loadingMap at this holder.
                downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
            }
            loadingMap.put(url, holder);
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAppDeleteListener != null) {
                        onAppDeleteListener.onAppDelete(mItems.get(holder.getAdapterPosition()));
                        return;
                    }
                    final UninstallDialog uninstallDialog = new UninstallDialog(mContext);
                    uninstallDialog.setMulClick(new UninstallDialog.MulClick() {
                        @Override
                        public void cancle() {
                        }

                        @Override
                        public void toast() {
                            MarketAppSettingsActivity.unInstallApp(mContext, info);
                            if (isShow()) {
                                setIsShow(false);
                            }
                            notifyChanged();
                            uninstallDialog.cancel();
                        }
                    });
                    uninstallDialog.show();
                }


            });

            info.setInstalled(AppBeanOperate.checkInstalled(mContext, info));
            if (info.getEnforce() == 1 && (!info.isInstalled() || info.getUpgrade() == 1)) {
                holder.tv_red_circle.setVisibility(View.GONE);
            } else {
                holder.tv_red_circle.setVisibility(View.GONE);
            }
            Integer unread = unreadCounts.get(info.getAppKey());
            if (unread != null && unread > 0) {
                holder.tv_red_circle.setText(String.valueOf(unread));
                holder.tv_red_circle.setVisibility(View.VISIBLE);
            }

            //显示隐藏删除按钮
            if (isShow && info.getEnforce() != 1) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.getStatus())) {
                if ("1".equals(info.getStatus())) {
                    holder.iv_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new.setVisibility(View.GONE);
                }
            } else {
                holder.iv_new.setVisibility(View.GONE);
            }
            // The tag lets async progress callbacks confirm the holder still shows this url.
            holder.mPB.setTag(url);
            holder.name.setText(info.getAppName());

            if (type == 2 || type == 3) {
                ImageLoader.getInstance().displayImage(info.getHomePrefUrl(), holder.iv_icon, options);
            } else {
                ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(), holder.iv_icon, options);
            }
            // Later calls overwrite earlier ones. For an installed app OPEN is set first, then
            // replaced by UPDATE when an upgrade is flagged, or by OPEN/REGISTER from the
            // registration state.
            if (!info.isInstalled()) {
                setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.DOWN, holder.bg_view);
            } else {
                setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.OPEN, holder.bg_view);
                if (info.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.UPDATE, holder.bg_view);
                } else {
                    if (info.isReg()) {
                        //所以此时 如果已安装，已注册，无更新则显示为‘打开’
                        setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.OPEN, holder.bg_view);
                    } else {
                        //已安装未注册
                        if ("4".equals(info.getTechnologyType())) {
                            setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.REGISTER, holder.bg_view);
                        } else {
                            setButtonBackgroundAndTextColor(holder.mPB, ProgressStatus.REGISTER, holder.bg_view);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHeadVHolder(ItemViewHolder holder, final int position) {
        // Only view type 0 has textView set by AppItemViewHolder.
        if (holder instanceof AppItemViewHolder && getItemViewType(position) == 0) {
            ((AppItemViewHolder) holder).textView.setText(changeText(mItems.get(position).getText()));
        }
    }

    @Override
    public void onBindViewItemDefVHolder(ItemViewHolder holder, final int position) {
        binderData(((AppItemViewHolder) holder), position, 0);
    }

    @Override
    public void onBindViewItemHasKVHolder(ItemViewHolder holder, final int position) {
        binderData(((AppItemViewHolder) holder), position, 0);
        AppBean info = (AppBean) mItems.get(position).getObject();
        if (info != null) {
            // getAppTagWord() must not be null. An empty tag shows a run of tabs rather than empty
            // text.
            if (info.getAppTagWord().length() != 0) {
                ((AppItemViewHolder) holder).tv_sub_name.setText(info.getAppTagWord());
            } else {
                ((AppItemViewHolder) holder).tv_sub_name.setText("\t\t\t\t\t\t");
            }
        }
    }

    @Override
    public void onBindViewItemPreAVHolder(ItemViewHolder holder, final int position) {
        binderData(((AppItemViewHolder) holder), position, 2);
    }

    @Override
    public void onBindViewItemPreBVHolder(ItemViewHolder holder, final int position) {
        binderData(((AppItemViewHolder) holder), position, 3);
    }

    /**
     * Refreshes every row after the header: with 5 items this is positions 1 to 4, a count of 4.
     * With a single item the count is 0, and an empty list makes no call.
     */
    public void notifyChanged() {
        NSMeapLogger.d("加载数据耗时::mItems.size():::" + mItems.size());
        if (mItems.size() >= 1) {
            notifyItemRangeChanged(1, (mItems.size() - 1));
        }
    }

    //增加item后调用
    public void notifyChangedInserted(){
        NSMeapLogger.d("加载数据耗时::mItems.size():::" + mItems.size());
        if (mItems.size() >= 1) {
            notifyItemRangeInserted(1, (mItems.size()-1));
        }
    }

    /**
     * Download callbacks update the shared bean state, then post UI changes through mHandler.
     * States set here are: 2 on start, loading and waiting; 5 on stop; 1 on failure; 4 on success.
     * startClick acts on these values.
     */
    public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {
        @Override
        public void onStart(String url, String arg1) {
            NSMeapLogger.i("开始下载" + url);
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null)
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(2);

            hasActiveDownload = true;
            // appUpdates.get(url) is unboxed to int, so the url must have a recorded position.
            postNotify(appUpdates.get(url));
        }

        @Override
        public void onLoading(String url, int total, int progress, int rate) {
            if (url != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null) {
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setProgress(progress);
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setRate(rate);
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setAllSize(total);
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(2);
            }

            hasActiveDownload = true;
            // The bean is updated on every callback; the row itself only when the throttle lets
            // the update through.
            postLoading(url, progress, total);
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null)
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(5);
            hasActiveDownload = true;
            postLoadStop(url);
        }

        @Override
        public void onFailure(String url, String error) {
            NSMeapLogger.i("下载出错 :: " + error);
            if (url != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null)
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(1);
            hasActiveDownload = true;
            postLoadStop(url);
            postToast(error);
        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null) {
                ((AppBean) appBeans.get(url).getObject()).setAppFilePath(filePath);
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(4);
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setSavePath(filePath);
            }
            hasActiveDownload = true;
            postLoadSuccess(url);
        }

        @Override
        public void onWaiting(String url) {
            if (url != null && appBeans != null && appBeans.get(url) != null && appBeans.get(url).getObject() != null && ((AppBean) appBeans.get(url).getObject()).downLoadBean != null)
                ((AppBean) appBeans.get(url).getObject()).downLoadBean.setState(2);
            hasActiveDownload = true;
            postNotify(appUpdates.get(url));
        }
    }

    private void startDownload(String url, AppBean info) {
        // The listener is registered before starting so that the first callbacks reach this
        // adapter. Files go to the default download directory under a subfolder named by the app
        // key.
        downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
        downloadBinder.startDownLoadByUrl(url,
                FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator
                        + info.getAppKey(), false, info);
    }

    /**
     * Gates the timer's refresh check while the screen is visible.
     */
    public void onResume() {
        status = true;

    }

    public void onStop() {
        status = false;

    }

    /**
     * Restores the button after a download ends. For type "3" the app counts as installed when its
     * main.xml is present; if not installed, the button is left as it was. UPDATE is applied last,
     * so an upgrade outranks OPEN or REGISTER.
     */
    private void resumeButton(AppBean mApp, HomeProgressView downBT, View view) {
        if (mApp == null)
            return;
        if ("3".equals(mApp.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey(), "main.xml")) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER, view);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                }
            }
        } else if ("4".equals(mApp.getTechnologyType())) {
            if (mApp.isReg()) {
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, ProgressStatus.DOWN, view);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
                mApp.setInstalled(true);

                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER, view);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, ProgressStatus.INSTALL, view);
            }
        }
    }

    /**
     * Same as resumeButton except for two cases: an unregistered type "4" app shows REGISTER
     * instead of DOWN, and an uninstalled app of another type shows DOWN instead of INSTALL.
     */
    private void resumeButtonToDown(AppBean mApp, HomeProgressView downBT, View view) {

        if (mApp == null)
            return;
        if ("3".equals(mApp.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey(), "main.xml")) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER, view);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                }
            }

        } else if ("4".equals(mApp.getTechnologyType())) {
            if (mApp.isReg()) {
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER, view);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.OPEN, view);
                } else {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.REGISTER, view);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, ProgressStatus.UPDATE, view);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, ProgressStatus.DOWN, view);
            }
        }
    }

    /**
     * Downloads only apps that are mandatory (enforce 1) and of type "4" or "3". With an upgrade
     * flagged they download even if installed; otherwise only when not installed. Apps without a
     * url are skipped. With no binder nothing starts, but the rows are still refreshed.
     */
    public void downAllApp() {
        // The mobile-network toast is shown once; the preference is then set so that later calls
        // skip it.
        boolean is = SharePreferenceUtil.getInstance(mContext).g3downloadToast();
        if (is) {
            ToastUtils.shortShowStr(mContext, "当前是移动网络");
            SharePreferenceUtil.getInstance(mContext).setIsDownloadToast();
        }
        if (mItems != null && mItems.size() > 0 && downloadBinder != null) {
            for (ItemBean itemBean : mItems) {
                AppBean app = (AppBean) itemBean.getObject();
                if (app != null) {
                    String url = "";
                    if ("4".equals(app.getTechnologyType())) {
                        url = app.getMainXml() == null ? "" : app.getMainXml();
                    } else {
                        url = app.getAppUrl() == null ? "" : app.getAppUrl();
                    }
                    if (app.getUpgrade() == 1) {
                        if (!TextUtils.isEmpty(url)) {
                            if (app.getEnforce() == 1 && ("4".equals(app.getTechnologyType()) || "3".equals(app.getTechnologyType()))) {
                                startDownload(url, app);
                            }
                        }
                    } else {
                        //必装的4.0或snc应用未安装
                        if (!TextUtils.isEmpty(url)) {
                            if (app.getEnforce() == 1 && ("4".equals(app.getTechnologyType()) || "3".equals(app.getTechnologyType()))
                                    && !AppBeanOperate.checkInstalled(mContext, app)) {
                                startDownload(url, app);
                            }
                        }
                    }
                }

            }
        }
        notifyChanged();
    }

    /**
     * Starts a download for every flagged upgrade that has a url. It returns true if any started,
     * or if isHasUpdate came in true. downloadBinder must be non-null.
     */
    private boolean downUpdateApps(boolean isHasUpdate) {
        for (ItemBean itemBean : mItems) {
            AppBean app = (AppBean) itemBean.getObject();
            if (app != null) {
                String url = "";
                if ("4".equals(app.getTechnologyType())) {
                    url = app.getMainXml() == null ? "" : app.getMainXml();
                } else {
                    url = app.getAppUrl() == null ? "" : app.getAppUrl();
                }
                if (app.getUpgrade() == 1 && !TextUtils.isEmpty(url)) {
                    downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
                    isHasUpdate = true;
                    downloadBinder.startDownLoadByUrl(url,
                            FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + app.getAppKey(), false, app);

                }
            }
        }
        return isHasUpdate;
    }

    /**
     * Created on the thread that builds the adapter, so construction must happen on a thread with
     * a Looper (the UI thread) for the posts to land there.
     */
    private Handler mHandler = new Handler();

    private void postToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NSMeapToast.showToast(mContext, msg);
            }
        });
    }

    private void postNotify() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    private void postNotify(final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Drops updates arriving within 400 ms of the last posted one. For example, after a post at
     * t=1000, a call at 1300 is dropped and one at 1401 is posted. The time is shared across all
     * urls, so concurrent downloads throttle each other.
     */
    private void postLoading(final String url, final int progress, final int total) {
        long tempTime = System.currentTimeMillis();
        if (tempTime - lastTime > updateTimme) {
            lastTime = tempTime;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The tag check skips holders that were rebound to another app since being
                    // stored in loadingMap.
                    if (!TextUtils.isEmpty(url) && loadingMap.get(url) != null && ((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                        loadingMap.get(url).updateLoading(progress, total);
                    }
                }
            });
        }
    }

    private void postLoadStop(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingMap.get(url) != null) {
                    loadingMap.get(url).updateStop();
                }
            }
        });
    }

    private void postLoadSuccess(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingMap.get(url) != null && ((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                    loadingMap.get(url).updateSuccess();
                }
            }
        });
    }

    Timer timer;

    /**
     * 点击下载
     */
    private void clickDownloadBtn(String url, AppBean info) {
        boolean is = SharePreferenceUtil.getInstance(mContext).isDownloadUnWifi();
        if (is) {
            startDownload(url, info);
        } else {
            showDialog(url, info);
        }
    }

    private void showDialog(final String url, final AppBean appinfo) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext,
                mContext.getString(R.string.button_download),
                mContext.getString(R.string.download_confirm));
        dialog.setConfirmText(
                mContext.getString(R.string.confirm),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        startDownload(url, appinfo);
                    }
                });
        dialog.setCancleText(
                mContext.getString(R.string.cancel),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void showDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext,
                mContext.getString(R.string.button_download),
                mContext.getString(R.string.download_confirm));
        dialog.setConfirmText(
                mContext.getString(R.string.confirm),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        downUpdateApps(false);
                    }
                });
        dialog.setCancleText(
                mContext.getString(R.string.cancel),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 设置ProgressBar显示的内容
     */
    private static void setButtonBackgroundAndTextColor(HomeProgressView progressBar, ProgressStatus status, View view) {
        // bg_view is visible only while a download or update is in progress; every other status
        // hides it.
        progressBar.setStatus(status);
        switch (status) {
            case REGISTER:
                view.setVisibility(View.GONE);
                break;
            case UPDATE:
                view.setVisibility(View.GONE);
                break;
            case OPEN:
                view.setVisibility(View.GONE);
                break;
            case DOWN:
                view.setVisibility(View.GONE);
                break;
            case INSTALL:
                view.setVisibility(View.GONE);
                break;
            case DOWN_CONTINUE:
                view.setVisibility(View.GONE);
                break;
            case DOWN_LOADING:
                view.setVisibility(View.VISIBLE);
                break;
            case UPDATE_LOADING:
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }

    public void setOnAppDeleteListener(OnAppDeleteListener listener) {
        this.onAppDeleteListener = listener;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.onPositionChangeListener = listener;
    }

    /** Shows the apps of one category. */
    public void setItems(String appTypeName, List<ItemBean> items) {
        this.appTypeName = appTypeName;
        mItems.clear();
        mMap.clear();
        mItems.addAll(items);
        getState(mContext, items);
        notifyDataSetChanged();
    }

    /** Inserts an app (one just installed) and registers it by its download url, as setItems does. */
    @Override
    public void insertItem(int position, ItemBean bean) {
        super.insertItem(position, bean);
        initDownloadBean(mContext, bean);
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void clear() {
        mItems.clear();
        mMap.clear();
        notifyDataSetChanged();
    }

    /** The unread count of a light app, shown on its icon. */
    public void setUnitMessageCountResponse(UnitMessageCountResponse response) {
        if (response == null || TextUtils.isEmpty(response.getAppKey())) {
            return;
        }
        int count = 0;
        try {
            count = Integer.parseInt(response.getCount());
        } catch (NumberFormatException e) {
            count = 0;
        }
        unreadCounts.put(response.getAppKey(), count);
        notifyDataSetChanged();
    }

    @Override
    protected void onItemMoved(int from, int to) {
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onPositionChange(appTypeName, from, to);
        }
    }

    //单击按钮显示隐藏
    //获取隐藏状态
    public boolean isShow() {
        return isShow;
    }

    //设置隐藏状态
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        // Every row: the newer home's grid has no header, its first row is an app.
        notifyDataSetChanged();
    }

    /**
     * Opens an installed app that has no upgrade. Otherwise it acts on the bean state: 2 stops the
     * download; 1 and 5 start it; 4 installs a downloaded .apk, re-downloads when the path is
     * empty or ends in .zip, and refuses any other file type. Apps missing from appBeans are
     * ignored.
     */
    public void startClick(AppBean info) {
        if (info != null) {
            String url = "";
            if ("4".equals(info.getTechnologyType())) {
                url = info.getMainXml() == null ? "" : info.getMainXml();
            } else {
                url = info.getAppUrl() == null ? "" : info.getAppUrl();
            }
            info.setInstalled(AppBeanOperate.checkInstalled(mContext, info));
            // Checked before the empty-url toast, so that toast only appears for apps registered
            // under the "" key.
            if (appBeans.get(url) == null || appBeans.get(url).getObject() == null)
                return;
            NSMeapDownloadBean downloadBean = ((AppBean) appBeans.get(url).getObject()).downLoadBean;
            if (info.isInstalled() && info.getUpgrade() != 1) {
                QROpenAppUtil.openApp(mContext, info.getAppKey(), mContext.getString(R.string.menu_left_home));
            } else {
                NSMeapLogger.e("url------------------------" + url);
                if (url == null || url.equals("")) {

                    ToastUtils.shortShowStr(mContext, "应用版本不存在");
                } else {
                    NSMeapLogger.e("downloadBinder-------------------------------" + downloadBinder);
                    if (downloadBinder != null) {
                        int state = downloadBean.getState();
                        NSMeapLogger.e("state------------------------" + state);
                        switch (state) {
                            case 2:
                                downloadBinder.stopDownLoad(url);
                                break;
                            case 4:
                                NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
                                if (!TextUtils.isEmpty(info.getAppFilePath())
                                        && !info.getAppFilePath().endsWith(".apk") && !info.getAppFilePath().endsWith(".zip")) {
                                    NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                } else {
                                    if (!TextUtils.isEmpty(info.getAppFilePath())
                                            && info.getAppFilePath().endsWith(".apk")) {
                                        AppUtil.autoInstallApk(mContext, info.getAppFilePath());
                                    } else {
                                        startDownload(url, info);
                                    }
                                }
                                break;
                            case 1:
                                startDownload(url, info);
                                break;
                            case 5:
                                startDownload(url, info);
                                break;
                            default:
                                break;
                        }
                    } else {
                        NSMeapLogger.e("downloadBinder is null.");
                    }
                    // Set even when the binder is missing, so the timer check can run again.
                    hasActiveDownload = true;
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Inserts a space after each character: "abc" becomes "a b c " (note the trailing space). ss
     * must not be null.
     */
    private String changeText(String ss){
        String result = "";
        for(int i=0;i<ss.length();i++){
            result += ss.charAt(i);
            result+=" ";
        }
        return result;
    }

    /**
     * Field set depends on the view type: 0 (header) also gets textView and tv_more, and 3 gets
     * tv_sub_name. Types 0, 1, 3, 4, 5 and 6 all get the common app views; for any other type
     * every field stays null.
     */
    public class AppItemViewHolder extends ItemViewHolder {
        public TextView textView, name, mRetry, tv_sub_name, tv_red_circle, tv_more;
        public ImageView iv_icon, iv_delete, iv_new;
        public HomeProgressView mPB;
        public LinearLayout webviewFail;
        public WebView webview;
        public View bg_view;

        public AppItemViewHolder(View itemView, int type) {
            super(itemView, type);
            if (type == 0) {
                textView = (TextView) itemView.findViewById(com.cjj.R.id.text);
                tv_more = (TextView) itemView.findViewById(R.id.tv_more);
                commonHolder(itemView);
            } else if (type == 4) {
                commonHolder(itemView);
            } else if (type == 3) {
                tv_sub_name = (TextView) itemView.findViewById(R.id.item_app_name_sub);
                commonHolder(itemView);
            } else if (type == 5) {
                commonHolder(itemView);
            } else if (type == 6) {
                commonHolder(itemView);
            } else if (type == 1) {
                commonHolder(itemView);
            }
        }

        private void commonHolder(View itemView) {
            iv_icon = handleView;
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            tv_red_circle = (TextView) itemView.findViewById(R.id.tv_red_circle);

            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            bg_view = (View) itemView.findViewById(R.id.bg_view);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            int roundRadius = ScreanDPUtil.convertDpToPixel(mContext, 14); // 圆角半径
            int strokeColor = Color.parseColor("#4f000000");//边框颜色
            int fillColor = Color.parseColor("#4f000000");//内部填充颜色
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setColor(fillColor);
            gd.setCornerRadius(roundRadius);
            gd.setStroke(1, strokeColor);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            }


            mPB = (HomeProgressView) itemView.findViewById(R.id.round_progress_bar);
        }


        public void updateLoading(int progress, int total) {
            // The max is set before the progress so that the progress is measured against this
            // download's total.
            mPB.setMax(total);
            mPB.setProgress(progress);
            setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN_LOADING, bg_view);
        }

        public void updateSuccess() {
            setButtonBackgroundAndTextColor(mPB, ProgressStatus.INSTALL, bg_view);
        }

        public void updateStop() {
            setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN_CONTINUE, bg_view);
        }
    }

    public void changeHeader() {
    }
}
