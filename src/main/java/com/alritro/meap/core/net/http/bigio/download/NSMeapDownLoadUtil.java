package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;

/**
 * Builds a new download record stamped with the current time in milliseconds, as stored in m_time.
 */
public class NSMeapDownLoadUtil {

	public static NSMeapDownloadBean getDownloadBean(String m_url, int m_allsize, int m_progress, int m_state, String savePath, String unZipPath) {

		NSMeapDownloadBean bean = new NSMeapDownloadBean();
		bean.setUrl(m_url);
		bean.setAllSize(m_allsize);
		bean.setProgress(m_progress);
		bean.setState(m_state);
		bean.setSavePath(savePath);
		bean.setUnZipPath(unZipPath);
		bean.setTime(System.currentTimeMillis());
		return bean;
	}

	/**
	 * check whether the file exists
	 * 
	 * @param filePath
	 *        file path
	 * @return true is exited,false is un-exited
	 */
	public static boolean checkAlreadyDownFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Stops the download, deletes the saved file and removes its database record.
	 */
	public static void deleteDownLoadInfoByUrl(Context context, String dowMainPath, String downloadUrl,
			NSMeapDownLoadService.DownloadBinder mBinder) {
		// A download whose binder is given is stopped before its file and database record are removed.
		if (mBinder != null) {
			mBinder.stopDownLoad(downloadUrl);
		}
		String deleteFilePath = NSMeapDownloadHelper.getInstance(context, dowMainPath)
				.getSavePathByUrl(downloadUrl);
		if (deleteFilePath != null) {
			File befode = new File(deleteFilePath);
			if (befode.exists()) {
				befode.delete();
				NSMeapLogger.d("delte file success! : " + deleteFilePath);
			}
		}
		NSMeapLogger.d("delte file : " + deleteFilePath);
		NSMeapDownloadHelper.getInstance(context, dowMainPath).deleteDownLoadBeanByUrl(downloadUrl, null);
	}

	/**
	 * get filename from http header
	 * 
	 * @param contentDisposition
	 *        the header value
	 * @return filename get from contentDisposition
	 */
	public static String getFileNameFromHeader(String contentDisposition) {
		// Returns null when the header is empty or no segment has both "filename" and "=". For
		// attachment; filename="a.zip" the result is a.zip. When several segments match, the last
		// one wins.
		String name = null;
		if (!TextUtils.isEmpty(contentDisposition)) {
			String[] values = contentDisposition.split(";");
			for (String value : values) {
				if (value.contains("filename") && value.contains("=")) {
					name = value.split("=", 2)[1].replace("\"", "");// replace "
				}
			}
		}
		return name;
	}

	/**
	 * Returns 0 when the path is null or no file exists there.
	 */
	public static int getAlreadyDownLoadSize(String savePath) {
		int alreadyRead = 0;
		if (savePath != null) {
			File tempFile = new File(savePath);
			if (tempFile != null && tempFile.exists()) {
				try {
					alreadyRead = (int) tempFile.length();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return alreadyRead;
	}

	/**
	 * use to send zip decompression broadcast
	 * 
	 * @param mContext
	 *        the context of service
	 * @param finish
	 *        true zip completely,false zip is break off
	 * @param unzipTag
	 *        true is unzip success,false is unzip fail
	 * @param updateUrl
	 *        the url put into the broadcast
	 */
	public static void sendZipBroadcast(Context mContext, boolean finish, boolean unzipTag, String updateUrl) {
		// When finish is false, the begin action is sent without a tag. When it is true, the
		// finish action is sent with unzip_tag_name set to unzip_success or unzip_fail. Every
		// broadcast carries update_url.
		if (finish) {
			if (unzipTag) {
				Intent mIntentfinish = new Intent();
				mIntentfinish.setAction("com.jq.finish.unzip");
				mIntentfinish.putExtra("update_url", updateUrl);
				mIntentfinish.putExtra("unzip_tag_name", "unzip_success");
				mContext.sendBroadcast(mIntentfinish);
				NSMeapLogger.d("down   unzip");
			} else {
				Intent mIntentfinish = new Intent();
				mIntentfinish.setAction("com.jq.finish.unzip");
				mIntentfinish.putExtra("update_url", updateUrl);
				mIntentfinish.putExtra("unzip_tag_name", "unzip_fail");
				mContext.sendBroadcast(mIntentfinish);
				NSMeapLogger.d("down  zip");
			}
		} else {
			Intent mIntentfinish = new Intent();
			mIntentfinish.setAction("com.jq.begin.unzip");
			mIntentfinish.putExtra("update_url", updateUrl);
			mContext.sendBroadcast(mIntentfinish);
		}
	}
}
