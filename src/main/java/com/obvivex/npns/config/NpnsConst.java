/*
 * Shared string constants: intent extra names and values, the TRUE and FALSE text used for stored
 * flags, and keys named with an NPNS_ prefix.
 */
package com.obvivex.npns.config;

public class NpnsConst {
    /**
     * NpnsPreferences.storeTcpOnly writes its flag as one of these two strings rather than as a
     * boolean.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String MASTER_NAME = "master";
    public static final String SLAVER_NAME = "slaver";
    public static final String CHECK_MASTER = "checkmaster";         // 是否立即请求更改主进程
    public static final String CHECK_MASTER_YES = "yes";         // 是，立即请求更改主进程
    public static final String DELAY_TIME = "delayTime";         // 延时时间
    /**
     * DaemonService uses APP, PACKAGE_NAME, APP_ID and ACCOUNT_ID as extras on its register
     * intent, holding a PendingIntent, a String, an int and a String.
     */
    public static final String APP_ID = "appId";               // AppId
    public static final String APP = "app";                   // 服务的Intent
    public static final String PACKAGE_NAME = "packageName";         // 包的Name
    public static final String ACCOUNT_ID = "accountId";
    public static final String MAIL_ID = "mailId";
    public static final String VERSION = "version";
    /* 是否仅仅通过TCP 发送消息，NPNSKey */
    public static final String NPNS_ONLY_TCP_ID = "NPNS_ONLY_TCP";
    /* 服务器Key */
    public static final String KEY_SERVERIP_ID = "NPNS_SERVERIP_ID";
    public static final String KEY_DNS_ID = "NPNS_DNS_ID";
    /* 端口号key */
    public static final String KEY_TCP_PORT_ID = "NPNS_TCP_PORT";
    public static final String KEY_SERVER_PORT_NUM_ID = "NPNS_SERVER_PORT_NUM";
    public static final String KEY_SERVER_PORT_ID = "NPNS_SERVER_PORT";
    public static final String KEY_ACCOUNT_ID = "NPNS_ACCOUNT_ID";
    public static final String KEY_APP_ID = "NPNS_APP_ID";
    public static final String KEY_CHANNEL_ID = "NPNS_CHANNEL_ID";
}
