/*
 * Reads the List.AppCategory entries of a DataBean into AppTypeBean objects, one per entry in
 * source order. The order key is copied into typeOrder explicitly. Every other declared field is
 * filled by reflection when a key with the same name has a non-null value. A null DataBean yields
 * an empty list.
 */
package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppTypeBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Application type list json tool
 */


public class AppTypeListJson {
   
    @SuppressWarnings("unchecked")
    public static List<AppTypeBean> getAppTypeList(DataBean dataBean) {
        
        List<AppTypeBean> list = new ArrayList<AppTypeBean>();
        
        if (dataBean != null) {
            List<DataBean> dataBeanList = dataBean.getListDataBean("List.AppCategory");
            
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                
                DataBean bean = dataBeanList.get(i);
                
                AppTypeBean appType = new AppTypeBean();
                Class clzz = appType.getClass();  
                Field[] fields = clzz.getDeclaredFields();
                // The key "order" does not match a field name, so the reflective pass below would
                // not pick it up. It must hold an Integer for this cast to succeed.
                if (bean.getEndpointValue("order") != null) {
                    appType.typeOrder = (Integer) bean.getEndpointValue("order"); 
                }
                
                // Runs after typeOrder is set, so a key literally named typeOrder would overwrite
                // it. Values are assigned as they come, and a type mismatch raises
                // IllegalArgumentException, which this catch does not handle.
                for (Field f : fields) {
                    f.getGenericType().toString();
                    
                    f.setAccessible(true); 
                    String key = f.getName();
                    
                    if (bean.getEndpointValue(key) != null) {
                        
                        try {
                            f.set(appType, bean.getEndpointValue(key));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Every entry is added, even when no key matched any field, in which case the bean
                // keeps its defaults.
                list.add(appType);
            }
        }
        
        return list;
    }

}
