/*
 * Returns a random UUID as 32 hexadecimal characters with the hyphens removed.
 */
package com.alritro.nest.utils;

import java.util.UUID;

/***
 * 功能说明：UUID工具
 */
public class UUIDUtils {

    /***
     * 功能说明: 获取IqId唯一标识，对象此iq标识
     * @return
     */
    public static String getIqId() {
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        return id;
    }

}
