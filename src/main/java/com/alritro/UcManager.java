package com.alritro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.inflater.JsonInflater;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread.NSMeapOnStateChangeListener;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest.RequestBody;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest.RequestHead;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse.ResponseBody;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse.ResponseHead;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.SPKey;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.util.FileUtil;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.LogUtils;
import com.alritro.util.MD5;
import com.alritro.util.SharedUtil;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心SDK
 */
public class UcManager {

	public static String REQUEST_BASE_URL; // 请求地址
	public static String INTERFACE = "com.alritro.meap.api.user.service.IUserCenterAPIService";
	public static String INTERFACE_IM_USER = INTERFACE;
	public static String DOWNLOAD_URL = ""; // 下载、上传文件地址
	public static String HTML_URL = ""; // 由文件地址去掉末尾4个字符得到的页面地址

	public static final int MSG_WHAT_CHANGE_PASSWORD = 10001; // 修改密码
	public static final int MSG_WHAT_ALTER_USER_INFO = 10002; // 修改用户信息
	public static final int MSG_WHAT_UPLOAD_USER_FILE = 10003; // 上传头像
	public static final int MSG_WHAT_ALTER_FRIEND_INFO = 10005; // 修改常用联系人信息
	public static final int MSG_WHAT_INIT_CHECK = 10006; // 初始化常用联系人
	public static final int MSG_WHAT_SUCCESS = 10007; // 操作成功
	public static final int MSG_WHAT_ERROR = 10008; // 操作失败

	public static final int MSG_WHAT_CHECK_ERROR = 10009; // 初始化通讯录
	public static final int MSG_WHAT_CHECK_SUCCESS = 10010; // 初始化通讯录
	public static final int MSG_WHAT_CHECK_PUBLIC_SUCCESS = 10011; // 初始化公众号
	public static final int MSG_WHAT_INIT_DATA = 100; // 共有数据
	public static final int MSG_WHAT_INIT_USER = 101; // 单个数据
	public static final int MSG_WHAT_USER_IS_ACTIVE = 202; // 账号是否激活返回操作

	public static final int MSG_WHAT_SUER_CENTRE_1001 = 1001; // 用户中心报错代码
	public static final int MSG_WHAT_SUER_CENTRE_1007 = 1007; // 用户中心报错代码
	public static final int MSG_WHAT_SUER_CENTRE_1002 = 1002; // 用户中心报错代码
	public static final int MSG_WHAT_SUER_CENTRE_1008 = 1008; // 用户中心报错代码
	public static final int MSG_WHAT_SUER_CENTRE_1004 = 1004; // 用户中心报错代码

	public static final int MSG_WHAT_USER_CENTRE_EXCEPTION_CONNECT = 90000; // 用户中心异常(连接异常)
	public static final int MSG_WHAT_USER_CENTRE_EXCEPTION_CONNECT_TIMEOUT = 90001; // 用户中心异常(连接超时)

	public static final int MSG_DOWOLOAD_PROGRESS = 201; // 下载进度
	public static final int MSG_START_DOWNLOAD = 200; // 开始下载
	public static final int MSG_WHAT_DOWNLOAD_SUCCESS = 500; // 下载成功
	public static final int MSG_WHAT_UPLOAD_SUCCESS = 300; // 上传成功

	public static final int MSG_WHAT_USER_LOGIN_FAILURE = 201201; // 登录失败
	public static final int MSG_WHAT_USER_LOGIN_SUCCESS = 100100; // 登录成功

	public static String CONTACTS_DB_NAME = "user.db";
	public static String DEPARTMENT_DB_NAME = "department.db";
	public static String CONTACTS_DB_STAR_NAME = "staruser.db";
	public static String FILE_DB_NAME = "file.db";
	public static int TIMEOUTCODE = 2002;
	private String userNid;
	private NSMeapDownLoadThread nsMeapDownLoadThread;
	private long deptFileSize;
	private String deptListToken;
	private long deptStatFileSize;
	private String deptStatToken;
	private long userFileSize;
	private long userListCount;
	private String userListToken;

	private static UcManager ucManager;
	private static Context context;
	private static int once_add = 200;

	// 初始化SDK及文件服务地址
	private UcManager(Context context) {
		NSMeapSdk.init(context);

		Object object = AppUtil.getAppMetaData(context, "HTTP_FILE_CENTRE");
		DOWNLOAD_URL = (String) object;
		HTML_URL = DOWNLOAD_URL.substring(0, DOWNLOAD_URL.length() - 4) + "/";
		LogUtils.i("DOWNLOAD_URL :: " + DOWNLOAD_URL);
		LogUtils.i("HTML_URL :: " + HTML_URL);
	}

