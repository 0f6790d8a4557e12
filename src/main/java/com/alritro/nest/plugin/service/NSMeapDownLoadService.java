/*
 * Bound service whose DownloadBinder starts, stops and tracks downloads keyed by URL. Running
 * threads live in the static NSMeapDownloadThreadManager.mDownLoadThreads map. The binder gives
 * every thread one listener, which forwards each callback to the per-URL entries in two listener
 * maps. On success, stop or failure that listener also removes the URL's thread from the static
 * map. appBeans keeps each URL's BridgePluginBean until success writes the saved path into it. One
 * binder is created on first bind, and every download is stopped on unbind and on destroy.
 */
package com.alritro.nest.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alritro.meap.core.net.http.bigio.DataTransferThread.NSMeapOnStateChangeListener;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.plugin.bridge.bean.BridgePluginBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <ul>
 * <strong>启用下载的service</strong>
 * </ul>
 * 
 */
public class NSMeapDownLoadService extends Service {

	private Map<String, NSMeapDownloadBean> downLoadBeans = new HashMap<String, NSMeapDownloadBean>();
	private final int tosTag = 1000;

	/**
	 * Created lazily in onBind and shared by every client that binds.
	 */
	private DownloadBinder myBinder;

	/**
	 * 下载binder
	 * 
	 * <ul>
	 * 接口方法
	 * <li>{@link #startDownLoadByUrl(String, String, boolean, BridgePluginBean)}
	 * 根据url下载文件</li>
	 * <li>{@link #stopDownLoad(String)} 暂停下载</li>
	 * <li>{@link #stopAllDownLoad()} 删除下载</li>
	 * </ul>
	 * 
	 */
	public class DownloadBinder extends Binder {
		/**
		 * URL to listener, created on first registration; registering again for the same URL
		 * replaces the earlier listener.
		 */
		Map<String, NSMeapOnStateChangeListener> listeners;
		Map<String, NSMeapOnStateChangeListener> adaderListeners;
		/**
		 * URL to the plugin bean passed to startDownLoadByUrl; an entry is removed when that URL's
		 * download succeeds.
		 */
		private Map<String, BridgePluginBean> appBeans = new HashMap<String, BridgePluginBean>();

		public void addAdapterNSMeapOnStateChangeListener(String url,
				NSMeapOnStateChangeListener listener) {
			if (adaderListeners == null) {
				adaderListeners = new HashMap<String, NSMeapOnStateChangeListener>();
			}
			if (listener != null) {
				adaderListeners.put(url, listener);
			}

		}

		public void addNSMeapOnStateChangeListener(String url,
				NSMeapOnStateChangeListener listener) {
			if (listeners == null) {
				listeners = new HashMap<String, NSMeapOnStateChangeListener>();
			}
			if (listener != null) {
				listeners.put(url, listener);
			}

		}

		public NSMeapDownloadBean getDownLoadBean(String url) {
			return downLoadBeans.get(url);
		}

		/**
		 * The single listener handed to every download thread. Each callback's first argument is
		 * the URL used to find the registered listeners.
		 */
		NSMeapOnStateChangeListener listener = new NSMeapOnStateChangeListener() {

			@Override
			public void onWaiting(String arg0) {
				if (listeners != null && listeners.containsKey(arg0)) {
					listeners.get(arg0).onWaiting(arg0);
				}
				if (adaderListeners != null && adaderListeners.containsKey(arg0)) {
					adaderListeners.get(arg0).onWaiting(arg0);
				}
			}

			@Override
			public void onSuccess(String arg0, String arg1, String arg2) {

				// The second argument is written into the plugin bean as its save path before the
				// entry is dropped.
				if (appBeans.get(arg0) != null) {
					appBeans.get(arg0).setSavePath(arg1);
				}
				// The downloaded plug-in and its record stay: the detail screen installs it from there.
				if (appBeans.containsKey(arg0)) {
					appBeans.remove(arg0);
				}

				if (listeners != null && listeners.containsKey(arg0)) {

					listeners.get(arg0).onSuccess(arg0, arg1, arg2);

				}
				if (adaderListeners != null && adaderListeners.containsKey(arg0)) {
					adaderListeners.get(arg0).onSuccess(arg0, arg1, arg2);

				}
				// Dropping the finished thread lets a later start for the same URL create a new
				// thread.
				if (NSMeapDownloadThreadManager.mDownLoadThreads
						.containsKey(arg0)) {
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(arg0);
				}

			}

			@Override
			public void onStop(String arg0) {
				if (listeners != null && listeners.containsKey(arg0)) {

					listeners.get(arg0).onStop(arg0);

				}
				if (adaderListeners != null && adaderListeners.containsKey(arg0)) {

					adaderListeners.get(arg0).onStop(arg0);

				}
				if (NSMeapDownloadThreadManager.mDownLoadThreads
						.containsKey(arg0)) {
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(arg0);
				}

			}

			@Override
			public void onStart(String arg0, String arg1) {
				if (listeners != null && listeners.containsKey(arg0)) {
					listeners.get(arg0).onStart(arg0, arg1);
				}
				if (adaderListeners != null && adaderListeners.containsKey(arg0)) {
					adaderListeners.get(arg0).onStart(arg0, arg1);
				}

			}

			@Override
			public void onLoading(String arg0, int arg1, int arg2, int arg3) {
				// Skips the per-URL lookups when no listener of either kind has been registered.
				if (listeners != null || adaderListeners != null) {
					if (listeners != null && listeners.containsKey(arg0)) {
						listeners.get(arg0).onLoading(arg0, arg1, arg2, arg3);
					}
					if (adaderListeners != null
							&& adaderListeners.containsKey(arg0)) {
						adaderListeners.get(arg0).onLoading(arg0, arg1, arg2,
								arg3);
					}

				}
			}

			@Override
			public void onFailure(String arg0, String arg1) {
				if (listeners != null && listeners.containsKey(arg0)) {

					listeners.get(arg0).onFailure(arg0, arg1);

				}
				if (adaderListeners != null && adaderListeners.containsKey(arg0)) {

					adaderListeners.get(arg0).onFailure(arg0, arg1);

				}
				if (NSMeapDownloadThreadManager.mDownLoadThreads
						.containsKey(arg0)) {
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(arg0);
				}
			}
		};

