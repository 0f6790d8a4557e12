/*
 * Bound service whose UploadBinder starts, stops and cancels upload threads, keeping one
 * NSMeapUploadThread per file path in the shared map NSMeapUploadThreadManager.mUploadThreads.
 * Each start call checks the network first. When offline, it reports to the listener and creates
 * no thread. A start for a path that already has a thread stops and replaces that thread. When
 * clients unbind, every registered thread is stopped and the map is emptied.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * 上传服务
 */
public class NSMeapUploadService extends Service {
	private UploadBinder myBinder;

	@Override
	public IBinder onBind(Intent intent) {
		NSMeapLogger.d("NSMeapUploadService   onBind---");
		// One binder is created lazily and handed to every client that binds.
		if (myBinder == null) {
			myBinder = new UploadBinder();
		}
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NSMeapLogger.d("  onCreate ");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls onUnbind once all clients have unbound, after onBind has run, so myBinder
		// is set at this point.
		myBinder.stopAllUpload();
		return super.onUnbind(intent);
	}

	public class UploadBinder extends Binder {

		/**
		 * 开启一个线程进行上传操作
		 * 
		 * @param filePath
		 *            上传文件地址
		 * @param ip
		 *            服务器Ip和端口号
		 * @param listener
		 *            回调接口
		 */
		public void startUpload(String filePath, String ip, DataTransferThread.NSMeapOnStateChangeListener listener) {
			if (NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				// A running thread for the same path is stopped and dropped first, so the map
				// never holds two threads for one file.
				if (NSMeapUploadThreadManager.mUploadThreads.containsKey(filePath)) {
					NSMeapUploadThreadManager.mUploadThreads.get(filePath).stopUpload();
					NSMeapUploadThreadManager.mUploadThreads.remove(filePath);
				}
				NSMeapUploadThread upLoadThread = new NSMeapUploadThread(NSMeapUploadService.this, filePath, ip, listener);
				// The thread is registered before it starts, so stopUpload and cancel can reach it
				// at once.
				NSMeapUploadThreadManager.mUploadThreads.put(filePath, upLoadThread);

				upLoadThread.start();
			} else {
				NSMeapLogger.w("网络不可用");
				// No thread is created when offline; the listener gets onFailure and then onStop,
				// so listener must not be null.
				listener.onFailure(filePath, "网络不可用");
				listener.onStop(filePath);
			}
		}

		/**
		 * @Title: 			startUpload
		 * @Description: 	上传，指定上传数据库地址
		 * @param filePath	上传文件路径
		 * @param ip		服务名地址
		 * @param databashPath 数据库地址
		 * @param listener	回调接口
		 */
		public void startUpload(String filePath, String ip, String databashPath,
				DataTransferThread.NSMeapOnStateChangeListener listener) {
			// 检查网络
			if (NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				if (NSMeapUploadThreadManager.mUploadThreads.containsKey(filePath)) {
					NSMeapUploadThreadManager.mUploadThreads.get(filePath).stopUpload();
					NSMeapUploadThreadManager.mUploadThreads.remove(filePath);
				}
				// Same flow as the overload above, but the thread is told which database directory
				// to use.
				NSMeapUploadThread upLoadThread = new NSMeapUploadThread(NSMeapUploadService.this, filePath, ip, listener,
						databashPath);
				NSMeapUploadThreadManager.mUploadThreads.put(filePath, upLoadThread);
				upLoadThread.start();
			} else {
				NSMeapLogger.w("网络不可用");
				listener.onFailure(filePath, "网络不可用");
				listener.onStop(filePath);
			}

		}

		/**
		 * 上传，指定上传后的文件名、任务ID、版本与数据库地址
		 */
		public void startUpload(String filePath, String fileName, String fileID, String ip, String rev,
				DataTransferThread.NSMeapOnStateChangeListener listener, String databashPath) {
			if (NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				if (NSMeapUploadThreadManager.mUploadThreads.containsKey(filePath)) {
					NSMeapUploadThreadManager.mUploadThreads.get(filePath).stopUpload();
					NSMeapUploadThreadManager.mUploadThreads.remove(filePath);
				}
				// Also passes the target file name, the task fileID and rev through to the thread.
				NSMeapUploadThread upLoadThread = new NSMeapUploadThread(NSMeapUploadService.this, filePath, fileName,
						fileID, ip, rev, listener, databashPath);
				NSMeapUploadThreadManager.mUploadThreads.put(filePath, upLoadThread);
				upLoadThread.start();
			} else {
				NSMeapLogger.w("网络不可用");
				listener.onFailure(filePath, "网络不可用");
				listener.onStop(filePath);
			}
		}

		/**
		 * 停止上传
		 * @param filePath 需要停止上传的文件
		 */
		public void stopUpload(String filePath) {
			NSMeapLogger.d("fileName  stopUpload  fileName" + filePath);
			// A path with no registered thread is ignored.
			if (NSMeapUploadThreadManager.mUploadThreads.containsKey(filePath)) {
				NSMeapUploadThreadManager.mUploadThreads.get(filePath).stopUpload();
				NSMeapUploadThreadManager.mUploadThreads.remove(filePath);
			}
		}

		/**
		 * 停止所有上传线程
		 */
		public void stopAllUpload() {
			Set<?> keys = NSMeapUploadThreadManager.mUploadThreads.keySet();
			for (Iterator<?> it = keys.iterator(); it.hasNext();) {
				// 获取上传线程
				String filePath = (String) it.next();
				NSMeapUploadThread uploadThread = NSMeapUploadThreadManager.mUploadThreads.get(filePath);
				uploadThread.stopUpload();
			}
			// The map is cleared after the loop instead of removing entries inside it; removing
			// from the HashMap while iterating its key set would throw
			// ConcurrentModificationException.
			NSMeapUploadThreadManager.mUploadThreads.clear();
		}
		
		public void cancel(Context context, String filePath, String fileId) {
			NSMeapLogger.d("filePath :: " + filePath);
			NSMeapUploadThread thread = NSMeapUploadThreadManager.mUploadThreads
					.get(filePath);
			NSMeapLogger.d("thread :: " + thread);
			// The record is deleted from the thread's database while a thread for filePath exists,
			// otherwise from the default-path database.
			if (null != thread) {
				NSMeapLogger.d("thread not null.");
				// The thread is stopped and unregistered before its record is deleted.
				thread.stopUpload();
				NSMeapUploadThreadManager.mUploadThreads.remove(filePath);
				thread.getHelper().deleteUploadByfileID(fileId);
			} else {
				NSMeapUploadHelper.getInstance(context).deleteUploadByfileID(
						fileId);
			}
		}
	}

}
