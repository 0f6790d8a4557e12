/*
 * Builds a log-query request for the IManager interface's staticAppLog method. The head carries
 * the device id. The body carries the app key plus log code, log level, group level and group
 * code, all passed through unchanged. The feedback activity sends it with empty code and level and
 * "1" for both group fields.
 */
package com.alritro.meap.widget.feedback;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * 查询日志信息
 *
 */

public class GetTrackInfoRequest extends NSMeapHttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * 构造器
     *
     * @param context
     *            Activity的上下文
     * @param logCode
     *            日志编号
     * @param logLevel
     *            日志级别
     * @param groupLevel
     *            分组级别
     * @param groupCode
     *            分组规则
     */
    public GetTrackInfoRequest(Context context, String logCode,
            String logLevel, String groupLevel, String groupCode) {
        getHead().setDeviceId(AppUtil.getDeviceId(context))
                .setInteface("com.alritro.meap.manager.api.IManager")
                .setMethod("staticAppLog");
        getBody().putParameter("appKey", AppUtil.getAppKey(context))
                .putParameter("logCode", logCode)
                .putParameter("logLevel", logLevel)
                .putParameter("groupLevel", groupLevel)
                .putParameter("groupCode", groupCode);

    }

}
