/*
 * Restores a backup by downloading its message and light-app archives through a bound download
 * service and unzipping each one into the parent directory of its source path. handleRecover binds
 * the service, and onServiceConnected then starts one download for each part the Backup contains,
 * recording its token. Download callbacks share tokens and the two progress counters. The listener
 * gets onSuccess when the last token unzips, and onFailure on a download or unzip failure.
 */
package com.alritro.nest.setting.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alritro.UcManager;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.setting.bean.Backup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recover tool class
 *
 */
public class RecoverUtil {

	private static final String TAG = RecoverUtil.class.getSimpleName();
	/**
	 * These type constants tell the shared callback code which progress counter a download
	 * updates.
	 */
	private static final int DOWNLOAD_TYPE_MESSAGE =1;
	private static final int DOWNLOAD_TYPE_APPLICATION = 2;
	private Context mContext;
	private NSMeapDownLoadService.DownloadBinder mDownLoadBinder;
	private boolean mIsBinded;
	private Backup mBackup;
	private RestoreListener mListener;
	/**
	 * Holds the tokens of downloads not yet unzipped; when it becomes empty, recovery is finished.
	 */
	private List<String> tokens = new ArrayList<String>();
	private int messageProgress = 0;
	private int applicationProgress = 0;

	public RecoverUtil(Context context,Backup backup) {
		this.mContext = context;
		this.mBackup = backup;
	}

	public void handleRecover(RestoreListener listener) {
		mListener = listener;
		Intent intent = new Intent(mContext, NSMeapDownLoadService.class);
		mIsBinded = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The binder null check lets this run before the service connects, and finishRecover unbinds
	 * only if bound.
	 */
	public void stopRecover() {
		if (null != mDownLoadBinder) {
			mDownLoadBinder.stopAllDownLoad();
		}
		finishRecover();
	}

	private void finishRecover() {
		if (mIsBinded) {
			mContext.unbindService(serviceConnection);
			mIsBinded = false;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownLoadBinder = (NSMeapDownLoadService.DownloadBinder) service;
			NSMeapLogger.i(TAG, "mDownloadBinder :: " + String.valueOf(mDownLoadBinder));
			startDownload();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NSMeapLogger.e(TAG, "意外停止，或者被杀线程时执行");
			if (mDownLoadBinder != null) {
				mDownLoadBinder.stopAllDownLoad();
			}
		}
	};

	private void startDownload(){
		if(mBackup.hasMessage()){
			// The target is the parent directory of the source path, so the unzip recreates the
			// contents beside the original location.
			download(mBackup.getMessageToken(), new File(UcManager.getInstance(mContext).getMessageDatabasePath()).getParent(),DOWNLOAD_TYPE_MESSAGE);
			tokens.add(mBackup.getMessageToken());
		}
		if(mBackup.hasApplication()){
			download(mBackup.getApplicationToken(), new File(AppBeanOperate.getLightAppPath(mContext)).getParent(),DOWNLOAD_TYPE_APPLICATION);
			tokens.add(mBackup.getApplicationToken());
		}
	}

	private void download(final String token, final String path,final int type){
		mDownLoadBinder.startDownLoadByFileToken(token,
				UcManager.DOWNLOAD_URL, path, false,
				new DataTransferThread.NSMeapOnStateChangeListener() {

					@Override
					public void onWaiting(String url) {
					}

					@Override
					public void onStart(String url, String filetoken) {
					}

					@Override
					public void onLoading(String url, int total, int progress,
							int rate) {
						if(type == DOWNLOAD_TYPE_MESSAGE){
							messageProgress = progress;
						}else if(type == DOWNLOAD_TYPE_APPLICATION){
							applicationProgress = progress;
						}
						// The 100L forces long arithmetic so large byte counts don't overflow int.
						// For example, 3000 plus 2000 out of a backup size of 10000 gives 50.
						int sumProgress = (int) ((messageProgress + applicationProgress) * 100L / mBackup.getSize());
						mListener.onProgress(sumProgress);
					}

					@Override
					public void onStop(String url) {
						// Stops and unbinds without calling the listener.
						stopRecover();
					}

					@Override
					public void onSuccess(String url, String filetoken,
							String filePaths) {
						if (tokens.contains(token)) {
							// The archive path is the target directory plus the token's last
							// segment from its final slash, so a token ending in "/x.zip" unzips
							// path + "/x.zip".
							boolean ret = ZipUtil.unZipResourcePackage(path + filetoken.substring(filetoken.lastIndexOf("/")), path);
							if (ret) {
								tokens.remove(token);
								if(tokens.size() == 0){
									finishRecover();
									mListener.onSuccess();
								}
							} else {
								NSMeapLogger.e(TAG, "Recover unzip failed");
								stopRecover();
								mListener.onFailure();
							}
						}
					}

					@Override
					public void onFailure(String url, String error) {
						stopRecover();
						mListener.onFailure();
					}
				});
	}

	public interface RestoreListener {
		void onProgress(int progress);
		void onSuccess();
		void onFailure();
	}
}
