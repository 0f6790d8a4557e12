/*
 * Registers this device and app with the gateway and keeps the resulting process-wide state in
 * static fields. init loads the gateway URL from manifest meta-data, the device id, and any app
 * token and salt saved by an earlier registration; launcher calls init first when no context is
 * set yet. A registration runs regDevice, which can chain to regApp through onDeviceRegistered.
 * Each step builds its request with newRequest and sends it through send, which turns success,
 * failure and send exceptions into a RegStep callback posted to the main thread. finish then
 * reports the overall result to the listener, and results are saved in the meap_shared preferences
 * so a later launch can skip device registration.
 */
package com.alritro.meap.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alritro.meap.core.command.NSMeapCommandManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.net.http.response.NSMeapResponseCode;
import com.alritro.meap.core.util.NSMeapLogger;

import org.apache.http.Header;

/**
 * MEAP 平台 SDK 入口：网关地址、设备标识、应用令牌与签名盐、会话，启动时向网关注册设备与应用
 */
public class NSMeapSdk {

	/** 注册类型：只注册设备 */
	public static final int REG_TYPE_DEVICE = 1;
	/** 注册类型：只注册应用 */
	public static final int REG_TYPE_APP = 2;
	/** 注册类型：先注册设备，再注册应用 */
	public static final int REG_TYPE_ALL = 4;

	/** 网关上的注册服务 */
	private static final String REG_INTERFACE = "c.n.m.reg.IReg";
	/**
	 * Method names on the registration interface; newRequest writes one of them into the request
	 * head.
	 */
	private static final String METHOD_REG_DEVICE = "regDevice";
	private static final String METHOD_REG_APP = "regApp";
	private static final String METHOD_MODIFY_PUSH_ID = "modifyPushId";

	private static final String DEVICE_TYPE = "android";

	/** 注册结果与推送标识保存在此SP文件中 */
	private static final String SP_FILE = "meap_shared";
	private static final String SP_KEY_APP_TOKEN = "meap_shared_apptoken";
	private static final String SP_KEY_SALT = "meap_shared_salt";
	/**
	 * Holds the device id that the gateway last accepted; regDevice compares the current id
	 * against it to skip the network call.
	 */
	private static final String SP_KEY_REG_DEVICE = "meap_shared_reg_device";
	/**
	 * Last push token the gateway accepted; a pending token equal to it is not sent again.
	 */
	private static final String SP_KEY_REGID = "meap_shared_regid";
	/**
	 * Pending push token waiting to be reported; it is removed only after a successful report.
	 */
	private static final String SP_KEY_PUSHTOKEN_CHANGED = "meap_shared_pushtoken_changed";
	private static final String SP_KEY_PUSHTOKEN_NEW = "meap_shared_pushtoken_new";

	/**
	 * Every listener and RegStep callback is posted here, so they run on the main thread whatever
	 * thread the HTTP handler calls back on.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private static Context sContext;
	private static String sHttpUrl;
	private static StringEndpoint sDeviceId;
	private static StringEndpoint sAppToken;
	/**
	 * Starts as an empty string so getSalt has a value before init or regApp replaces it.
	 */
	private static String sSalt = "";
	/**
	 * Set by setSession and reset to null by clear.
	 */
	private static String sSession;

	/**
	 * 注册过程回调：onRegPre 在发起时于调用线程执行，onRegMeapSuccess 与 onRegFinish 在结束时于主线程依次调用
	 */
	public interface OnRegMeapListener {
		void onRegPre();

		void onRegMeapSuccess(boolean isRegSuccess, String error);

		void onRegFinish();
	}

	/**
	 * 读取清单中的网关地址、设备标识，以及上次注册保存的应用令牌和盐
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		// Prefers the application context so the static field does not keep the caller's Activity
		// alive.
		sContext = appContext != null ? appContext : context;
		sHttpUrl = AppUtil.getHttpMeapServerHost(sContext);
		sDeviceId = StringEndpoint.get(AppUtil.getDeviceId(sContext));
		String appToken = SharedUtil.getString(sContext, SP_FILE, SP_KEY_APP_TOKEN);
		// An empty stored token is mapped to null, so getAppToken returns null until regApp
		// succeeds.
		sAppToken = TextUtils.isEmpty(appToken) ? null : StringEndpoint.get(appToken);
		sSalt = SharedUtil.getString(sContext, SP_FILE, SP_KEY_SALT);
	}

	/** 网关地址(清单 meta-data MEAP_SERVER_HOST) */
	public static String getHttpUrl() {
		return sHttpUrl;
	}

