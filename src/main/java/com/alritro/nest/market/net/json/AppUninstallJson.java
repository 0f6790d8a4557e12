/*
 * Turns the appList.app entries of a DataBean into AppUninstallBean objects holding an appKey and
 * a value, each defaulting to "" when absent. Entries whose appKey is empty are left out. A null
 * DataBean yields an empty list.
 */
package com.alritro.nest.market.net.json;

import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppUninstallBean;

import java.util.ArrayList;
import java.util.List;

/**
 * AppUninstallJson to AppUninstallBean
 */


public class AppUninstallJson {
    
    public List<AppUninstallBean> appListJson(DataBean dataBean) {
        
        List<AppUninstallBean> AppUninstallBeanList = new ArrayList<AppUninstallBean>();
        
        if (dataBean != null) {
            
            // The lookup must return a non-null list, since its size is logged and looped over
            // directly.
            List<DataBean> dataBeanList = dataBean.getListDataBean("appList.app");
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean bean = dataBeanList.get(i);
                
                String appKey = "";
                if (bean.getEndpointValue("appKey") != null) {
                    appKey = (String) bean.getEndpointValue("appKey");
                }
                
                // Both keys are cast to String, so a non-string value under either key throws
                // ClassCastException.
                String value = "";
                if (bean.getEndpointValue("value") != null) {
                    value = (String) bean.getEndpointValue("value");
                }
                
               
                AppUninstallBean appUninstallBean = new AppUninstallBean();
                
                appUninstallBean.setAppKey(appKey);
                appUninstallBean.setValue(value);
                 
                // Filtering happens after the bean is built. An entry with a value but no appKey
                // is discarded, so the result can be shorter than appList.app.
                if (!TextUtils.isEmpty(appKey)) {
                    AppUninstallBeanList.add(appUninstallBean);
                }
              
            }
        }
        return AppUninstallBeanList;
    }

}
