package com.alritro.nest.statistics;

/**
 * 操作的分类
 */
public class OperateCategoryConstant {
    /**
     * 登录
     */
    public static final Integer LOGIN = Integer.valueOf(1);
    /**
     * 打开轻应用
     */
    public static final Integer OPEN_LIGHT_APP = Integer.valueOf(2);
    /**
     * 卸载轻应用
     */
    public static final Integer UNINSTALL_LIGHT_APP = Integer.valueOf(3);
    /**
     * 打开原生应用
     */
    public static final Integer OPEN_NATIVE_APP = Integer.valueOf(4);
    /**
     * 卸载原生应用
     */
    public static final Integer UNINSTALL_NATIVE_APP = Integer.valueOf(5);
    /**
     * 通过Url打开应用
     */
    public static final Integer OPEN_WEB_APP = Integer.valueOf(6);
    /**
     * 应用必备列表
     */
    public static final Integer MUST_APP_LIST = Integer.valueOf(7);
    /**
     * 消息列表
     */
    public static final Integer MESSAGE_LIST = Integer.valueOf(8);
    /**
     * 通讯录(常用联系人)
     */
    public static final Integer COMMON_ADRESS = Integer.valueOf(9);
    /**
     * 通讯录(我的部门)
     */
    public static final Integer MY_DEPARTMENT = Integer.valueOf(10);
    /**
     * 通讯录(所有部门)
     */
    @Deprecated
    public static final Integer ARCHITECTURETREEN = Integer.valueOf(11);
    /**
     * 轻应用商店列表
     */
    public static final Integer APP_STORE_LIST = Integer.valueOf(12);
    /**
     * 下载轻应用
     */
    public static final Integer DOWNLOAD_LIGHT_APP = Integer.valueOf(13);
    /**
     * 下载原生应用
     */
    public static final Integer DOWNLOAD_NATIVE_APP = Integer.valueOf(14);
    /**
     * 轻应用详情页点击次数
     */
    public static final Integer LIGHT_APP_DETAIL = Integer.valueOf(15);
    /**
     * 注销(成功注销)
     */
    public static final Integer LOGOUT = Integer.valueOf(16);

    /**
     * 通讯录搜索
     */
    public static final Integer SEARCH_ADRESS = Integer.valueOf(17);
    /**
     * 消息搜索
     */
    public static final Integer SEARCH_MESSAGE = Integer.valueOf(18);
    /**
     * 应用搜索
     */
    public static final Integer SEARCH_APP = Integer.valueOf(19);
}
