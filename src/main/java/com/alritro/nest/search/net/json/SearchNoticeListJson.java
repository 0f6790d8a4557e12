/*
 * Builds MessageContentBean objects from a message-search response, one per node under multi.msg,
 * adding the bean even when every field is absent. Routing data (topic, args, redirect) comes from
 * parameters of paramUrl parsed by URL.valueOf, while display fields come from the nested "body"
 * bean. Each field is set only when its key is present, so absent ones keep the bean's defaults.
 */
package com.alritro.nest.search.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.model.MessageContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索列表 回调json封装
 * 
 */
public class SearchNoticeListJson {

    public static List<MessageContentBean> getList(Context context, DataBean dataBean) {
        List<MessageContentBean> messageItemList = new ArrayList<MessageContentBean>();
        // The input bean must be non-null; the count is logged before mapping.
        List<DataBean> msgList = dataBean.getListDataBean("multi.msg");
        NSMeapLogger.i("msgList.size() :: " + msgList.size());
        for (int i = 0; i < msgList.size(); i++) {
            DataBean msg = msgList.get(i);
            MessageContentBean msgContent = new MessageContentBean();
            if (msg.getEndpointValue("messageId") != null) {
                String messageId = (String) msg.getEndpointValue("messageId");
                msgContent.setId(messageId);
            }
            if (msg.getEndpointValue("paramUrl") != null) {
                String paramUrl = (String) msg.getEndpointValue("paramUrl");
                // Each of topic, args and redirect is copied only when the parsed URL reports that
                // parameter; the others keep their defaults.
                URL url = URL.valueOf(paramUrl);
                if (url.getParameter("topic") != null) {
                    String topic = url.getParameter("topic");
                    msgContent.setTopic(topic);
                }
                if (url.getParameter("args") != null) {
                    String args = url.getParameter("args");
                    msgContent.setArgs(args);
                }
                if (url.getParameter("redirect") != null) {
                    String redirect = url.getParameter("redirect");
                    msgContent.setRedirect(redirect);
                }
            }
            if (msg.getEndpointValue("module") != null) {
                String module = (String) msg.getEndpointValue("module");
                msgContent.setModule(module);
            }
            // The presence of msgContent gates this block, but the fields themselves are read from
            // the "body" child bean. Without msgContent, none of the body fields and no type are
            // set.
            if (msg.getEndpointValue("msgContent") != null) {
                DataBean msgContentBean = msg.getDataBean("body");
                if (msgContentBean.getEndpointValue("summary") != null) {
                    String summary = (String) msgContentBean.getEndpointValue("summary");
                    msgContent.setSummary(summary);
                }
                if (msgContentBean.getEndpointValue("createTime") != null) {
                    // createTime arrives as a string and must hold a decimal long; Long.parseLong
                    // throws NumberFormatException otherwise, and nothing here catches it.
                    String createTime = (String) msgContentBean.getEndpointValue("createTime");
                    long time = Long.parseLong(createTime);
                    msgContent.setCreateTime(time);
                }
                if (msgContentBean.getEndpointValue("title") != null) {
                    String title = (String) msgContentBean.getEndpointValue("title");
                    msgContent.setTitle(title);
                }
                if (msgContentBean.getEndpointValue("content") != null) {
                    String content = (String) msgContentBean.getEndpointValue("content");
                    msgContent.setContent(content);
                }
                if (msgContentBean.getEndpointValue("msgUrl") != null) {
                    String msgUrl = (String) msgContentBean.getEndpointValue("msgUrl");
                    msgContent.setMsgUrl(msgUrl);
                }
                if (msgContentBean.getEndpointValue("msgImageUrl") != null) {
                    String msgImageUrl = (String) msgContentBean.getEndpointValue("msgImageUrl");
                    msgContent.setMsgImageUrl(msgImageUrl);
                }
                // type is read from the outer msg, not from body, yet only when msgContent is
                // present.
                if (msg.getEndpointValue("type") != null) {
                    String type = (String)msg.getEndpointValue("type");
                    msgContent.setType(type);
                }

            }

            // The bean is added unconditionally, so the result size always equals the msg list
            // size.
            messageItemList.add(msgContent);
        }
        return messageItemList;
    }
}
