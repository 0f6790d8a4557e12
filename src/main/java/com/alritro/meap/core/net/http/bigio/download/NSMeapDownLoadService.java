/*
 * Bound Android service whose binder starts, pauses and cancels download threads. Running threads
 * live in the static map NSMeapDownloadThreadManager.mDownLoadThreads, keyed by download url, and
 * writes to it are synchronized on that map. Each thread reports through a ThreadListener, which
 * forwards to the caller's listener and removes its own thread from the map when it stops,
 * succeeds or fails. Destroying the service signals every registered thread to stop.
 */
package com.alritro.meap.core.net.http.bigio.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载服务：通过 DownloadBinder 按地址或文件token启动、暂停、取消断点续传下载线程
 */
public class NSMeapDownLoadService extends Service {

	private DownloadBinder myBinder;

	@Override
	public IBinder onBind(Intent intent) {
		NSMeapLogger.d("NSMeapDownLoadService   onBind---");
		// One binder is created on the first bind and handed back to every later bind.
		if (myBinder == null) {
			myBinder = new DownloadBinder();
		}
		return myBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NSMeapLogger.d("NSMeapDownLoadService   onDestroy---");
		stopAll();
	}

	/**
	 * 停止并移除所有下载线程
	 */
	private static void stopAll() {
		List<NSMeapDownLoadThread> threads;
		// The map is copied and cleared under the lock, and the stop flags are set afterwards
		// outside it. Each thread later reports its own stop from its own thread.
		synchronized (NSMeapDownloadThreadManager.mDownLoadThreads) {
			threads = new ArrayList<NSMeapDownLoadThread>(NSMeapDownloadThreadManager.mDownLoadThreads.values());
			NSMeapDownloadThreadManager.mDownLoadThreads.clear();
		}
		for (NSMeapDownLoadThread thread : threads) {
			thread.stopDownLoad();
		}
	}

	public class DownloadBinder extends Binder {

		/** 每个下载地址使用的记录数据库目录，取消时删除对应记录 */
		private final Map<String, String> databasePaths = new HashMap<String, String>();

		/**
		 * 开启一个线程下载文件
		 * 
		 * @param url            下载地址
		 * @param targetFilePath 保存的文件路径或目录
		 * @param isResume       是否断点续传
		 * @param listener       回调接口
		 * @param databasePath   下载记录数据库目录
		 */
		public void startDownLoadByUrl(String url, String targetFilePath, boolean isResume,
				DataTransferThread.NSMeapOnStateChangeListener listener, String databasePath) {
			ThreadListener threadListener = new ThreadListener(listener);
			// The listener is built first and given its thread afterwards, because the thread
			// constructor needs the listener and the listener's remove needs the thread to compare
			// identity.
			threadListener.thread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, url, targetFilePath,
					threadListener, isResume, databasePath);
			start(url, threadListener.thread, listener, databasePath);
		}

