/*
 * Helpers for a music player: formatMS turns milliseconds into zero-padded "mm:ss", and read loads
 * the matching lyrics file from a directory as UTF-8 text.
 */
package com.alritro.meap.widget.musicplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class NSMeapMusicPlayerLrc {
	public static String formatMS(int time) {
		// Example: 75500 ms gives 75 s, so t1=1 and t2=15, which becomes "01:15". Minutes above 99
		// print all their digits.
		time = time/1000;
		int t1 = time / 60;
		int t2 = time % 60;
		String real_minutes = "";
		if (t2 >= 10 && t1 >= 10) {
			real_minutes = t1 + ":" + t2;
		} else if (t2 < 10 && t1 >= 10) {
			real_minutes = t1 + ":" + "0" + t2;
		} else if (t1 < 10 && t2 < 10) {
			real_minutes = "0" + t1 + ":" + "0" + t2;
		} else if (t1 >= 10 && t2 < 10) {
			real_minutes = t1 + ":" + "0" + t2;
		} else if (t1 < 10 && t2 >= 10) {
			real_minutes = "0" + t1 + ":" + t2;
		}
		return real_minutes;
	}

	
	public static String read(File file,String mp3Name) {
		StringBuilder sb = new StringBuilder();
		NSMeapMusicPlayerFileUtil.getLrcs(file);
		// Takes the name up to its first dot, so "song.mp3" opens "song.lrc". The name must
		// contain a dot, since this line sits outside the try.
		String lrcfile=mp3Name.substring(0, mp3Name.indexOf("."));
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file +"/" + lrcfile +".lrc"), "utf8"));
			String con = "";
			while ((con = br.readLine()) != null) {
				// Each line gets "\n" appended, so non-empty output ends with a newline.
				sb.append(con + "\n");
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	
}
