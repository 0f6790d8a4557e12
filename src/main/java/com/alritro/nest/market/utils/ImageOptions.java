/*
 * Builds Universal Image Loader display options that share one configuration and differ only in
 * the drawable shown for an empty URI, on failure and while loading.
 */
package com.alritro.nest.market.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.rmad.R;

/**
 * 图片加载显示参数
 */
public class ImageOptions {

    /**
     * A fresh options object on each call: memory and disk caching on, EXIF orientation applied,
     * images reduced by an integer sample factor, and RGB_565 decoding, which takes two bytes per
     * pixel and drops transparency.
     */
    private static DisplayImageOptions build(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .showImageOnLoading(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 应用截图 */
    public static DisplayImageOptions getScreenImageOP() {
        return build(R.drawable.app_recommand);
    }

    /** 关于界面企业logo */
    public static DisplayImageOptions getAboutImageOP() {
        return build(R.drawable.login_company_icon);
    }

    /** 版本检查界面应用图标 */
    public static DisplayImageOptions getLauncherImageOP() {
        return build(R.drawable.ic_launcher);
    }

    /** 消息图标 */
    public static DisplayImageOptions geMessageImageOP() {
        return build(R.mipmap.icon_message_sys_notice);
    }
}
