/*
 * Base list screen tied into NSMeapApplication. onCreate runs a fixed sequence: it tells the
 * application creation has begun, registers the identity command, runs the platform onCreate, and
 * registers the activity with the app manager. It then derives the module and layout names,
 * injects resources and fields, and loads the layout, which triggers view injection. Last, it
 * reports creation, installs the lock-screen callback and hooks registration results. Commands go
 * through the application, optionally behind a managed progress dialog, and lifecycle and touch
 * events report codes to the application through timeCount.
 */
package com.alritro.meap.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.mvc.command.NSMeapIdentityCommand;
import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

public abstract class NSMeapListActivity extends ListActivity implements NSMeapInterfaceActivity {

	/** 身份验证命令 */
	private final static String TAIDENTITYCOMMAND = "taidentitycommand";

	/** 默认的加载页面 */
	private final static int DIALOG_ID_PROGRESS_DEFAULT = 1526144;

	/** 模块名称. */
	private String moduleName = "";

	/** 临时生成.模块名称. */
	private String layouName = "";

	/** 注册类型. */
	private int reg_meap_type = 0;

	/**
	 * 设置注册类型.
	 * 
	 * @param reg_meap_type
	 *            注册类型
	 */
	public void setReg_meap_type(int reg_meap_type) {
		this.reg_meap_type = reg_meap_type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		notifiyApplicationActivityCreating();
		// Overrides should call super, since this is where this class registers the command
		// doActivity relies on.
		onPreOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Stays tracked until the finish override removes it.
		getNSMeapApplication().getAppManager().addActivity(this);
		// Content view is set here, so onAfterOnCreate already sees injected views.
		initActivity();
		onAfterOnCreate(savedInstanceState);
		// Each newly created activity replaces the application's lock-screen callback with its
		// own.
		notifiyApplicationActivityCreated();
		// Registration is hooked only after layout and injection, so regMeapSuccess and
		// regMeapError overrides can use views.
		notifiyMeapRegListener();
		NSMeapMessageManager.getIntance(this);
	}

	@Override
	public boolean onStartActivityLockScreen() {
		return false;
	}

