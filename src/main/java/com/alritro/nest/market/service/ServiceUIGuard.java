/*
 * Starts the download service through one shared instance, packing a URL, a target file path and
 * the app bean into the intent. One overload takes these values as given; the other derives the
 * URL and path from the app bean.
 */
package com.alritro.nest.market.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.market.bean.AppBean;

import java.io.File;

public class ServiceUIGuard {

    /**
     * Extra keys under which the URL, the target path and the app bean are put on the intent.
     */
    public static final String URL = "url";

    public static final String TARGETFILEPATH = "targetFilepath";

    public static final String APPBEAN = "AppBean";

    private ServiceUIGuard() {

    }

    /**
     * The holder class creates the instance when getImpl first touches it.
     */
    public static ServiceUIGuard getImpl() {
        return ClassHolder.INSTANCE;
    }

    private static final class ClassHolder {
        private static final ServiceUIGuard INSTANCE = new ServiceUIGuard();
    }

    /**
     * 通过url下载应用
     *
     * @param url            url
     * @param targetFilepath 下载路径
     * @param appBean        APP BEAN
     */
    public void startDownLoadByUrl(Context mContext, String url, String targetFilepath, AppBean appBean) {
        Intent itt = new Intent(mContext, NSMeapDownLoadService.class);
        itt.putExtra(URL, url);
        itt.putExtra(TARGETFILEPATH, targetFilepath);
        Bundle bundle = new Bundle();
        bundle.putSerializable(APPBEAN, appBean);
        itt.putExtras(bundle);
        mContext.startService(itt);
    }

    /**
     * 根据 appBean 自动下载
     *
     * @param mContext
     * @param appBean
     */
    public void startDownLoadByUrl(Context mContext, AppBean appBean) {
        // A null bean does nothing. Technology type "4" downloads from the main XML value and
        // other types from the app URL, with null turned into an empty string.
        if (appBean != null) {
            String url;
            if ("4".equals(appBean.getTechnologyType())) {
                url = appBean.getMainXml() == null ? "" : appBean.getMainXml();
            } else {
                url = appBean.getAppUrl() == null ? "" : appBean.getAppUrl();
            }

            Intent itt = new Intent(mContext, NSMeapDownLoadService.class);
            itt.putExtra(URL, url);
            // The target is the app key placed under the default download directory, e.g.
            // <download dir>/<appKey>.
            String targetFilepath = FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + appBean.getAppKey();
            itt.putExtra(TARGETFILEPATH, targetFilepath);
            Bundle bundle = new Bundle();
            bundle.putSerializable(APPBEAN, appBean);
            itt.putExtras(bundle);
            mContext.startService(itt);
        }
    }
}
