/*
 * Holds one pushed message as a type string plus a content DataBean, and builds lists of them from
 * raw JSON or XML text. Both builders look up a DataBean parser extension by format name and take
 * the bean list stored under message. Each entry becomes a message whose type comes from its type
 * endpoint and whose content is its first child bean. An error inside any entry aborts the whole
 * build with a generic exception, so callers get either the built list or an exception, never a
 * partial list.
 */
package com.alritro.meap.core.notification.message;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 类用途：服务器推送消息对象封装类
 */
public class NSMeapNotificationMessage {

	/**
	 * @Description: 消息类型标识
	 */
	private String type;

	/**
	 * @Description: 消息内容实体
	 */
	protected DataBean content;
	
	/**
	 * 消息起始标识
	 */
	private static final String MESSAGE_MESSAGE = "message";
	private static final String MESSAGE_TYPE = "type";
	public static final String MESSAGE_MULTI = "multi";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DataBean getContent() {
		return content;
	}

	/**
	 * Protected, so code outside this package that is not a subclass cannot set content; the two
	 * builders set it for each entry.
	 */
	protected void setContent(DataBean content) {
		this.content = content;
	}

	/**
	 * 方法用途: 消息json数据转换成NSMeapNotificationMessageList<br>
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static List<NSMeapNotificationMessage> biudMessageJson(String data,
			Context context) throws Exception {
		// The parser is chosen through ExtensionLoader under the extension name json; the XML
		// builder does the same with xml.
		IDataBeanParser paser = ExtensionLoader
				.getExtensionLoader(IDataBeanParser.class).getExtension(
						"json", context);
		// 取得消息列表
		List<DataBean> beanList = paser.parse(data).getListDataBean(
				NSMeapNotificationMessage.MESSAGE_MESSAGE);
		List<NSMeapNotificationMessage> msgList = new ArrayList<NSMeapNotificationMessage>();
		// A document without a message list yields an empty list rather than null.
		if (beanList != null) {
			NSMeapLogger.d("解析服务器返回消息得到消息数目：" + beanList.size());
			for (DataBean dataBean : beanList) {
				// 取得消息实体
				NSMeapNotificationMessage event = new NSMeapNotificationMessage();
				NSMeapLogger.d("通知消息实体：" + dataBean.toJson());
				try {
					// 获取消息类型
					event.setType((String) dataBean
							.getEndpoint(MESSAGE_TYPE).getValue());
					// 判断消息内容是否为空
					if (!dataBean.getChildElementBeans().isEmpty()) {
						// 获取消息内容实体
						event.setContent(dataBean.getChildElementBeans()
								.get(0));
						msgList.add(event);
					}
				} catch (Exception e) {
					// A missing type endpoint, a non-String type or any other error in one entry
					// discards the messages built so far. It surfaces as a generic exception, and
					// the original cause is only logged.
					NSMeapLogger.e(e.toString());
					throw new Exception("解析错误");
				}
			}
		}
		return msgList;
	}

	public static List<NSMeapNotificationMessage> biudMessageXml(String xmlData,
			Context context) throws Exception {
		IDataBeanParser paser = ExtensionLoader
				.getExtensionLoader(IDataBeanParser.class).getExtension(
						"xml", context);
		// 取得消息列表
		List<DataBean> beanList = paser.parse(xmlData).getListDataBean(
				NSMeapNotificationMessage.MESSAGE_MESSAGE);
		List<NSMeapNotificationMessage> msgList = new ArrayList<NSMeapNotificationMessage>();
		if (beanList == null) {
			return msgList;
		}
		for (DataBean dataBean : beanList) {
			// 取得消息实体
			NSMeapNotificationMessage event = new NSMeapNotificationMessage();
			NSMeapLogger.d("通知消息实体：" + dataBean.toJson());
			// Unlike the JSON builder, an entry with no child beans is not skipped here. get(0) on
			// the empty list throws, and the catch below turns that into the generic parse
			// exception.
			try {
				// 获取消息类型
				event.setType((String) dataBean.getEndpoint(MESSAGE_TYPE)
						.getValue());
				// 获取消息内容实体
				event.setContent(dataBean.getChildElementBeans().get(0));
				msgList.add(event);
			} catch (Exception e) {
				NSMeapLogger.e(e.toString());
				throw new Exception("解析错误");
			}
		}
		return msgList;
	}
}
