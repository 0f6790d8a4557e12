package com.obvivex.npns.util;

import android.content.Context;
import android.util.Log;

/**
 * The push client's log: trace, warn and error lines under the caller's tag, prefixed with the package
 * they run in when a context is given (several apps may carry the push service).
 */
public class NpnsLog {

	private static final String TAG = "npns";

	private static String mPackageName = "";

	/** Remembers the package the log runs in, so lines without a context name it too. */
	public static void init(Context context) {
		if (context != null) {
			mPackageName = context.getPackageName();
		}
	}

	public static void trace(String tag, String msg) {
		Log.i(TAG, line(tag, null, msg));
	}

	public static void trace(String tag, Context context, String msg) {
		Log.i(TAG, line(tag, context, msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(TAG, line(tag, null, msg));
	}

	public static void error(String tag, String msg) {
		Log.e(TAG, line(tag, null, msg));
	}

	public static void error(String tag, Context context, String msg) {
		Log.e(TAG, line(tag, context, msg));
	}

	/** A failure the code did not expect: logged as an error with its stack. */
	public static void nmsAssertException(Exception e) {
		Log.e(TAG, line("assert", null, String.valueOf(e)), e);
	}

	public static void nmsGetStactTrace(Exception e) {
		Log.w(TAG, line("exception", null, String.valueOf(e)), e);
	}

	public static void nmsPrintStackTrace(Exception e) {
		Log.w(TAG, line("exception", null, String.valueOf(e)), e);
	}

	private static String line(String tag, Context context, String msg) {
		String pkg = context != null ? context.getPackageName() : mPackageName;
		return "[" + pkg + "] " + tag + ": " + msg;
	}
}