	/**
	 * 启动锁屏Activity,.
	 */
	private void onStartActivityLockScreenForResult() {
		// The lock activity is looked up by class name; if it is absent, the exception is only
		// printed and no lock screen appears. It uses request code 1890.
		if (onStartActivityLockScreen() == false) {
			try {
				Intent it = new Intent(this, Class.forName("com.alritro.meap.widget.gesturelock.NSMeapGestureLockActivity"));
				startActivityForResult(it, 1890);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the started activity returns no intent. requestCode is not checked, so
		// any non-empty LOCK_SCREEN extra triggers timeCount(0).
		String lockScreen = data != null ? data.getStringExtra("LOCK_SCREEN") : null;
		if (!TextUtils.isEmpty(lockScreen)) {
			getNSMeapApplication().timeCount(0);
		}
	};

	@Override
	protected void onStop() {
		// Leaving the screen reports code 3 before the platform stop.
		getNSMeapApplication().timeCount(3);
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Returning to the screen reports code 4.
		getNSMeapApplication().timeCount(4);
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Every touch reports code 0, the same code a returned LOCK_SCREEN extra sends.
		getNSMeapApplication().timeCount(0);
		return super.onTouchEvent(motionEvent);
	}

	/**
	 * Reg meap success.
	 */
	public void regMeapSuccess() {
	}

	/**
	 * Reg meap error.
	 * 
	 * @param message
	 *            信息.
	 */
	public void regMeapError(String message) {
	}

	/**
	 * 得到NSMeapApplication
	 * 
	 * @return NSMeapApplication.
	 */
	public NSMeapApplication getNSMeapApplication() {
		// Throws ClassCastException unless the manifest's application class is NSMeapApplication
		// or a subclass.
		return (NSMeapApplication) getApplication();
	}

	/**
	 * 通知Application框架Activity正创建
	 */
	private void notifiyApplicationActivityCreating() {
		getNSMeapApplication().onActivityCreating(this);
	}

	/**
	 * 通知Application框架Activity创建完成
	 */
	private void notifiyApplicationActivityCreated() {
		getNSMeapApplication().onActivityCreated(this);
		// The callback runs the lock-screen launch and always reports false.
		getNSMeapApplication().setNSMeapLockScreen(new NSMeapApplication.NSMeapLockScreen() {
			@Override
			public boolean onStartActivityLockScreenForResult() {
				NSMeapListActivity.this.onStartActivityLockScreenForResult();
				return false;
			}
		});
	}

	protected void onPreOnCreate(Bundle savedInstanceState) {
		getNSMeapApplication().registerCommand(TAIDENTITYCOMMAND, NSMeapIdentityCommand.class);
	}

	/** 初始化Activity */
	private void initActivity() {
		// Order matters: getLayouName copies the moduleName field, so deriving the module name
		// first turns com.x.HomeListActivity into "homelistactivity" for both names.
		getModuleName();
		getLayouName();
		// Must precede loadDefautLayout, because setContentView injects views and expects
		// resources and fields to be in place.
		initInjector();
		loadDefautLayout();
	}

	protected void onAfterOnCreate(Bundle savedInstanceState) {
	}

	/** 初始化注入器,必须在setContentView之前调用 */
	private void initInjector() {
		getNSMeapApplication().getInjector().injectResource(this);
		getNSMeapApplication().getInjector().inject(this);
	}

	/**
	 * 注册回调监听.
	 */
	private void notifiyMeapRegListener() {
		NSMeapSdk.OnRegMeapListener mMeapRegListener = new NSMeapSdk.OnRegMeapListener() {
			@Override
			public void onRegPre() {
			}

			@Override
			public void onRegMeapSuccess(boolean success, String msg) {
				if (success) {
					regMeapSuccess();
				} else {
					regMeapError(msg);
				}
			}

			@Override
			public void onRegFinish() {
			}
		};
		getNSMeapApplication().onRegMeapNotifition(reg_meap_type, mMeapRegListener, this);
	}

	/** 加载当前Activity默认layout布局 */
	private void loadDefautLayout() {
		try {
			NSMeapLogger.d("布局为空--" + layouName);
			// The layout is resolved by name. Any failure, such as an unknown name, is printed,
			// and the activity continues without content.
			int id = getNSMeapApplication().getLayoutLoader().getLayoutID(layouName);
			setContentView(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause clears NSMeapSdk state.
		NSMeapSdk.clear();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload re-injects views and then calls the hook, so replacing
		// content refreshes injected fields.
		getNSMeapApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getNSMeapApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		getNSMeapApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	protected void onAfterSetContentView() {
	}

	/**
	 * 得到模块的名称.若未配置，则默认获取类名
	 * 
	 * @return 模块名称.
	 */
	public String getModuleName() {
		// 若设置为空或没有设置，则采用类名作为默认【模块名称】
		String moduleName = this.moduleName;
		if (moduleName == null || moduleName.equalsIgnoreCase("")) {
			// Substring over the full length is the whole name. Splitting on dots keeps the last
			// segment, so com.a.Outer$Inner becomes "outer$inner".
			String[] arrs = getClass().getName().substring(0, getClass().getName().length()).split("\\.");
			moduleName = arrs[arrs.length - 1].toLowerCase();
			this.moduleName = moduleName;
		}
		NSMeapLogger.d("moduleName===" + moduleName);
		return moduleName;
	}

	/**
	 * 设置模块名称.
	 * 
	 * @param moduleName
	 *            the new module name
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * 获取模块的布局名称.
	 * 
	 * 布局名称默认为模块名称
	 * 
	 * @return 布局名称.
	 */
	public String getLayouName() {
		String layouName = this.layouName;
		if (layouName == null || layouName.equalsIgnoreCase("")) {
			// This uses the field, not getModuleName(). If the module name is still empty, the
			// result is empty and nothing useful is cached.
			layouName = moduleName;
			this.layouName = moduleName;
		}
		NSMeapLogger.d("layouName===" + layouName);
		return layouName;
	}

	/**
	 * 设置模块的布局名称.
	 * 
	 * 布局名称默认为模块名称
	 * 
	 * @param layouName
	 *            布局名称.
	 */
	protected void setLayouName(String layouName) {
		this.layouName = layouName;
	}

	/**
	 * 预处理命令层回调的数据.
	 * 
	 * @param response
	 *            命令层回调数据
	 */
	public void preProcessData(NSMeapResponse response) {
	}

	/**
	 * 处理命令层回调的数据.
	 * 
	 * @param response
	 *            命令层回调数据
	 */
	public void processData(NSMeapResponse response) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Built once per id and reused by showDialog until removeDialog discards it; back
		// dismisses it.
		case DIALOG_ID_PROGRESS_DEFAULT:
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage("正在加载...");
			progressDialog.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Do command.
	 * 
	 * @param cmdId
	 *            命令id
	 * @param request
	 *            请求实体
	 */
	public final void doCommand(int cmdId, NSMeapRequest request) {
		// Every int overload resolves the command key from a string resource, then delegates to
		// the String form.
		String key = getString(cmdId);
		// Defaults via the chain: progress shown, response stacked (needStackIn true), other
		// entries kept (clearOthers false).
		doCommand(key, request, null, true);
	}

	public final void doCommand(String key, NSMeapRequest request) {
		doCommand(key, request, null, true);
	}

	/**
	 * 调用执行命令.此命令执行完毕后，将命令的相应放入页面栈中<br/>
	 * 
	 * @param cmdId
	 *            命令id
	 * @param request
	 *            请求实体
	 * @param listener
	 *            命令监听器
	 */
	public final void doCommand(int cmdId, NSMeapRequest request, NSMeapIResponseListener listener) {
		String key = getString(cmdId);
		doCommand(key, request, listener, true);
	}

	public final void doCommand(String key, NSMeapRequest request, NSMeapIResponseListener listener) {
		doCommand(key, request, listener, true);
	}

	/**
	 * 调用执行命令.此命令执行完毕后，将命令的相应放入页面栈中<br/>
	 * 
	 * @param cmdId
	 *            命令id
	 * @param request
	 *            请求实体
	 * @param listener
	 *            命令监听器
	 * @param showWaitProgress
	 *            是否显示正在等待的progressDialog
	 */
	public final void doCommand(int cmdId, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress) {
		String key = getString(cmdId);
		NSMeapLogger.i("go with cmdid=" + key + ", request: " + request);
		doCommand(key, request, listener, showWaitProgress, true);
	}

	public final void doCommand(String key, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress) {
		NSMeapLogger.i("go with cmdid=" + key + ", request: " + request);
		doCommand(key, request, listener, showWaitProgress, true);
	}

	/**
	 * 调用执行命令<br/>
	 * 
	 * @param cmdId
	 *            命令id
	 * @param request
	 *            请求实体
	 * @param listener
	 *            命令监听器
	 * @param showWaitProgress
	 *            是否显示正在等待的progressDialog
	 * @param needStackIn
	 *            命令执行完毕后，是否将命令的相应放入页面栈中
	 */
	public final void doCommand(int cmdId, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress, boolean needStackIn) {
		String key = getString(cmdId);
		NSMeapLogger.i("go with cmdid=" + key + ", record: " + needStackIn + ", request: " + request);
		doCommand(key, request, listener, showWaitProgress, needStackIn, false);
	}

	public final void doCommand(String key, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress, boolean needStackIn) {
		NSMeapLogger.i("go with cmdid=" + key + ", record: " + needStackIn + ", request: " + request);
		doCommand(key, request, listener, showWaitProgress, needStackIn, false);
	}

	/**
	 * 调用执行命令<br/>
	 * 
	 * @param cmdId
	 *            命令id
	 * @param request
	 *            请求实体
	 * @param listener
	 *            命令监听器
	 * @param showWaitProgress
	 *            是否显示正在等待的progressDialog
	 * @param needStackIn
	 *            命令执行完毕后，是否将命令的相应放入页面栈中
	 * @param clearOthers
	 *            命令执行完毕后，是否将页面栈中其他所有的相应出栈
	 */
	public final void doCommand(int cmdId, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress, boolean needStackIn,
			boolean clearOthers) {
		String key = getString(cmdId);
		doCommand(key, request, listener, showWaitProgress, needStackIn, clearOthers);
	}

	public final void doCommand(String key, NSMeapRequest request, NSMeapIResponseListener listener, boolean showWaitProgress, boolean needStackIn,
			boolean clearOthers) {
		// Only showing happens here; hideProgress is the matching dismissal and nothing in this
		// class calls it.
		if (showWaitProgress) {
			showProgress();
		}
		// The application does the dispatch; this activity only adds the optional dialog.
		getNSMeapApplication().doCommand(key, request, listener, needStackIn, clearOthers);
	}

	/** 返回到上一次操作的Activity，再次处理相应返回 */
	public final void back() {
		getNSMeapApplication().back();
	}

	/** 显示正在等待的dialog */
	@SuppressWarnings("deprecation")
	protected void showProgress() {
		// 通过调用showDialog来显示dialog，由于此方式显示的dialog会自动保存状态，恢复状态。
		// 而自定义的dialog是非activity管理的，所以不具备恢复状态功能
		showDialog(DIALOG_ID_PROGRESS_DEFAULT);
	}

	/** 隐藏正在等待的dialog */
	@SuppressWarnings("deprecation")
	protected void hideProgress() {
		try {
			// Removing an id that is not currently shown throws IllegalArgumentException, which is
			// swallowed here.
			removeDialog(DIALOG_ID_PROGRESS_DEFAULT);
		} catch (IllegalArgumentException ex) {
			// 什么都不做，主要是防止多次remove引起崩溃
		}
	}

	@Override
	public void onConnect(NSMeapNetWorkUtil.netType type) {

	}

	@Override
	public void onDisConnect() {

	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate; removal happens only through this override.
		getNSMeapApplication().getAppManager().removeActivity(this);
		super.finish();
	}

	/**
	 * 手动退出App.
	 * 
	 * @param isBackground
	 *            退出方式 true为后台退出 false为前台退出
	 */
	public void exitApp(Boolean isBackground) {
		getNSMeapApplication().exitApp(isBackground);
	}

	/** 退出App. */
	public void exitApp() {
		// Same as exitApp(false), the foreground exit.
		getNSMeapApplication().exitApp(false);
	}

	/** 后台退出App. */
	public void exitAppToBackground() {
		getNSMeapApplication().exitApp(true);
	}

	/**
	 * 调用资源id对应的Activity
	 * 
	 * @param activityResId
	 *            资源id
	 */
	public final void doActivity(int activityResId) {
		doActivity(activityResId, null);
	}

	/**
	 * 调用资源id对应的Activity
	 * 
	 * @param activityResId
	 *            资源id
	 * @param data
	 *            Bundle参数
	 */
	public final void doActivity(int activityResId, Bundle data) {
		// The request carries this activity, the bundle (null from the one-argument form) and the
		// target resource id. It goes out as the identity command with progress shown and the
		// response stacked.
		NSMeapRequest request = new NSMeapRequest(this);
		request.setData(data);
		request.setActivityKeyResID(activityResId);
		doCommand(TAIDENTITYCOMMAND, request);
	}

	@Override
	public Activity getActivity() {
		// The interface's route to the platform Activity; here it is the instance itself.
		return this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean receiveMessage(PortMessage portMessage) {
		// By default no port message is consumed.
		return false;
	}
}
