package com.alritro.nest.market.view.convenientbanner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.ImageOptions;

/**
 * 推荐应用轮播页：显示推荐图（无推荐图时用首页预览图或图标），点击进入应用详情
 */
public class NetworkImageHolderView implements Holder<AppBean> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, final AppBean data) {
        String url = data.getRecommandAppFile();
        if (TextUtils.isEmpty(url)) {
            url = data.getHomePrefUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = data.getAppLogoFileUrl();
        }
        ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.getScreenImageOP());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    MarketFragment.goAppDeailActivity((Activity) context, data, "");
                }
            }
        });
    }
}
