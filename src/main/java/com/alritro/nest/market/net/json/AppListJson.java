/*
 * Builds AppBean objects for an app list from the List.App entries of a response DataBean, reading
 * each field by key with a default when absent. Dates are formatted to display text, and the app
 * type code and effective URL are chosen from appType, technologyType and appUrl. A list-level
 * showMode is copied onto every bean. Entries without an appKey are dropped, and a null DataBean
 * yields an empty list.
 */
package com.alritro.nest.market.net.json;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AppList Json Tool
 */

public class AppListJson {
    
    private static final String URL_APP = ",app,";
    
    private static final String URL_DOWNLOADREFER = "&downloadRefer=";

    @SuppressWarnings("unchecked")
    public List<AppBean> appListJson(Context context, DataBean dataBean) {
        // Delegates with the default year-month-day pattern, so both overloads produce the same
        // beans apart from date text.
        return appListJson(context, dataBean, "yyyy年MM月dd日");
    }

    /**
     * Same, with the version dates rendered in the given pattern.
     */
    public List<AppBean> appListJson(Context context, DataBean dataBean, String datePattern) {
        
        List<AppBean> appBeanList = new ArrayList<AppBean>();
        
        if (dataBean != null) {
            
            NSIMService.getInstance(context).getSSoTicket();
            
            // showMode lives on the list, not on each app, so it is read once here and stored on
            // every AppBean built below; it stays "" when absent.
            String appShowMode = "";
            if(dataBean.getEndpointValue("List.showMode") != null){
                appShowMode = (String) dataBean.getEndpointValue("List.showMode");
            }
            
            // The result is used for size and looping without a check, so this path must give a
            // list, possibly empty, rather than null.
            List<DataBean> dataBeanList = dataBean.getListDataBean("List.App");
            
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                
                DataBean bean = dataBeanList.get(i);
                
                // Each string field starts as "" and is only replaced by a non-null value, so the
                // bean's string fields from this block are "" rather than null when a key is
                // missing. Values are cast to String, so a key carrying another type throws
                // ClassCastException.
                String appTagWord = "";
                if (bean.getEndpointValue("appTagWord") != null) {
                    appTagWord = (String) bean.getEndpointValue("appTagWord");
                }
                
                String homePrefUrl = "";
                if (bean.getEndpointValue("homePreviewAppFile") != null) {
                    homePrefUrl = (String) bean.getEndpointValue("homePreviewAppFile");
                }
                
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
                
                // Dates must arrive as java.util.Date. They are rendered with datePattern (by default
                // a year-month-day pattern using Chinese unit characters), so the bean only holds
                // display text.
                String createTime = "";
                if (bean.getEndpointValue("versionCreateTime") != null) {
                    Date time = (Date) bean.getEndpointValue("versionCreateTime");
                    createTime = DateUtil.dateToString(time, datePattern);
                    
                }
                
                String updateTime = "";
                if (bean.getEndpointValue("updateTime") != null) {
                    Date time = (Date) bean.getEndpointValue("updateTime");
                    updateTime = DateUtil.dateToString(time, datePattern);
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
                
                String appUrl = "";
                // downloadAppVersionFile is the default URL; the type logic below may replace it
                // with appUrl.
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
                    // If technologyType is absent, appType "3" and the download URL stay as they
                    // are. For example, appType "3" with technologyType "1" stays "3" and keeps
                    // the download URL. With "2", "3" or any other value it becomes "4", and a
                    // non-empty appUrl replaces the download URL.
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
                
                // Numbers are unboxed by casting to Long or Integer, so the DataBean must hold
                // exactly those boxed types; an Integer under downloadFileSize, for instance,
                // would throw ClassCastException.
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
                
                // isEnforce defaults to 1 when absent, unlike the other numeric fields, which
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
                    // downloadCount must arrive as an Integer, matching the cast.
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
                // The preview list is joined with commas and no trailing comma. For example,
                // [a.png, b.png] becomes "a.png,b.png", a one-element list gives just that
                // element, and an empty list leaves "". size() is called directly, so the lookup
                // must return a non-null list.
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
                
                // The bean receives the type code as adjusted by the technology type logic, and
                // the URL as possibly replaced by appUrl, not the raw values.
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
                // The technology type slot receives the adjusted appType code, the same value
                // given to setAppTypeCode.
                appBean.setTechnologyType(appType);
                appBean.setEnforce(isEnforce);
                appBean.setVersionSystem(versionSystem);
                appBean.setVersionDesc(appVersionDesc);
                appBean.setAppVersionId(appVersionId);
                appBean.setScore(score);
                appBean.setAppTagWord(appTagWord);
                // showMode, tag word and home preview URL are the only values here that come from
                // keys not read elsewhere in this package's update list parser.
                appBean.setAppShowMode(appShowMode);
                appBean.setHomePrefUrl(homePrefUrl);
                appBean.setDownloadCount(downloadCount);
                appBean.setAppCreateUserName(appCreateUserName);
                appBean.setPreviewAppVersionFile(previewAppVersionFile);
                appBean.setRecommandAppFile(recommandAppFile);
                appBean.setMainXml(mainXml);
                
                // An empty appKey, whether missing or "", drops the entry after all its fields
                // have been read, so the result can be shorter than List.App.
                if (!TextUtils.isEmpty(appKey)) {
                    appBeanList.add(appBean);
                }
            }
        }

        return appBeanList;
    }

}
