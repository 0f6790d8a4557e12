/*
 * Shows the detail page for one app: preview images, update notes, a description, and facts such
 * as developer, type, update time, version, size and compatibility. onCreate reads the app bean
 * from the fragment arguments and builds the image loading options. onViewCreated then fills every
 * view once through updateView. updateView is public and can be called again with a new bean, and
 * it rebuilds the preview strip from scratch each time.
 */
package com.alritro.nest.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.view.ExpandableView;
import com.alritro.rmad.R;

public class AppDetailFragment extends BaseFragment {

    private AppBean mAppBean;
    /**
     * Image options shared by every preview image.
     */
    private DisplayImageOptions mOptions;

    @BindView(R.id.detail_preview_view)
    LinearLayout mPreviewLayout;
    @BindView(R.id.detail_update_info)
    LinearLayout mUpdateInfo;
    @BindView(R.id.detail_expandable_view)
    ExpandableView mExpandableView;
    @BindView(R.id.detail_content_abstract)
    LinearLayout mAbstract;
    @BindView(R.id.detail_abstract_content)
    TextView mAbstractContent;
    @BindView(R.id.detail_app_developer)
    TextView mDeveloper;
    @BindView(R.id.detail_app_type)
    TextView mType;
    @BindView(R.id.detail_app_update_time)
    TextView mUpdateTime;
    @BindView(R.id.detail_app_version)
    TextView mVersion;
    @BindView(R.id.detail_app_size)
    TextView mSize;
    @BindView(R.id.detail_app_compatibility)
    TextView mCompatibility;

    public static AppDetailFragment newInstance(AppBean bean) {
        AppDetailFragment fragment = new AppDetailFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("AppInfo", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppBean = (AppBean) getArguments().getSerializable("AppInfo");

        // Loading, empty-address and failed images all show the same placeholder. Images are
        // cached in memory and on disk, and EXIF orientation is respected.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.app_detail_placeholder)
                .showImageOnFail(R.drawable.app_detail_placeholder)
                .showImageOnLoading(R.drawable.app_detail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_detail_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView(mAppBean);
    }

    public void updateView(AppBean appBean) {
        // A null bean leaves all views unchanged.
        if (null != appBean) {
            initPreviewView(appBean);

            // Each text section is hidden when its text is null or empty and shown otherwise, so a
            // later call never keeps a stale visibility.
            if (TextUtils.isEmpty(appBean.getVersionDesc())) {
                mUpdateInfo.setVisibility(View.GONE);
            } else {
                mUpdateInfo.setVisibility(View.VISIBLE);
                mExpandableView.setText(appBean.getVersionDesc());
            }
            if (TextUtils.isEmpty(appBean.getAppDesc())) {
                mAbstract.setVisibility(View.GONE);
            } else {
                mAbstract.setVisibility(View.VISIBLE);
                mAbstractContent.setText(appBean.getAppDesc());
            }

            mDeveloper.setText(appBean.getAppCreateUserName());
            mType.setText(appBean.getAppTypeName());
            mUpdateTime.setText(appBean.getVersionUpdateTime());
            mVersion.setText(appBean.getAppVersion());
            // The raw file size is passed through DocumentUtils.convertStorage for display.
            mSize.setText(DocumentUtils.convertStorage(appBean.getAppFileSize()));
            mCompatibility.setText(appBean.getVersionSystem());
        }
    }

    private void initPreviewView(AppBean appBean) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Existing previews are removed first so that repeated calls do not stack images.
        mPreviewLayout.removeAllViews();
        if (!TextUtils.isEmpty(appBean.getPreviewAppVersionFile())) {
            String previewImages = appBean.getPreviewAppVersionFile();
            // The preview field is a comma-separated list of image addresses. Empty pieces are
            // skipped, so "a.png,,b.png" yields two images. A value made only of commas shows
            // neither images nor the empty placeholder.
            String[] images = previewImages.split(",");
            for (int i = 0; i < images.length; i++) {
                String image = images[i];
                if (!TextUtils.isEmpty(image)) {
                    // Inflated with attachToRoot false so the item gets the parent's layout
                    // parameters before it is added explicitly below.
                    ImageView preview = (ImageView) inflater.inflate(R.layout.detail_preview_item_layout, mPreviewLayout, false);
                    ImageLoader.getInstance().displayImage(image, preview, mOptions);
                    mPreviewLayout.addView(preview);
                }
            }
        } else {
            // The placeholder layout is shown only when the preview field is null or empty.
            View previewEmptyView = inflater.inflate(R.layout.detail_empty_preview_view, mPreviewLayout, false);
            mPreviewLayout.addView(previewEmptyView);
        }
    }
}
