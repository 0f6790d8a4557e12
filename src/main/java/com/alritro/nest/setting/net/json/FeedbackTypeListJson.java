/*
 * Turns the feedback-type list response into FeedbackTypeBean objects. It reads the entries under
 * feedbackTypeList.feedbackType and takes id, code and name from each one. Only entries with both
 * a code and a name are kept.
 */
package com.alritro.nest.setting.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.setting.bean.FeedbackTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>功能描述：</b>获取反馈类型列表的解析类 <br>
 * <b>功能详细描述：</b>获取反馈类型列表请求返回结果集的解析实现 <br>
 * <b>使用方法：</b>getFeedbackTypeList<br>
 */
public class FeedbackTypeListJson {
	
	/**
	 * 
	 * 获取反馈类型列表
	 * 
	 * 
	 * @param dataBean 返回请求结果集信息
	 * @return 反馈类型列表
	 */
	@SuppressWarnings("unchecked")
	public static List<FeedbackTypeBean> getFeedbackTypeList(DataBean dataBean) {
		// The result is never null: a null dataBean gives an empty list.
		List<FeedbackTypeBean> list = new ArrayList<FeedbackTypeBean>();
		// 解析返回dataBean
		if (dataBean != null) {
			List<DataBean> dataBeanList = dataBean.getListDataBean("feedbackTypeList.feedbackType");
			NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
			for (int i = 0; i < dataBeanList.size(); i++) {
				DataBean entry = dataBeanList.get(i);
				// A missing field stays as the empty string, and a present value is cast to
				// String.
				String typeId = "";
				if (entry.getEndpointValue("id") != null) {
					typeId = (String) entry.getEndpointValue("id");
				}
				// 类型编码
				String typeCode = "";
				if (entry.getEndpointValue("feedbackTypeCode") != null) {
					typeCode = (String) entry.getEndpointValue("feedbackTypeCode");
				}
				// 类型名称
				String typeName = "";
				if (entry.getEndpointValue("feedbackTypeName") != null) {
					typeName = (String) entry.getEndpointValue("feedbackTypeName");
				}
				// 非空校验
				if (typeName != null && !typeName.equals("") && typeCode != null && !typeCode.equals("")) {
					// Entries with an empty code or an empty name are dropped; an empty id is
					// kept. Example: an entry with code "A" and no name is skipped, while one with
					// a code and a name but no id becomes a bean with an empty id.
					FeedbackTypeBean bean = new FeedbackTypeBean();
					bean.setTypeId(typeId);
					bean.setTypeCode(typeCode);
					bean.setTypeName(typeName);
					list.add(bean);
				}
			}
		}
		return list;
	}
	
}
