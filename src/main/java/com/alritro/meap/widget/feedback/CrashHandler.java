/*
 * Installs itself as the process-wide default uncaught exception handler and, on a crash, runs
 * three steps in order: write a report file, post the stack trace to the server, then pass the
 * exception to whatever handler was installed before. The single instance keeps the Context and
 * previous handler set by init, so init must run before any crash. The upload runs on a helper
 * thread and is waited on for a bounded time.
 */
package com.alritro.meap.widget.feedback;

import android.content.Context;
import android.os.Build;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集：未捕获的异常连同设备与版本信息写入崩溃日志目录并上报服务器(insertAppLog)，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly; the private constructor keeps this the only instance, so init and
	 * uncaughtException always share one context and previous handler.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// If init runs twice, the current default is already this object; storing it would make
		// uncaughtException delegate to itself without end, so it is skipped.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is saved first so that a failed upload can log where the report was kept.
		File file = saveCrashInfo(ex);
		upload(ex, file);
		// When no handler existed before init, the exception stops here and nothing else receives
		// it.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 以异常类名为日志代码、error 为级别上报崩溃内容；在后台线程发送，至多等待10秒
	 */
	private void upload(Throwable ex, final File file) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		final UploadTrackInfoRequest request = new UploadTrackInfoRequest(context, "", ex.getClass().getName(),
				"error", trace.toString());
		// The post is synchronous, so it runs on a fresh thread rather than on the crashing
		// thread, which may be the main thread.
		Thread sender = new Thread() {
			@Override
			public void run() {
				try {
					new NSMeapHttpClient(context).SyncPost(request);
				} catch (Exception e) {
					NSMeapLogger.e("崩溃日志上报失败: " + e + (file == null ? "" : "，已保存在 " + file));
				}
			}
		};
		sender.start();
		try {
			// If the post takes longer, this method returns and the sender thread is left running
			// while the crash is passed on.
			sender.join(10000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 写入 crash-时间.log，返回文件，失败时返回null
	 */
	File saveCrashInfo(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Produces lines such as time=..., version=..., model=..., os=..., followed by the full
		// stack trace.
		String report = "time=" + AppUtil.getCurrentTime() + "\nversion=" + AppUtil.getAppVersionName(context)
				+ "\nmodel=" + Build.MODEL + "\nos=" + Build.VERSION.RELEASE + "\n" + trace;
		try {
			// Named crash-<current millis>.log inside the crash directory.
			File file = new File(FilePathUtil.getDefaultCrashPath(context), "crash-" + System.currentTimeMillis() + ".log");
			FileWriter writer = new FileWriter(file);
			writer.write(report);
			writer.close();
			return file;
		} catch (Exception e) {
			NSMeapLogger.e("崩溃日志保存失败: " + e);
			return null;
		}
	}
}
