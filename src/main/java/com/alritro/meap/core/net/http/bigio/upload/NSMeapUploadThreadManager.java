/*
 * Holds the process-wide map from file path to upload thread, shared by the service binder;
 * stopAllUploadThread stops every thread and then empties the map.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 托管类
 */
class NSMeapUploadThreadManager {
	/**
	 * Plain HashMap without synchronization, keyed by file path.
	 */
	public static Map<String, NSMeapUploadThread> mUploadThreads = new HashMap<String, NSMeapUploadThread>();

	/**
	 * 结束所有上传线程
	 */
	public static void stopAllUploadThread() {
		Set<String> keyset = mUploadThreads.keySet();
		for (Iterator<String> it = keyset.iterator(); it.hasNext();) {
			// 获取上传线程
			String filePath = it.next();
			NSMeapUploadThread dbT = mUploadThreads.get(filePath);
			dbT.stopUpload();
		}
		// 最后清空集合
		mUploadThreads.clear();
	}

}
