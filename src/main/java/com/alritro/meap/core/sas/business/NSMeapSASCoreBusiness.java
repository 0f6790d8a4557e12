/*
 * Gathers usage statistics for launches and operations, sends each one at once, and also stores
 * its JSON in the local database as a RequestEntity tagged with its kind. checkLocalData later
 * replays each stored row as a launch request and deletes a row only after the server answers with
 * status 202, so rows stay queued across failures. A shared-preferences flag records whether the
 * first launch has happened.
 */
package com.alritro.meap.core.sas.business;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.sas.config.SASConfig;
import com.alritro.meap.core.sas.core.NSMeapSASCore;
import com.alritro.meap.core.sas.core.NSMeapSASManager;
import com.alritro.meap.core.sas.dao.NSMeapSASDao;
import com.alritro.meap.core.sas.db.entity.RequestEntity;
import com.alritro.meap.core.sas.model.UserActionLog;
import com.alritro.meap.core.sas.utils.LocationUtil;
import com.alritro.meap.core.sas.utils.LogUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.Header;

/**
 * 类用途: 处理服务器配置返回的数据
 */
public class NSMeapSASCoreBusiness {

	/**
	 * 请求标志
	 */
	private static String SAS_REQUEST_TAG_FIRST_LAUNCH = "first_launch";
	private static String SAS_REQUEST_TAG_ACTION_LAUNCH = "action_launch";
	private static String SAS_REQUEST_TAG_ACTION_OPERATION = "action_operation";

	private final Context mContext;
	private final NSMeapSASDao mSASDao;
	/**
	 * When true, the raw content of each successful replay response is also shown as a toast.
	 */
	public boolean debug = false;

