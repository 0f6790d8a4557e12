package com.alritro.nest.message;

import android.app.Activity;

/**
 * 消息模块对外接口（扫码打开消息列表、消息详情）
 */
public interface IMessageCI {

    /**
     * 打开某个主题的消息列表
     *
     * @param context    当前界面
     * @param topic      消息主题（应用 appKey，系统通知为 N/A）
     * @param identifier 返回按钮文字
     */
    void startNoticePage(Activity context, String topic, String identifier);

    /**
     * 打开一条消息的详情
     *
     * @param context    当前界面
     * @param messageId  消息ID
     * @param identifier 返回按钮文字
     */
    void startMessageDetailActivity(Activity context, String messageId, String identifier);
}
