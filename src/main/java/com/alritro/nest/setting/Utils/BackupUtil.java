/*
 * Backs up the message database and the light-app directory by zipping them, uploading the
 * archives through a bound upload service, and then posting the returned file tokens to the
 * server. handleBackup binds the service, and onServiceConnected calls startUpload, which zips the
 * chosen sources and starts one upload per archive. The upload callbacks share tokenMap, sizeMap,
 * uploadUrls and length. When the last pending path clears, the service is unbound and
 * noticeServer posts the tokens. The listener gets onSuccess only on server code 0, and gets
 * onFailure when an upload fails or when the request or its response fails.
 */
package com.alritro.nest.setting.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.Gson;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Backup tool class
 */
public class BackupUtil {

	private static final String TAG = BackupUtil.class.getSimpleName();
	private Context mContext;
	private NSMeapUploadService.UploadBinder mUploadBinder;
	private BackupListener mListener;
	/**
	 * Holds the result of bindService and guards finishBackup, so unbindService is called at most
	 * once per bind.
	 */
	private boolean mIsBinded;
	private boolean mHasMessage;
	private boolean mHasApplication;
    /**
     * Maps a token key to the server token returned by the finished upload; it is serialized to
     * JSON for noticeServer.
     */
    private Map<String, String> tokenMap = new HashMap<String, String>();
    /**
     * Holds the latest progress value for each token key, which onLoading sums. It is a concurrent
     * map so iterating its keys while other callbacks write does not throw
     * ConcurrentModificationException.
     */
    private Map<String,Long> sizeMap = new java.util.concurrent.ConcurrentHashMap<String,Long>();
	/**
	 * Holds the absolute paths of archives still uploading; when it becomes empty, every upload
	 * has succeeded.
	 */
	private List<String> uploadUrls = new ArrayList<String>();
	/**
	 * Summed in onPostExecute, then used as the divisor for progress and sent as fileTotalSize.
	 */
	private long length = 0L;// Total size of upload files
	/**
	 * Each token key is used as a key in the zip result, in both maps and in the JSON sent to the
	 * server.
	 */
	private static final String TOKEN_KEY_MESSAGE = "messageToken";
	private static final String TOKEN_KEY_APPLICATION = "applicationToken";

	public BackupUtil(Context context) {
		mContext = context;
	}

