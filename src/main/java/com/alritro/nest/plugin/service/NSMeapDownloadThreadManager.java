/*
 * Holds the process-wide map from download URL to download thread that the download service binder
 * fills and empties. Also provides a helper that stops every thread and then empties the map.
 */
package com.alritro.nest.plugin.service;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSMeapDownloadThreadManager {
  /**
   * Entries are added before a thread starts and removed when it succeeds, stops or fails.
   */
  public static Map<String, NSMeapDownLoadThread> mDownLoadThreads = new HashMap<String, NSMeapDownLoadThread>();
  
  /**
   * Stops each thread and then clears the map in one step, so the map is empty afterwards.
   */
  public static void stopAllDownloadThread() {

		Set<?> keyset = mDownLoadThreads.keySet();
		for (@SuppressWarnings("unchecked")
		Iterator<String> it = (Iterator<String>) keyset.iterator(); it
				.hasNext();) {
			String keyUrl = it.next();
			NSMeapDownLoadThread dbT = mDownLoadThreads.get(keyUrl);
			dbT.stopDownLoad();
			NSMeapLogger
					.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:"
							+ keyUrl);
		}
		mDownLoadThreads.clear();
	}
}
