/*
 * Appends log lines to a per-day file and switches files when the date changes. println lazily
 * opens the writer, rolls over on a new day and flushes after each line; a failed open or write
 * drops the line and leaves no writer, so the next call tries again. The writer and the shared
 * date formatters are only used from synchronized methods.
 */
package com.alritro.meap.core.util.log;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.FilePathUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件：<存储根>/.<应用名>/<yyyyMMdd>.log，按天一个文件，追加写入；意见反馈会打包上传该目录
 */
public class NSMeapPrintToFileLogger implements ILogger {

	/**
	 * Indexed by android.util.Log priority constants, 2 (VERBOSE) to 7 (ASSERT); any other number
	 * prints as itself.
	 */
	private static final String[] LEVELS = { "", "", "V", "D", "I", "W", "E", "A" };

	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private Writer writer;
	private String currentDay;

	@Override
	public void v(String tag, String msg) {
		println(2, tag, msg);
	}

	@Override
	public void d(String tag, String msg) {
		println(3, tag, msg);
	}

	@Override
	public void i(String tag, String msg) {
		println(4, tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		println(5, tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		println(6, tag, msg);
	}

	/**
	 * 写一行：时间 级别/标签: 内容；写失败时放弃本行
	 */
	@Override
	public synchronized void println(int priority, String tag, String message) {
		Date now = new Date();
		String day = dayFormat.format(now);
		// Example: the first line after midnight finds a new day string, closes yesterday's file
		// and opens the new one.
		if (writer == null || !day.equals(currentDay)) {
			close();
			openFile(day);
		}
		if (writer == null) {
			return;
		}
		String level = priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority);
		try {
			writer.write(timeFormat.format(now) + " " + level + "/" + tag + ": " + message + "\n");
			writer.flush();
		} catch (IOException e) {
			close();
		}
	}

	@Override
	public synchronized void open() {
		if (writer == null) {
			openFile(dayFormat.format(new Date()));
		}
	}

	@Override
	public synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// 关闭失败时直接丢弃
			}
			writer = null;
		}
	}

	/**
	 * 日志目录，与意见反馈上传日志时读取的目录一致
	 */
	private static String getLogDirectory() {
		return FilePathUtil.getSdcardPath() + File.separator + "." + NSMeapSdk.getApplicationName();
	}

	private void openFile(String day) {
		try {
			File dir = new File(getLogDirectory());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opened in append mode, so restarting the app continues the same day's file.
			writer = new FileWriter(new File(dir, day + ".log"), true);
			currentDay = day;
		} catch (IOException e) {
			// A null writer makes println drop lines until a later call manages to open the file.
			writer = null;
		}
	}
}
