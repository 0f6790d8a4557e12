/*
 * Converts a response DataBean into typed comment lists. appListJson reads the entries under
 * List.AppComment into AppComment objects, and appCommentLevelJson reads
 * commentLevelList.commentLevel into AppCommentLevel objects. Both methods hand each entry, with a
 * fresh target object, to DataBean2Obj and collect what bean2Obj returns, keeping the source
 * order. A null DataBean yields an empty list.
 */
package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.bean.AppCommentLevel;
import com.alritro.nest.utils.DataBean2Obj;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询应用评论列表
 */


public class AppCommentListJson {

    @SuppressWarnings({ "unchecked" })
    public List<AppComment> appListJson(DataBean dataBean) {
        List<AppComment> appBeanList = new ArrayList<AppComment>();
        
        if (dataBean != null) {
        
            // The returned list is used directly for logging and looping, so this lookup must give
            // a list, possibly empty, rather than null.
            List<DataBean> dataBeanList = dataBean.getListDataBean("List.AppComment");
            
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean bean = dataBeanList.get(i);
                AppComment app = new AppComment();
                DataBean2Obj<AppComment> d2o = new DataBean2Obj<AppComment>(app, bean);
                
                // The object returned by bean2Obj is what gets stored, not necessarily the
                // instance handed to the constructor.
                AppComment app1  = d2o.bean2Obj();
                appBeanList.add(app1);
            }
        }
        return appBeanList;
    }

    
    @SuppressWarnings({ "unchecked" })
    public List<AppCommentLevel> appCommentLevelJson(DataBean dataBean) {
        List<AppCommentLevel> appBeanList = new ArrayList<AppCommentLevel>();
        
        if (dataBean != null) {
        
            // Same conversion as appListJson, but reading the commentLevelList.commentLevel path,
            // again relying on a non-null list.
            List<DataBean> dataBeanList = dataBean.getListDataBean("commentLevelList.commentLevel");
            
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean bean = dataBeanList.get(i);
                AppCommentLevel app = new AppCommentLevel();
                DataBean2Obj<AppCommentLevel> d2o = new DataBean2Obj<AppCommentLevel>(app, bean);
                
                AppCommentLevel app1  = d2o.bean2Obj();
                appBeanList.add(app1);
            }
        }
        return appBeanList;
    }
    
}
