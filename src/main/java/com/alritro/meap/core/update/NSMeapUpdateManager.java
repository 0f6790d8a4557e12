/*
 * Checks a remote manager service for a newer app build or a newer offline resource package, then
 * downloads it and hands it over. checkUpdate stores the update kind, the caller's handler and an
 * optional listener in fields, then checkVersion posts the request. The HTTP callbacks post
 * messages to mHandler, whose success branch runs hasNewVersion, which calls updateApp or
 * updateRes. The download thread callbacks then post back to mHandler, which forwards results to
 * the caller's handler or falls back to toasts. The fields set by checkUpdate are read by every
 * later step, so a new checkUpdate call replaces them for any download still running.
 */
package com.alritro.meap.core.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 应用版本更新管理器
 */
public class NSMeapUpdateManager {
	/**
	 * Used for every dialog, toast, package-name lookup and storage path in this class.
	 */
	private Context mContext;
	/**
	 * Set by checkUpdate. checkVersion reads it to choose the request parameters, and
	 * hasNewVersion reads it to choose the URL field and whether to call updateApp or updateRes.
	 */
	private boolean type = false;// 判断是检测资源更新还是应用更新 false为资源更新 true为应用更新
	/**
	 * Caller-supplied handler that receives MSG_CURRENT_VERSION_NEWEST and the forwarded download
	 * codes. When it is null, mHandler shows toasts instead.
	 */
	private Handler handler;
	/**
	 * Only the app download path changes this: onStart sets it true, and success, stop or failure
	 * set it false. updateApp checks it before starting a thread.
	 */
	private boolean appIsLoading = false;// 判断是否应用正在下载
	/**
	 * Created on MSG_NEW_VERSION_START and dismissed on MSG_NEW_VERSION_FINISH.
	 */
	private ProgressDialog progressDialog;
	/** 自定义消息：当前版本最新。 **/
	public static final int MSG_CURRENT_VERSION_NEWEST = 100000;
	/**
	 * 1xx codes belong to the version check, 2xx to download progress and completion, and 4xx to
	 * download errors. Forwarded messages keep the same what value, so the caller must match the
	 * raw numbers 202, 203, 400 and 401.
	 */
	private final int MSG_NEW_VERSION_SUCCESS = 100;
	private final int MSG_NEW_VERSION_FAILURE = 101;
	private final int MSG_NEW_VERSION_START = 102;
	private final int MSG_NEW_VERSION_FINISH = 103;
	private final int MSG_DOWNLOAD_ING = 200;
	private final int MSG_DOWNLOAD_APP_FINISH = 202;
	private final int MSG_DOWNLOAD_RES_FINISH = 203;
	private final int MSG_DOWNLOAD_ERROR = 400;
	private final int MSG_DOWNLOAD_STOP = 401;
	/**
	 * Set only by the four-argument checkUpdate, and the three-argument overload leaves an earlier
	 * value in place. Each download callback relays to it before posting to mHandler.
	 */
	private DataTransferThread.NSMeapOnStateChangeListener mListener;

