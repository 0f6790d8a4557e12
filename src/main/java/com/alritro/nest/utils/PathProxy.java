/*
 * Returns the default database path for a user from FilePathUtil with a file separator appended,
 * so a file name can be concatenated directly.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.meap.core.common.utils.FilePathUtil;

import java.io.File;

public class PathProxy {

    /**
     * 
     * 功能说明: 获取数据存储路径
     * @param context
     * @param userName
     * @return
     */
    public static String getDataBasePath(Context context, String userName) {
        String path = FilePathUtil.getDefaultDataBasePath(context, userName);
        return path + File.separator;
    }

}
