/*
 * Turns server push payloads held in DataBean trees into the app's message models.
 * takeLastestMessage builds one list-row item per "multi.msg" entry, taking each row's pin time
 * and alert flag from the stored row and its unread count from the local content store. It then
 * handles each "multi.cmd" entry: it saves a content record, may send a receipt, and runs the
 * command. takeLastestCmd only maps "multi.cmd" entries to CmdItem objects, while takeOneMessage
 * and takeMessage map one "msg" entry, or every "multi.msg" entry, to full MessageContentBean
 * objects. Each entry's msgContent is a JSON string with a top-level "type" and a "body" object.
 */
package com.alritro.nest.message.net.json;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.message.MessageCommandUtils;
import com.alritro.nest.message.model.CmdItem;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageJson {

	/**
	 * 
	 * <pre>
	 * 更新全部消息列表
	 * </pre>
	 * 
	 * @param context
	 * @param dataBean
	 * @return List<MessageItem>
	 */
	public static List<MessageItem> takeLastestMessage(Context context,
			DataBean dataBean) {
		// Rows keep input order, and an entry whose msgContent is missing or not valid JSON still
		// yields an item, holding only the fields set before the failure. Command entries are
		// handled after all rows are built, so records saved there do not change the unread counts
		// computed in this call.
		List<MessageItem> messageItemList = new ArrayList<MessageItem>();
		List<DataBean> msgList = dataBean.getListDataBean("multi.msg");
		NSMeapLogger.i("msgList.size() :: " + msgList.size());
		for (int i = 0; i < msgList.size(); i++) {
			DataBean msgDataBean = msgList.get(i);
			MessageItem messageItem = new MessageItem();
			messageItem.setType(1);
			String topic = "";
			String module = "";
			/** get topic */
			//dataBean有paramUrl字段，将值转化成URL类
			if (msgDataBean.getEndpointValue("paramUrl") != null) {
				URL paramURL = URL.valueOf((String) msgDataBean.getEndpointValue("paramUrl"));
				//以key=topic的条件查出value
				if (paramURL.getParameter("topic") != null) {
					topic = paramURL.getParameter("topic");
					messageItem.setTopic(topic);
				}
			}
			if (msgDataBean.getEndpointValue("module") != null) {
				//在dataBean中以module为key，取出value
				module = (String) msgDataBean.getEndpointValue("module");
				messageItem.setModule(module);
			}
			// The row id joins topic and module with no separator, e.g. topic "t9" and module
			// "chat" give "t9chat". Either part is "" when absent, so entries with the same pair
			// share an id.
			String keyId = topic + module;
			messageItem.setId(keyId);
			/** get json msgcontent*/
			if (msgDataBean.getEndpointValue("msgContent") != null) {
				String msgContent = (String) msgDataBean.getEndpointValue("msgContent");
				try {
					JSONObject msgContentJson = new JSONObject(msgContent);
					JSONObject bodyJson = msgContentJson.getJSONObject("body");
					String type = msgContentJson.getString("type");
					String content = "";
					// For module "sysNotice", a "cmd" type shows the body title and any other type
					// shows the summary, or "" when there is none. Every other module shows the
					// title, and a missing title throws JSONException, which skips the time,
					// settings and unread steps below.
					if ("sysNotice".equals(module)) {
						if ("cmd".equals(type)) {
							content = bodyJson.getString("title");
						} else {
							if (bodyJson.has("summary")) {
								content = bodyJson.getString("summary");
							}
						}
					} else {
						content = bodyJson.getString("title");
					}
					messageItem.setContent(content);
					// createTime arrives as a string of digits. A non-numeric value throws
					// NumberFormatException, which the JSONException handler does not catch, so it
					// leaves the method.
					long time = Long.parseLong(bodyJson.getString("createTime"));
					
					messageItem.setTime(time);
					
					/** get stored item settings */
					MessageItem localItem = MessageItemDao.getInstance(context).getMessageItemById(module, topic);
					if (null != localItem) {
						messageItem.setSetTopTime(localItem.getSetTopTime());
						messageItem.setIsAlert(localItem.isAlert());
					} else {
						/** init default settings */
						messageItem.setSetTopTime(0);
						messageItem.setIsAlert(true);
					}
					// 计算未读
					String messageId = (String) msgDataBean.getEndpointValue("messageId");
					// Unread is 1 when this message id has no record in the local content store,
					// and 0 when it has one. With an empty or missing messageId the count keeps
					// the model's default.
					if (!TextUtils.isEmpty(messageId)) {
						MessageContentDao contentDao = MessageContentDao.getInstance(context);
						MessageContentBean messageContentBean = contentDao.findMessageById(messageId);
						// 未读消息
						if (null == messageContentBean) {
							messageItem.setUnreadNum(1);
						} else {
							// 已读消息
							messageItem.setUnreadNum(0);
						}
					}
					messageItem.setType(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			messageItemList.add(messageItem);
		}
		List<DataBean> cmdList = dataBean.getListDataBean("multi.cmd");
		NSMeapLogger.i("cmdList.size() :: " + cmdList.size());
		// One Intent is shared by every command in the loop. Extras written for one command (time,
		// device, userId, tenantId, appKey) stay on it for later commands unless a later paramUrl
		// sets the same key.
		Intent intent = new Intent();
		for (int i = 0; i < cmdList.size(); i++) {
			DataBean cmdDataBean = cmdList.get(i);
			if (cmdDataBean.getEndpointValue("messageId") != null) {
				String messageId = (String) cmdDataBean.getEndpointValue("messageId");
				// code is unboxed from an Integer, so an entry with a messageId but no code throws
				// NullPointerException here.
				int code = (Integer) cmdDataBean.getEndpointValue("code");

				MessageContentBean messageContentBean = new MessageContentBean();
				messageContentBean.setId(messageId);
				String reply = null;
				if (cmdDataBean.getEndpointValue("paramUrl") != null) {
					URL paramURL = URL.valueOf((String) cmdDataBean.getEndpointValue("paramUrl"));
					if (paramURL.getParameter("topic") != null) {
						messageContentBean.setTopic(paramURL.getParameter("topic"));
					}
					// reply stays null when there is no paramUrl or no "reply" parameter. Only the
					// exact string "1" triggers the receipt below.
					reply = paramURL.getParameter("reply");
					if(paramURL.getParameter("createTime")!=null){
						messageContentBean.setCreateTime(Long.valueOf(paramURL.getParameter("createTime")));
						intent.putExtra("time", messageContentBean.getCreateTime());
					}
					if (paramURL.getParameter("deviceModel") != null) {
						intent.putExtra("device", paramURL.getParameter("deviceModel"));
					}
					if (paramURL.getParameter("userId") != null) {
						intent.putExtra("userId", paramURL.getParameter("userId"));
					}
					if (paramURL.getParameter("tenantId") != null) {
						intent.putExtra("tenantId", paramURL.getParameter("tenantId"));
					}
					if (paramURL.getParameter("appKey") != null) {
						intent.putExtra("appKey", paramURL.getParameter("appKey"));
					}
				}
				if (cmdDataBean.getEndpointValue("module") != null) {
					messageContentBean.setModule((String) cmdDataBean.getEndpointValue("module"));
				}
				MessageContentDao contentDao = MessageContentDao.getInstance(context);
				// The record is stored before the receipt and the command run, so a later
				// takeLastestMessage finds this message id and counts it as read.
				contentDao.saveOrUpdate(messageContentBean);

				if ("1".equals(reply)) {
					// Reports the message as "received" along with the current SSO ticket from the
					// IM service.
					UcManager.getInstance(context).messageFeedback(messageContentBean.getId(),
							"received", "", "",
							NSIMService.getInstance(context).getSSoTicket());
				}

				// Dispatches by the numeric code, passing the shared Intent with whatever extras
				// it holds at this point.
				MessageCommandUtils.getInstance().doCommand(context, messageId, code, intent);
			}
		}

		return messageItemList;
	}

	public static List<CmdItem> takeLastestCmd(Context context, DataBean dataBean) {
		// Maps entries without touching the stores or the network. Every "multi.cmd" entry yields
		// a CmdItem, and absent fields stay unset. A non-numeric createTime throws
		// NumberFormatException out of the method.
		List<CmdItem> messageItemList = new ArrayList<CmdItem>();

		List<DataBean> cmdList = dataBean.getListDataBean("multi.cmd");
		NSMeapLogger.i("cmdList.size() :: " + cmdList.size());
		for (int i = 0; i < cmdList.size(); i++) {
			DataBean cmdDataBean = cmdList.get(i);
			CmdItem cmdItem = new CmdItem();

			if (cmdDataBean.getEndpointValue("messageId") != null) {
				String messageId = (String) cmdDataBean.getEndpointValue("messageId");
				cmdItem.setId(messageId);
			}
			if (cmdDataBean.getEndpointValue("code") != null) {
				int code = (Integer) cmdDataBean.getEndpointValue("code");
				cmdItem.setCode(code);
			}
			if (cmdDataBean.getEndpointValue("paramUrl") != null) {
				URL paramURL = URL.valueOf((String) cmdDataBean.getEndpointValue("paramUrl"));
				if (paramURL.getParameter("topic") != null) {
					String topic = paramURL.getParameter("topic");
					cmdItem.setTopic(topic);
				}
				if (paramURL.getParameter("createTime") != null) {
					String createTimeStr = paramURL.getParameter("createTime");
					long time = Long.parseLong(createTimeStr);
					cmdItem.setCreateTime(time);
				}
				if (paramURL.getParameter("logSwitch") != null) {
					String logSwitch = paramURL.getParameter("logSwitch");
					cmdItem.setLogSwitch(logSwitch);
				}
			}

			messageItemList.add(cmdItem);
		}

		return messageItemList;
	}

	/**
	 * 
	 * <pre>
	 * 更新显示某个topic的消息信息
	 * </pre>
	 * 
	 * @param context
	 * @param dataBean
	 * @return MessageContentBean
	 */
	public static MessageContentBean takeOneMessage(Context context, DataBean dataBean) {
		// Reads the single "msg" bean and copies each field only when it is present, so absent
		// values keep the bean's defaults.
		MessageContentBean messageContentBean = new MessageContentBean();
		DataBean msgDataBean = dataBean.getDataBean("msg");
		if (msgDataBean.getEndpointValue("messageId") != null) {
			String messageId = (String) msgDataBean.getEndpointValue("messageId");
			messageContentBean.setId(messageId);
		}
		if (msgDataBean.getEndpointValue("paramUrl") != null) {
			URL paramURL = URL.valueOf((String) msgDataBean.getEndpointValue("paramUrl"));
			if (paramURL.getParameter("topic") != null) {
				String topic = paramURL.getParameter("topic");
				messageContentBean.setTopic(topic);
			}
			if (paramURL.getParameter("toApp") != null) {
				// toApp is parsed with Integer.parseInt, and a non-numeric value throws
				// NumberFormatException out of the method.
				int toApp = Integer.parseInt(paramURL.getParameter("toApp"));
				messageContentBean.setToApp(toApp);
			}
			if (paramURL.getParameter("args") != null) {
				String args = paramURL.getParameter("args");
				messageContentBean.setArgs(args);
			}
			if (paramURL.getParameter("redirect") != null) {
				String redirect = paramURL.getParameter("redirect");
				messageContentBean.setRedirect(redirect);
			}
		}
		if (msgDataBean.getEndpointValue("module") != null) {
			String module = (String) msgDataBean.getEndpointValue("module");
			messageContentBean.setModule(module);
		}

		if (msgDataBean.getEndpointValue("msgContent") != null) {
			String msgContent = (String) msgDataBean.getEndpointValue("msgContent");
			try {
				JSONObject msgContentJson = new JSONObject(msgContent);
				JSONObject bodyJson = msgContentJson.getJSONObject("body");

				// Summary, createTime, content and msgImageUrl each have their own try, so one
				// missing key does not stop the fields after it.
				try {
					String summary = bodyJson.getString("summary");
					messageContentBean.setSummary(summary);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String createTimeStr = bodyJson.getString("createTime");
					long time = Long.parseLong(createTimeStr);
					messageContentBean.setCreateTime(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike its neighbours, title has no own try. A missing title jumps to the outer
				// handler and leaves content, msgImageUrl, type and the media fields unset.
				String title = bodyJson.getString("title");
				messageContentBean.setTitle(title);

				try {
					String content = bodyJson.getString("content");
					messageContentBean.setContent(content);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String msgImageUrl = bodyJson.getString("msgImageUrl");
					messageContentBean.setMsgImageUrl(msgImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String type = msgContentJson.getString("type");
				messageContentBean.setType(type);
				// Image messages carry an array of URLs, which is flattened into one
				// comma-separated string.
				if ("image".equals(type)) {
					JSONArray msgUrlJsons = bodyJson.getJSONArray("msgUrl");
					String msgUrl = "";
					if(null != msgUrlJsons){
						for (int j = 0; j < msgUrlJsons.length(); j++) {
							msgUrl += msgUrlJsons.getString(j) + ",";
						}
						// drop the trailing comma
						if (msgUrl.length() > 0) {
							// For example, ["a.jpg","b.jpg"] first builds "a.jpg,b.jpg," and is
							// trimmed here to "a.jpg,b.jpg". An empty array leaves "".
							msgUrl = msgUrl.substring(0, msgUrl.length() - 1);
						}
					}
					messageContentBean.setMsgUrl(msgUrl);
				}else if("file".equals(type)){
					if(bodyJson.getJSONArray("files")!=null){
						// The files array is kept as its JSON array text, not as parsed objects.
						String files = bodyJson.getJSONArray("files").toString();
						messageContentBean.setFiles(files);
					}
				}else if ("voice".equals(type) || "video".equals(type) || "text".equals(type)|| "link".equals(type)) {
					try{
						// For these four types msgUrl is a single string. A missing key is caught
						// here, so the bean keeps its other fields. Types outside all branches get
						// no media URL.
						if (bodyJson.getString("msgUrl") != null) {
							String msgUrl = bodyJson.getString("msgUrl");
							messageContentBean.setMsgUrl(msgUrl);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return messageContentBean;
	}

	public static List<MessageContentBean> takeMessage(Context context, DataBean dataBean) {
		// Applies the same mapping as takeOneMessage to every "multi.msg" entry, one bean per
		// entry in input order. Here title has its own try, so a missing title does not stop the
		// fields after it.
		List<MessageContentBean> messageItemList = new ArrayList<MessageContentBean>();

		List<DataBean> msgList = dataBean.getListDataBean("multi.msg");
		NSMeapLogger.i("msgList.size() :: " + msgList.size());
		for (int i = 0; i < msgList.size(); i++) {
			DataBean msgDataBean = msgList.get(i);
			MessageContentBean messageContentBean = new MessageContentBean();

			if (msgDataBean.getEndpointValue("messageId") != null) {
				String messageId = (String) msgDataBean.getEndpointValue("messageId");
				messageContentBean.setId(messageId);
			}
			if (msgDataBean.getEndpointValue("paramUrl") != null) {
				URL paramURL = URL.valueOf((String) msgDataBean.getEndpointValue("paramUrl"));
				if (paramURL.getParameter("topic") != null) {
					String topic = paramURL.getParameter("topic");
					messageContentBean.setTopic(topic);
				}
				if (paramURL.getParameter("toApp") != null) {
					int toApp = Integer.parseInt(paramURL.getParameter("toApp"));
					messageContentBean.setToApp(toApp);
				}

				if (paramURL.getParameter("args") != null) {
					String args = paramURL.getParameter("args");
					messageContentBean.setArgs(args);
				}

				if (paramURL.getParameter("redirect") != null) {
					String redirect = paramURL.getParameter("redirect");
					messageContentBean.setRedirect(redirect);
				}
			}
			if (msgDataBean.getEndpointValue("module") != null) {
				String module = (String) msgDataBean.getEndpointValue("module");
				messageContentBean.setModule(module);
			}

			if (msgDataBean.getEndpointValue("msgContent") != null) {
				String msgContent = (String) msgDataBean.getEndpointValue("msgContent");
				try {
					JSONObject msgContentJson = new JSONObject(msgContent);
					JSONObject bodyJson = msgContentJson.getJSONObject("body");
					try {
						String summary = bodyJson.getString("summary");
						messageContentBean.setSummary(summary);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String createTimeStr = bodyJson.getString("createTime");
						long time = Long.parseLong(createTimeStr);
						messageContentBean.setCreateTime(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String title = bodyJson.getString("title");
						messageContentBean.setTitle(title);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String content = bodyJson.getString("content");
						messageContentBean.setContent(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String msgImageUrl = bodyJson.getString("msgImageUrl");
						messageContentBean.setMsgImageUrl(msgImageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// type has no own try. If it is missing, the outer handler ends parsing for
					// this entry, leaving the type and media fields unset.
					String type = msgContentJson.getString("type");
					messageContentBean.setType(type);
					if ("image".equals(type)) {
						JSONArray msgUrlJsons = bodyJson.getJSONArray("msgUrl");
						String msgUrl = "";
						if(null != msgUrlJsons){
							for (int j = 0; j < msgUrlJsons.length(); j++) {
								msgUrl += msgUrlJsons.getString(j) + ",";
							}
							// drop the trailing comma
							if (msgUrl.length() > 0) {
								msgUrl = msgUrl.substring(0, msgUrl.length() - 1);
							}
						}
						messageContentBean.setMsgUrl(msgUrl);
					}else if("file".equals(type)){
						if(bodyJson.getJSONArray("files")!=null){
							String files = bodyJson.getJSONArray("files").toString();
							messageContentBean.setFiles(files);
						}
					} else if ("voice".equals(type)|| "video".equals(type)|| "text".equals(type)|| "link".equals(type)) {
						try{
							if (bodyJson.getString("msgUrl") != null) {
								String msgUrl = bodyJson.getString("msgUrl");
								messageContentBean.setMsgUrl(msgUrl);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The bean is added even when msgContent is absent or invalid, carrying only the
			// fields parsed so far.
			messageItemList.add(messageContentBean);
		}

		return messageItemList;
	}
}
