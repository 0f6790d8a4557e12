/*
 * Converts a service data bean holding the public app list into MenuItem objects, one per entry
 * under "List.App". Each entry's fields are copied across and its dates are formatted as
 * year.month.day text. The app type and technology type then decide the stored type code and which
 * URL the item keeps.
 */
package com.alritro.nest.market.net.json;

import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.utils.DateUtil;
import com.alritro.nest.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建Meap应用菜单
 */
public class MenuItemListJson  {

	/**
	 * meap公共应用列表转换成对象方法.
	 * 
	 * @param dataBean
	 *            应用列表servicedata
	 * @return meap应用对象列表
	 */
	public static List<MenuItem> toMenuItemList(DataBean dataBean) {


		// When there is no "List.App" list, the list stays null and the method returns null, not
		// an empty list.
		List<DataBean> listDataBean = dataBean.getListDataBean("List.App");
		List<MenuItem> list = null;
		
		if(listDataBean != null){
			list = new ArrayList<MenuItem>();
			for (int i = 0; i < listDataBean.size(); i++) {
				DataBean tempDataBean = listDataBean.get(i);
				MenuItem menuItem = new MenuItem();
				
				// The id comes from UUIDUtils, not from the entry data, and every item is placed
				// under "main".
				menuItem.setId(UUIDUtils.getIqId());
				menuItem.setKey((String) tempDataBean.getEndpointValue("appKey"));
				menuItem.setBelong("main");
				menuItem.setIconurl((String) tempDataBean.getEndpointValue("logoAppFile"));
				menuItem.setName((String) tempDataBean.getEndpointValue("appName"));
				menuItem.setAppVersion((String) tempDataBean.getEndpointValue("versionNumber"));
				menuItem.setAppTypeName((String) tempDataBean.getEndpointValue("categoryName"));
				menuItem.setAppVersionId((String) tempDataBean.getEndpointValue("appVersionId"));
				menuItem.setAppDesc((String) tempDataBean.getEndpointValue("appDesc"));
				Object object = tempDataBean.getEndpointValue("createTime");
				// The value is cast to Date, so it must be a Date or absent; when absent, the
				// create time is left unset.
				if(object != null){
					menuItem.setCreateTime(DateUtil.dateToString((Date)object, "yyyy.MM.dd"));
				}
				object = tempDataBean.getEndpointValue("versionUpdateTime");
				if(object != null){
					menuItem.setVersionUpdateTime(DateUtil.dateToString((Date)object, "yyyy.MM.dd"));
				}
				menuItem.setVersionDesc((String) tempDataBean.getEndpointValue("versionDesc"));
				// Missing text values default to the empty string, so the later equals calls on
				// appType never see null.
				String mainXml = "";
				if ((String) tempDataBean.getEndpointValue("mainXml") != null) {
					mainXml = (String) tempDataBean
							.getEndpointValue("mainXml");
				}
				menuItem.setMainXml(mainXml);
				String appType = "";

				if (tempDataBean.getEndpointValue("appType") != null) {
					appType = (String) tempDataBean.getEndpointValue("appType");
				}

				String url = "";
				if (tempDataBean.getEndpointValue("downloadAppVersionFile") != null) {

					url = (String) tempDataBean
							.getEndpointValue("downloadAppVersionFile");
				}
				
				String appUrlProp = "";
				if(tempDataBean.getEndpointValue("appUrl") != null){
					appUrlProp = (String) tempDataBean.getEndpointValue("appUrl");
				}
				
				// For appType "3", technologyType "1" keeps type "3" and the download URL. Any
				// other non-null technologyType becomes "4" and prefers appUrl when it is
				// non-empty, while a null technologyType leaves "3". For appType "2", a non-empty
				// appUrl replaces the download URL. Example: appType "3", technologyType "2" and
				// appUrl "x" give type "4" and url "x".
				if(appType.equals("3")){
					if (tempDataBean.getEndpointValue("technologyType") != null) {
						String technologyType = (String) tempDataBean
								.getEndpointValue("technologyType");
						if ("3".equals(technologyType)) {
							appType = "4";
							if(!TextUtils.isEmpty(appUrlProp)){
								url = appUrlProp;
							}
						}else if("2".equals(technologyType)){
							appType = "4";
							if(!TextUtils.isEmpty(appUrlProp)){
								url = appUrlProp;
							}
						}else if("1".equals(technologyType)){
							appType = "3";
						}else {
							appType = "4";
							if(!TextUtils.isEmpty(appUrlProp)){
								url = appUrlProp;
							}
						}
					}
				}else if(appType.equals("2")){
					if(!TextUtils.isEmpty(appUrlProp)){
						url = appUrlProp;
					}
				}

				// The resolved type code, not the raw appType, is stored as the technology type.
				menuItem.setUrl(url);
				menuItem.setTechnologyType(appType);
				
				list.add(menuItem);
			}
		}
		

		return list;
	}

}