		/**
		 * 按文件token从文件服务器下载
		 * 
		 * @param fileToken      文件token
		 * @param serverUrl      文件服务器地址
		 * @param targetFilePath 保存的文件路径或目录
		 * @param isResume       是否断点续传
		 * @param listener       回调接口
		 */
		public void startDownLoadByFileToken(String fileToken, String serverUrl, String targetFilePath,
				boolean isResume, DataTransferThread.NSMeapOnStateChangeListener listener) {
			ThreadListener threadListener = new ThreadListener(listener);
			threadListener.thread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, fileToken, serverUrl,
					targetFilePath, threadListener, isResume, null);
			// The map key is built with the same buildTokenUrl the thread constructor uses for its
			// own url.
			start(NSMeapDownLoadThread.buildTokenUrl(serverUrl, fileToken), threadListener.thread, listener, null);
		}

		private void start(String url, NSMeapDownLoadThread thread,
				DataTransferThread.NSMeapOnStateChangeListener listener, String databasePath) {
			// With no network the caller gets onFailure followed by onStop, and the thread is
			// neither registered nor started.
			if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				NSMeapLogger.w("网络不可用");
				if (listener != null) {
					listener.onFailure(url, "网络不可用");
					listener.onStop(url);
				}
				return;
			}
			// 同一地址只保留一个下载线程
			synchronized (NSMeapDownloadThreadManager.mDownLoadThreads) {
				// Only one thread is kept per url. An older thread is signalled to stop and
				// replaced. Its later callbacks cannot remove the new thread, because
				// ThreadListener.remove compares identity.
				NSMeapDownLoadThread old = NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
				if (old != null) {
					old.stopDownLoad();
				}
				NSMeapDownloadThreadManager.mDownLoadThreads.put(url, thread);
			}
			databasePaths.put(url, databasePath);
			// The thread is registered before it starts, so a download that ends quickly still
			// finds its own entry to remove.
			thread.start();
		}

		/**
		 * 暂停下载
		 */
		public void stopDownLoad(String url) {
			NSMeapDownLoadThread thread;
			synchronized (NSMeapDownloadThreadManager.mDownLoadThreads) {
				// The entry is removed right away, and the thread sees the flag at its next check.
				thread = NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
			}
			if (thread != null) {
				thread.stopDownLoad();
			}
		}

		/**
		 * 暂停所有下载
		 */
		public void stopAllDownLoad() {
			stopAll();
		}

		/**
		 * 取消下载：停止线程，删除已下载的文件和下载记录
		 * 
		 * @param savePath 已下载文件的路径
		 * @param url      下载地址
		 */
		public void cancel(Context context, String savePath, String url) {
			NSMeapDownLoadThread thread;
			synchronized (NSMeapDownloadThreadManager.mDownLoadThreads) {
				// The thread is looked up before stopDownLoad removes it from the map, so that it
				// can be joined below.
				thread = NSMeapDownloadThreadManager.mDownLoadThreads.get(url);
			}
			stopDownLoad(url);
			if (thread != null) {
				try {
					// Waiting for the thread lets its final record update and file writes finish
					// before the file and record are deleted. An interrupt restores the flag and
					// cleanup goes on.
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			String databasePath = databasePaths.remove(url);
			NSMeapDownloadHelper helper = NSMeapDownloadHelper.getInstance(context, databasePath);
			// With no savePath given, the path stored in the download record is used instead.
			if (TextUtils.isEmpty(savePath)) {
				savePath = helper.getSavePathByUrl(url);
			}
			if (!TextUtils.isEmpty(savePath)) {
				File file = new File(savePath);
				// Only a regular file is deleted. A directory at that path is left alone.
				if (file.isFile()) {
					file.delete();
				}
			}
			helper.deleteDownLoadBeanByUrl(url);
		}

		public boolean isDowload() {
			return NSMeapDownloadThreadManager.mDownLoadThreads.size() > 0;
		}
	}

	/**
	 * 转发线程回调，并在下载结束时移出线程表
	 */
	private static class ThreadListener implements DataTransferThread.NSMeapOnStateChangeListener {
		private final DataTransferThread.NSMeapOnStateChangeListener listener;
		NSMeapDownLoadThread thread;

		ThreadListener(DataTransferThread.NSMeapOnStateChangeListener listener) {
			this.listener = listener;
		}

		private void remove(String url) {
			synchronized (NSMeapDownloadThreadManager.mDownLoadThreads) {
				// The entry is removed only while it still maps to this listener's thread, so a
				// replaced thread cannot evict its successor.
				if (NSMeapDownloadThreadManager.mDownLoadThreads.get(url) == thread) {
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
				}
			}
		}

		@Override
		public void onStart(String targetPath, String fileToken) {
			if (listener != null) {
				listener.onStart(targetPath, fileToken);
			}
		}

		@Override
		public void onWaiting(String targetPath) {
			if (listener != null) {
				listener.onWaiting(targetPath);
			}
		}

		@Override
		public void onStop(String targetPath) {
			remove(targetPath);
			if (listener != null) {
				listener.onStop(targetPath);
			}
		}

		@Override
		public void onSuccess(String targetPath, String localUri, String fileToken) {
			remove(targetPath);
			if (listener != null) {
				listener.onSuccess(targetPath, localUri, fileToken);
			}
		}

		@Override
		public void onFailure(String targetPath, String error) {
			remove(targetPath);
			if (listener != null) {
				listener.onFailure(targetPath, error);
			}
		}

		@Override
		public void onLoading(String target, int totalSize, int progress, int rate) {
			if (listener != null) {
				listener.onLoading(target, totalSize, progress, rate);
			}
		}
	}
}
