/*
 * Asks a server whether an app update exists, then downloads the file its reply names on a
 * background NSMeapDownLoadThread. autoCheckVersion drives the flow. It calls checkSyncVersion to
 * post the check, then reads result, url or fileUrl, version and message from the first child bean
 * of the response. When updateId is nonzero, the success callback copies the downloaded path into
 * the app path and stores version under "versionCode"/"smallVersion" in shared storage.
 * checkSyncVersion sends that stored value back as the version on later nonzero checks. The
 * fileUrl and version fields are overwritten on each call and read later by the download
 * callbacks.
 */
package com.alritro.meap.core.update;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 自动更新程序
 * 
 */
public class NSMeapUpdateSyncManager {
	/**
	 * Set from the response before each download; the onStart and onStop listeners log this field
	 * rather than their own fileUrl argument.
	 */
	private String fileUrl;// path
	private final boolean type = false;
	private final Context mContext;
	/**
	 * Replaced on every autoCheckVersion call; an earlier thread is not stopped here.
	 */
	private NSMeapDownLoadThread downLoadThread;
	private String version;
	private boolean isAuto = false;

	public NSMeapUpdateSyncManager(Context context) {
		this.mContext = context;
	}

	public NSMeapUpdateSyncManager(Context context, boolean isAuto) {
		this.mContext = context;
		this.isAuto = isAuto;
	}

