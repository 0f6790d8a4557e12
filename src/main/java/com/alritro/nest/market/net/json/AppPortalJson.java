/*
 * Fills a PortalBean by reflection from the Portal child of a DataBean. Each field declared on
 * PortalBean whose name matches a key with a non-null value is set to that value, so field names
 * must equal keys and value types must fit the field types. A null DataBean returns a PortalBean
 * with only its own defaults.
 */
package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.market.bean.PortalBean;

import java.lang.reflect.Field;

/**
 * App 解析 门户配置信息
 */


public class AppPortalJson {
    
    public static PortalBean getPortalBean(DataBean dataBean) {
        
        PortalBean portalBean = new PortalBean();      
        if (dataBean != null) {
           
            DataBean temData = dataBean.getDataBean("Portal");
            
            Class clzz = portalBean.getClass();  
            Field[] fields = clzz.getDeclaredFields();
            
            for (Field f : fields) {
                f.getGenericType().toString();
                  
                // Lets private fields be written through set.
                f.setAccessible(true); 
                String key = f.getName();
                
                if (temData.getEndpointValue(key) != null) {
                    
                    try {
                        // Field.set throws IllegalArgumentException when the value type does not
                        // fit the field; only IllegalAccessException is caught and printed.
                        f.set(portalBean, temData.getEndpointValue(key));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        
        return portalBean;
        
    }

}
