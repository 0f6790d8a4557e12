/*
 * Builds a log-upload request for the IManager interface's insertAppLog method. The device id goes
 * into the head and is repeated as a body parameter. The body also carries the app key, device IP,
 * log code, log level and log content, all passed through unchanged.
 */
package com.alritro.meap.widget.feedback;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * 异常/反馈日志信息
 */
public class UploadTrackInfoRequest extends NSMeapHttpRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Activity的上下文
	 * @param deviceIp
	 *            设备Ip
	 * @param logCode
	 *            日志编号
	 * @param logLevel
	 *            日志级别
	 * @param logContext
	 *            日志内容
	 */
	public UploadTrackInfoRequest(Context context, String deviceIp,
			String logCode, String logLevel, String logContext) {
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.manager.api.IManager")
				.setMethod("insertAppLog");
		// The caller supplies the IP, code, level and content; only the app key and device id come
		// from AppUtil.
		getBody().putParameter("appKey", AppUtil.getAppKey(context))
				.putParameter("deviceId", AppUtil.getDeviceId(context))
				.putParameter("deviceIp", deviceIp)
				.putParameter("logCode", logCode)
				.putParameter("logLevel", logLevel)
				.putParameter("logContext", logContext);

	}
}