	/** https 请求同样发往清单中配置的网关地址 */
	public static String getHttpsUrl() {
		return sHttpUrl;
	}

	public static StringEndpoint getDeviceId() {
		return sDeviceId;
	}

	/** 应用注册成功前为 null */
	public static StringEndpoint getAppToken() {
		return sAppToken;
	}

	/** 签名盐，应用注册时由网关下发，之前为空字符串 */
	public static String getSalt() {
		return sSalt;
	}

	public static void setSession(String session) {
		sSession = session;
	}

	/** 应用名称(清单中的 label) */
	public static String getApplicationName() {
		if (sContext == null) {
			return "";
		}
		ApplicationInfo info = sContext.getApplicationInfo();
		return String.valueOf(info.loadLabel(sContext.getPackageManager()));
	}

	/**
	 * 按名称取字符串资源(如 ERR_NO_RESPOND)，找不到时返回空字符串
	 */
	public static String getString(String name) {
		if (sContext == null) {
			return "";
		}
		int id = sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
		return id == 0 ? "" : sContext.getString(id);
	}

	/**
	 * 启动注册：按类型向网关注册设备和/或应用，每次调用只请求一次，失败时由调用方决定是否重试
	 */
	public static void launcher(Context context, int regType, final OnRegMeapListener listener) {
		// init runs only when no context is set, so a second launcher call keeps the URL and token
		// it already loaded.
		if (sContext == null) {
			init(context);
		}
		// Called synchronously on the caller's thread before any request is sent; the other
		// callbacks arrive later on the main thread.
		listener.onRegPre();
		switch (regType) {
			case REG_TYPE_DEVICE:
				regDevice(listener, false);
				break;
			case REG_TYPE_APP:
				regApp(listener);
				break;
			case REG_TYPE_ALL:
				// thenApp is true, so regApp runs only after the device step succeeds; a device
				// failure ends the flow without registering the app.
				regDevice(listener, true);
				break;
			default:
				// Any other value, for example 3, sends nothing and reports success with an empty
				// error.
				finish(listener, true, "");
				break;
		}
	}

	/**
	 * 注册设备；本设备已注册过(本地有记录或网关返回重复注册)时视为成功
	 */
	private static void regDevice(final OnRegMeapListener listener, final boolean thenApp) {
		final String deviceId = AppUtil.getDeviceId(sContext);
		// AppUtil persists the device id, so once this key matches it every later launch skips the
		// device request and goes straight to the next step.
		if (deviceId.equals(SharedUtil.getString(sContext, SP_FILE, SP_KEY_REG_DEVICE))) {
			onDeviceRegistered(listener, thenApp);
			return;
		}
		NSMeapHttpRequest request = newRequest(METHOD_REG_DEVICE);
		request.getBody().putParameter("uniqueDeviceId", StringEndpoint.get(deviceId));
		request.getBody().putParameter("deviceType", StringEndpoint.get(DEVICE_TYPE));
		request.getBody().putParameter("osVersion", StringEndpoint.get(Build.VERSION.RELEASE));
		request.getBody().putParameter("deviceModel", StringEndpoint.get(Build.MODEL));
		request.getBody().putParameter("deviceBrand", StringEndpoint.get(Build.BRAND));
		send(request, new RegStep() {
			@Override
			public void onSuccess(DataBean responseBean) {
				SharedUtil.putString(sContext, SP_FILE, SP_KEY_REG_DEVICE, deviceId);
				onDeviceRegistered(listener, thenApp);
			}

			@Override
			public void onError(int code, String message) {
				// The gateway saying the device is already registered counts as success and is
				// recorded, so the next launch skips the request.
				if (code == NSMeapResponseCode.ERR_REG_DEVICE_DUPLICATE) {
					SharedUtil.putString(sContext, SP_FILE, SP_KEY_REG_DEVICE, deviceId);
					onDeviceRegistered(listener, thenApp);
				} else {
					// Any other error ends the whole flow, including a pending app registration.
					finish(listener, false, message);
				}
			}
		});
	}

