package com.alritro.nest.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.nest.AppManager;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;

/**
 * 消息模块对外接口实现：都经由消息列表界面打开，详情由列表界面取回后再打开
 */
public class IMessageCIImp implements IMessageCI {

    /** 系统通知的主题与模块 */
    private static final String SYS_TOPIC = "N/A";
    private static final String SYS_MODULE = "sysNotice";
    /** 应用消息模块 */
    private static final String APP_MODULE = "default";

    @Override
    public void startNoticePage(Activity context, String topic, String identifier) {
        Intent intent = new Intent(context, MessageListActivity.class);
        if (TextUtils.isEmpty(topic) || SYS_TOPIC.equals(topic)) {
            intent.putExtra("topic", SYS_TOPIC);
            intent.putExtra("module", SYS_MODULE);
        } else {
            intent.putExtra("topic", topic);
            intent.putExtra("module", APP_MODULE);
        }
        AppManager.getAppManager().startActivity(context, intent, identifier);
    }

    @Override
    public void startMessageDetailActivity(Activity context, String messageId, String identifier) {
        MessageContentBean message = MessageContentDao.getInstance(context).findMessageById(messageId);
        if (message == null) {
            message = new MessageContentBean();
            message.setId(messageId);
            message.setTopic(SYS_TOPIC);
            message.setModule(SYS_MODULE);
        }
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("topic", TextUtils.isEmpty(message.getTopic()) ? SYS_TOPIC : message.getTopic());
        intent.putExtra("module", TextUtils.isEmpty(message.getModule()) ? SYS_MODULE : message.getModule());
        intent.putExtra("message", message);
        AppManager.getAppManager().startActivity(context, intent, identifier);
    }
}