	/**
	 * 检查版本并下载更新; updateId 不为0时, 下载完成后拷贝文件并保存小版本号.
	 * 
	 * @param backroud
	 * @param updateId
	 */
	public void autoCheckVersion(boolean backroud, final int updateId) {
		// Every exception is caught and printed at the end, so the caller gets no result. This
		// covers network errors, missing endpoints and failed casts.
		try {
			// updateId becomes the patch argument, which picks whether the installed version name
			// or the stored small version is sent.
			final NSMeapHttpResponse autoResponse = checkSyncVersion(
					"autoUpdateVersion", updateId);
			final DataBean responseBean = autoResponse.getBody()
					.getResponseBean();
			// A null response bean ends the method silently, with no download.
			if (responseBean != null) {
				// Only the first child bean is read; an empty child list throws, and the outer
				// catch absorbs it.
				final DataBean versionBean = responseBean
						.getChildElementBeans().get(0);
				// A missing "result" endpoint makes the Boolean unboxing throw, which the outer
				// catch also absorbs.
				final boolean checkResult = (Boolean) versionBean
						.getEndpointValue("result");
				if (checkResult) {
					// "url" is preferred; "fileUrl" is the fallback, and if both are absent
					// toString on null throws into the outer catch.
					if (versionBean.getEndpointValue("url") != null) {
						fileUrl = versionBean.getEndpointValue("url")
								.toString().trim();
					} else {

						fileUrl = versionBean.getEndpointValue("fileUrl")
								.toString().trim();
					}
					version = (String) versionBean.getEndpointValue("version");
					// A nonzero updateId takes the install path: copy on success and save the
					// version. Zero only downloads and logs.
					if (updateId != 0) {
						downLoadThread = new NSMeapDownLoadThread(mContext,
								fileUrl, new DataTransferThread.NSMeapOnStateChangeListener() {

									@Override
									public void onLoading(String fileUrl,
											int totalSize, int loadSize,
											int speed) {
										NSMeapLogger.d(
												"updateProgressBar=="
														+ loadSize);
									}

									@Override
									public void onStop(String fileUrl) {
										NSMeapLogger
												.d("stopDownload=="
														+ NSMeapUpdateSyncManager.this.fileUrl);
									}

									@Override
									public void onFailure(String fileUrl,
											String errorMsg) {
										NSMeapLogger
												.d("error=="
														+ errorMsg);
									}

									@Override
									public void onSuccess(String fileUrl,
											String fileSavePath, String msg) {
										NSMeapLogger
												.d("completeDownload=="
														+ fileSavePath);
										// 不为空则拷贝文件
										if (fileSavePath != null) {
											try {
												// If the copy fails, the method returns before the
												// version is saved. The stored small version
												// therefore advances only after a successful copy,
												// and the next check still sends the old one.
												NSMeapFileUtil
														.copyDirectory(
																new File(
																		fileSavePath),
																new File(
																		FilePathUtil
																				.getAppPath(mContext)));
											} catch (FileNotFoundException e) {
												e.printStackTrace();
												return;
											} catch (IOException e) {
												e.printStackTrace();
												return;
											}
											// Stores the version read from the reply, which may be
											// null if the reply had no "version".
											try {
												// 版本、名称保存,键值对.
												SharedUtil
														.putString(
																mContext,
																"versionCode",
																"smallVersion",
																version);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onStart(String fileUrl,
											String msg) {
										NSMeapLogger
												.d("beginDownload=="
														+ NSMeapUpdateSyncManager.this.fileUrl);
									}

									@Override
									public void onWaiting(String fileUrl) {

									}
								}, false, null);
						// The download runs asynchronously, so autoCheckVersion returns before it
						// finishes and before any copy happens.
						downLoadThread.start();
					} else {
						downLoadThread = new NSMeapDownLoadThread(mContext,
								fileUrl, new DataTransferThread.NSMeapOnStateChangeListener() {

									@Override
									public void onLoading(String fileUrl,
											int totalSize, int loadSize,
											int speed) {
										NSMeapLogger
												.d("updateProgressBar=="
														+ loadSize);
									}

									@Override
									public void onStop(String fileUrl) {
										NSMeapLogger
												.d("stopDownload=="
														+ NSMeapUpdateSyncManager.this.fileUrl);
									}

									@Override
									public void onFailure(String fileUrl,
											String errorMsg) {
										NSMeapLogger
												.d("error=="
														+ errorMsg);
									}

									@Override
									public void onSuccess(String fileUrl,
											String fileSavePath, String msg) {
										NSMeapLogger
												.d("completeDownload=="
														+ fileSavePath);
									}

									@Override
									public void onStart(String fileUrl,
											String msg) {
										NSMeapLogger
												.d("beginDownload=="
														+ NSMeapUpdateSyncManager.this.fileUrl);
									}

									@Override
									public void onWaiting(String fileUrl) {

									}
								}, false, null);
						downLoadThread.start();
					}
				} else {
					final String message = (String) versionBean
							.getEndpointValue("message");
					NSMeapLogger.d("message==" + message);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and synchronously posts the version check. With patch 0 it sends the installed
	 * version name; otherwise it sends the stored small version, e.g. a stored "12" is sent as
	 * version "12".
	 */
	private NSMeapHttpResponse checkSyncVersion(String type, int patch)
			throws Exception {
		String versionName = AppUtil.getAppVersionName(mContext,
				mContext.getPackageName());
		final NSMeapHttpRequest request = NSMeapHttpRequest.get();
		final String deviceId = AppUtil.getDeviceId(mContext);

		// The type string and device id go into the request head; the body carries appKey,
		// deviceType and version.
		request.setHead(type, deviceId);
		// Stays "0" if reading the stored small version throws, so a first nonzero check sends
		// version "0".
		String versionCode = "0";
		try {
			versionCode = SharedUtil.getString(mContext, "versionCode",
					"smallVersion");
		} catch (Exception e) {

		}

		if (patch == 0) {
			request.getBody()
					.putParameter("appKey",
							StringEndpoint.get(mContext.getPackageName()))
					.putParameter("deviceType",
							StringEndpoint.get("3"))
					.putParameter("version", StringEndpoint.get(versionName));
		} else {
			request.getBody()
					.putParameter("appKey",
							StringEndpoint.get(mContext.getPackageName()))
					.putParameter("deviceType",
							StringEndpoint.get("3"))
					.putParameter(
							"version",
							StringEndpoint.get(String.valueOf(versionCode)));
		}

		final NSMeapHttpClient smHttpClient = new NSMeapHttpClient(mContext);
		// The result is read from msg.obj as soon as SyncPost returns; any value that is not a
		// response is cast to Exception and rethrown to autoCheckVersion.
		final Message msg = smHttpClient.SyncPost(request);
		Exception e = null;
		if (!(msg.obj instanceof NSMeapHttpResponse)) {
			e = (Exception) msg.obj;
			throw e;
		}
		return (NSMeapHttpResponse) msg.obj;
	}

}