	private static void onDeviceRegistered(OnRegMeapListener listener, boolean thenApp) {
		if (thenApp) {
			regApp(listener);
		} else {
			finish(listener, true, "");
		}
	}

	/**
	 * 注册应用，网关返回应用令牌 appToken 与签名盐 salt，保存后供之后的请求使用
	 */
	private static void regApp(final OnRegMeapListener listener) {
		NSMeapHttpRequest request = newRequest(METHOD_REG_APP);
		request.getBody().putParameter("appKey", StringEndpoint.get(AppUtil.getAppKey(sContext)));
		request.getBody().putParameter("appVersion", StringEndpoint.get(AppUtil.getAppVersionName(sContext)));
		request.getBody().putParameter("uniqueDeviceId", StringEndpoint.get(AppUtil.getDeviceId(sContext)));
		request.getBody().putParameter("deviceType", StringEndpoint.get(DEVICE_TYPE));
		send(request, new RegStep() {
			@Override
			public void onSuccess(DataBean responseBean) {
				// A missing response bean, or a missing or empty appToken, is a failure; salt is
				// optional and falls back to an empty string.
				Object appToken = responseBean == null ? null : responseBean.getEndpointValue("appToken");
				if (appToken == null || TextUtils.isEmpty(appToken.toString())) {
					finish(listener, false, getString("ERR_ILLEGAL_RESPONSE"));
					return;
				}
				Object salt = responseBean.getEndpointValue("salt");
				// Memory is updated before persisting, so requests made later in this process use
				// the new token and salt at once.
				sAppToken = StringEndpoint.get(appToken.toString());
				sSalt = salt == null ? "" : salt.toString();
				SharedUtil.putString(sContext, SP_FILE, SP_KEY_APP_TOKEN, appToken.toString());
				SharedUtil.putString(sContext, SP_FILE, SP_KEY_SALT, sSalt);
				finish(listener, true, "");
			}

			@Override
			public void onError(int code, String message) {
				finish(listener, false, message);
			}
		});
	}

	/**
	 * 本地有尚未上报成功的新推送标识时，将其发送给网关；成功后记为已上报
	 */
	public static void hasPushTokenAndSend() {
		if (sContext == null) {
			return;
		}
		final String pushToken = SharedUtil.getString(sContext, SP_FILE, SP_KEY_PUSHTOKEN_CHANGED);
		// Nothing is sent when no token is pending or when the pending token equals the one
		// already reported.
		if (TextUtils.isEmpty(pushToken)
				|| pushToken.equals(SharedUtil.getString(sContext, SP_FILE, SP_KEY_REGID))) {
			return;
		}
		NSMeapHttpRequest request = newRequest(METHOD_MODIFY_PUSH_ID);
		request.getBody().putParameter("pushToken", StringEndpoint.get(pushToken));
		send(request, new RegStep() {
			@Override
			public void onSuccess(DataBean responseBean) {
				// Recording the token and deleting both pending keys makes the next call return
				// early.
				SharedUtil.putString(sContext, SP_FILE, SP_KEY_REGID, pushToken);
				SharedUtil.deleteString(sContext, SP_FILE, SP_KEY_PUSHTOKEN_CHANGED);
				SharedUtil.deleteString(sContext, SP_FILE, SP_KEY_PUSHTOKEN_NEW);
			}

			@Override
			public void onError(int code, String message) {
				// The pending key is left in place, so a later call sends the same token again.
				NSMeapLogger.e("pushtoken上报失败: " + code + " " + message);
			}
		});
	}

	/**
	 * 单步请求的结果，在主线程回调；code 为网关返回码，网络等本地异常时为 -1
	 */
	private interface RegStep {
		void onSuccess(DataBean responseBean);

		void onError(int code, String message);
	}

