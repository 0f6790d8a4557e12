/*
 * Tracks running download threads by URL in a shared static map and can stop all of them at once.
 */
package com.alritro.meap.core.net.http.bigio.download;

import com.alritro.meap.core.util.NSMeapLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class NSMeapDownloadThreadManager {

	public static Map<String, NSMeapDownLoadThread> mDownLoadThreads = new HashMap<String, NSMeapDownLoadThread>();

	public static void stopAllDownloadThread() {
		Set<?> keyset = mDownLoadThreads.keySet();
		Iterator<?> iterator = keyset.iterator();
		String keyUrl = "";
		while (iterator.hasNext()) {
			keyUrl = (String) iterator.next();
			NSMeapDownLoadThread dbT = mDownLoadThreads.get(keyUrl);
			dbT.stopDownLoad();
			NSMeapLogger.d("NSmeap down service " + "NSMeapDownLoadCommon.mDownLoadThreads" + " stop  " + "url:"
					+ keyUrl);
		}
		// Cleared after the loop, since removing entries during the keySet iteration would throw
		// ConcurrentModificationException.
		mDownLoadThreads.clear();
	}
}
