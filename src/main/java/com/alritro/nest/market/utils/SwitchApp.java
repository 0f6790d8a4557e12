/*
 * Copies every listed property between AppBean and AppVersionBean, field by field, in both
 * directions. Each method returns null for null input and otherwise a newly created object filled
 * from the source's getters. The two methods mirror each other, so a property added to only one is
 * lost on a round trip through appToVersion and then versionApp.
 */
package com.alritro.nest.market.utils;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppVersionBean;

/**
 * AppBean 与 AppVersionBean（已安装版本记录）之间逐字段转换
 */
public class SwitchApp {

    public static AppVersionBean appToVersion(AppBean app) {
        if (app == null) {
            return null;
        }
        // A new instance each call, so later setter calls on the result leave the source bean's
        // fields unchanged.
        AppVersionBean version = new AppVersionBean();
        version.setAppKey(app.getAppKey());
        version.setAppId(app.getAppId());
        version.setAppName(app.getAppName());
        version.setAppScreenShotUrls(app.getAppScreenShotUrls());
        version.setAppLogoFileUrl(app.getAppLogoFileUrl());
        version.setAppVersion(app.getAppVersion());
        version.setCreateTime(app.getCreateTime());
        version.setUpdateTime(app.getUpdateTime());
        version.setAppTypeCode(app.getAppTypeCode());
        version.setAppTypeName(app.getAppTypeName());
        version.setAppDesc(app.getAppDesc());
        version.setEnforce(app.getEnforce());
        version.setUpgrade(app.getUpgrade());
        version.setTechnologyType(app.getTechnologyType());
        version.setStatus(app.getStatus());
        version.setVersionName(app.getVersionName());
        version.setVersionNumber(app.getVersionNumber());
        version.setVersionDesc(app.getVersionDesc());
        version.setVersionCreateime(app.getVersionCreateime());
        // The names differ across the pair: AppBean's getVersionUpdateTime feeds AppVersionBean's
        // setVersioUpdatetime.
        version.setVersioUpdatetime(app.getVersionUpdateTime());
        version.setCacheIndex(app.getCacheIndex());
        version.setAppIndex(app.getAppIndex());
        version.setIsShow(app.getIsShow());
        // Lanucher and Resverse are the property names as both beans spell them.
        version.setLanucher(app.getLanucher());
        version.setVersionSystem(app.getVersionSystem());
        version.setPlistUrl(app.getPlistUrl());
        version.setAppUrl(app.getAppUrl());
        version.setAppFilePath(app.getAppFilePath());
        version.setAppFileSize(app.getAppFileSize());
        version.setVersionToken(app.getVersionToken());
        version.setVersionUrl(app.getVersionUrl());
        version.setVersionFileSize(app.getVersionFileSize());
        version.setResverse(app.getResverse());
        version.setScore(app.getScore());
        version.setDownloadCount(app.getDownloadCount());
        version.setAppVersionId(app.getAppVersionId());
        version.setAppCreateUserName(app.getAppCreateUserName());
        version.setPreviewAppVersionFile(app.getPreviewAppVersionFile());
        version.setRecommandAppFile(app.getRecommandAppFile());
        version.setAppTagWord(app.getAppTagWord());
        version.setMainXml(app.getMainXml());
        // Boolean properties use isX getters and setIsX or setInstalled setters on the other side.
        version.setIsOnline(app.isOnline());
        version.setIsReg(app.isReg());
        version.setInstalled(app.isInstalled());
        // AppBean's home preview URL is stored under AppVersionBean's HomePreviewAppFile property.
        version.setHomePreviewAppFile(app.getHomePrefUrl());
        // AppBean's AppShowMode becomes AppVersionBean's ShowMode.
        version.setShowMode(app.getAppShowMode());
        // Any field not listed above keeps AppVersionBean's default value.
        return version;
    }

    /**
     * Reverse of appToVersion; each line pairs with its mirror above, including the renamed
     * properties.
     */
    public static AppBean versionApp(AppVersionBean version) {
        if (version == null) {
            return null;
        }
        AppBean app = new AppBean();
        app.setAppKey(version.getAppKey());
        app.setAppId(version.getAppId());
        app.setAppName(version.getAppName());
        app.setAppScreenShotUrls(version.getAppScreenShotUrls());
        app.setAppLogoFileUrl(version.getAppLogoFileUrl());
        app.setAppVersion(version.getAppVersion());
        app.setCreateTime(version.getCreateTime());
        app.setUpdateTime(version.getUpdateTime());
        app.setAppTypeCode(version.getAppTypeCode());
        app.setAppTypeName(version.getAppTypeName());
        app.setAppDesc(version.getAppDesc());
        app.setEnforce(version.getEnforce());
        app.setUpgrade(version.getUpgrade());
        app.setTechnologyType(version.getTechnologyType());
        app.setStatus(version.getStatus());
        app.setVersionName(version.getVersionName());
        app.setVersionNumber(version.getVersionNumber());
        app.setVersionDesc(version.getVersionDesc());
        app.setVersionCreateime(version.getVersionCreateime());
        // Mirror of the renamed update-time pair: setVersioUpdatetime's getter feeds AppBean's
        // setVersionUpdateTime.
        app.setVersionUpdateTime(version.getVersioUpdatetime());
        app.setCacheIndex(version.getCacheIndex());
        app.setAppIndex(version.getAppIndex());
        app.setIsShow(version.getIsShow());
        app.setLanucher(version.getLanucher());
        app.setVersionSystem(version.getVersionSystem());
        app.setPlistUrl(version.getPlistUrl());
        app.setAppUrl(version.getAppUrl());
        app.setAppFilePath(version.getAppFilePath());
        app.setAppFileSize(version.getAppFileSize());
        app.setVersionToken(version.getVersionToken());
        app.setVersionUrl(version.getVersionUrl());
        app.setVersionFileSize(version.getVersionFileSize());
        app.setResverse(version.getResverse());
        app.setScore(version.getScore());
        app.setDownloadCount(version.getDownloadCount());
        app.setAppVersionId(version.getAppVersionId());
        app.setAppCreateUserName(version.getAppCreateUserName());
        app.setPreviewAppVersionFile(version.getPreviewAppVersionFile());
        app.setRecommandAppFile(version.getRecommandAppFile());
        app.setAppTagWord(version.getAppTagWord());
        app.setMainXml(version.getMainXml());
        app.setIsOnline(version.isOnline());
        app.setIsReg(version.isReg());
        app.setInstalled(version.isInstalled());
        // Mirror of the home preview mapping: HomePreviewAppFile goes back to AppBean's
        // HomePrefUrl.
        app.setHomePrefUrl(version.getHomePreviewAppFile());
        // ShowMode returns to AppBean's AppShowMode.
        app.setAppShowMode(version.getShowMode());
        return app;
    }
}
