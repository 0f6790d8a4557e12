/*
 * Shows a list of app-store entries in a RecyclerView, one row per AppBean, and passes row clicks
 * and download-button clicks to listeners set by the caller. setData wraps each AppBean in an
 * AppBeanItem that also records whether that row's description is expanded, and this list is the
 * single source for positions, counts and binding. Each view holder forwards its clicks, with its
 * adapter position, to the adapter's private handlers, which check the position against the list
 * before reading it. Toggling a description flips the item's flag and redraws every row, so
 * bindView must set every view from the item each time.
 */
package com.alritro.nest.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.view.DownloadProgressStateButton;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.view.ArrowTextView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class AppStoreAdapter extends RecyclerView.Adapter<AppStoreAdapter.AppBeanViewHolder> {

    /**
     * Built once in the constructor and reused for every icon load: a default drawable for empty
     * or failed URLs, RGB_565 bitmaps, memory and disk caching, and corners rounded to 14 dp
     * converted to pixels for the current screen.
     */
    private DisplayImageOptions options;

    public interface DownloadButtonClickListener {
        void onDownloadButtonClicked(AppBean appBean);
    }

    public interface AppItemClickListener {
        void onAppItemClicked(AppBean appBean);
    }

    /**
     * Owned by the adapter: setData clears and refills this list in place and never keeps a
     * reference to the caller's list.
     */
    private List<AppBeanItem> data = new ArrayList<>();
    private DownloadButtonClickListener downloadButtonClickListener;
    private AppItemClickListener appItemClickListener;
    private Context context;

    public AppStoreAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14))).build();
    }

    public void setOnDownloadButtonClickListener(DownloadButtonClickListener listener) {
        this.downloadButtonClickListener = listener;
    }

    public void setOnAppItemClickListener(AppItemClickListener listener) {
        this.appItemClickListener = listener;
    }

    /**
     * Null clears the list and leaves the adapter empty; the guard is needed because
     * AppBeanItem.from returns null for null input and addAll would reject it.
     */
    public void setData(List<AppBean> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(AppBeanItem.from(data));
        }
        notifyDataSetChanged();
    }

    @Override
    public AppBeanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_store_item, parent, false);
        return new AppBeanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppBeanViewHolder holder, int position) {
        holder.bindView(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class AppBeanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.app_icon) ImageView appIcon;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.version_and_size) TextView versionAndSize;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.info_all) TextView infoAll;
        @BindView(com.alritro.rmad.R.id.info) ArrowTextView info;
        @BindView(R.id.app_download_button) DownloadProgressStateButton button;
        @BindView(R.id.info_layout) View infoLayout;

        public AppBeanViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the list is changing; the
            // handlers below drop such positions through their range checks.
            onAppItemClicked(getAdapterPosition());
        }

        @OnClick(com.alritro.rmad.R.id.info)
        void onInfoArrowClicked() {
            AppStoreAdapter.this.onShowMoreChanged(getAdapterPosition());
        }

        @OnClick(R.id.app_download_button)
        void downloadButtonClicked() {
            onDownloadButtonClicked(getAdapterPosition());
        }

        public void bindView(AppBeanItem appBeanItem) {
            final AppBean appBean = appBeanItem.getAppBean();
            name.setText(appBean.getAppName());
            versionAndSize.setText(itemView.getResources().getString(R.string.app_version_and_size,
                    appBean.getAppVersion(), DocumentUtils.convertStorage(appBean.getAppFileSize())));
            // Installed apps show UPDATE when getUpgrade() is 1 and OPEN otherwise; apps that are
            // not installed always show DOWNLOAD, with their publish time and app description.
            if (appBean.isInstalled()) {
                if (appBean.getUpgrade() == 1) {
                    button.setState(DownloadProgressStateButton.STATE.UPDATE);
                } else {
                    button.setState(DownloadProgressStateButton.STATE.OPEN);
                }
                // A non-empty version update time selects the update date and the version notes;
                // otherwise the publish time and app description are shown, as for apps that are
                // not installed. An empty description yields an empty string rather than a
                // formatted label.
                if (!TextUtils.isEmpty(appBean.getVersionUpdateTime())) {
                    date.setText(itemView.getResources().getString(R.string.app_update_time, appBean.getVersionUpdateTime()));
                    info.setText(TextUtils.isEmpty(appBean.getVersionDesc()) ? "" :
                            itemView.getResources().getString(R.string.app_update_desc, appBean.getVersionDesc()));

                } else {
                    date.setText(itemView.getResources().getString(R.string.app_publish_time, appBean.getCreateTime()));
                    info.setText(TextUtils.isEmpty(appBean.getAppDesc()) ? "" :
                            itemView.getResources().getString(R.string.app_desc, appBean.getAppDesc()));
                }

            } else {
                button.setState(DownloadProgressStateButton.STATE.DOWNLOAD);
                date.setText(itemView.getResources().getString(R.string.app_publish_time, appBean.getCreateTime()));
                info.setText(TextUtils.isEmpty(appBean.getAppDesc()) ? "" :
                        itemView.getResources().getString(R.string.app_desc, appBean.getAppDesc()));
            }

            // Runs after every branch above has set info, so the expanded text always matches the
            // collapsed one; the arrow points UP and the full text shows only while the item is
            // expanded.
            infoAll.setText(info.getText());
            if (appBeanItem.isShowingAll()) {
                info.setState(ArrowTextView.ArrowState.UP);
                infoAll.setVisibility(View.VISIBLE);
            } else {
                info.setState(ArrowTextView.ArrowState.DOWN);
                infoAll.setVisibility(View.GONE);
            }

            // With no description at all, the whole info area is hidden, whatever the expanded
            // flag says.
            if (TextUtils.isEmpty(info.getText())) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
            }

            ImageLoader.getInstance().displayImage(appBean.getAppLogoFileUrl(), appIcon, options);

            NSMeapDownloadBean downloadBean = appBean.downLoadBean;
            if (downloadBean != null) {
                // States 2, 4 and 5 show the download progress; the others show none
                switch (downloadBean.getState()) {
                    case 2:
                    case 4:
                    case 5:
                        // The cast makes the ratio floating-point, so progress 250 of size 1000
                        // gives 0.25; a size of zero or less shows 0 instead of dividing by it.
                        if (downloadBean.getAllSize() > 0) {
                            button.setProgres((float) downloadBean.getProgress() / downloadBean.getAllSize());
                        } else {
                            button.setProgres(0);
                        }
                        break;
                    // Every state outside 2, 4 and 5, like a missing download record, passes -1 to
                    // the button.
                    case 1:
                        button.setProgres(-1);
                        break;
                    default:
                        button.setProgres(-1);
                        break;
                }
            } else {
                button.setProgres(-1);
            }
        }
    }


    /**
     * Flips the item's expanded flag and rebinds all rows, not just the clicked one; positions
     * outside the list are ignored.
     */
    private void onShowMoreChanged(int position) {
        if (position >= 0 && position < data.size()) {
            AppBeanItem item = data.get(position);
            item.setShowingAll(!item.isShowingAll());
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no listener is set or the position is out of range; otherwise it hands the
     * row's AppBean, not the wrapper, to the listener.
     */
    private void onDownloadButtonClicked(int position) {
        if (downloadButtonClickListener != null) {
            if (position >= 0 && position < data.size()) {
                downloadButtonClickListener.onDownloadButtonClicked(data.get(position).getAppBean());
            }
        }
    }

    /**
     * Applies the same checks as onDownloadButtonClicked, for a click on the row itself.
     */
    private void onAppItemClicked(int position) {
        if (appItemClickListener != null) {
            if (position >= 0 && position < data.size()) {
                appItemClickListener.onAppItemClicked(data.get(position).getAppBean());
            }
        }
    }

    /**
     * Pairs an AppBean with its row's expanded state, which starts false, so the state is kept per
     * item and survives view recycling.
     */
    static class AppBeanItem {
        private AppBean appBean;
        private boolean showingAll;

        public AppBeanItem(AppBean appBean) {
            this.appBean = appBean;
        }

        public AppBean getAppBean() {
            return appBean;
        }

        public void setAppBean(AppBean appBean) {
            this.appBean = appBean;
        }

        public boolean isShowingAll() {
            return showingAll;
        }

        public void setShowingAll(boolean showingAll) {
            this.showingAll = showingAll;
        }

        /**
         * Returns null rather than an empty list for null input; otherwise it returns one new item
         * per bean, in the same order and each collapsed.
         */
        static List<AppBeanItem> from(List<AppBean> list) {
            List<AppBeanItem> items = null;
            if (null == list) {
                return items;
            }
            items = new ArrayList<>();
            for (AppBean appBean : list) {
                items.add(new AppBeanItem(appBean));
            }
            return items;
        }
    }
}
