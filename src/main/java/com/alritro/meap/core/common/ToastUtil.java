/*
 * Lazily creates a single process-wide holder for one Toast; repeated showToast calls replace its
 * text and show it again, so messages don't queue up. Toast needs a Looper thread, usually the
 * main thread.
 */
package com.alritro.meap.core.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例 Toast：复用同一个 Toast，连续提示时只更新文字，不会排队
 */
public class ToastUtil {

	private static ToastUtil instance;

	private Toast toast;

	private ToastUtil() {
	}

	public static synchronized ToastUtil getInstance() {
		if (instance == null) {
			instance = new ToastUtil();
		}
		return instance;
	}

	public void showToast(Context context, String msg) {
		if (toast == null) {
			// Built from the application context so the cached Toast doesn't hold the first
			// caller's Activity.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
