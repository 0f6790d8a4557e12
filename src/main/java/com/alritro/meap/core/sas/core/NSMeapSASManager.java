/*
 * Static timing state shared with NSMeapSASCore: app resume and pause timestamps, and dwell
 * seconds per page name. A page's time is folded in lazily, when that page starts again.
 */
package com.alritro.meap.core.sas.core;

import android.os.SystemClock;

import com.alritro.meap.core.sas.model.PageInfo;

import java.util.HashMap;
import java.util.Map;

public class NSMeapSASManager {

	private static Map<String, PageInfo> pages;

	static {
		pages = new HashMap<String, PageInfo>();
	}

	public static long appStartTimeStamp = 0L;
	public static long appStopTimeStamp = 0L;
	public static Integer appLaunchTime = 0;

	public static void putPageSatrt(String name) {
		PageInfo page = pages.get(name);
		if (page == null) {
			page = new PageInfo();
		} else {
			int time = page.getTime();
			// 累加上一次的停留时长（秒）
			if (page.getStart() > 0 && page.getEnd() > page.getStart()) {
				// Example: start 5000 ms and end 12500 ms add 7 s, dropping the half second. A
				// visit whose end is not after its start adds nothing.
				time += (page.getEnd() - page.getStart()) / 1000;
			}
			page.setTime(time);
		}

		page.setName(name);
		page.setStart(SystemClock.uptimeMillis());
		pages.put(name, page);
	}

	public static void putPageStop(String name) {
		PageInfo page = pages.get(name);
		if (page == null) {
			return;
		}
		page.setEnd(SystemClock.uptimeMillis());
	}

	public static Integer getAppTime() {
		return (int) ((appStopTimeStamp - appStartTimeStamp) / 1000);
	}
}
