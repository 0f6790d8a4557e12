/*
 * Once onCreate has run, any component can reach the application through the static getAppContext.
 * Commands are registered by name; doCommand instantiates one by reflection, gives it the request
 * and listener and queues it, and recorded calls go on a stack that back replays. An idle timer on
 * the main looper calls the current lock-screen callback after five minutes without activity, and
 * exitApp cancels it.
 */
package com.alritro.meap.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alritro.meap.core.command.NSMeapCommandManager;
import com.alritro.meap.core.mvc.command.NSMeapCommandQueueManager;
import com.alritro.meap.core.mvc.command.NSMeapICommand;
import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.util.NSMeapInjector;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.layoutloader.NSMeapILayoutLoader;
import com.alritro.meap.core.util.layoutloader.NSMeapLayoutLoader;
import com.alritro.nest.AppManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 平台 Application 基类：启动时初始化 NSMeapSdk，并提供全局 Context；
 * 命令的注册与分发(可返回的命令栈)、界面无操作计时锁屏、注入器与布局加载器
 */
public class NSMeapApplication extends Application {

	/** 无操作多久后锁屏(毫秒) */
	private static final long LOCK_SCREEN_TIMEOUT = 5 * 60 * 1000;

	private static NSMeapApplication instance;

	private final Map<String, Class<? extends NSMeapICommand>> commands = new HashMap<String, Class<? extends NSMeapICommand>>();
	/**
	 * Each entry holds key, request and listener in that order, the order in which back reads
	 * them.
	 */
	private final Stack<Object[]> actionStack = new Stack<Object[]>();
	private final Handler lockHandler = new Handler(Looper.getMainLooper());
	private NSMeapLockScreen lockScreen;
	private NSMeapInjector injector;
	private NSMeapILayoutLoader layoutLoader;

	/**
	 * 锁屏回调，由最近创建的界面设置
	 */
	public interface NSMeapLockScreen {
		boolean onStartActivityLockScreenForResult();
	}

	/**
	 * Does nothing when no screen has set a callback.
	 */
	private final Runnable lockRunnable = new Runnable() {
		@Override
		public void run() {
			if (lockScreen != null) {
				lockScreen.onStartActivityLockScreenForResult();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before NSMeapSdk.init so code that runs during it can already use getAppContext.
		instance = this;
		NSMeapSdk.init(this);
		// 注册配置的指令并重放上次保存的指令
		NSMeapCommandManager.newIntance(this);
	}

	/**
	 * 全局 Application Context，onCreate 之前为 null
	 */
	public static Context getAppContext() {
		return instance;
	}

	public AppManager getAppManager() {
		return AppManager.getAppManager();
	}

	public void onActivityCreating(Activity activity) {
		NSMeapLogger.d("创建界面: " + activity.getClass().getName());
	}

	public void onActivityCreated(Activity activity) {
		// A new activity restarts the idle timer.
		timeCount(0);
	}

	public void setNSMeapLockScreen(NSMeapLockScreen lockScreen) {
		this.lockScreen = lockScreen;
	}

	/**
	 * 无操作计时：0 有操作(重新计时)，3 界面不可见(停止计时)，4 界面可见(重新计时)
	 */
	public void timeCount(int state) {
		// Any pending lock is cancelled first; every state but 3 then restarts the full five
		// minutes, so 0 and 4 behave alike.
		lockHandler.removeCallbacks(lockRunnable);
		if (state != 3) {
			lockHandler.postDelayed(lockRunnable, LOCK_SCREEN_TIMEOUT);
		}
	}

	/**
	 * 界面要求注册时(类型非0)向网关注册设备和/或应用
	 */
	public void onRegMeapNotifition(int regType, NSMeapSdk.OnRegMeapListener listener, Activity activity) {
		if (regType != 0) {
			NSMeapSdk.launcher(activity, regType, listener);
		}
	}

	public void registerCommand(String key, Class<? extends NSMeapICommand> command) {
		if (command != null) {
			// A null class is ignored; an existing key is replaced.
			commands.put(key, command);
		}
	}

	/**
	 * 按名称创建命令并排入执行队列；record 时记入命令栈供 back 再次执行，resetStack 先清空栈
	 */
	public void doCommand(String key, NSMeapRequest request, NSMeapIResponseListener listener, boolean record,
			boolean resetStack) {
		Class<? extends NSMeapICommand> clazz = commands.get(key);
		if (clazz == null) {
			NSMeapLogger.e("未注册的命令: " + key);
			return;
		}
		NSMeapICommand command;
		try {
			// Needs a public no-argument constructor; if creation fails, the call is logged and
			// dropped without being recorded.
			command = clazz.newInstance();
		} catch (Exception e) {
			NSMeapLogger.e("命令创建失败: " + key + " " + e);
			return;
		}
		if (record) {
			if (resetStack) {
				actionStack.clear();
			}
			actionStack.push(new Object[] { key, request, listener });
		}
		command.setRequest(request);
		// A null listener is not passed to the command.
		if (listener != null) {
			command.setResponseListener(listener);
		}
		NSMeapCommandQueueManager.getInstance().enqueue(command);
	}

	/**
	 * 返回上一次记录的命令并再次执行
	 */
	public void back() {
		// The top entry is the current command, so at least one earlier entry is needed.
		if (actionStack.size() < 2) {
			return;
		}
		// Pops the current entry and the one before it; rerunning with record true pushes that one
		// back, so the stack [A, B, C] becomes [A, B] and B runs again.
		actionStack.pop();
		Object[] action = actionStack.pop();
		doCommand((String) action[0], (NSMeapRequest) action[1], (NSMeapIResponseListener) action[2], true, false);
	}

	/**
	 * 退出：后台退出时回到桌面，前台退出时结束所有界面
	 */
	public void exitApp(Boolean isBackground) {
		lockHandler.removeCallbacks(lockRunnable);
		// A null flag counts as a foreground exit.
		if (Boolean.TRUE.equals(isBackground)) {
			android.content.Intent home = new android.content.Intent(android.content.Intent.ACTION_MAIN);
			home.addCategory(android.content.Intent.CATEGORY_HOME);
			home.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		} else {
			getAppManager().finishAllActivity();
		}
	}

	public NSMeapInjector getInjector() {
		if (injector == null) {
			injector = new NSMeapInjector();
		}
		return injector;
	}

	public NSMeapILayoutLoader getLayoutLoader() {
		if (layoutLoader == null) {
			layoutLoader = new NSMeapLayoutLoader(this);
		}
		return layoutLoader;
	}

	public NSMeapSQLiteDatabasePool getSQLiteDatabasePool() {
		// The pool comes from the factory rather than from a field here.
		return NSMeapSqLiteDataBasePoolFactory.getInstance(this);
	}
}