	public void handleBackup(boolean hasMessage, boolean hasApplication, BackupListener listener) {
		mListener = listener;
	    mHasMessage = hasMessage;
	    mHasApplication = hasApplication;
	    // The interrupt flag stays true until every upload succeeds or an upload fails, and both
	    // of those paths clear it.
	    SharePreferenceUtil.getInstance(mContext).setBackupInterupt(true);
	    Intent intent = new Intent(mContext, NSMeapUploadService.class);
		// Uploading starts only after the service connects, which happens asynchronously through
		// serviceConnection.
		mIsBinded = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Safe to call before the service connects, because the binder null check skips stopping
	 * uploads and finishBackup only unbinds if bound.
	 */
	public void stopBackup() {
		if (null != mUploadBinder) {
			mUploadBinder.stopAllUpload();
		}
		finishBackup();
	}

	private void finishBackup() {
		if (mIsBinded) {
			mContext.unbindService(serviceConnection);
			mIsBinded = false;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mUploadBinder = (NSMeapUploadService.UploadBinder) service;
			NSMeapLogger.i(TAG, "mUploadBinder :: " + String.valueOf(mUploadBinder));
			// File upload
			startUpload();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NSMeapLogger.e(TAG, "意外停止，或者被杀线程时执行");
			NSMeapLogger.e(TAG, "停止全部上传");
			if (mUploadBinder != null) {
				mUploadBinder.stopAllUpload();
			}
		}
	};

	private void startUpload() {
		// Both archives are zipped first, and uploads start only in onPostExecute, once every
		// requested archive exists.
		new AsyncTask<Void, Void, Map<String, File>>() {

			@Override
			protected Map<String, File> doInBackground(Void... params) {
				Map<String, File> zipFiles = new HashMap<String, File>();
				if (mHasMessage) {
					File messageFile = ZipUtil.zip(UcManager.getInstance(mContext).getMessageDatabasePath(), null, true);
					zipFiles.put(TOKEN_KEY_MESSAGE, messageFile);
				}
				if (mHasApplication) {
					File applicationFile = ZipUtil.zip(AppBeanOperate.getLightAppPath(mContext), null, true);
					zipFiles.put(TOKEN_KEY_APPLICATION, applicationFile);
				}
				return zipFiles;
			}

			@Override
			protected void onPostExecute(Map<String, File> zipFile) {
				super.onPostExecute(zipFile);
				File messageFile = null;
				File applicationFile = null;
				// Every path is added to uploadUrls before any upload starts. Otherwise a quick
				// onSuccess for the first file could empty the list and finish the backup while
				// the second file was still pending.
				if (zipFile.containsKey(TOKEN_KEY_MESSAGE)) {
					messageFile = zipFile.get(TOKEN_KEY_MESSAGE);
					length = length + messageFile.length();
					uploadUrls.add(messageFile.getAbsolutePath());
				}

				if (zipFile.containsKey(TOKEN_KEY_APPLICATION)) {
					applicationFile = zipFile.get(TOKEN_KEY_APPLICATION);
					length = length + applicationFile.length();
					uploadUrls.add(applicationFile.getAbsolutePath());
				}

				if (null != messageFile) {
					uploadFile(messageFile, TOKEN_KEY_MESSAGE);
				}

				if (null != applicationFile) {
					uploadFile(applicationFile, TOKEN_KEY_APPLICATION);
				}
			}
		}.execute();
	}

    private void uploadFile(final File file, final String tokenKey) {
		mUploadBinder.startUpload(file.getAbsolutePath(), file.getName(), null, UcManager.DOWNLOAD_URL, null, new DataTransferThread.NSMeapOnStateChangeListener() {

            @Override
            public void onWaiting(final String url) {
            }

            @Override
            public void onSuccess(String url, String filePath, String token) {
                // Storing the full file length in sizeMap makes this archive count as complete in
                // later progress sums.
                tokenMap.put(tokenKey, token);
                sizeMap.put(tokenKey, file.length());
                // The contains check means a repeated success callback for the same file removes
                // it only once and cannot finish the backup twice.
                if(uploadUrls.contains(file.getAbsolutePath())){
                	uploadUrls.remove(file.getAbsolutePath());
                	if(uploadUrls.size() == 0){
                		finishBackup();
                		// The JSON has one entry per uploaded archive, keyed by the token key
                		// constants.
                		String info = new Gson().toJson(tokenMap);
                		noticeServer(info);
                		SharePreferenceUtil.getInstance(mContext).setBackupInterupt(false);
                	}
                }
            }

            @Override
            public void onStop(String url) {
                // Stops and unbinds without calling the listener.
                stopBackup();
            }

            @Override
            public void onStart(String url, final String fileToken) {
            }

            @Override
            public void onLoading(String url, final int total, final int progress, int rate) {
                // Worked example: if length is 10000 and sizeMap holds 2000 for messages and 3000
                // for applications, the sum 5000 times 100 divided by 10000 gives 50. The math is
                // done in long before the cast to int.
                sizeMap.put(tokenKey, (long) progress);
                long sum = 0;
                Set<String> keys = sizeMap.keySet();
                for (final String key : keys) {
					sum += sizeMap.get(key);
				}
                mListener.onProgress((int)(sum * 100 / length));
            }

            @Override
            public void onFailure(String url, String error) {
                SharePreferenceUtil.getInstance(mContext).setBackupInterupt(false);
                // Resetting this entry to zero drops the failed archive's contribution to any
                // later progress sum.
                sizeMap.put(tokenKey, 0L);
                stopBackup();
				mListener.onFailure();
            }

        }, null);
	}

    private void noticeServer(final String info) {
    	NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(mContext).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        // Calls the userBackupFile method with the company id, SSO ticket, token JSON, total size
        // and current time.
        head.setMethod(StringEndpoint.get("userBackupFile"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(mContext)));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService.getInstance(mContext).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(mContext).getSSoTicket()));
        body.putParameter("fileInfo", StringEndpoint.get(info));
        body.putParameter("fileTotalSize", LongEndpoint.get(length));
        body.putParameter("backupTime", LongEndpoint.get(System.currentTimeMillis()));
        NSMeapHttpClient httpClient = new NSMeapHttpClient(mContext);
        try {
            httpClient.post(httpRequest, new HttpResponseHandler(httpRequest, mContext) {
    
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object data) {
                    super.onSuccess(responseKind, headers, data);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) data;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    // A response code of 0 means the backup is complete. Any other code is
                    // reported as a failure even though the uploads succeeded.
                    int code = head.getCode().getValue();
                    if (code == 0) {
                    	mListener.onSuccess();
                    } else {
                    	mListener.onFailure();
                    }
                }
    
                @Override
                public void onFailure(Exception ex, String content) {
                    super.onFailure(ex, content);
                    mListener.onFailure();
                }
            });
        } catch (Exception e) {
            // An exception thrown by post is logged and reported to the listener as failure.
            NSMeapLogger.e(TAG, e.getMessage());
            mListener.onFailure();
        }
    }
    
    /**
     * onProgress receives the percentage computed in onLoading.
     */
    public interface BackupListener {
		void onSuccess();
		void onFailure();
		void onProgress(int progress);
	}

}
