package com.alritro.meap.core.common;

/**
 * 定义常量类
 * 
 * 
 */
public class Cst {

    /** 登录信息文件名 */
    public final static String LOGIN_FILENAME = "ns_login_file";

    /** 登录密码 */
    public final static String LOGIN_PASSWORD = "remember_pwd";

    /** 登录用户名 */
    public final static String LOGIN_USERNAME = "remember_name";

    /** 记住用户键 */
    public final static String LOGIN_REMBER_USER = "ns_user_re";

    /** 记住标记值 */
    public final static String LOGIN_REMBER_TRUE = "1";

    /** 默认编码 */
    public final static String CHARSET = "utf-8";
}