	/**
	 * Every request targets the gateway URL and the registration interface; the head's device id
	 * is read fresh from AppUtil on each call.
	 */
	private static NSMeapHttpRequest newRequest(String method) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getHttpUrl());
		request.getHead().setInteface(StringEndpoint.get(REG_INTERFACE));
		request.getHead().setMethod(StringEndpoint.get(method));
		request.getHead().setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(sContext)));
		return request;
	}

	private static void send(NSMeapHttpRequest request, final RegStep step) {
		try {
			NSMeapHttpClient client = new NSMeapHttpClient(sContext);
			client.post(request, new NSMeapDataBeanHttpResponseHandler(request, sContext) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, Object object) {
					super.onSuccess(statusCode, headers, object);
					// Any parsed result that is not an NSMeapHttpResponse is reported with code -1
					// and the illegal-response text.
					if (!(object instanceof NSMeapHttpResponse)) {
						postError(step, -1, getString("ERR_ILLEGAL_RESPONSE"));
						return;
					}
					final NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					int code = response.getHead().getCode().getValue();
					DataBean errorBean = response.getBody().getErrorBean();
					// Success needs both the success code and no error bean; a success code that
					// arrives with an error bean goes down the error path with that bean's
					// message.
					if (code == NSMeapHttpResponse.RESPONSE_CODE_SUCCESS && errorBean == null) {
						MAIN_HANDLER.post(new Runnable() {
							@Override
							public void run() {
								step.onSuccess(response.getBody().getResponseBean());
							}
						});
					} else {
						// The text comes from the error bean's message endpoint; when there is
						// none, postError picks a fallback.
						Object message = errorBean == null ? null : errorBean.getEndpointValue("message");
						postError(step, code, message == null ? null : message.toString());
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					// A server error exception carries the gateway's own code, so callers such as
					// regDevice can match codes like the duplicate-device one; any other failure
					// uses -1.
					if (error instanceof NSMeapHttpServerErrorException) {
						NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) error;
						postError(step, e.serverCode, e.message);
					} else {
						postError(step, -1, error == null ? null : error.getMessage());
					}
				}
			});
		} catch (Exception e) {
			NSMeapLogger.e("注册请求发送失败: " + e);
			postError(step, -1, e.getMessage());
		}
	}

	/**
	 * 没有错误信息时按返回码取默认提示，仍没有时用网络异常提示
	 */
	private static void postError(final RegStep step, final int code, String message) {
		// Fallback chain, for example code -1 with a null message: first
		// NSMeapResponseCode.getErrorCode(-1), and if that is empty, the ERR_INTERNAL_NETWORK
		// string resource.
		if (TextUtils.isEmpty(message)) {
			message = NSMeapResponseCode.getErrorCode(code);
		}
		if (TextUtils.isEmpty(message)) {
			message = getString("ERR_INTERNAL_NETWORK");
		}
		final String error = message;
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				step.onError(code, error);
			}
		});
	}

	/**
	 * Both callbacks are in one runnable, so onRegMeapSuccess always runs immediately before
	 * onRegFinish.
	 */
	private static void finish(final OnRegMeapListener listener, final boolean success, final String error) {
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegMeapSuccess(success, error);
				listener.onRegFinish();
			}
		});
	}

	/**
	 * 丢弃本次会话标识(界面暂停时调用)
	 */
	public static void clear() {
		sSession = null;
	}

	/**
	 * 处理推送来的消息：content 为消息地址时作为推送消息分发，否则按其中的指令列表(ins)分发；
	 * 指令管理器尚未创建时丢弃
	 */
	public static void disposePNMessage(DataBean dataBean) {
		NSMeapCommandManager manager = NSMeapCommandManager.get();
		// The message is only logged and dropped when there is no bean or the command manager has
		// not been created.
		if (dataBean == null || manager == null) {
			NSMeapLogger.e("推送消息未处理: " + dataBean);
			return;
		}
		Object content = dataBean.getEndpointValue("content");
		// A content endpoint makes the bean a URL message; without one the whole bean is
		// dispatched as a command list.
		if (content != null) {
			manager.dispenseMessage(URL.valueOf(content.toString()));
		} else {
			manager.dispenseCommand(dataBean);
		}
	}
}