		/**
		 * 开始下载文件
		 * 
		 * <ul>
		 * <li>放入 {@link NSMeapDownloadThreadManager#mDownLoadThreads}管理多线程下载
		 * <li>开始下载线程
		 * </ul>
		 * 
		 * @param url
		 *            下载地址
		 * @param targetFilepath
		 *            生成的地址
		 * @param isInstall
		 *            未使用
		 * @param appBean
		 *            下载对应的插件
		 */
		public void startDownLoadByUrl(String url, String targetFilepath,
				boolean isInstall, BridgePluginBean appBean) {

			// When offline, failure and then stop go through the same fan-out, so registered
			// listeners for the URL see both, and no thread or bean is recorded.
			if (!NSMeapNetWorkUtil
					.isNetworkConnected(getApplicationContext())) {// 网络不可用
				NSMeapLogger.w("网络不可用");
				listener.onFailure(url, "网络不可用");
				listener.onStop(url);
				return;
			} else {
				// The bean is recorded whenever the network check passes, even if no new thread is
				// started, and before a thread starts, whose answer reads it.
				appBeans.put(url, appBean);
				// A URL already in the map gets no new thread in this call. A dead entry is
				// stopped and removed, so the next call starts a fresh thread.
				if (NSMeapDownloadThreadManager.mDownLoadThreads
						.containsKey(url)) {// 重复下载测试
					if (!NSMeapDownloadThreadManager.mDownLoadThreads.get(url)
							.isAlive()) {
						NSMeapDownloadThreadManager.mDownLoadThreads.get(url)
								.stopDownLoad();
						NSMeapDownloadThreadManager.mDownLoadThreads
								.remove(url);
					}
				} else {
					NSMeapDownLoadThread downThread = new NSMeapDownLoadThread(
							NSMeapDownLoadService.this, url, targetFilepath,
							listener, false, null);
					// Put in the map before start, so a callback from the new thread finds the
					// entry it removes.
					NSMeapDownloadThreadManager.mDownLoadThreads.put(url,
							downThread);
					NSMeapLogger
							.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:"
									+ url);
					downThread.start();
				}

			}

		}

		/**
		 * 停止下载
		 * 
		 * <ul>
		 * <li>取出指定下载链接对应线程</li>
		 * <li>判断线程不为空，停止下载</li>
		 * </ul>
		 * 
		 * @param url
		 *            下载链接
		 */
		public void stopDownLoad(String url) {
			// Stops the URL's thread and drops it from the map; an unknown URL does nothing.
			NSMeapDownLoadThread stopThread = NSMeapDownloadThreadManager.mDownLoadThreads
					.get(url);
			if (stopThread != null) {
				NSMeapLogger.d("not null");
				stopThread.stopDownLoad();
				NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
			}
		}

		/**
		 * 删除所有下载
		 * 
		 * <ul>
		 * <li>将所有线程停止</li>
		 * <li>清空线程池</li>
		 * </ul>
		 */
		public void stopAllDownLoad() {

			Set<?> keyset = NSMeapDownloadThreadManager.mDownLoadThreads
					.keySet();
			for (@SuppressWarnings("unchecked")
			Iterator<String> it = (Iterator<String>) keyset.iterator(); it
					.hasNext();) {
				String keyUrl = it.next();
				NSMeapDownLoadThread dbT = NSMeapDownloadThreadManager.mDownLoadThreads
						.get(keyUrl);
				dbT.stopDownLoad();
				NSMeapLogger
						.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:"
								+ keyUrl);
			}
			// Cleared once after the loop rather than removed entry by entry, so the iterator is
			// not invalidated.
			NSMeapDownloadThreadManager.mDownLoadThreads.clear();
		}

		/**
		 * 是否存在下载
		 * 
		 * @return 存在下载线程返回true
		 */
		public boolean isDowload() {
			// Counts every thread in the shared static map, including ones started outside this
			// binder.
			if (NSMeapDownloadThreadManager.mDownLoadThreads.size() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * 根据url删除下载
		 * 
		 * @param url
		 *            下载路径
		 */
		public void deleteDownLoad(String url) {
			stopDownLoad(url);
			NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
		}

		/**
		 * 校验大小
		 * 
		 * @param localUrl
		 *            下载路径
		 * @param appBean
		 *            服务器的app的实体
		 * @return true---通过
		 */
		private boolean checkSize(String localUrl, AppBean appBean) {
			return true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		NSMeapLogger.d("NSmeap down service  DownloadBinder!");
		if (myBinder == null) {
			myBinder = new DownloadBinder();
		}
		return myBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		NSMeapLogger.d("NSmeap down service  Unbind!");
		// Unbinding stops every download in the shared map, not only ones this client started.
		myBinder.stopAllDownLoad();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		NSMeapLogger.d("download service onCreate  initDownLoadBean");

	}
	
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		NSMeapLogger.e("download service ondestroy");
		// Null when the service was never bound, so there is nothing to stop.
		if (myBinder != null) {
			myBinder.stopAllDownLoad();
		}

	}
	 

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

		}
	};
}
