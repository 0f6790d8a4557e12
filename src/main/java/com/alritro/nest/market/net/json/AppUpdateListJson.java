/*
 * Builds AppBean objects for app versions from the List.AppVersion entries of a DataBean, one bean
 * per entry with a non-empty appKey. Each field is read by key with "", 0 or 1 as its default.
 * Dates are rendered with a fixed year-month-day pattern. The type code and URL are chosen from
 * appType, technologyType and appUrl. A null DataBean yields an empty list.
 */
package com.alritro.nest.market.net.json;

import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App update json to bean
 */


public class AppUpdateListJson {

    @SuppressWarnings({ "unchecked" })
    public List<AppBean> appVersionListJson(DataBean dataBean) {
        List<AppBean> appBeanList = new ArrayList<AppBean>();
        
        if (dataBean != null) {
        
            // The path must give a list, possibly empty, since its size is used without a check.
            List<DataBean> dataBeanList = dataBean.getListDataBean("List.AppVersion");
            
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean bean = dataBeanList.get(i);
                
                // Strings default to "" and are replaced only by non-null values. A non-string
                // value under any of these keys throws ClassCastException at the cast.
                String appName = "";
                if (bean.getEndpointValue("appName") != null) {
                    appName = (String) bean.getEndpointValue("appName");
                }
                
                String appKey = "";
                if (bean.getEndpointValue("appKey") != null) {
                    appKey = (String) bean.getEndpointValue("appKey");
                }
                
                String appNumber = "";
                if (bean.getEndpointValue("versionNumber") != null) {
                    appNumber = (String) bean.getEndpointValue("versionNumber");
                }
                
                // Both timestamps must arrive as java.util.Date and are stored only as formatted
                // text, so the bean carries no date object.
                String createTime = "";
                if (bean.getEndpointValue("versionCreateTime") != null) {
                    Date time = (Date) bean.getEndpointValue("versionCreateTime");
                    createTime = DateUtil.dateToString(time, "yyyy年MM月dd日");
                }
                
                String updateTime = "";
                if (bean.getEndpointValue("updateTime") != null) {
                    Date time = (Date) bean.getEndpointValue("updateTime");
                    updateTime = DateUtil.dateToString(time, "yyyy年MM月dd日");
                }
                
                String appType = "";
                if (bean.getEndpointValue("appType") != null) {
                    appType = (String) bean.getEndpointValue("appType");
                }
                
                String appTypeName = "";
                if (bean.getEndpointValue("categoryName") != null) {
                    appTypeName = (String) bean.getEndpointValue("categoryName");
                }
                String appDesc = "";
                if (bean.getEndpointValue("appDesc") != null) {
                    appDesc = (String) bean.getEndpointValue("appDesc");
                }
                
                // downloadAppVersionFile is the starting URL, which the type logic below may swap
                // for appUrl.
                String appUrl = "";
                if (bean.getEndpointValue("downloadAppVersionFile") != null) {
                    appUrl = (String) bean.getEndpointValue("downloadAppVersionFile");
                }
                
                String mainXml = "";
                if (bean.getEndpointValue("mainXml") != null) {
                    mainXml = (String) bean.getEndpointValue("mainXml");
                }
                
                String url = "";
                if (bean.getEndpointValue("appUrl") != null) {
                    url = (String) bean.getEndpointValue("appUrl");
                }
                // 按技术类型调整应用类型，并在有 appUrl 时以其作为应用地址
                if (appType.equals("3")) {
                    // With no technologyType, appType "3" and the download URL are kept. For
                    // example, technologyType "1" keeps "3" and the download URL. Technology types
                    // "2", "3" or any other value turn the code into "4" and use appUrl when it is
                    // non-empty.
                    if (bean.getEndpointValue("technologyType") != null) {
                        String technologyType = (String) bean.getEndpointValue("technologyType");
                        
                        if ("3".equals(technologyType)) {
                            appType = "4";
                            if (!TextUtils.isEmpty(url)) {
                                appUrl = url;
                            }
                        } else if ("2".equals(technologyType)) {
                            appType = "4";
                            if (!TextUtils.isEmpty(url)) {
                                appUrl = url;
                            }
                        } else if ("1".equals(technologyType)) {
                            appType = "3";
                        } else {
                            appType = "4";
                            if (!TextUtils.isEmpty(url)) {
                                appUrl = url;
                            }
                        }
                    }
                } else if (appType.equals("2")) {
                    if (!TextUtils.isEmpty(url)) {
                        appUrl = url;
                    }
                }
                
                String appFileToken = "";
                if (bean.getEndpointValue("appFileToken") != null) {
                    appFileToken = (String) bean.getEndpointValue("appFileToken");
                }
                
                // Numeric keys are unboxed through Long or Integer casts, so the source must hold
                // exactly those boxed types or a ClassCastException follows.
                long appFileSize = 0;
                if (bean.getEndpointValue("downloadFileSize") != null) {
                    appFileSize = (Long) bean.getEndpointValue("downloadFileSize");
                }
                
                String errorVersionList = "";
                if (bean.getEndpointValue("errorAppVersion") != null) {
                    errorVersionList = (String) bean.getEndpointValue("errorAppVersion");
                }
                String appLogoFileUrl = "";
                
                if (bean.getEndpointValue("logoAppFile") != null) {
                    appLogoFileUrl = (String) bean.getEndpointValue("logoAppFile");
                }
                
                // isEnforce defaults to 1 when missing, whereas the sizes and the download count
                // default to 0.
                int isEnforce = 1;
                if (bean.getEndpointValue("isEnforce") != null) {
                    isEnforce = (Integer) bean.getEndpointValue("isEnforce");
                }
                
                long appLogoFileSize = 0;
                if (bean.getEndpointValue("appLogoFileSize") != null) {
                    appLogoFileSize = (Long) bean.getEndpointValue("appLogoFileSize");
                }
                
                String versionSystem = "";
                
                if (bean.getEndpointValue("versionSystem") != null) {
                    versionSystem = (String) bean.getEndpointValue("versionSystem");
                }
                
                String appVersionDesc = "";
                
                if (bean.getEndpointValue("versionDesc") != null) {
                    appVersionDesc = (String) bean.getEndpointValue("versionDesc");
                }
                
                String score = "";
                if (bean.getEndpointValue("score") != null) {
                    score = (String) bean.getEndpointValue("score");
                }
                
                int downloadCount = 0;
                
                if (bean.getEndpointValue("downloadCount") != null) {
                    downloadCount = (Integer) bean.getEndpointValue("downloadCount");
                }
                
                String appVersionId = "";
                if (bean.getEndpointValue("appVersionId") != null) {
                    appVersionId = (String) bean.getEndpointValue("appVersionId");
                }
                
                String appCreateUserName = "";
                if (bean.getEndpointValue("appCreateUserName") != null) {
                    appCreateUserName = (String) bean.getEndpointValue("appCreateUserName");
                }
                
                String previewAppVersionFile = "";
                // Joined with commas between elements only. For example, [x, y, z] becomes
                // "x,y,z", and an empty list keeps "". getListEndpointValue must not return null
                // here.
                List<String> list = (List<String>) bean.getListEndpointValue("previewAppVersionFile");
                if (list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        if (j == list.size() -1 ) {
                            previewAppVersionFile = previewAppVersionFile+list.get(j);
                        } else {
                            previewAppVersionFile = previewAppVersionFile+list.get(j)+",";
                        }
                    }
                }
                
                NSMeapLogger.d("list..............."+appName+list.size());
                
                String recommandAppFile = "";
                if (bean.getEndpointValue("recommandAppFile") != null) {
                    recommandAppFile = (String) bean.getEndpointValue("recommandAppFile");
                }
                
                // Unlike the app list parser, no show mode, tag word or home preview URL is set,
                // so those stay at AppBean's defaults.
                AppBean appBean = new AppBean();
                appBean.setAppName(appName);
                appBean.setAppKey(appKey);
                appBean.setAppVersion(appNumber);
                appBean.setAppTypeCode(appType);
                appBean.setAppTypeName(appTypeName);
                appBean.setAppDesc(appDesc);
                appBean.setAppFileSize(appFileSize);
                appBean.setAppUrl(appUrl);
                appBean.setCreateTime(createTime);
                appBean.setUpdateTime(updateTime);
                appBean.setAppLogoFileUrl(appLogoFileUrl);
                appBean.setAppFileSize(appFileSize);
                // The technology type slot is given the adjusted appType code, the same value
                // passed to setAppTypeCode.
                appBean.setTechnologyType(appType);
                appBean.setEnforce(isEnforce);
                appBean.setVersionSystem(versionSystem);
                appBean.setVersionDesc(appVersionDesc);
                appBean.setAppVersionId(appVersionId);
                appBean.setScore(score);
                appBean.setDownloadCount(downloadCount);
                appBean.setAppCreateUserName(appCreateUserName);
                appBean.setPreviewAppVersionFile(previewAppVersionFile);
                appBean.setRecommandAppFile(recommandAppFile);
                appBean.setMainXml(mainXml);
                
                // Entries with an empty appKey are dropped only at this point, after parsing, so
                // the result can hold fewer beans than List.AppVersion has entries.
                if (!TextUtils.isEmpty(appKey)) {
                    appBeanList.add(appBean);
                }
            }
        }
        return appBeanList;
        
    }

}
