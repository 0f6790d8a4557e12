/*
 * Integer states stored as row view tags; onListItemClick compares them to pick download or
 * install.
 */
package com.alritro.nest.plugin;

public class PluginButtonStateUtils {

    /**
     * 下载
     */
    public final static int DOWNLOAD = 1;
    /**
     * 安装
     */
    public final static int INSTALL = 2;
    /**
     * 卸载
     */
    public final static int UNINSTALL = 3;
}
