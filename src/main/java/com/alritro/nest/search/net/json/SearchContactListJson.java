/*
 * Turns a contact-search response DataBean into a list of User objects. Only the first node of the
 * "users" list is read. Each of its "user" entries that carries a UserAccount is inflated through
 * JsonInflater, and its job entries are folded into one department string set on the user. A null
 * bean is logged and gives an empty list, never null.
 */
package com.alritro.nest.search.net.json;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.inflater.JsonInflater;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象联系人搜索列表
 * 
 */
public class SearchContactListJson {
    
    public static List<User> getList(Context context, DataBean dataBean) {
        List<User> userList = new ArrayList<User>();
        if (dataBean != null) {
            
            // Only the first "users" node is used; any further ones are ignored.
            if(dataBean.getListDataBean("users").size()>0){
                DataBean usersBean=dataBean.getListDataBean("users").get(0);
                if(usersBean.getListDataBean("user")!=null && usersBean.getListDataBean("user").size()>0){
                    List<DataBean> dataBeanList = usersBean.getListDataBean("user");
                    for (DataBean dataBean2 : dataBeanList) {
                        // Entries without a UserAccount are skipped, so the result can be shorter
                        // than the user list.
                        if(dataBean2.getListDataBean("UserAccount")!=null&&dataBean2.getListDataBean("UserAccount").size()>0){
                            DataBean userBean = dataBean2.getDataBean("UserAccount");
                            User user = JsonInflater.getUser(userBean);
                            List<DataBean> dataBeanList2 = dataBean2.getListDataBean("jobInfos.UserAgencyJob");
                            String departMentMessage="";
                            for (DataBean dataBean3 : dataBeanList2) {
                                UserDeparment userDeparment = JsonInflater.getUserDepartment(dataBean3, user.getUserNID());
                                // Jobs are joined as dept-position pairs separated by "/": jobs
                                // (Sales, Manager) and (HR, Clerk) give "Sales-Manager/HR-Clerk".
                                // With no jobs the department name stays empty.
                                if(TextUtils.isEmpty(departMentMessage)){
                                    departMentMessage=userDeparment.getDeptName()+"-"+userDeparment.getPositionName();
                                }else{
                                    departMentMessage=departMentMessage+"/"+userDeparment.getDeptName()+"-"+userDeparment.getPositionName();
                                }
                            }
                            user.setDeptName(departMentMessage);
                            userList.add(user);
                        }
                        
                    }
                }
            }
          
        } else {
            NSMeapLogger.e("dataBean is null.");
        }
        return userList;
    }
}
