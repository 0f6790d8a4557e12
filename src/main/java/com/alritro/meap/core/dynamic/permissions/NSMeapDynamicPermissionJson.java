/*
 * Turns the server's response bean into permission rows. Each bean in the "getUserAuth.role" list
 * becomes one NSMeapPermissionData holding its role name and user type, when present, plus the
 * whole role bean's text form. That text is what the DAO later parses back with
 * JacksonDataBeanParser to derive element and operation rows. A null bean yields an empty list.
 */
package com.alritro.meap.core.dynamic.permissions;

import com.alritro.meap.core.dmo.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 类说明
 * <p>
 * 动态权限
 * 
 */
public class NSMeapDynamicPermissionJson {

	/**
	 * 封装获取JSON角色集合权限方法
	 * @param dataBean 返回json盒子解包对象
	 * @return 返回动态角色集合
	 */
	protected static List<NSMeapPermissionData> getRoleList(DataBean dataBean) {
		List<NSMeapPermissionData> dpBeanList = new ArrayList<NSMeapPermissionData>();
		if (dataBean != null) {
			List<DataBean> list = dataBean.getListDataBean("getUserAuth.role");
			for (int i = 0; i < list.size(); i++) {
				NSMeapPermissionData dpBean = new NSMeapPermissionData();
				DataBean dataBean2 = list.get(i);
				if (dataBean2.getEndpoint("roleName") != null) {
					String roleName = dataBean2.getEndpoint("roleName")
							.getValue().toString();
					dpBean.setRoleName(roleName);
				}
				if (dataBean2.getEndpoint("userType") != null) {
					String userType = dataBean2.getEndpoint("userType")
							.getValue().toString();
					dpBean.setUserType(userType);
				}
				// The role text must stay readable by JacksonDataBeanParser, because element and
				// operation rows are rebuilt from it.
				dpBean.setRole(dataBean2.toString());
				dpBeanList.add(dpBean);
			}
		}
		return dpBeanList;
	}
}
