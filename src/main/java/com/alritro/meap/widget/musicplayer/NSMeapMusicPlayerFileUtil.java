/*
 * Scans one directory, not its subdirectories, for regular files whose names end in .lrc in any
 * letter case.
 */
package com.alritro.meap.widget.musicplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌词文件查找
 */
public class NSMeapMusicPlayerFileUtil {

	/**
	 * 目录中的 .lrc 歌词文件，目录不存在时为空
	 */
	public static List<File> getLrcs(File dir) {
		List<File> list = new ArrayList<File>();
		// listFiles returns null for a missing directory or a read error, and that case yields the
		// empty list.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Lower-casing makes names such as Song.LRC match too.
				if (file.isFile() && file.getName().toLowerCase().endsWith(".lrc")) {
					list.add(file);
				}
			}
		}
		return list;
	}
}
