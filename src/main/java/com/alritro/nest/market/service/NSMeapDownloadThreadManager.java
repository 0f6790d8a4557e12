/*
 * Holds the process-wide map from URL to download thread that NSMeapDownLoadService reads and
 * writes, and can stop every registered thread at once.
 */
package com.alritro.nest.market.service;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSMeapDownloadThreadManager {

	public static Map<String, NSMeapDownLoadThread> mDownLoadThreads = new HashMap<String, NSMeapDownLoadThread>();

	
	public static void stopAllDownloadThread(){
		Set<?> keyset = mDownLoadThreads.keySet();
		Iterator<?> iterator = keyset.iterator();
		while(iterator.hasNext()) {
			String keyUrl = (String) iterator.next();
			NSMeapDownLoadThread dbT = mDownLoadThreads.get(keyUrl);
			dbT.stopDownLoad();
			NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:"+keyUrl);
		}
		// Cleared once after the loop, since removing entries while iterating would break the
		// iterator.
		mDownLoadThreads.clear();
	}
}
