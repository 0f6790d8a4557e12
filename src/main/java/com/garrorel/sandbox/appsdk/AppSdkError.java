/*
 * Tracks one process-wide last error code and a fallback message in static fields. When the
 * message is read, it turns the negative error constants into fixed Chinese texts.
 */
package com.garrorel.sandbox.appsdk;

import java.util.HashMap;
import java.util.Map;

public class AppSdkError {
    public static final int EXCEPTION = -2;
    public static final int FAILED = -1;
    private static int mLastErrorCode;
    private static String mLastErrorMsg;
    public static final int METADATA_ERROR = -4;
    /**
     * Filled inside getMsg on each call rather than in the static block; it only ever holds the
     * five negative codes, so 0 and unknown codes look up null.
     */
    private static Map<Integer, String> map;
    public static final int NOT_INIT_ERROR = -5;
    public static final int PARAM_ERROR = -3;
    public static final int SUCCESS = 0;

    static {
        AppSdkError.mLastErrorCode = 0;
        AppSdkError.mLastErrorMsg = "Success";
        AppSdkError.map = new HashMap<Integer, String>();
    }

    public static void clearLastError() {
        AppSdkError.mLastErrorCode = 0;
        AppSdkError.mLastErrorMsg = "Success";
    }

    public static int getLastErrorCode() {
        return AppSdkError.mLastErrorCode;
    }

    /**
     * Example: after setLastErrorCode(-3) this returns the parameter-format text, while code 0 or
     * an unlisted code such as -9 returns mLastErrorMsg, which is Success.
     */
    public static String getLastErrorMsg() {
        final String msg = getMsg(AppSdkError.mLastErrorCode);
        if(msg == null) {
            return AppSdkError.mLastErrorMsg;
        }
        return msg;
    }

    private static String getMsg(final int i) {
        AppSdkError.map.put(AppSdkError.FAILED, "失败");
        AppSdkError.map.put(AppSdkError.EXCEPTION, "异常");
        AppSdkError.map.put(AppSdkError.METADATA_ERROR, "沙箱应用meta-data缺失, 请在AndroidManifest.xml添加");
        AppSdkError.map.put(AppSdkError.PARAM_ERROR, "参数格式错误");
        AppSdkError.map.put(AppSdkError.NOT_INIT_ERROR, "AppSdk未初始化");
        return AppSdkError.map.get(i);
    }

    /**
     * Changes only the code; the stored message is left as it was and is only consulted for codes
     * outside the table.
     */
    public static void setLastErrorCode(final int mLastErrorCode) {
        AppSdkError.mLastErrorCode = mLastErrorCode;
    }
}