	/**
	 * 内部消息处理：版本检测与下载状态
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {

		// mHandler is built during field initialisation, so it runs on the looper of the thread
		// that constructs the manager, and all dialogs and file moves below happen there.
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false at the end lets Handler.handleMessage run as well; for a plain
			// Handler that does nothing.
			switch (msg.what) {
			case MSG_NEW_VERSION_SUCCESS:// 版本更新检测成功
				NSMeapLogger.i("检查版本更新成功");
				// On this branch msg.obj holds the parsed response passed by onSuccess.
				hasNewVersion(msg);
				break;
			case MSG_NEW_VERSION_FAILURE:// 版本更新检测失败
				// On this branch msg.obj holds the exception passed by onFailure, or null.
				NSMeapLogger.i("msg.obj :: " + msg.obj);
				if (msg.obj != null) {
					if (msg.obj instanceof NSMeapHttpServerErrorException) {
						NSMeapHttpServerErrorException nsMeapHttpServerErrorException = (NSMeapHttpServerErrorException) msg.obj;
						NSMeapLogger.i(nsMeapHttpServerErrorException.serverCode
								+ " :: " + nsMeapHttpServerErrorException.message);
						// 检测codeCode
						if (nsMeapHttpServerErrorException.serverCode == -1) {
							NSMeapLogger.i("当前已是最新版本。");
							if (handler != null) {
								Message tempMessage = handler.obtainMessage();
								tempMessage.what = MSG_CURRENT_VERSION_NEWEST;
								handler.sendMessage(tempMessage);
							}
						} else if (nsMeapHttpServerErrorException.serverCode != NSMeapHttpResponse.RESPONSE_CODE_ERROR_REQUEST_VERSION) {
							NSMeapLogger.e("message :: "
									+ nsMeapHttpServerErrorException.serverCode
									+ nsMeapHttpServerErrorException.message);
						}
					} else if (msg.obj instanceof ConnectException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，连接超时，请检查您的手机网络");
					} else if (msg.obj instanceof ConnectTimeoutException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，连接超时，请检查您的手机网络");
					} else if (msg.obj instanceof SocketTimeoutException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，连接超时，请检查您的手机网络");
					} else if (msg.obj instanceof HttpHostConnectException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，请检查您的手机网络");
					} else if (msg.obj instanceof UnknownHostException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，请检查您的手机网络");
					} else if (msg.obj instanceof IllegalStateException) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，信息返回异常");
					} else if (msg.obj instanceof Exception) {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败，返回异常");
					} else {
						NSMeapToast.showToast(mContext,
								"检查版本更新失败");
					}
				} else {
					NSMeapLogger.e("msg.obj is null.");
				}
				break;
			case MSG_NEW_VERSION_START:// 版本更新检测开始
				// A fresh dialog is created for each check and replaces the field.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("正在检测版本信息");
				progressDialog.show();
				break;
			case MSG_NEW_VERSION_FINISH:// 版本更新检测完成
				// Messages on one handler are handled in posting order, so a START posted before
				// this FINISH has already created the dialog.
				progressDialog.dismiss();
				break;
			case MSG_DOWNLOAD_APP_FINISH:// 应用下载完成
				if (handler != null) {
					Message msg2 = handler.obtainMessage();
					msg2.what = MSG_DOWNLOAD_APP_FINISH;
					// Passes on the download bundle unchanged, with keys "url" and "path".
					msg2.setData(msg.getData());
					handler.sendMessage(msg2);
				} else {
					NSMeapToast.showToast(mContext, "应用下载完成");
				}
				break;
			case MSG_DOWNLOAD_RES_FINISH:// 资源下载完成
				// The downloaded file is first moved into the update directory under its own file
				// name, and only then is the user asked whether to apply it.
				final String filePath = msg.getData().getString("filePath");
				final String url = msg.getData().getString("url");
				NSMeapLogger.d("filePath :: " + filePath);
				final String appName = NSMeapFileUtil.getFileName(filePath);
				NSMeapLogger.d("filePath :: " + appName);
				// With getFilePath giving "<base>/com.example.app/update/" and a file named
				// res.zip, this becomes "<base>/com.example.app/update/res.zip".
				final String filePath2 = getFilePath(mContext) + appName;
				NSMeapLogger.d("filePath :: " + filePath2);
				boolean flag = NSMeapDownLoadUtil.checkAlreadyDownFile(filePath);
				// When the temporary file is missing, this is only logged, and the dialog below is
				// still shown.
				if (flag) {
					NSMeapFileUtil.copyFile(new File(filePath), new File(
							filePath2));
					new File(filePath).delete();// 删除临时文件。
				} else {
					NSMeapLogger.e("下载的文件不存在或已被删除");
				}

				// Choosing "later" leaves the copied zip in the update directory without unpacking
				// it.
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("下载完成，是否立即更新？")
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 先解压更新包，然后删除更新包
										// 删除已经存在的解压文件
										String filePath = getFilePath(mContext)
												+ "unZip/www";
										// The whole unZip/www tree is removed before unpacking, so
										// files dropped from the new package do not linger beside
										// the new ones.
										File oldFile = new File(filePath);
										if (oldFile.exists()) {
											NSMeapFileUtil.delete(oldFile);
										}
										// 解压更新文件
										ZipUtil.unZipResourcePackage(filePath2,
												getFilePath(mContext)
														+ "unZip/");
										// 删除更新包
										new File(filePath2).delete();
										// 接着回调文件新路径
										if (handler != null) {
											// The caller gets a constructed path to
											// unZip/www/index.html, not the zip path. The path is
											// built here without checking that the file exists.
											Message msg2 = handler
													.obtainMessage();
											msg2.what = MSG_DOWNLOAD_RES_FINISH;
											Bundle bundle = new Bundle();
											bundle.putString("url", url);
											bundle.putString("filePath",
													getFilePath(mContext)
															+ "unZip/www/index.html");
											msg2.setData(bundle);
											handler.sendMessage(msg2);
										}
									}
								})
						.setNegativeButton("稍后更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				
				break;
			// Forwards the bundle with keys "url" and "error", or shows a toast when no caller
			// handler is set.
			case MSG_DOWNLOAD_ERROR:// 下载出错
				if (handler != null) {
					Message msg2 = handler.obtainMessage();
					msg2.what = MSG_DOWNLOAD_ERROR;
					msg2.setData(msg.getData());
					handler.sendMessage(msg2);
				} else {
					NSMeapToast.showToast(mContext, "下载出错");
				}
				break;
			// Forwards the bundle with key "url", or shows a toast when no caller handler is set.
			case MSG_DOWNLOAD_STOP:// 下载已停止
				if (handler != null) {
					Message msg2 = handler.obtainMessage();
					msg2.what = MSG_DOWNLOAD_STOP;
					msg2.setData(msg.getData());
					handler.sendMessage(msg2);
				} else {
					NSMeapToast.showToast(mContext, "更新已停止");
				}
				break;
			// Progress (MSG_DOWNLOAD_ING) and the start code 201 reach this branch, so neither is
			// passed to the caller's handler. Callers see those only through mListener.
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Only stores the context. The thread calling this must have a Looper, because mHandler is
	 * created during construction.
	 */
	public NSMeapUpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * 
	 * @param handler
	 *            更新过程中消息发送的Handler
	 * @param type
	 *            更新类型。true:App更新;false:资源包更新。
	 * @param platformType
	 *            平台类型。
	 * @throws Exception
	 */
	public void checkUpdate(Handler handler, boolean type, String platformType)
			throws Exception {
		// Both fields must be set before checkVersion, because the request body depends on type
		// and the response path later reads handler.
		this.type = type;
		this.handler = handler;
		checkVersion(platformType);
	}

