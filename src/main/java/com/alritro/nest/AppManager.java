/*
 * A process-wide singleton that tracks activities on its own stack, which callers fill with
 * addActivity and empty with removeActivity. currentActivity returns the topmost live entry and
 * discards finishing or destroyed ones on the way, and the finish methods both remove entries and
 * finish them. The start helpers add the current page title to the intent under EXTRA_BACK_TITLE.
 * getAppManager creates the stack together with the instance, so it must be called before any
 * other method.
 */
package com.alritro.nest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类: 用于Activity管理、跳转(携带上一页标题)和应用程序退出
 */
public class AppManager {

	/** 跳转时携带的上一页标题, 由 TitleView.setLeftText() 读取作为返回文字 */
	public static final String EXTRA_BACK_TITLE = "com.alritro.nest.AppManager.backTitle";

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// Nulls and duplicates are ignored.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从堆栈移除Activity(不结束它)
	 */
	public void removeActivity(Activity activity) {
		// A missing activity is a no-op.
		activityStack.remove(activity);
	}

	/**
	 * 获取当前Activity(堆栈中最后一个未结束的)
	 */
	public Activity currentActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.lastElement();
			// isDestroyed exists only from API 17; below that, only isFinishing is checked.
			boolean destroyed = Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
			if (!activity.isFinishing() && !destroyed) {
				return activity;
			}
			// For stack [A, B] with B finishing, B is removed and A returned. Only entries on top
			// are pruned; stale ones lower down stay until they reach the top.
			activityStack.remove(activity);
		}
		return null;
	}

	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			finishActivity(activity);
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Avoids calling finish again on an activity that is already finishing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates a copy because finishActivity removes from the stack. The class must match
		// exactly, so subclasses are not finished.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 以结果结束指定类名的Activity: 结果为它启动时的 Intent 加上 data 的 extras
	 */
	public void finishActivity(Class<?> cls, int resultCode, Intent data) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				// The result is a copy of the launch intent with data's extras added, and data
				// wins on equal keys; for example, launch {id=5} and data {ok=true} give both.
				activity.setResult(resultCode, new Intent(activity.getIntent()).putExtras(data));
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束除指定Activity以外的所有Activity
	 */
	public void finishOtherActivity(Activity keep) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Compared by identity; passing null finishes every activity.
			if (activity != keep) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		List<Activity> all = new ArrayList<Activity>(activityStack);
		// The stack is cleared first and the activities are then finished directly.
		activityStack.clear();
		for (Activity activity : all) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 指定Activity是否处于前台(堆栈顶部且未结束)
	 */
	public boolean isForeground(Activity activity) {
		// Compared against the pruned top of the stack; null gives false.
		return activity != null && activity == currentActivity();
	}

	/**
	 * 退出应用程序: 结束所有Activity
	 */
	public void AppExit(Context context) {
		// Only finishes the tracked activities; nothing here ends the process.
		finishAllActivity();
	}

	/**
	 * 启动Activity, title 为当前页标题, 作为下一页的返回文字
	 */
	public void startActivity(Activity from, Intent intent, String title) {
		// Adds the extra to the caller's own Intent object.
		intent.putExtra(EXTRA_BACK_TITLE, title);
		from.startActivity(intent);
	}

	public void startActivity(Activity from, Intent intent, String title, int flags) {
		// ORed into any flags already on the intent.
		intent.addFlags(flags);
		startActivity(from, intent, title);
	}

	public void startActivity(Activity from, Intent intent, int titleId) {
		startActivity(from, intent, from.getString(titleId));
	}

	public void startActivityForResult(Activity from, Intent intent, int requestCode, String title) {
		intent.putExtra(EXTRA_BACK_TITLE, title);
		from.startActivityForResult(intent, requestCode);
	}

	/**
	 * The result goes to the fragment's onActivityResult.
	 */
	public void startActivityForResult(Fragment from, Intent intent, int requestCode, String title) {
		intent.putExtra(EXTRA_BACK_TITLE, title);
		from.startActivityForResult(intent, requestCode);
	}
}