	/**
	 * 得到当前用户userNid
	 * 
	 * @return String userNid
	 */
	public String getUserNid() {
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME,
					"nid");
		}
		return userNid;
	}

	// 更改当前nid
	public void setUserNid(String userNID) {
		userNid = userNID;
	}

	/**
	 * 得到对应的请求url
	 * 
	 * @return String REQUEST_BASE_URL
	 */
	public String getRequestUrl() {
		Object object = AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		REQUEST_BASE_URL = (String) object;
		return REQUEST_BASE_URL;
	}

	public void setRequestUrl(String url) {
		REQUEST_BASE_URL = url;
		SharedUtil.putString(context, "FilePath", "url", url);
	}

	public void setShareDBVersion(int userid) {
		SharedUtil.putInt(context, "db_version_save",
				SharedUtil.getString(context, SPKey.FILENAME, "nid")
						+ "db_version", userid);
	}

	// 清除从服务端获取的dbVersion
	public void clearShareDBVersion() {
		SharedUtil.clear(context, "db_version_save");
	}

	// 获取dbVersion
	public int getShareDBVersion() {
		return SharedUtil.getInt(context, "db_version_save",
				SharedUtil.getString(context, SPKey.FILENAME, "nid")
						+ "db_version");
	}

	public void setPasswordLevel(String passwordStrategy) {
		SharedUtil.putString(context, "FilePath",
				SharedUtil.getString(context, SPKey.FILENAME, "nid")
						+ "password_level", passwordStrategy);
	}

	public String getPasswordLevel() {
		return SharedUtil.getString(context, "FilePath",
				SharedUtil.getString(context, SPKey.FILENAME, "nid")
						+ "password_level");
	}

	/**
	 * 获取失效时长
	 */
	public long getTimeOut() {
		return SharedUtil.getLong(context, "imusername", "timeout");
	}

	/**
	 * 获取登录时的时间
	 */
	public long getLoginTime() {
		return SharedUtil.getLong(context, "imusername", "time");
	}

	public String getDatabasePath() {
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME,
					"nid");
		}

		String dataBasePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "database";
		return dataBasePath;
	}

	public String getMessageDatabasePath() {
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		}
		if(TextUtils.isEmpty(userNid)){
			return null;
		}
		return UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "message";
	}

	public String getOwnPath() {
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME,
					"nid");
		}
		String path = UcFilePathUtil.getCompanyPath(context) + File.separator
				+ userNid;
		return path;
	}

	/**
	 * 返回公司目录/nid/file
	 * @return
	 */
	public String getTargetFilePath() {
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String targetFilePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "file";

		File file = new File(targetFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return targetFilePath;
	}

	public String getTargetDatebasePath() {
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String targetFilePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "database";

		File file = new File(targetFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return targetFilePath;
	}

	/**
	 * 返回公司目录/nid/wav
	 * 
	 * @return
	 */
	public String getTargetWavPath() {
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String targetFilePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "wav";

		File file = new File(targetFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return targetFilePath;
	}

	/**
	 * 返回公司目录/nid/image
	 * 
	 * @return
	 */
	public String getTargetImagePath() {
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String targetFilePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "image";

		File file = new File(targetFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return targetFilePath;
	}

	/**
	 * 返回公司目录/nid/Pictures
	 * 
	 * @return
	 */
	public String getTargetPicturePath() {
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String targetFilePath = UcFilePathUtil.getCompanyPath(context)
				+ File.separator + userNid + File.separator + "Pictures";

		File file = new File(targetFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return targetFilePath;
	}

	/**
	 * 获取通讯录文件的下载目录
	 * 
	 * @return
	 */
	public String getOrganizationFilePath() {
		String organizationPath = UcFilePathUtil.getDefaultFilePath(context);
		return organizationPath;
	}

	/**
	 * 通过file  token获取下载地址
	 * 
	 * @return url
	 */
	public static String getDownloadUrl(Context context, String fileToke) {
		String url = DOWNLOAD_URL;
		StringBuffer urls = new StringBuffer(url);
		urls.append("?").append("handler=download").append("&token=")
				.append(fileToke);
		return urls.toString();
	}

	/**
	 * 返回UcManager唯一实例
	 * 
	 * @param context
	 * @return UcManager
	 */
	public static UcManager getInstance(Context context) {
		if (null == ucManager) {
			ucManager = new UcManager(context);
		}
		UcManager.context = context;
		return ucManager;
	}

	/**
	 * 判断是否已经下载数据库
	 * 
	 * @return boolean
	 */
	public boolean isDataBaseExists() {
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME,
					"nid");
		}
		String filePath = UcFilePathUtil.getDefaultDataBasePath(context)
				+ File.separator + userNid + File.separator + CONTACTS_DB_NAME;
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 删除数据库
	 */
	public void deleteDB() {
		closeDatabase();
		String filePath = UcFilePathUtil.getDefaultDataBasePath(context)
				+ File.separator + userNid + File.separator + CONTACTS_DB_NAME;
		File file = new File(filePath);
		FileUtil.RecursionDeleteFile(file);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		UcLibrayDBUtils.getInstance(context).close();

	}

	/**
	 * 更新dbversion
	 * 
	 * @param dbVersion
	 * @param handler
	 */
	private void updateDBVerson(String dbVersion, Handler handler) {
		UcLibrayDBUtils.getInstance(context).updateDBVersion(dbVersion);
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_SUCCESS;
			msg.obj = "success";
			handler.sendMessage(msg);
		}
	}

	/**
	 * 保存dbversion
	 * 
	 * @param dbVersion
	 * @param handler
	 */
	private void saveDBVerson(String dbVersion, Handler handler) {
		UcLibrayDBUtils.getInstance(context).saveDBVersion(dbVersion);
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_SUCCESS;
			msg.obj = "success";
			handler.sendMessage(msg);
		}
	}

	// 按公司id与服务器地址设置本地文件路径
	private void initFilePathDatas(String companyId, String ip) {
		SharedUtil.putString(context, "FilePath", "companyId",
				MD5.MD5Hashing(companyId));
		String fileIP = ip.replace("http://", "").replace(".", "_");
		SharedUtil.putString(context, "FilePath", "ip", fileIP);
		UcFilePathUtil.setCompanyPath(context, MD5.MD5Hashing(companyId));
		FilePathUtil.setCompanyPath(context, MD5.MD5Hashing(companyId));
		UcFilePathUtil.setDataBasePath(context);
	}

	/**
	 * 检查服务端dbversion版本
	 * 
	 * @param stateCode
	 * @param compnayId
	 * @param handler
	 */
	public void checkDbVersion(String stateCode, String compnayId,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("checkVersion"));
		head.setDeviceId(StringEndpoint.get(stateCode));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(compnayId));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {
								List<DataBean> dataBeans = dataBean
										.getListDataBean("UserVersion");
								if (null != dataBeans && dataBeans.size() > 0) {
									int versionNumber = (Integer) dataBeans
											.get(0).getEndpointValue(
													"versionNumber");
									int currentNumber = getShareDBVersion();
									if (currentNumber == -1
											|| versionNumber > currentNumber) {
										Message msg = new Message();
										msg.what = 1000;
										msg.obj = versionNumber;
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步通讯录数据文件
	 * 
	 * @param versionCode
	 * @param companyId
	 * @param ssoToken
	 * @param stateCode
	 * @param handler
	 */
	public void syncDataFile(final int versionCode, String companyId,
			String ssoToken, String stateCode, final Handler handler) {
		if (versionCode != getShareDBVersion()) {
			NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
			httpRequest.setUrl(getRequestUrl());
			RequestHead head = httpRequest.getHead();
			head.setInteface(StringEndpoint.get(INTERFACE));
			head.setMethod(StringEndpoint.get("syncDataFile"));
			head.setDeviceId(StringEndpoint.get(stateCode));

			RequestBody body = httpRequest.getBody();
			body.putParameter("agencyCode", StringEndpoint.get(companyId));
			body.putParameter("ssoTicket", StringEndpoint.get(ssoToken));
			body.putParameter("versionNumber",
					IntegerEndpoint.get(-1));
			NSMeapLogger.e("syncDataFile: " + "agencyCode:"
					+ StringEndpoint.get(companyId) + "versionNumber:"
					+ IntegerEndpoint.get(-1));
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			try {
				client.post(httpRequest, new HttpResponseHandler(httpRequest,
						context) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							Object object) {
						super.onSuccess(statusCode, headers, object);
						NSMeapHttpResponse response = (NSMeapHttpResponse) object;
						ResponseHead head = response.getHead();
						int code = head.getCode().getValue();
						if (code == 0) {
							ResponseBody body = response.getBody();
							if (null != body) {
								DataBean dataBean = body.getResponseBean();
								if (null != dataBean) {
									List<DataBean> dataBeans = dataBean
											.getListDataBean("userSyncAllFiles");
									if (null != dataBeans
											&& dataBeans.size() > 0) {
										List<DataBean> beans = dataBeans.get(0)
												.getListDataBean("UserInfoFile");
										if (null != beans) {
											final List<String> paths = new ArrayList<String>();
											for (int i = 0; i < beans.size(); i++) {
												final String token = (String) beans
														.get(i)
														.getEndpointValue(
																"fileToken");
												final String type = (String) beans
														.get(i)
														.getEndpointValue(
																"fileType");
												final int version = (Integer) beans
														.get(i)
														.getEndpointValue(
																"versionEnd");
												NSMeapLogger.e("!~begin~download~~~",
														token
																+ "~~type="
																+ type);
												NSMeapLogger.e("post onSuccess: "
														+ "type:"
														+ type
														+ "version:"
														+ version
														+ "token:"
														+ token);
												if ("agency".equals(type) || "user".equals(type)) {// 下载部门与人员文件，成功后解析并写入版本号
													downloadFile(
															getDownloadUrl(
																	context,
																	token),
															new NSMeapOnStateChangeListener() {

																@Override
																public void onWaiting(
																		String url) {

																}

																@Override
																public void onStart(
																		String url,
																		String filetoken) {
																}

																@Override
																public void onLoading(
																		String url,
																		int total,
																		int progress,
																		int rate) {

																}

																@Override
																public void onStop(
																		String url) {

																}

																@Override
																public void onSuccess(
																		String url,
																		String filePaths,
																		final String filetoken) {
																	paths.add(filePaths
																			+ "#"
																			+ type);
																	NSMeapLogger
																			.e("~~download success~~~",
																					filePaths
																							+ "#"
																							+ type);
																	for (int i = 0; i < paths
																			.size(); i++) {
																		String[] split = paths
																				.get(i)
																				.split("#");
																		checkResponse(
																				split[0],
																				split[1]);
																	}
																	handler.sendEmptyMessage(100);
																	NSMeapLogger
																			.e("!!!!!!!~~begin",
																					"aa");
																	if ("agency"
																			.equals(type)
																			|| "user"
																					.equals(type)) {
																		setShareDBVersion(version);
																	} else {
																		setShareDBVersion(versionCode);
																	}
																}

																@Override
																public void onFailure(
																		String url,
																		String error) {
																	NSMeapLogger
																			.e("downLoad_onFailure: "
																					+ "error:"
																					+ error);
																	handler.sendEmptyMessage(200);
																}
															});

												}
											}

										}
									}

								}
							}
						}
					}

					@Override
					public void onFailure(Exception error, String content) {
						super.onFailure(error, content);
						handler.sendEmptyMessage(200);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 登录，用户成功登录
	 * <p>
	 * 调用此接口，获取localuser，company
	 * 
	 * @param deviceId
	 * @param userAccount
	 * @param password
	 * @param companyId
	 * @param ip
	 * @param handler
	 */
	public void login(String deviceId, String userAccount, String password,
			String companyId, String ip, final Handler handler) {
		NSMeapLogger.i("ip :: " + ip);
		initFilePathDatas(companyId, ip);

		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
		head.setMethod(StringEndpoint.get("login"));
		head.setDeviceId(StringEndpoint.get(deviceId));

		RequestBody body = httpRequest.getBody();
		body.putParameter("userName", StringEndpoint.get(userAccount));
		body.putParameter("password", StringEndpoint.get(password));
		body.putParameter("tenantId", StringEndpoint.get(companyId));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {// 是否成功
						ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {

								// 返回body中的map对象信息
								Map<String, Object> map = new HashMap<String, Object>();
								Map<String, Object> mapParamsUser = new HashMap<String, Object>();
								Map<String, Object> mapUserSecurityStrategy = new HashMap<String, Object>();

								DataBean passwordBean = dataBean
										.getDataBean("UserSecurityStrategy");
								if (passwordBean != null) {
									String passwordStrategy = (String) passwordBean
											.getEndpointValue("passwordStrategy");
									if (!TextUtils.isEmpty(passwordStrategy)) {
										setPasswordLevel(passwordStrategy);
										mapUserSecurityStrategy.put(
												"passwordStrategy",
												passwordStrategy);
									}
									map.put("UserSecurityStrategy",
											mapUserSecurityStrategy);
								}
								// 获取登陆用户信息
								List<DataBean> userInfoList = dataBean
										.getListDataBean("UserAccount");
								if (userInfoList != null) {
									if (userInfoList.size() > 0) {
										User user = new User();
										DataBean bean = userInfoList.get(0);
										user = JsonInflater.getUser(bean);
										userNid = user.getUserNID();
										SharedUtil.putString(context, SPKey.FILENAME, "nid", userNid); // per-user keys (password level) follow the user signing in
										if (mapUserSecurityStrategy.get("passwordStrategy") != null) setPasswordLevel((String) mapUserSecurityStrategy.get("passwordStrategy"));
										boolean isBind = (Boolean) bean
												.getEndpointValue("bindStatus");
										map.put("isBind", isBind);

										mapParamsUser.put("userId", userNid);

										mapParamsUser
												.put("SSOTicket",
														(String) dataBean
																.getDataBean(
																		"ssoCertification")
																.getEndpointValue(
																		"access_token"));
										mapParamsUser
												.put("timeout",
														(Long) dataBean
																.getDataBean(
																		"ssoCertification")
																.getEndpointValue(
																		"expires_in"));

										mapParamsUser.put("userName",
												user.getName());
										map.put("userInfo", mapParamsUser);

										// 将当前用户更新到数据库
										UcLibrayDBUtils.getInstance(context)
												.saveOrUpdateUser(user);
										// 将当前userExpand更新到数据库
										UserExpand userExpand = JsonInflater
												.getUserExpand(bean);
										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils()
													.saveOrUpdate(userExpand);
										} catch (DbException e1) {
											e1.printStackTrace();
										}

										// 将当前用户所在的部门信息更新到数据库
										List<DataBean> positionInfoList = dataBean
												.getListDataBean("jobInfos");
										if (positionInfoList != null) {
											if (positionInfoList.size() > 0) {
												DataBean bean1 = positionInfoList
														.get(0);
												List<DataBean> positionList = bean1
														.getListDataBean("UserAgencyJob");
												if (positionList != null) {
													if (positionList.size() > 0) {
														// 更新部门，判断删除本地部门
														UcLibrayDBUtils
																.getInstance(
																		context)
																.deleteUserDept(
																		userNid);
														for (int i = 0; i < positionList
																.size(); i++) {
															UserDeparment userDeparment = JsonInflater
																	.getUserDepartment(
																			positionList
																					.get(i),
																			userNid);
															// 将当前部门信息更新到数据库
															UcLibrayDBUtils
																	.getInstance(
																			context)
																	.saveOrUpdateUserDept(
																			userDeparment);
														}
													}
												}
											}
										}

										// 获取当前用户所有的公司信息
										List<DataBean> companyInfoList = dataBean
												.getListDataBean("organization");
										if (companyInfoList != null) {
											for (int k = 0; k < companyInfoList
													.size(); k++) {
												DataBean bean1 = companyInfoList
														.get(k);
												List<Company> companies = new ArrayList<Company>();
												List<DataBean> companyList = bean1
														.getListDataBean("UserAgency");
												// 设置公司信息
												if (companyList != null) {
													if (companyList.size() > 0) {
														for (int i = 0; i < companyList
																.size(); i++) {
															DataBean b = companyList
																	.get(i);
															Company company = new Company();
															company.setCompanyAlias(b
																	.getEndpoint(
																			"agencyCode")
																	.toString());
															company.setCompanyId(b
																	.getEndpoint(
																			"agencyId")
																	.toString());
															company.setCompanyName(b
																	.getEndpoint(
																			"agencyName")
																	.toString());
															company.setCompanyPhone(b
																	.getEndpoint(
																			"agencyPhone")
																	.toString());

															Department dt = JsonInflater
																	.getDepartment(b);
															// 将当前部门信息更新到数据库
															Department d = UcLibrayDBUtils
																	.getInstance(
																			context)
																	.getDepartment(
																			dt.getDeptNID());
															if (d != null) {
																dt.setTime(d
																		.getTime());
															}
															UcLibrayDBUtils
																	.getInstance(
																			context)
																	.alterDepartmentInfo(
																			dt);

															companies
																	.add(company);
														}
													}
												}

												map.put("Company", companies);
											}
										}
										Message message = handler
												.obtainMessage();
										message.what = MSG_WHAT_USER_LOGIN_SUCCESS;
										message.obj = map;
										handler.sendMessage(message);
									} else {
										Message msg = handler.obtainMessage();
										msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
										msg.obj = new Exception("返回数据内容为空");
										handler.sendMessage(msg);
									}
								} else {
									Message msg = handler.obtainMessage();
									msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
									msg.obj = new Exception("返回数据内容为空");
									handler.sendMessage(msg);
								}

							} else {
								Message msg = handler.obtainMessage();
								msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
								msg.obj = new Exception("返回数据内容为空");
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
							msg.obj = new Exception("返回数据内容为空");
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
						msg.obj = new Exception("返回数据内容为空");
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Log.e("error", error.getMessage() + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
					if ("ERR_SERVICE_INTERNEL_EXCEPTION".equals(error
							.getMessage())) {
						msg.obj = "登陆用户中心失败";
					} else {
						msg.obj = new Exception(error.getMessage());
					}
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
			msg.obj = new Exception(e.getMessage());
			handler.sendMessage(msg);
		}
	}

	/**
	 * 请求激活验证码
	 * 
	 * @param companyAlias
	 * @param userName
	 * @param userMobile
	 * @param handler
	 */
	public void requestCaptcha(
			String companyAlias,
			String userName,
			String userMobile,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.api.IUserCenterAPIService"));
		head.setMethod(StringEndpoint.get("getCaptcha"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("companyAlias", StringEndpoint.get(companyAlias));
		body.putParameter("userName", StringEndpoint.get(userName));
		body.putParameter("userMobile", StringEndpoint.get(userMobile));
		body.putParameter("captchaType", StringEndpoint.get("active"));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							LogUtils.e("请求验证码返回报文："
									+ response.getBody().getResponseBean()
											.toJson());
							Message msgMessage = handler.obtainMessage();
							msgMessage.what = 223;
							msgMessage.obj = true;
							handler.sendMessage(msgMessage);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 201;
							msg.obj = new Exception("返回数据内容为空");
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = "验证码请求失败";
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 201;
			msg.obj = new Exception("服务端异常");
			handler.sendMessage(msg);
		}

	}

	/**
	 * 验证验证码
	 * 
	 * @param companyAlias
	 * @param userName
	 * @param captcha
	 * @param handler
	 */
	public void checkAutocode(
			String companyAlias,
			String userName,
			String captcha,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("checkCaptcha"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("companyAlias", StringEndpoint.get(companyAlias));
		body.putParameter("userName", StringEndpoint.get(userName));
		body.putParameter("captcha", captcha);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							LogUtils.e("验证验证码是否正确返回报文："
									+ response.getBody().getResponseBean()
											.toJson());
							ResponseBody body = response.getBody();
							IEndpoint isActive = body.getResponseBean()
									.getEndpoint("isActive");
							if (null == isActive) {
								Message msg = handler.obtainMessage();
								msg.what = 100;
								msg.obj = false;
								handler.sendMessage(msg);
							} else {
								if ("1".equals(isActive.toString())) {
									Message msg = handler.obtainMessage();
									msg.what = 100;
									msg.obj = true;
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = 100;
									msg.obj = false;
									handler.sendMessage(msg);
								}
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1000;
							msg.obj = new Exception("返回数据内容为空");
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						msg.obj = "验证码请求失败";
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception("服务端异常");
			handler.sendMessage(msg);
		}
	}

	/**
	 * 忘记密码请求验证码
	 * 
	 * @param companyAlias
	 * @param userName
	 * @param userMobile
	 * @param handler
	 */
	public void findPassword(
			String companyAlias,
			String userName,
			String userMobile,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getCaptcha"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(companyAlias));
		body.putParameter("userName", StringEndpoint.get(userName));
		body.putParameter("userMobile", StringEndpoint.get(userMobile));
		body.putParameter("captchaType", StringEndpoint.get("password"));
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							DataBean dataBean = response.getBody()
									.getResponseBean();
							DataBean passwordBean = dataBean
									.getDataBean("UserSecurityStrategy");
							if (passwordBean != null) {

								String passwordStrategy = (String) passwordBean
										.getEndpointValue("code");
								if (!TextUtils.isEmpty(passwordStrategy)) {
									setPasswordLevel(passwordStrategy);

								}

							}
							if (dataBean.getEndpoint("captcha") == null) {
								Message msg = handler.obtainMessage();
								msg.what = 201;
								msg.obj = "验证码请求失败";
								handler.sendMessage(msg);
							} else {
								LogUtils.e("返回报文："
										+ response.getBody().getResponseBean()
												.toJson());
								String captcha = response.getBody()
										.getResponseBean().getEndpoint(
												"captcha").toString();
								Message msgMessage = handler.obtainMessage();
								msgMessage.what = 224;
								msgMessage.obj = captcha;
								handler.sendMessage(msgMessage);
							}
						}
					} else if (code == 1004) {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = "用户信息未找到!";
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = "验证码请求失败";
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					Message msg = handler.obtainMessage();
					msg.what = 201;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 201;
			msg.obj = "服务端异常";
			handler.sendMessage(msg);
		}

	}

	/** 根据旧密码设置新密码 **/
	public void settingPwd(String companyName, String userAccount,
			String mobilePhone, String password, String ConfirmPassword,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("editPassword"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(companyName));
		body.putParameter("userName", StringEndpoint.get(userAccount));
		body.putParameter("oldPassword",
				StringEndpoint.get(MD5.MD5Hashing(mobilePhone)));
		body.putParameter("newPassword",
				StringEndpoint.get(MD5.MD5Hashing(password)));
		body.putParameter("confirmPassword",
				StringEndpoint.get(MD5.MD5Hashing(ConfirmPassword)));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							LogUtils.e("设置密码是否成功返回报文："
									+ response.getBody().getResponseBean()
											.toJson());

							Message msg = handler.obtainMessage();
							msg.what = 100;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 200;
							msg.obj = new Exception("返回数据内容为空");
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 200;
						msg.obj = "设置密码失败";
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = handler.obtainMessage();
					msg.what = 300;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception("服务端异常");
			handler.sendMessage(msg);
		}
	}

	/** 忘记密码 根据验证码设置密码 **/
	public void settingPwdByCaptcha(
			String companyName,
			String userAccount,
			String autocode,
			String password,
			String ConfirmPassword,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.api.IUserCenterAPIService"));
		head.setMethod(StringEndpoint.get("findPassword"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("companyAlias", StringEndpoint.get(companyName));
		body.putParameter("userName", StringEndpoint.get(userAccount));
		body.putParameter("captcha", StringEndpoint.get(autocode));
		body.putParameter("newPassword",
				StringEndpoint.get(MD5.MD5Hashing(password)));
		body.putParameter("confirmPassword",
				StringEndpoint.get(MD5.MD5Hashing(ConfirmPassword)));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							LogUtils.e("设置密码是否成功返回报文："
									+ response.getBody().getResponseBean()
											.toJson());

							String status = response.getBody()
									.getResponseBean().getEndpoint(
											"findPassword").toString();
							Message msg = handler.obtainMessage();
							msg.what = 101;
							msg.obj = status;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1000;
							msg.obj = new Exception("返回数据内容为空");
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						msg.obj = "设置密码失败";
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception("服务端异常");
			handler.sendMessage(msg);
		}
	}

	private void checkResponse(String path, String type) {
		try {
			String jsonStr = FileUtil.readFile(path, "utf-8");
			NSMeapLogger.e("~~~~path~~~~", path);
			NSMeapLogger.e("~~~~jsonStr~~~~", jsonStr);
			analysisJson(jsonStr, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void analysisJson(String json, String type) {
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(type)) {
			return;
		}

		DataBean dataBean = null;
		try {
			IDataBeanParser parser = ExtensionLoader.getExtensionLoader(
					IDataBeanParser.class).getExtension("json", context);
			dataBean = parser.parse(json);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null == dataBean) {
			return;
		}

		if ("agency".equals(type)) {
			List<Department> departments = new ArrayList<Department>();
			List<DataBean> dataBeans = dataBean.getListDataBean("UserAgency");
			if (null != dataBeans) {
				for (int i = 0; i < dataBeans.size(); i++) {
					DataBean bean = dataBeans.get(i);
					Department department = JsonInflater.getDepartment(bean);
					departments.add(department);
				}
				try {
					DepartmentDBUtils.getInstance(context).getDbUtils()
							.deleteAll(Department.class);
					DepartmentDBUtils.getInstance(context).getDbUtils()
							.saveAll(departments);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		} else if ("user".equals(type)) {
			List<DataBean> dataBeans = dataBean.getListDataBean("user");
			if (null != dataBeans) {
				try {
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.delete(User.class, WhereBuilder.b("userId", "<>", userNid));
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.delete(UserExpand.class, WhereBuilder.b("userNID", "<>", userNid));
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.delete(UserDeparment.class, WhereBuilder.b("userid", "<>", userNid));
				} catch (DbException e) {
					e.printStackTrace();
				}

				List<User> usersList = new ArrayList<User>();
				List<UserExpand> userExpandList = new ArrayList<UserExpand>();
				List<UserDeparment> userDeparmentsList = new ArrayList<UserDeparment>();

				for (int i = 0; i < dataBeans.size(); i++) {
					DataBean bean = dataBeans.get(i);
					String id = null;

					List<DataBean> users = bean.getListDataBean("UserAccount");
					if (null != users && users.size() > 0) {
						DataBean user = users.get(0);
						id = (String) user.getEndpointValue("userId");
						if (userNid.equals(id)) {// 本人不更新;
							continue;
						} else {
							usersList.add(JsonInflater.getUser(users.get(0)));
							userExpandList.add(JsonInflater
									.getUserExpand(users.get(0)));
						}
					}

					List<DataBean> useragencyjobs = bean
							.getListDataBean("userAgencyJobs");
					if (null != useragencyjobs && useragencyjobs.size() > 0) {
						List<DataBean> posts = (useragencyjobs.get(0))
								.getListDataBean("UserAgencyJob");
						if (null != posts && posts.size() > 0) {
							for (int j = 0; j < posts.size(); j++) {
								userDeparmentsList
										.add(JsonInflater.getUserDepartment(
												posts.get(j), id));
							}
						}
					}
				}

				try {
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.saveAll(usersList);
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.saveAll(userExpandList);
					UcLibrayDBUtils.getInstance(context).getDbUtils()
							.saveAll(userDeparmentsList);
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		} else {
			List<DataBean> usersR = dataBean.getListDataBean("users");
			if (null != usersR && usersR.size() > 0) {
				List<DataBean> users = usersR.get(0).getListDataBean("user");
				if (null != users) {
					for (int i = 0; i < users.size(); i++) {
						String operateType = null;
						String beanType = null;// 更新类型分别是user,跟userdepartment
						DataBean userTypeBean = users.get(i).getDataBean(
								"UserUpdateInfo");
						if (userTypeBean != null) {
							operateType = (String) userTypeBean
									.getEndpointValue("updateOpertionType");
							beanType = (String) userTypeBean
									.getEndpointValue("updateInfoType");
						}
						if ("delete".equals(operateType)) {
							String userId = (String) userTypeBean
									.getEndpointValue("updateId");
							if (null != userId) {
								try {
									if ("user".equals(beanType)) { // 用户删除时删除用户扩展信息
										UcLibrayDBUtils.getInstance(context)
												.deleteUser(userId);
										UcLibrayDBUtils
												.getInstance(context)
												.getDbUtils()
												.delete(UserExpand.class,
														WhereBuilder.b(
																"userNID", "=",
																userId));
									} else {// 删除该用户的部门关系

										UcLibrayDBUtils
												.getInstance(context)
												.getDbUtils()
												.delete(UserDeparment.class,
														WhereBuilder.b(
																"userid", "=",
																userId));

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							DataBean userBean = users.get(i).getDataBean(
									"UserAccount");
							User user = JsonInflater.getUser(userBean);
							UserExpand userExpand = JsonInflater
									.getUserExpand(userBean);
							if (user == null) {
								return;
							}

							if ("update".equals(operateType)
									|| "add".equals(operateType)) {
								UcLibrayDBUtils.getInstance(context)
										.saveOrUpdateUser(user);
								try {
									UcLibrayDBUtils.getInstance(context)
											.getDbUtils().saveOrUpdate(userExpand);
								} catch (DbException e1) {
									e1.printStackTrace();
								}
								List<DataBean> useragencyjobs = users.get(i)
										.getListDataBean("userAgencyJobs");
								if (null != useragencyjobs
										&& useragencyjobs.size() > 0) {
									List<DataBean> userDepartmentBean = useragencyjobs
											.get(0).getListDataBean(
													"UserAgencyJob");
									if (null != userDepartmentBean
											&& userDepartmentBean.size() > 0) {
										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils()
													.delete(UserDeparment.class,
															WhereBuilder
																	.b("userid",
																			"=",
																			user.getUserNID()));
										} catch (DbException e) {
											e.printStackTrace();
										}
										for (DataBean db : userDepartmentBean) {
											UserDeparment userDeparment = JsonInflater
													.getUserDepartment(db,
															user.getUserNID());
											try {
												UcLibrayDBUtils
														.getInstance(context)
														.getDbUtils()
														.saveOrUpdate(
																userDeparment);
											} catch (DbException e) {
												e.printStackTrace();
											}
											if (userDeparment.isAgencyHead()) {
												DataBean b = db
														.getDataBean("UserAgency");
												Department department = JsonInflater
														.getDepartment(b);
												try {
													UcLibrayDBUtils
															.getInstance(
																	context)
															.getDbUtils()
															.saveOrUpdate(
																	department);
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
						}
					}
				}

				List<DataBean> departmentR = dataBean.getListDataBean("agencys");
				if (null != departmentR && departmentR.size() > 0) {
					List<DataBean> departments = departmentR.get(0)
							.getListDataBean("agency");
					if (null != departments && departments.size() > 0) {
						for (int i = 0; i < departments.size(); i++) {
							String operateType = null;
							DataBean userTypeBean = departments.get(i)
									.getDataBean("UserUpdateInfo");
							if (userTypeBean != null) {
								operateType = (String) userTypeBean
										.getEndpointValue("updateOpertionType");
							}
							if ("delete".equals(operateType)) {
								String deptId = (String) userTypeBean
										.getEndpointValue("updateId");
								if (null != deptId) {
									try {
										UcLibrayDBUtils
												.getInstance(context)
												.getDbUtils()
												.delete(Department.class,
														WhereBuilder.b("deptNID",
																"=", deptId));

										UcLibrayDBUtils
												.getInstance(context)
												.getDbUtils()
												.delete(UserDeparment.class,
														WhereBuilder.b(
																"deptid", "=",
																deptId));
									} catch (Exception e) {
										try {
											e.printStackTrace();
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							} else {
								DataBean departmentBean = departments.get(i)
										.getDataBean("UserAgency");
								Department department = JsonInflater
										.getDepartment(departmentBean);

								if (department == null) {
									return;
								}
								if ("update".equals(operateType)
										|| "add".equals(operateType)) {
									try {
										UcLibrayDBUtils.getInstance(context)
												.getDbUtils()
												.saveOrUpdate(department);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 修改用户信息
	 * 
	 * @param concreteUser
	 * @param handler
	 * @param mCompanyCode
	 */
	public void alterUserInfo(final User concreteUser, final Handler handler,
			final String mCompanyCode) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("editUser"));

		RequestBody body = request.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(mCompanyCode));
		body.putParameter("userId",
				StringEndpoint.get(concreteUser.getUserNID()));
		body.putParameter("userMobile",
				StringEndpoint.get(concreteUser.getMobilePhone()));
		body.putParameter("userPhone",
				StringEndpoint.get(concreteUser.getLandlinePhone()));
		body.putParameter("personSign",
				StringEndpoint.get(concreteUser.getPersonSign()));
		body.putParameter("userEmail",
				StringEndpoint.get(concreteUser.getEmail()));
		body.putParameter("maxUserHead",
				StringEndpoint.get(concreteUser.getMaxHeadURL()));
		body.putParameter("minUserHead",
				StringEndpoint.get(concreteUser.getMinHeadURL()));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new NSMeapDataBeanHttpResponseHandler(request,
					context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					if (null != response.getBody()
							&& null != response.getBody().getResponseBean()) {
						Log.e("Alter_User_Info",
								"返回报文："
										+ response.getBody().getResponseBean()
												.toJson());
						ResponseHead head = response.getHead();
						int code = head.getCode().getValue();
						if (code == 0) {
							try {
								Message msg = handler.obtainMessage();
								msg.what = MSG_WHAT_ALTER_USER_INFO;
								if(UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(concreteUser)){
									msg.obj = "success";
								}else{
									msg.obj = new Exception("修改个人信息失败");
								}
								
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage();
								msg.what = MSG_WHAT_ALTER_USER_INFO;
								msg.obj = e;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = MSG_WHAT_ALTER_USER_INFO;
							msg.obj = new Exception("非正常错误码：" + code);
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception("返回数据内容为空");
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (error instanceof ConnectTimeoutException
							|| error instanceof SocketTimeoutException) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception("网络连接异常");
						handler.sendMessage(msg);
					} else {
						if (TextUtils.isEmpty(content)) {
							content = "网络连接异常";
						}
						Log.e("Alter_User_Info", "返回错误信息：" + content);
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception(content);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_ALTER_USER_INFO;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}

	public interface GetUserListener {
		public void onSuccess(User user);

		public void onFailed(String error);

		public void onFailed(NSMeapHttpServerErrorException error);
	}

	/**
	 * 根据nid查找用户
	 * 
	 * @param ssoTicket
	 * @param userNid
	 * @param companyCode
	 * @param userListener
	 */
	public void findUserByNid(String ssoTicket, String userNid,
			String companyCode, final GetUserListener userListener) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getUserInfoBySearchUserId"));

		RequestBody body = request.getBody();
		body.putParameter("agencyCode", companyCode);
		body.putParameter("ssoTicket", ssoTicket);
		body.putParameter("searchUserId", userNid);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0 && null != response.getBody()
							) {
						DataBean dataBean = response.getBody().getResponseBean();
						User user = new User();
						try {
							if (dataBean!=null) {
								DataBean userDatabean = dataBean.getDataBean("UserAccount");
								user = JsonInflater.getUser(userDatabean);
								if (TextUtils.isEmpty(user.getUserNID())
										&& null != userListener) {
									userListener.onFailed("usernid is null");
									return;
								}
								UserExpand userExpand = JsonInflater
										.getUserExpand(userDatabean);
								UcLibrayDBUtils.getInstance(context)
								.saveOrUpdateUser(user);
								try {
									UcLibrayDBUtils.getInstance(context)
											.getDbUtils().saveOrUpdate(userExpand);
								} catch (DbException e1) {
									e1.printStackTrace();
								}
								DataBean dataBeans = dataBean.getDataBean("jobInfos");
								
								if (null != dataBeans) {
									List<DataBean> jobDataBeans = dataBeans
											.getListDataBean("UserAgencyJob");
									if (null != jobDataBeans
											&& jobDataBeans.size() > 0) {
										for (DataBean db : jobDataBeans) {
											UserDeparment userDeparment = JsonInflater
													.getUserDepartment(db,
															user.getUserNID());
											UcLibrayDBUtils.getInstance(context)
													.getDbUtils()
													.saveOrUpdate(userDeparment);
										}
									}
								}
							}
							if (null != userListener) {
								userListener.onSuccess(user);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (null != userListener) {
								userListener.onFailed(e.getMessage());
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					if(error!=null&&error instanceof NSMeapHttpServerErrorException){
						NSMeapHttpServerErrorException errorException=(NSMeapHttpServerErrorException) error;
						if (null != userListener) {
							userListener.onFailed(errorException);
						}
					}else{
						if (null != userListener) {
							userListener.onFailed(error!=null?error.getMessage():content);
						}
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != userListener) {
				userListener.onFailed(e.getMessage());
			}
		}
	}

	/**
	 * 根据部门nid查找部门及人员
	 * 
	 * @param compnayId
	 *            登陆的公司id
	 * @param ssoTicket
	 *            用户的sso票据
	 * @param departId
	 *            用户登陆公司下的某一部门
	 * @param handler
	 * @param time
	 *            上次更新时间
	 */
	public void findUserAndDeptByDeptId(String compnayId, String ssoTicket,
			final String departId, final Handler handler, String time, String currentNId) {
		findUserAndDeptByDeptId(compnayId, ssoTicket, departId, handler, time);
	}

	public void findUserAndDeptByDeptId(String compnayId, String ssoTicket,
			final String departId, final Handler handler, String time) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setForce(true);
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getChlidInfoByAgencyId"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(compnayId));
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		body.putParameter("agencyId", StringEndpoint.get(departId));
		body.putParameter("updateTime", StringEndpoint.get(time));
		body.putParameter("isChildUser", StringEndpoint.get("1"));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						final List<User> userList = new ArrayList<User>();

						DataBean dataBean = response.getBody()
								.getResponseBean();
						if (dataBean != null) {
							new AsyncTask<DataBean, Void, Map>() {

								@Override
								protected Map doInBackground(
										DataBean... params) {

									DataBean userBean = params[0]
											.getDataBean("users");
									if (userBean != null) {

										List<User> us = new ArrayList<User>();

										List<UserExpand> ues = new ArrayList<UserExpand>();

										List<UserDeparment> uds = new ArrayList<UserDeparment>();
										List<DataBean> userBeans = userBean
												.getListDataBean("UserAccount");

										for (DataBean db : userBeans) {
											if (db != null) {
												User user = JsonInflater
														.getUser(db);
												UserDeparment userDeparment = JsonInflater
														.getUserDepartment(db,
																user.getUserNID());
												UserExpand userExpand = JsonInflater
														.getUserExpand(db);
												us.add(user);
												uds.add(userDeparment);
												ues.add(userExpand);
												user.setDeptName(userDeparment
														.getDeptName());
												user.setJob(userDeparment
														.getPositionName());
												user.setReserve(userDeparment
														.isAgencyLeader() ? "1"
														: "0");
												userList.add(user);
											}
										}

										// 删除此部门下的所有用
										// 户信息，添加从服务端拉回来的用户信息：
										// 先删除userdep表，然后
										// 再删除user表与userexpand表
										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils()
													.delete(UserDeparment.class,
															WhereBuilder.b(
																	"deptid",
																	"=",
																	departId));
											Log.e("~~delete~~~", departId);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils().saveAll(uds);
										} catch (DbException e1) {
											e1.printStackTrace();
										}

										try {
											List<UserDeparment> userDeparments = UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils()
													.findAll(
															Selector.from(
																	UserDeparment.class)
																	.where("deptid",
																			"=",
																			departId));
											for (UserDeparment ud : userDeparments) {
												UcLibrayDBUtils.getInstance(
														context).deleteUser(
														ud.getUserId());
												UcLibrayDBUtils
														.getInstance(context)
														.getDbUtils()
														.delete(UserExpand.class,
																WhereBuilder
																		.b("userNID",
																				"=",
																				ud.getUserId()));
											}
										} catch (DbException e1) {
											e1.printStackTrace();
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils().saveAll(us);
										} catch (DbException e1) {
											e1.printStackTrace();
										}
										try {
											UcLibrayDBUtils
													.getInstance(context)
													.getDbUtils().saveAll(ues);
										} catch (DbException e1) {
											e1.printStackTrace();
										}
									}
									List<Department> departmentList = new ArrayList<Department>();
									DataBean departmentBean = params[0]
											.getDataBean("agencys");
									try {
										UcLibrayDBUtils
												.getInstance(context)
												.getDbUtils()
												.delete(Department.class,
														WhereBuilder.b("pareNID",
																"=", departId));
										Log.e("~~delete~child~~", departId);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									if (departmentBean != null) {
										List<DataBean> departmentBeans = departmentBean
												.getListDataBean("UserAgency");
										for (DataBean d : departmentBeans) {
											if (d != null) {
												Department department = JsonInflater
														.getDepartment(d);
												try {
													UcLibrayDBUtils
															.getInstance(
																	context)
															.getDbUtils()
															.saveOrUpdate(
																	department);
												} catch (DbException e1) {
													e1.printStackTrace();
												}
												departmentList.add(department);
											}
										}
									}
									DataBean data = params[0]
											.getDataBean("updateTime");
									if (data != null) {
										String updateTime = (String) data
												.getEndpointValue("updateTime");
										try {
											Department department = UcLibrayDBUtils
													.getInstance(context)
													.getDepartment(departId);
											department.setTime(updateTime);
											UcLibrayDBUtils.getInstance(context)
													.alterDepartmentInfo(
															department);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}

									Map<String, List> map = new HashMap<String, List>();
									map.put("user", userList);
									map.put("department", departmentList);
									return map;
								}

								@Override
								protected void onPostExecute(Map map) {
									super.onPostExecute(map);
									Message msg = handler.obtainMessage();
									msg.what = 100000;
									msg.obj = map;
									Bundle b = new Bundle();
									b.putString("deptId", departId);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							}.execute(dataBean);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 100001;
							msg.obj = "数据异常";
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 100001;
						msg.obj = "数据异常";
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (error instanceof NSMeapHttpServerErrorException) {
						NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) error;
						if (1038 == exception.serverCode) {
							handler.sendEmptyMessage(1038);
							return;
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = 100001;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据部门nid查找部门信息
	 * 
	 * @param compnayId
	 * @param ssoTicket
	 * @param departId
	 * @param handler
	 */
	public void findDepartmentByDeptId(String compnayId, String ssoTicket,
			String departId, final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getAgencyInfoByAgencyId"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(compnayId));
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		body.putParameter("agencyId", StringEndpoint.get(departId));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						DataBean dataBean2 = response.getBody()
								.getResponseBean();
						Department department = JsonInflater.getDepartment(dataBean2
								.getDataBean("UserAgency"));
						Message msg = new Message();
						msg.what = 100;
						msg.obj = department;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 100001;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param companyId
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @param handler
	 */
	public void changePassword(String companyId, String userId,
			String oldPassword, String newPassword, final Handler handler) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.api.IUserCenterAPIService"));
		head.setMethod(StringEndpoint.get("editPassword"));

		RequestBody body = request.getBody();
		String encryptOldPwd = MD5.MD5Hashing(oldPassword);
		String encryptNewPwd = MD5.MD5Hashing(newPassword);
		body.putParameter("companyAlias", companyId);
		body.putParameter("userName", userId);
		body.putParameter("oldPassword", StringEndpoint.get(encryptOldPwd));
		body.putParameter("newPassword", StringEndpoint.get(encryptNewPwd));
		body.putParameter("confirmPassword", StringEndpoint.get(encryptNewPwd));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new NSMeapDataBeanHttpResponseHandler(request,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					if (null != response.getBody()
							&& null != response.getBody().getResponseBean()) {
						NSMeapLogger.e("ChangePassword",
								"返回报文："
										+ response.getBody().getResponseBean()
												.toJson());
						ResponseHead head = response.getHead();
						int code = head.getCode().getValue();
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						if (code == 0) {
							msg.obj = "success";
						} else {
							msg.obj = new Exception("非正常错误码：" + code);
						}
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception("返回数据内容为空");
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (error instanceof ConnectTimeoutException
							|| error instanceof SocketTimeoutException) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception("网络连接异常");
						handler.sendMessage(msg);
					} else {
						String s = TextUtils.isEmpty(content) ? "网络连接异常"
								: content;
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception(s);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_CHANGE_PASSWORD;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param resId
	 * @param filePath
	 * @param onStateChangeListener
	 */
	public void uploadFile(String resId, String filePath,
			NSMeapOnStateChangeListener onStateChangeListener) {
		new NSMeapUploadThread(context, filePath, getRequestUrl(),
				onStateChangeListener).start();
	}

	/**
	 * 下载文件到当前用户的file目录
	 * 
	 * @param hostAddress
	 *            下载地址
	 * @param onStateChangeListener
	 */
	public void downloadFile(String hostAddress,
			NSMeapOnStateChangeListener onStateChangeListener) {
		nsMeapDownLoadThread = new NSMeapDownLoadThread(context, hostAddress,
				getTargetFilePath(), onStateChangeListener, false,
				getTargetFilePath());
		nsMeapDownLoadThread.start();
	}

	/**
	 * 上传用户头像
	 * 
	 * @param fieldName
	 * @param filePath
	 * @param handler
	 * @param companyId
	 */
	public void upLoadUserFile(String fieldName, String filePath,
			final Handler handler, String companyId) {
		new NSMeapUploadThread(context, filePath, DOWNLOAD_URL,
				new NSMeapOnStateChangeListener() {
					@Override
					public void onWaiting(String url) {
					}

					@Override
					public void onSuccess(String url, String filePath,
							String fileToken) {
						NSMeapLogger.e("----->completeUpload,fileToken"
								+ fileToken);
						try {
							if (TextUtils.isEmpty(userNid)) {
								userNid = SharedUtil.getString(context,
										SPKey.FILENAME, "nid");
							}
							Message msg = handler.obtainMessage();
							msg.what = 200;
							msg.obj = fileToken;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = handler
									.obtainMessage(MSG_WHAT_UPLOAD_USER_FILE);
							msg.obj = e;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onStop(String url) {
					}

					@Override
					public void onStart(String url, String fileToken) {
					}

					@Override
					public void onLoading(String url, int total, int progress,
							int rate) {
					}

					@Override
					public void onFailure(String url, String error) {
						NSMeapLogger.e("----->uploadError");
						Message msg = handler
								.obtainMessage(MSG_WHAT_UPLOAD_USER_FILE);
						msg.obj = new Exception(error);
						handler.sendMessage(msg);
					}
				}).start();
	}

	/**
	 * 查找个人常用联系人
	 * 
	 * @param compnayId
	 * @param ssoTicket
	 * @param handler
	 */
	public void findCommonContact(String compnayId, String ssoTicket,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("findCommonContactByUserId"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", compnayId);
		body.putParameter("ssoTicket", ssoTicket);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					List<User> users = new ArrayList<User>();

					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							List<DataBean> beans = response.getBody()
									.getResponseBean()
									.getDataBean("users")
									.getListDataBean("user");
							for (DataBean bean : beans) {
								User user = new User();
								user.setUserNID((String) (bean
										.getEndpointValue("userId")));
								users.add(user);
							}
						}
					}
					Message message = new Message();
					message.what = 1000;
					message.obj = users;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = new Message();
					message.what = 400;
					message.obj = error.getMessage();
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载个人常用联系人文件
	 * 
	 * @param compnayId
	 * @param userId
	 * @param handler
	 */
	public void downloadCommonContact(String compnayId, String userId,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("findCommonContactBackupFile"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", compnayId);
		body.putParameter("userId", userId);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							String token = (String) response.getBody()
									.getResponseBean()
									.getEndpointValue("UserAccount.fileToken");
							// 下载文件
							new NSMeapDownLoadThread(
									context,
									token,
									DOWNLOAD_URL,
									getInstance(context).getDatabasePath(),
									new NSMeapOnStateChangeListener() {

										@Override
										public void onWaiting(String url) {

										}

										@Override
										public void onStart(String url,
												String fileToken) {

										}

										@Override
										public void onLoading(String url,
												int total, int progress,
												int rate) {

										}

										@Override
										public void onStop(String url) {
											if (null != handler) {
												handler.sendEmptyMessage(MSG_WHAT_ERROR);
											}
										}

										@Override
										public void onSuccess(String url,
												String filePath,
												String fileToken) {

											if (null != handler) {
												handler.sendEmptyMessageDelayed(
														MSG_WHAT_DOWNLOAD_SUCCESS,
														1000);
											}
										}

										@Override
										public void onFailure(String url,
												String error) {
											if (null != handler) {
												handler.sendEmptyMessage(MSG_WHAT_ERROR);
											}

										}
									}, false, null).start();

						} else {
							if (null != handler) {
								handler.sendEmptyMessage(MSG_WHAT_ERROR);
							}
						}
					}

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (null != handler) {
						handler.sendEmptyMessage(MSG_WHAT_ERROR);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != handler) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR);
			}
		}
	}

	/**
	 * 添加个人常用联系人
	 * 
	 * @param concreteUsers
	 * @param ssoTicket
	 * @param companyId
	 * @param handler
	 */
	public void addCommonFriendInfo(final List<User> concreteUsers,
			String ssoTicket, String companyId, final Handler handler) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("addCommonContact"));

		RequestBody body = request.getBody();
		body.putParameter("agencyCode", companyId);
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));

		DataBean users = DataBean.get("users");
		for (User u : concreteUsers) {
			DataBean user = DataBean.get("user");
			user.putEndpoint("userId", StringEndpoint.get(u.getUserNID()));
			user.putEndpoint("contactNotes", StringEndpoint.get(""));
			users.addChildElementBean(user);
		}
		body.putParameter("users", users);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					Message msg = new Message();
					msg.what = 300;
					msg.obj = concreteUsers;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 400;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除个人常用联系人
	 * 
	 * @param concreteUsers
	 * @param ssoTicket
	 * @param companyId
	 * @param handler
	 */
	public void deleteCommonFriendInfo(final List<User> concreteUsers,
			String ssoTicket, String companyId, final Handler handler) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("deleteCommonContact"));

		RequestBody body = request.getBody();
		body.putParameter("agencyCode", companyId);
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));

		DataBean users = DataBean.get("users");
		for (User u : concreteUsers) {
			DataBean user = DataBean.get("user");
			user.putEndpoint("userId", StringEndpoint.get(u.getUserNID()));
			users.addChildElementBean(user);
		}
		body.putParameter("users", users);

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					Message msg = new Message();
					msg.what = 100;
					msg.obj = concreteUsers;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 200;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 消息回执 **/
	public void messageFeedback(final String mesId, final String status,
			final String result, final String msgContent,
			final String ssoTicket) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		httpRequest.setForce(true);
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.api.basic.service.ISendOperationApi"));
		head.setMethod(StringEndpoint.get("takeReceipt"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("messageId", StringEndpoint.get(mesId));
		body.putParameter("status", StringEndpoint.get(status));
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		body.putParameter("result", StringEndpoint.get(result));
		body.putParameter("content", StringEndpoint.get(msgContent));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapLogger.e("feedback_success");
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.e("feedback_failed");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存常用联系人数据库到服务器
	 * 
	 * @param context
	 * @param mStateCode
	 * @param compangId
	 * @param userId
	 */
	public void saveToServer(final Context context, final String mStateCode,
			final String compangId, final String userId) {

		new NSMeapUploadThread(context, getInstance(context).getDatabasePath()
				+ File.separator + CONTACTS_DB_STAR_NAME, DOWNLOAD_URL,
				new NSMeapOnStateChangeListener() {

					@Override
					public void onWaiting(String url) {
					}

					@Override
					public void onSuccess(String url, String filePath,
							String token) {
						Log.e("~~~s上传常用联系人～～～", "success");
						noticeServer(context, token, mStateCode, compangId,
								userId);
					}

					@Override
					public void onStop(String url) {
					}

					@Override
					public void onStart(String url, String filetoken) {
					}

					@Override
					public void onLoading(String url, int total, int progress,
							int rate) {
					}

					@Override
					public void onFailure(String url, String error) {
						Log.e("~~~s上传常用联系人～～～", "faild" + error);

					}
				}).start();
	}

	private void noticeServer(Context context, String token, String mStateCode,
			String compangId, String userId) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("commonContactBackupFile"));
		head.setDeviceId(StringEndpoint.get(mStateCode));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(compangId));
		body.putParameter("userId", StringEndpoint.get(userId));
		body.putParameter("fileToken", StringEndpoint.get(token));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
					httpRequest, context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						Log.e("star_contact_alter", "success");
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Log.e("star_contact_alter", "false");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startLoginActivity() {
		Intent intent = new Intent();
		intent.setClassName(context, "com.alritro.nest.login.activity.LoginActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("from", "timeout");
		context.startActivity(intent);
	}

	/**
	 * 门户的注册信息, 服务端以 URL 形式("profileUrl")返回, 参数即各项信息
	 */
	public interface GetProfileListener {
		void onStore(com.alritro.meap.core.dmo.URL url);
	}

	public void getProfileInfo(String type, String tenantId, final GetProfileListener listener) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getProfileInfo"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("type", StringEndpoint.get(type));
		body.putParameter("tenantId", StringEndpoint.get(tenantId));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					if (response.getHead().getCode().getValue() == 0 && response.getBody() != null
							&& response.getBody().getResponseBean() != null) {
						String profileUrl = (String) response.getBody().getResponseBean().getEndpointValue("profileUrl");
						if (!TextUtils.isEmpty(profileUrl)) {
							listener.onStore(com.alritro.meap.core.dmo.URL.valueOf(profileUrl));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getBelrazoLoginToken(final String companyId,
			final String ssoTicket, final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		httpRequest.setForce(true);
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getBelrazoLoginToken"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("agencyCode", StringEndpoint.get(companyId));
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							Message msg = new Message();
							msg.what = 5001;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 5002;
					msg.obj = error;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendStatisticsInfo(String Statistics, String ssoTicket,
			final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint
				.get("com.alritro.meap.manager.IAppOperateLog"));
		head.setMethod(StringEndpoint.get("save"));

		RequestBody body = httpRequest.getBody();
		body.putParameter("appOperateLogList", StringEndpoint.get(Statistics));
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));

		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					DataBean dataBean = response.getBody().getResponseBean();
					String data = (String) dataBean.getEndpointValue("data");
					JSONObject obj;
					try {
						obj = new JSONObject(data);
						String code = obj.getString("code");
						if (code.equals("200")) {
							Message msg = new Message();
							msg.what = 5003;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 5004;
							msg.obj = "失败：code:" + code;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 5004;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取邮箱未读邮件数目
	 * @param ssoticket
	 * @param handler
	 */
	public void getEmailUnreadCount_url(String ssoticket,final Handler handler) {
		NSMeapHttpRequest mNsmeapRequest = NSMeapHttpRequest.get();
		mNsmeapRequest.setUrl(getRequestUrl());

		RequestHead head = mNsmeapRequest.getHead();
		head.setInteface("com.alritro.meap.coremail.service.ICoremailService");
		head.setMethod("getNewMailCnt");

		RequestBody body = mNsmeapRequest.getBody();

		body.putParameter("ssoTicket", ssoticket);
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(mNsmeapRequest, new HttpResponseHandler(mNsmeapRequest,
					context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						Object object) {
					super.onSuccess(statusCode, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody()
								&& null != response.getBody().getResponseBean()) {
							DataBean dataBean = response.getBody()
									.getResponseBean();
							DataBean coremail = dataBean
									.getDataBean("coremail");
							String cnt = coremail.getEndpointValue("newMailCnt")
									.toString();
							String url = (String) coremail
									.getEndpointValue("url");
							Message msg = handler.obtainMessage();
							List<String> result = new ArrayList<String>();
							result.add(0, cnt);
							result.add(1, url);
							msg.what = 5008;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} else {
						NSMeapLogger.i("email_error", "获取失败"
								+ response.getBody().getErrorBean().toString());
						Message msg = handler.obtainMessage();
						msg.what = 5010;
						handler.sendMessage(msg);
					}

				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.i("error", error.toString());
					Message msg = handler.obtainMessage();
					msg.what = 5009;
					msg.obj = content;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