	/**
	 * Same as the three-argument form, but it also stores a listener that receives every raw
	 * download callback.
	 */
	public void checkUpdate(Handler handler, boolean type, String platformType,
			DataTransferThread.NSMeapOnStateChangeListener listener) throws Exception {
		this.type = type;
		this.handler = handler;
		this.mListener = listener;
		checkVersion(platformType);
	}

	/**
	 * 检测版本更新信息
	 * 
	 * @param platformType
	 * @throws Exception
	 */
	private void checkVersion(String platformType) throws Exception {
		// 创建请求类实例
		NSMeapHttpRequest meapHttpRequest = NSMeapHttpRequest.get();
		// 设置头信息。
		meapHttpRequest.getHead()
				.setInteface("com.alritro.meap.manager.api.IManager")
				.setMethod("getAppVersion");
		// 设置请求参数
		if (type) {// 软件包更新
			// "version" set to "1" marks an app check. versionNumber is the installed app's
			// version name.
			meapHttpRequest
					.getBody()
					.putParameter("appKey", mContext.getPackageName())// app的packagename
					.putParameter("deviceType", "android")
					.putParameter("version", "1")
					.putParameter("platformType", platformType)
					.putParameter("versionNumber", AppUtil.getAppVersionName(mContext, mContext.getPackageName()));
		} else {// 离线包更新
			// Stays "0" when no properties value is found, which reports the lowest resource
			// version.
			String hybrid_version = "0";
			// 资源包版本号记录在config_hybrid_version.properties中，先读SD卡，再读assets
			try {
				// The copy unpacked by the last resource update is read first, so an applied
				// package's version wins over the one bundled in the APK assets.
				final String hybrid_version_file_path = getFilePath(mContext) + "unZip/www/" + "config_hybrid_version.properties";
				if(NSMeapFileUtil.getValueFromFileKey(mContext, hybrid_version_file_path, 
						"hybrid_version_code") != null) {
					String hybrid_version_sdCard = (String)NSMeapFileUtil.getValueFromFileKey(mContext, hybrid_version_file_path, 
							"hybrid_version_code");
					hybrid_version = hybrid_version_sdCard;
					NSMeapLogger.i("hybrid_version_sdCard :: " + hybrid_version_sdCard);
				}else {
					// Falls back to the copy shipped in assets when no unpacked package has
					// recorded a version.
					final String hybrid_version_assets_path = "www/config_hybrid_version.properties";
					if(NSMeapFileUtil.getValueFromAssetsKey(mContext, hybrid_version_assets_path, 
							"hybrid_version_code") != null) {
						String hybrid_version_assets = (String)NSMeapFileUtil.getValueFromAssetsKey(mContext, hybrid_version_assets_path, 
								"hybrid_version_code");
						hybrid_version = hybrid_version_assets;
						NSMeapLogger.i("hybrid_version_assets :: " + hybrid_version_assets);
					}else {
						hybrid_version = "0";
					}
				}
				NSMeapLogger.i("hybrid_version :: " + hybrid_version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "version" set to "0" marks a resource-package check.
			meapHttpRequest
					.getBody()
					.putParameter("appKey", mContext.getPackageName())// app的packagename
					.putParameter("deviceType", "android")
					.putParameter("version", "0")
					.putParameter("platformType", platformType)
					.putParameter("versionNumber", hybrid_version);
		}
		// 创建HTTP工具类实例。
		NSMeapHttpClient nsMeapHttpClient = new NSMeapHttpClient(mContext);
		// 创建异步响应类实例。
		NSMeapDataBeanHttpResponseHandler nsMeapDataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(
				meapHttpRequest, mContext) {
			// Each callback only posts a message, so the UI work happens on mHandler's thread
			// rather than in the HTTP callback.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					Object content) {
				super.onSuccess(statusCode, headers, content);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_SUCCESS;
				msg.obj = content;
				NSMeapLogger.i("返回成功MESSAGE信息：" + msg.toString());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Exception error, String content) {
				super.onFailure(error, content);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_FAILURE;
				msg.obj = error;
				NSMeapLogger.e("返回失败MESSAGE信息，error :: " + msg.toString());
				NSMeapLogger.e("返回失败MESSAGE信息，content :: " + content);
				mHandler.sendMessage(msg);
			}

			// START is posted before super.onStart and FINISH before super.onFinish, so the dialog
			// messages enter the queue in callback order.
			@Override
			public void onStart() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_START;
				mHandler.sendMessage(msg);
				super.onStart();
			}

			@Override
			public void onFinish() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_FINISH;
				mHandler.sendMessage(msg);
				super.onFinish();
			}

		};
		// 发送POST请求。
		nsMeapHttpClient.post(meapHttpRequest,
				nsMeapDataBeanHttpResponseHandler);
	}

	/**
	 * 版本更新
	 * 
	 * @param title
	 * @param message
	 * @param url
	 * @param forceFlag
	 *            是否强制更新
	 */
	private void updateApp(String title, String message, final String url,
			boolean forceFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// Each tap builds a new download thread, but starts it only when no app download is marked
		// as running.
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Every callback relays to mListener first and then posts a matching message to
				// mHandler.
				NSMeapDownLoadThread nsMeapDownLoadThread = new NSMeapDownLoadThread(
						mContext, url, new DataTransferThread.NSMeapOnStateChangeListener() {
							@Override
							public void onWaiting(String url) {
								NSMeapLogger.d("waiting==" + url);
								if (mListener != null) {
									mListener.onWaiting(url);
								}
							}

							@Override
							public void onSuccess(String url, String path,
									String token) {
								NSMeapLogger.d("completeDownload==" + path);
								if (mListener != null) {
									mListener.onSuccess(url, path, token);
								}
								// 结束下载，通知应用下载完成
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_DOWNLOAD_APP_FINISH;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putString("path", path);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								// Reset only after the finish message is posted, so a second
								// "update now" tap is still refused until this point.
								appIsLoading = false;
							}

							@Override
							public void onStop(String url) {
								appIsLoading = false;
								NSMeapLogger.d("stopDownload==" + url);
								if (mListener != null) {
									mListener.onStop(url);
								}
								// 停止下载，停止进度条等等
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_DOWNLOAD_STOP;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onStart(String url, String token) {
								NSMeapLogger.d("beginDownload==" + url);
								if (mListener != null) {
									mListener.onStart(url, token);
								}
								// 开始下载（消息201：下载开始）
								Message msg = mHandler.obtainMessage();
								// 201 has no named constant and no case in mHandler's switch.
								msg.what = 201;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								appIsLoading = true;
							}

							@Override
							public void onLoading(String url, int total,
									int progress, int rate) {
								NSMeapLogger.d("updateProgressBar==" + progress);
								if (mListener != null) {
									mListener.onLoading(url, total, progress,
											rate);
								}
								// 下载进度
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_DOWNLOAD_ING;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putInt("progress", progress);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(String url, String error) {
								appIsLoading = false;
								NSMeapLogger.d("downloadError==" + error);
								if (mListener != null) {
									mListener.onFailure(url, error);
								}
								// 出现异常，停止进度条。
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_DOWNLOAD_ERROR;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putString("error", error);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						}, false, null);
				// This guard depends on appIsLoading, which is set only when the thread's onStart
				// fires.
				if (appIsLoading) {
					NSMeapToast.showToast(mContext, "正在更新……");
				} else {
					nsMeapDownLoadThread.start();// 开线程下载
				}
			}
		});
		// A forced update gets no negative button.
		if (!forceFlag) {
			builder.setNegativeButton("稍后更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		// 创建对话框
		Dialog noticeDialog = builder.create();
		// Together with the missing negative button, this leaves "update now" as the only way to
		// close a forced dialog.
		if (forceFlag) {
			// 设置对话框不能消除
			noticeDialog.setCancelable(false);
			noticeDialog.setCanceledOnTouchOutside(false);
		}
		noticeDialog.show();
	}

	/**
	 * 资源更新
	 * 
	 * @param title
	 * @param message
	 * @param url
	 * @param hybrid_version
	 * @param forceFlag
	 *            是否强制更新
	 */
	private void updateRes(String title, String message, final String url,
			String hybrid_version, final boolean forceFlag) {

		// A forced resource update shows no dialog and starts downloading at once.
		if (forceFlag) {// 强制更新
			updateResThread(url, hybrid_version);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// 版本更新标题，内容
			if (TextUtils.isEmpty(title)) {
				builder.setTitle("应用数据更新");
			} else {
				builder.setTitle(title);
			}
			if (TextUtils.isEmpty(message)) {
				builder.setMessage("应用数据更新");
			} else {
				builder.setMessage(message);
			}
			// 更新
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// hybrid_version is only passed through, because updateResThread never
							// reads it.
							updateResThread(url, hybrid_version);
						}
					});
			builder.setNegativeButton("稍后更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// 创建对话框（非强制更新时）
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
	}

	/**
	 * Unlike the app path, this keeps no running flag, so each call starts another download
	 * thread.
	 */
	private void updateResThread(final String url, final String hybrid_version) {
		NSMeapDownLoadThread nsMeapDownLoadThread2 = new NSMeapDownLoadThread(
				mContext, url, new DataTransferThread.NSMeapOnStateChangeListener() {
					@Override
					public void onLoading(String url, int total, int progress,
							int rate) {
						NSMeapLogger.d("updateProgressBar==" + progress);
						if (mListener != null) {
							mListener.onLoading(url, total, progress, rate);
						}
						// 下载进度
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_ING;
						Bundle bundle = new Bundle();
						// Progress messages for resource downloads carry an empty url instead of
						// the download's url.
						bundle.putString("url", "");
						bundle.putInt("progress", progress);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onStop(String url) {
						NSMeapLogger.d("stopDownload==" + url);
						if (mListener != null) {
							mListener.onStop(url);
						}
						// 停止下载，停止进度条等等
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_STOP;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String url, String error) {
						NSMeapLogger.e("url :: " + url);
						NSMeapLogger.e("error :: " + error);
						if (mListener != null) {
							mListener.onFailure(url, error);
						}
						// 出现异常，停止进度条。
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_ERROR;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putString("error", error);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(String url, String filePath, String token) {
						NSMeapLogger.d("url :: " + url);
						NSMeapLogger.d("filePath :: " + filePath);
						if (mListener != null) {
							mListener.onSuccess(url, filePath, token);
						}
						// 结束下载，通知资源下载完成，由其解压并进入对应页面
						Message msg = mHandler.obtainMessage();
						// The success bundle uses the key "filePath", which the
						// MSG_DOWNLOAD_RES_FINISH branch reads to find the temporary file.
						msg.what = MSG_DOWNLOAD_RES_FINISH;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putString("filePath", filePath);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onStart(String url, String token) {
						NSMeapLogger.d("url :: " + url);
						if (mListener != null) {
							mListener.onStart(url, token);
						}
						// 开始下载（消息201：下载开始）
						Message msg = mHandler.obtainMessage();
						msg.what = 201;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onWaiting(String url) {
						NSMeapLogger.d("url :: " + url);
						if (mListener != null) {
							mListener.onWaiting(url);
						}
					}
				}, false, null);
		nsMeapDownLoadThread2.start();

	}

	/**
	 * Reads the update fields from the response bean and decides whether to offer an update. Any
	 * exception, such as a ClassCastException from the String casts or a NullPointerException when
	 * both URL fields are null, is printed and swallowed, and the caller's handler gets nothing.
	 */
	private void hasNewVersion(Message msg) {
		try {
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean resultBean = response.getBody().getResponseBean();
				if (resultBean != null) {
					NSMeapLogger.i("resultBean::  " + resultBean.toJson());
					String mVersion = "";// 当前版本
					// Server-side versionNumber. It is passed to updateRes but not used for any
					// comparison here.
					if (resultBean.getEndpointValue("versionNumber") != null) {
						mVersion = (String) resultBean
								.getEndpointValue("versionNumber");
						NSMeapLogger.d("versionNumber::  " + mVersion);
					} else {
						NSMeapLogger.i("versionNumber is null.");
					}

					boolean forceFlag = false;// 是否强制更新
					// Only the exact string "1" forces the update. Any other value, or a missing
					// field, leaves it optional.
					if (resultBean.getEndpointValue("enforce") != null) {
						if (resultBean.getEndpointValue("enforce").toString()
								.equals("1")) {
							forceFlag = true;
						} else {
							forceFlag = false;
						}
					}
					String versionToken = "";
					// The token acts as the gate: an empty or missing token means no dialog and no
					// download.
					if (resultBean.getEndpointValue("versionToken") != null) {
						versionToken = resultBean.getEndpointValue(
								"versionToken").toString().trim(); // 版本更新的令牌
						NSMeapLogger.d("versionToken ::  " + versionToken);
					} else {
						NSMeapLogger.i("versionToken is null.");
					}
					String fileUrl = "";// 离线包/APP下载地址
					// App checks prefer a non-blank appUrl and fall back to versionUrl. Resource
					// checks prefer versionUrl and fall back to appUrl.
					if (type) {
						if (resultBean.getEndpointValue("appUrl") != null
								&& !resultBean.getEndpointValue("appUrl")
										.toString().trim().equals("")) {
							fileUrl = resultBean.getEndpointValue("appUrl")
									.toString().trim();
						} else {
							fileUrl = resultBean.getEndpointValue("versionUrl")
									.toString().trim();
						}
					} else {
						if (resultBean.getEndpointValue("versionUrl") != null) {
							fileUrl = resultBean.getEndpointValue("versionUrl")
									.toString().trim();
						} else {
							fileUrl = resultBean.getEndpointValue("appUrl")
									.toString().trim();
						}
					}
					NSMeapLogger.i("fileUrl :: " + fileUrl);
					String updateTitle = "";// 版本更新标题
					// An empty or missing promptInfo becomes "APP版本更新". The same default is used
					// for resource updates too.
					if (resultBean.getEndpointValue("promptInfo") != null) {
						updateTitle = (String) resultBean
								.getEndpointValue("promptInfo");
						NSMeapLogger.i("updateTitle ::  " + updateTitle);
						if (updateTitle.equals("")) {
							updateTitle = "APP版本更新";
						}
					} else {
						updateTitle = "APP版本更新";
						NSMeapLogger.i("updateTitle is null.");
					}
					String updateMessage = "";// 版本更新信息
					// An empty or missing versionDesc becomes "APP更新".
					if (resultBean.getEndpointValue("versionDesc") != null) {
						updateMessage = (String) resultBean
								.getEndpointValue("versionDesc");
						NSMeapLogger.i("versionDesc ::  " + updateMessage);
						if (updateMessage.equals("")) {
							updateMessage = "APP更新";
						}
					} else {
						updateMessage = "APP更新";
						NSMeapLogger.i("versionDesc is null.");
					}
					// 检测是否可以更新
					if (type) {// App更新
						if (!versionToken.equals("")) {
							// 升级APP
							updateApp(updateTitle, updateMessage, fileUrl,
									forceFlag);
						} else {
							NSMeapLogger.i("versionToken is null.");
						}
					} else {// 更新资源包
						if (!versionToken.equals("")) {
							// 更新资源包
							updateRes(updateTitle, updateMessage, fileUrl,
									mVersion, forceFlag);
						} else {
							NSMeapLogger.i("versionToken is null.");
						}
					}
				} else {
					// With no result bean, the server error message is shown as a toast. When
					// neither bean exists, nothing happens.
					DataBean errorBean = response.getBody().getErrorBean();
					if (errorBean != null) {
						NSMeapLogger.i("errorBean::  " + errorBean.toJson());
						String message = (String) errorBean
								.getEndpointValue("message");
						NSMeapToast.showToast(mContext, message);
					}
				}

			} else {
				NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例。");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For package com.example.app this returns
	 * "<DEFAULT_STORAGE_DIRECTORY>/com.example.app/update/" and creates the directory if needed.
	 * It returns "" when the context or base directory is null, which makes the callers' paths
	 * relative, such as "unZip/www".
	 */
	private String getFilePath(Context context) {
		String path = "";
		if (context != null && FilePathUtil.DEFAULT_STORAGE_DIRECTORY != null) {
			path = FilePathUtil.DEFAULT_STORAGE_DIRECTORY + File.separator
					 + context.getPackageName()
					+ "/update/";
			File tmpFile = new File(path);
			if (!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
		}
		return path;
	}
}
