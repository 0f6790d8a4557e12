/*
 * Stores permission rows in a local database and expands them. Only role rows are queried
 * directly. Element and operation rows are derived on each call by parsing every stored role's
 * text back into a DataBean and walking its "element" list and each element's "oper" list. Every
 * derived row copies the user ID, role name, user type and, for operations, the element code and
 * name of its parents.
 */
package com.alritro.meap.core.dynamic.permissions;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.util.db.NSMeapSqlBaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的一些操作
 * 
 * 
 */
class NSMeapPermissionDataDao extends NSMeapSqlBaseDao {
	public NSMeapPermissionDataDao(Context context) {
		// The rows live in a database file of version 1, mapped from NSMeapPermissionData.
		super(context, "meap_dynamic_permission.db", 1,
				NSMeapPermissionData.class);
	}

	/**
	 * 从数据库中获取整个Role实体Bean
	 * 
	 * @param userid
	 *            唯一的用户标识符
	 * @return Role实体列表
	 */
	protected List<NSMeapPermissionData> getRoleList(String userid) {
		List<NSMeapPermissionData> list = new ArrayList<NSMeapPermissionData>();
		// 转义双引号，防止SQL注入
		String sql = "SELECT * FROM DynamicPermisson WHERE userid = " + "\""
				+ String.valueOf(userid).replace("\"", "\"\"") + "\"";
		list = query(NSMeapPermissionData.class, sql);
		return list;
	};

	/**
	 * 获得Element内容的List包装类
	 * 
	 * @param userid
	 *            唯一的用户标识符
	 * @return Element集合
	 */
	protected List<NSMeapPermissionData> getElementList(String userid) {
		List<NSMeapPermissionData> list = new ArrayList<NSMeapPermissionData>();
		List<NSMeapPermissionData> roleList = getRoleList(userid);
		// 遍历Role
		for (NSMeapPermissionData bean : roleList) {
			JacksonDataBeanParser parser = new JacksonDataBeanParser();
			// A role whose text parses to null is skipped and contributes no rows.
			DataBean dataBean = parser.parse(bean.getRole());
			if (dataBean != null) {
				// A missing role name or user type is copied to children as an empty string.
				String roleName = "";
				String userType = "";
				if (dataBean.getEndpoint("roleName") != null) {
					roleName = dataBean.getEndpoint("roleName").getValue()
							.toString();
				}
				if (dataBean.getEndpoint("userType") != null) {
					userType = dataBean.getEndpoint("userType").getValue()
							.toString();
				}
				List<DataBean> elemList = dataBean.getListDataBean("element");
				for (int i = 0; i < elemList.size(); i++) {
					DataBean elem = elemList.get(i);
					NSMeapPermissionData dp = new NSMeapPermissionData();
					dp.setUserid(userid);
					dp.setRoleName(roleName);
					dp.setUserType(userType);
					// An element without a code is not given one here, unlike getOperList, which
					// defaults the code to an empty string.
					if (elem.getEndpoint("elementCode") != null) {
						String elementCode = elem.getEndpoint("elementCode")
								.getValue().toString();
						dp.setElementCode(elementCode);
					}
					if (elem.getEndpoint("elementName") != null) {
						String elementName = elem.getEndpoint("elementName")
								.getValue().toString();
						dp.setElementName(elementName);
					}
					// The whole element bean is kept, and initMap stores it as the element map's
					// value.
					dp.setElement(elem);
					list.add(dp);
				}
			}
		}
		return list;
	}

	/**
	 * 获得Oper内容的List包装类
	 * 
	 * @param userid
	 *            唯一的用户标识符
	 * @return Oper集合
	 */
	protected List<NSMeapPermissionData> getOperList(String userid) {
		List<NSMeapPermissionData> list = new ArrayList<NSMeapPermissionData>();
		List<NSMeapPermissionData> roleList = getRoleList(userid);
		// 遍历Role
		for (NSMeapPermissionData bean : roleList) {
			JacksonDataBeanParser parser = new JacksonDataBeanParser();
			DataBean dataBean = parser.parse(bean.getRole());
			if (dataBean != null) {
				String roleName = "";
				String userType = "";
				if (dataBean.getEndpoint("roleName") != null) {
					roleName = dataBean.getEndpoint("roleName").getValue()
							.toString();
				}
				if (dataBean.getEndpoint("userType") != null) {
					userType = dataBean.getEndpoint("userType").getValue()
							.toString();
				}
				List<DataBean> elemList = dataBean.getListDataBean("element");
				for (int i = 0; i < elemList.size(); i++) {
					String elementCode = "";
					DataBean tab = elemList.get(i);
					if (tab.getEndpoint("elementCode") != null) {
						elementCode = tab.getEndpoint("elementCode")
								.getValue().toString();
					}
					String elementName = "";
					if (tab.getEndpoint("elementName") != null) {
						elementName = tab.getEndpoint("elementName")
								.getValue().toString();
					}
					List<DataBean> opers = elemList.get(i).getListDataBean(
							"oper");
					// Each operation gives one row, so an element with no operations contributes
					// nothing. A role with two elements holding 3 and 0 operations yields 3 rows.
					for (int j = 0; j < opers.size(); j++) {
						NSMeapPermissionData dp = new NSMeapPermissionData();
						dp.setUserid(userid);
						dp.setRoleName(roleName);
						dp.setUserType(userType);
						dp.setElementCode(elementCode);
						dp.setElementName(elementName);

						DataBean oper = opers.get(j);
						if (oper.getEndpoint("operCode") != null) {
							String operCode = oper.getEndpoint("operCode")
									.getValue().toString();
							dp.setOperCode(operCode);
						}
						if (oper.getEndpoint("operName") != null) {
							String operName = oper.getEndpoint("operName")
									.getValue().toString();
							dp.setOperName(operName);
						}
						// The whole operation bean is kept as the value initMap puts in the
						// operation map.
						dp.setOper(oper);
						list.add(dp);
					}

				}
			}
		}
		return list;
	}
}
