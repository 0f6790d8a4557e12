/*
 * Shared string and number constants: intent extra keys, technology type codes compared with
 * AppBean technology types, broadcast action names, the light-app marker file and paging sizes.
 */
package com.alritro.nest.market.utils;

public class Constants {
    
    public static final String URL = "url";
    public static final String ENFORCE = "enforce";
    public static final String KEY_APPBEAN = "key_appBean";
    public static final String KEY_INTENT = "key_intent";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_PLUGIN = "key_plugin";
    public static final String KEY_UPDATE_LIST = "key_update_list";
    public static final String PLUGIN_IS_LOCAL = "plugin_is_local";
    public static final String IS_FROM_QR = "is_from_qr";
    
    //服务器返回的技术类型
    public static final String NET_TECHNOLOGYTYPE_ZIP = "1";
    public static final String NET_TECHNOLOGYTYPE_WEB = "2";
    public static final String NET_TECHNOLOGYTYPE_THRID = "3";
    
    /**
     * These values match the literal "3" and "4" that AppBeanOperate compares technology types
     * against. "3" is also the value of NET_TECHNOLOGYTYPE_THRID.
     */
    public static final String APP_TYPE_LIGHT = "3";//轻应用
    public static final String APP_TYPE_URL_LIGHT = "4";//第三方应用
    
    public static final String APP_TYPE_EXTERNAL = "2";//外部应用
    
    public static final String APPVERSIONID = "appVersionId";
    public static final String APPKEY = "appkey";//当前应用的appkey
    
    // 广播标识符
    public static final String ACTION_LIGHT_ADD = "action_light_add"; // 添加轻应用缓存列表
    /**
     * The value is "action_reg_delete", not "action_light_delete"; receivers match the value, not
     * the constant name.
     */
    public static final String ACTION_LIGHT_DELETE = "action_reg_delete"; // 删除轻应用缓存列表
    public static final String ACTION_HOME_ADD = "action_home_add"; // 首页添加轻应用
    public static final String ACTION_HOME_DELETE = "action_home_delete"; // 首页删除轻应用
    public static final String ACTION_APP_IS_OPENED = "action_app_is_opened"; // 应用已打开
    public static final String ACTION_REG_ADD = "action_reg_add"; // 注册添加轻应用
    public static final String ACTION_NEED_UPDATE = "action_need_update"; // 需要更新
    public static final String ACTION_LIGHT_UNLEGAL = "action_reg_unlegal"; // 非法轻应用
    public static final String ACTION_SINGLE_NEED_UPDATE = "action_single_need_update"; // 单个应用需要更新
    
    /**
     * This is the extra key used with ACTION_REG_ADD, whereas ACTION_LIGHT_ADD sends the key under
     * APPKEY ("appkey").
     */
    public static final String INTENT_APPKEY = "intent_appkey";
    public static final int LIGHT_IS_REGED = 1;//轻应用已注册
    public static final int LIGHT_IS_UNREG = 0;//轻应用未注册
    
    public static final String UPDATETITLE = "updateTitle";
    public static final String UPDATEMESSAGE = "updateMessage";
    
    public static final String ACTION_SHOW_DIALOG = "action_show_dialog"; // 显示对话框
    
    /**
     * A light app counts as installed when this file exists in its root folder.
     */
    public static final String MAIN = "main.xml";
    
    public static final int PAGE_COUNT = 10;
    
    public static final int MAX_COUNT = 1000;
    
}
