package com.alritro.meap.core.util;

/**
 * 工具类中的属性常量存储类.
 * 
 */
public class ConstantFile {

    /**
     * gesture相关 保存在sp中的key值常量
     * 
     */
    public static class GESTURESP {

        /** sp_gesture标识一个对应的sp文件名称 */
        public static final String SP_GESTURE = "sp_gesture";
        /** GESTURE:用户是否这时设置手势密码 */
        public static final String KEY_SP_GESTURE_ISFIRST = "isFirst";
        /** 获取手势密码保存的值 */
        public static final String KEY_SP_GESTURE_VALUE = "value";
    }

}