	public NSMeapSASCoreBusiness(Context context) {
		mContext = context;
		mSASDao = NSMeapSASDao.getInstance(mContext);
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs
	 * this object; constructing it on a thread without a looper throws.
	 */
	private Handler mHanlder = new Handler();

	/**
	 * Description: 检查本地是否有数据，有数据时发送请求. <br>
	 */
	public void checkLocalData() {
		// Posting defers the database scan to the Handler's thread instead of running it inside
		// the caller's current call.
		mHanlder.post(new Runnable() {

			@Override
			public void run() {
				checkSqlData();
			}
		});
	}

	/**
	 * Description: 检查数据库是否有数据，发送网络请求. <br>
	 */
	private void checkSqlData() {
		LogUtil.i("检查数据库是否有数据");
		try {
			List<RequestEntity> datas = mSASDao.query(RequestEntity.class, null,
					null);
			// A null or empty result means nothing is queued, so no request is made.
			if (datas != null && datas.size() > 0) {
				LogUtil.i("本地有数据，有" + datas.size() + "条数据");

				for (final RequestEntity entiry : datas) {
					LogUtil.i("data :: " + entiry.getData());

					// 上传
					try {
						// The stored data is the JSON that doLaunch or doOperation produced with
						// toJson, parsed back into a DataBean.
						DataBean dataBean = new JacksonDataBeanParser()
								.parse(entiry.getData());

						// 封装请求
						NSMeapHttpRequest request2 = new LaunchRequest(
								mContext, dataBean);
						// 创建请求client
						NSMeapHttpClient client = new NSMeapHttpClient(mContext);

						// Every row, whatever its tag, is rebuilt as a LaunchRequest. The
						// anonymous handler captures the final loop variable so its callbacks know
						// which row to delete.
						NSMeapDataBeanHttpResponseHandler responseHandler = new NSMeapDataBeanHttpResponseHandler(
								request2, mContext) {

							/*
							 * 成功回调函数
							 * 
							 * @param statusCode 返回状态码
							 * 
							 * @param headers 响应头
							 * 
							 * @param content nsmeap对象集参数
							 */
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								LogUtil.i("result: " + content + ",url = "
										+ mRequest.getUrl());
								if (NSMeapSASCoreBusiness.this.debug)
									NSMeapToast.showToast(mContext, "res = "
											+ content);
								// Only status 202 counts as delivered. Any other status only logs,
								// leaving the row in the database for the next checkLocalData.
								if (statusCode == 202) {
									// The tag picks the log and toast: action_launch and
									// action_operation each show a toast, first_launch only logs,
									// and a null or unknown tag goes straight to deletion.
									if (entiry.getTag() != null
											&& entiry.getTag().equals(
													SAS_REQUEST_TAG_FIRST_LAUNCH)) {
										LogUtil.i("第一次启动，设备信息发送成功！");
									} else if (entiry.getTag() != null
											&& entiry
													.getTag()
													.equals(SAS_REQUEST_TAG_ACTION_LAUNCH)) {

										LogUtil.i("用户操作，启动信息发送成功！");
										NSMeapToast.showToast(mContext, "发送启动数据成功！");
									} else if (entiry.getTag() != null
											&& entiry
													.getTag()
													.equals(SAS_REQUEST_TAG_ACTION_OPERATION)) {
										NSMeapToast
												.showToast(mContext, "发送操作时长数据成功！");
										LogUtil.i("用户操作，操作时长统计发送成功！");
									}
									// 删除本地数据
									if (NSMeapSASCoreBusiness.this.mSASDao.delete(entiry)) {
										LogUtil.i("删除本地数据成功！");
									}
								} else {
									LogUtil.e("请求失败！statusCode=" + statusCode);
								}
							}

							/**
							 * 失败回调函数
							 * 
							 * @param e
							 *            异常对象
							 * @param content
							 *            失败请求得到的内容
							 */
							@Override
							public void onFailure(Exception e, String content) {
								// A transport failure only logs; the row is kept and is retried on
								// a later check.
								super.onFailure(e, content);
								LogUtil.e("请求失败！onFailure,content=" + content);

							};

						};

						client.post(request2, responseHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Description: 应用启动的时候发送的启动信息.<br>
	 */
	public void doLaunch() {
		NSMeapLogger.d("应用launch");
		// The launch record gathers version, session id, location, access, OS version, time and
		// app key before being wrapped as a DataBean under launchs with the device id.
		final UserActionLog userActionLog = new UserActionLog();
		userActionLog.initData(mContext);
		UserActionLog.Launch launch = new UserActionLog.Launch();
		launch.setAppVersion(AppUtil.getAppVersionName(mContext));
		launch.setSessionId(NSMeapSASCore.getSid());

		LocationUtil location = new LocationUtil();
		location.init(mContext);
		// Coordinates are whatever getLon and getLat return right after init, turned into strings
		// by concatenation.
		launch.setLongitude(location.getLon() + "");
		launch.setLatitude(location.getLat() + "");
		// Location updates are closed only when getLocationStat reports them active.
		if (location.getLocationStat()) {
			location.closeLocation();
		}

		launch.setAppAccess(AppUtil.getAccess(mContext));
		launch.setDeviceVersion(AppUtil.getOSV());
		launch.setCreateTime(AppUtil.getCurrentTime());
		launch.setAppKey(AppUtil.getAppKey(mContext));

		userActionLog.getBody().setLaunch(launch);
		DataBean dataBean = userActionLog.getDataBean("launchs",
				AppUtil.getDeviceId(mContext));
		try {
			// Send failures are printed and swallowed, so the launch is still stored below either
			// way.
			LaunchRequest.send(mContext, dataBean);
		} catch (KeyManagementException e1) {
			e1.printStackTrace();
		} catch (UnrecoverableKeyException e1) {
			e1.printStackTrace();
		} catch (NSMeapHttpRequsetNullException e1) {
			e1.printStackTrace();
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NSMeap3DESException e1) {
			e1.printStackTrace();
		} catch (NSMeapRSAException e1) {
			e1.printStackTrace();
		}

		// The record is saved after the send attempt whatever the outcome, tagged action_launch,
		// so checkLocalData can replay it and delete it on a 202.
		String data = dataBean.toJson();
		// 存储launch对象
		saveRequestEntity("", data, SAS_REQUEST_TAG_ACTION_LAUNCH);
	}

	/**
	 * Description: 发送操作信息. <br>
	 */
	public void doOperation() {
		NSMeapLogger.d("应用Operation");
		UserActionLog userActionLog = new UserActionLog();
		userActionLog.initData(mContext);
		UserActionLog.Operation operation = new UserActionLog.Operation();
		operation.setSessionId(NSMeapSASCore.getSid());
		operation.setOnlineTime(NSMeapSASManager.getAppTime().intValue());
		operation.setCreateTime(AppUtil.getCurrentTime());
		operation.setAppKey(AppUtil.getAppKey(mContext));

		userActionLog.getBody().setOperation(operation);

		DataBean dataBeanOperation = userActionLog.getDataBean("operations",
				AppUtil.getDeviceId(mContext));
		// OperationRequest.send catches its own exceptions, so execution reaches the save below,
		// which queues the record under the action_operation tag.
		OperationRequest.send(mContext, dataBeanOperation);

		String data = dataBeanOperation.toJson();
		// 存储Operation数据
		saveRequestEntity("", data, SAS_REQUEST_TAG_ACTION_OPERATION);
	}

	/**
	 * Description: 存储用户操作的时候的数据.<br>
	 * 
	 * @param url
	 *            :URL
	 * @param data
	 *            ：请求内容
	 * @param type
	 *            ：请求类型标志
	 */
	private void saveRequestEntity(String url, String data, String type) {
		LogUtil.i("保存请求数据");
		LogUtil.i("\turl :: " + url);
		LogUtil.i("\tdata :: " + data);
		LogUtil.i("\ttag :: " + type);
		// Each call inserts a new row stamped with the current time in milliseconds; the url
		// argument is stored as given.
		RequestEntity requestData = new RequestEntity();
		requestData.setUrl(url);
		requestData.setData(data);
		requestData.setTag(type);
		requestData.setTimestamp(System.currentTimeMillis());
		mSASDao.insert(requestData);
	}

	public void doFirstLaunch() {
		// Stores the non-empty first_launch string under the first-launch key, after which
		// isFirstLaunch returns false.
		SharedUtil.putString(mContext, SASConfig.SAS_FILE_NAME,
				SASConfig.SAS_KEY_FIRSTLAUNCH, SAS_REQUEST_TAG_FIRST_LAUNCH);
	}

	/**
	 * Description: 判断是否是第一次启动.<br>
	 * 
	 */
	public boolean isFirstLaunch() {
		String isFirst = SharedUtil.getString(mContext,
				SASConfig.SAS_FILE_NAME, SASConfig.SAS_KEY_FIRSTLAUNCH);
		// Returns true only when the stored value equals the empty string; any other stored value,
		// such as the one doFirstLaunch writes, gives false.
		if (isFirst.equals("")) {
			return true;
		} else {
			return false;
		}
	}

}
