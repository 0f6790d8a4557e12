/*
 * Base activity that registers itself with AppManager, applies the user's font scale and language
 * on every resource lookup, and listens while resumed for update prompts and config-change
 * broadcasts. An update prompt flows from ShowDialogReceiver through onNewAppVersionDetected to
 * updateApp, which builds a ConfirmDialog and starts a notification download. BindTenant sends a
 * tenant-binding request whose replies arrive on handler; on success they clear the saved account
 * and reopen login. The activity also holds one progress dialog and the current fragment, whose
 * onBackPressed is asked before the back key finishes the activity.
 */
package com.alritro.nest;

import android.support.v7.app.AlertDialog;
import com.alritro.nest.view.SimpleHintDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.alritro.meap.core.NSMeapActivity;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.bind.net.BindRequest;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.DownLoadUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.rmad.R;

import java.util.List;
import java.util.Locale;

public class BasicActivity extends NSMeapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String tag = "BasicActivity";

	/**
	 * The same object as this, set in onCreate and used as the context for receivers, toasts and
	 * the binding request.
	 */
	private Context context;

	private boolean isBive = false;


	private ProgressDialog nsMeapProgressDialog;

	protected BaseFragment fragment;

	protected ShowDialogReceiver showDialogReceiver = null;
	private UpdateConfigReceiver uCReceiver = null;
	/**
	 * Tenant ID sent by BindTenant and saved as the bound tenant on success.
	 */
	private String tenantID = "002";
	/**
	 * The activity passed to BindTenant, finished once binding succeeds.
	 */
	private Activity finish_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(BasicActivity.this);
	}

	/** 设置布局后绑定 @BindView 视图与 @OnClick 等监听(子类没有生成的绑定类时不做任何事) */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Must follow super.setContentView so the views to bind already exist.
		ButterKnife.bind(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String packageName = context.getPackageName();
		context.getClass().getName();
		context.getClass().getSimpleName();
		NSMeapLogger.i("Analysis()" + "packageName :: " + packageName);
		if (!WelcomeActivity.class.isInstance(BasicActivity.this)) {
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_show_dialog");
		// Receivers are registered in onResume and unregistered in onStop. The null checks stop a
		// second onResume from registering a duplicate.
		if (showDialogReceiver == null) {
			showDialogReceiver = new ShowDialogReceiver();
			// 发送方须持有本应用的签名级权限, 别的应用的广播进不来
			context.registerReceiver(showDialogReceiver, intentFilter, com.alritro.rmad.Manifest.permission.MESSAGE, null);
		}
		if (uCReceiver == null) {
			uCReceiver = new UpdateConfigReceiver();
			context.registerReceiver(uCReceiver, new IntentFilter(
					"com_alritro_nest_message_MessageCommand_update_config"));
		}
		if (listener!=null) {
			listener.onReceive();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!WelcomeActivity.class.isInstance(BasicActivity.this)) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters each receiver and nulls it so the next onResume registers it again.
		if (showDialogReceiver != null) {
			context.unregisterReceiver(showDialogReceiver);
			showDialogReceiver = null;
		}
		if (uCReceiver != null) {
			context.unregisterReceiver(uCReceiver);
			uCReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing())
			nsMeapProgressDialog.dismiss();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back-key event is handled here; repeats and other keys go to the
		// superclass. When the back key is handled, result stays true, so the event counts as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// the current fragment may consume the back key itself
			if(fragment != null && fragment.onBackPressed()) {
			}else {
				// Reached when there is no fragment or its onBackPressed returned false.
				AppManager.getAppManager().finishActivity(this);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Back handler for layouts. It finishes through AppManager and plays the edit in/out
	 * animations.
	 */
	public void onClick_back(View v) {
		AppManager.getAppManager().finishActivity(this);
		overridePendingTransition(R.anim.activity_edit_in,
				R.anim.activity_edit_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}





	/**
	 * 一秒后关闭提示对话框
	 */
	public void dismissDialogAfterOneSecond(final android.app.Dialog dialog) {
		// Posted on a Handler of the calling thread's looper. The null and isShowing checks make a
		// late or repeated call harmless.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 1000);
	}

	/**
	 * Matches by userNID with equals, so two User objects with the same ID count as the same. An
	 * empty list returns false.
	 */
	public boolean exist(List<User> list, User us) {
		for (User user : list) {
			if (user.getUserNID().equals(us.getUserNID()))
				return true;

		}
		return false;
	}

	/**
	 * Removes only the first match. The break is needed because continuing a for-each after
	 * removing from the list would throw ConcurrentModificationException.
	 */
	public void delete(List<User> list, User us) {
		for (User user : list) {
			if (user.getUserNID().equals(us.getUserNID())) {
				list.remove(user);
				break;
			}
		}
	}



	@Override
	public Resources getResources() {
		// Rebuilt on each call from the saved settings: mode 1 gives font scale 0.8, mode 2 gives
		// 1.0, and mode 3 gives 1.2. Any other mode keeps the value from setToDefaults.
		int textSizeMode = SharePreferenceUtil.getInstance(
				BasicActivity.this).getTextSizeMode();
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		switch (textSizeMode) {
		case 1:
			config.fontScale = 0.8f;
			break;
		case 2:
			config.fontScale = 1.0f;
			break;
		case 3:
			config.fontScale = 1.2f;
			break;
		}

		String languageMode = SharePreferenceUtil.getInstance(
				BasicActivity.this).getLanguageMode();
		// Unknown language modes keep the default locale. getLanguageMode must not return null,
		// since equals is called on its result.
		if (languageMode.equals("language_zh_rCN")) {
			config.locale = Locale.CHINA;
		} else if (languageMode.equals("language_zh_rTW")) {
			config.locale = Locale.TAIWAN;
		} else if (languageMode.equals("language_en")) {
			config.locale = Locale.ENGLISH;
		}
		// Applied on every getResources call, so a changed setting takes effect the next time
		// resources are fetched.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Handles "action_show_dialog" broadcasts, reading the title, message, url, version and
	 * enforce flag from the extras.
	 */
	public class ShowDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String updateTitle = intent
						.getStringExtra("updateTitle");
				String updateMessage = intent
						.getStringExtra("updateMessage");
				String url = intent.getStringExtra("url");
				boolean isForceUpdate = intent.getBooleanExtra(
						"enforce",
						false);

				String action = intent.getAction();
				if (action.equals("action_show_dialog")) {
					// Stored in a field because onNewAppVersionDetected has no title parameter;
					// the default implementation reads it back when it calls updateApp.
					pendingUpdateTitle = updateTitle;
					onNewAppVersionDetected(updateMessage, url, intent.getStringExtra("version"), isForceUpdate);
				}
			}
		}
	}

	/**
	 * 检测到客户端新版本时提示更新; 子类可换成自己的提示
	 */
	protected void onNewAppVersionDetected(String updateInfo, String url, String version, boolean force) {
		// Uses the title saved by ShowDialogReceiver just before this call. version is not used
		// here.
		updateApp(pendingUpdateTitle, updateInfo, url, force);
	}

	private String pendingUpdateTitle;

	/** 下载新版本安装包(通知栏显示进度) */
	protected void downloadApk(String url) {
		// Takes the same path as the update dialog, where DownLoadUtils shows a notification for
		// the URL.
		startDownload(this, url);
	}

	private void updateApp(String updateTitle, String updateMessage,
			final String url, boolean isForceUpdate) {
		// An empty or null title or message falls back to the default update strings.
		if (TextUtils.isEmpty(updateTitle)) {
			updateTitle = getString(R.string.update_def_title);
		}
		if (TextUtils.isEmpty(updateMessage)) {
			updateMessage = getString(R.string.update_def_message);
		}

		// The update is forced when the broadcast says so or when the force-update flag stored in
		// NSIMService is set.
		final boolean isEnforce = isForceUpdate ? isForceUpdate : NSIMService
				.getInstance(this).isForceUpdateApp();

		final ConfirmDialog dialog = new ConfirmDialog(BasicActivity.this,
				updateTitle, updateMessage);

		dialog.setConfirmText(context.getString(R.string.update_now),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						startDownload(BasicActivity.this.context, url);
						// A forced dialog stays open after the download starts, with
						// setConfirmText(false) called on it; otherwise the dialog closes.
						if (isEnforce) {
							dialog.setConfirmText(false);
						} else {
							dialog.dismiss();
						}
					}
				});
		if (!isEnforce) {

			dialog.setCancleText(context.getString(R.string.update_later),
					new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doOperate() {

							dialog.dismiss();
						}
					});
		} else {

			// A forced update has no later button, and neither back nor an outside touch closes
			// the dialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {

			dialog.show();
		}

	}

	private void startDownload(String url) {

	}

	private void startDownload(Context context, String url) {

		DownLoadUtils.showNotification(context, "", url);

	}


	/**
	 * Set by setReceiverListener and called on each onResume and on each update-config broadcast.
	 */
	private ReceiverListener listener ;
	public interface ReceiverListener{
		public void onReceive();
	}
	public void setReceiverListener(ReceiverListener listener){
		this.listener=listener;
	}

	private class UpdateConfigReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null) {
				listener.onReceive();
			}
		}
	}
	
	/**
	 * Always stores the activity to finish. It sends the bind request for tenantID only when
	 * connected; otherwise it shows a no-network toast.
	 */
	public void BindTenant(Activity finishContext) {
		finish_context = finishContext;
			if (Tools.isConnect(context)) {
				BindRequest.bindTenantDevice(context, handler, tenantID);
			} else {
				NSMeapToast.showToast(context, R.string.no_useable_network);
			}
	}
	
	/**
	 * Acts only on what 3 with a non-null response bean. It marks the tenant bound, finishes
	 * finish_context, clears the saved account and password, and opens LoginActivity. Any
	 * exception is caught and printed, so a failure part-way leaves the earlier steps done.
	 */
	private void handleSuccess(Context context, Message msg) {

		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = httpResponse.getBody()
							.getResponseBean();
					if (responseBean != null) {
						switch (msg.what) {

						case 3:
							SPBindTenant.BindTenantSP.getInstance(context)
									.setBindTenant(true);
							SPBindTenant.BindTenantSP.getInstance(context)
									.setBindTenantId(tenantID);
								AppManager.getAppManager().finishActivity(finish_context);
								NSIMService.getInstance(context).saveAccountUser("");
								NSIMService.getInstance(context).alterPwd("");
								Intent intent = new Intent(context,LoginActivity.class);
								AppManager.getAppManager().startActivity(this,
										intent, "");
							break;
						}
					} else {
						// With no response bean, the error bean is logged as JSON.
						DataBean errorBean = httpResponse.getBody()
								.getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
							+ msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes replies by what: 1 and 3 go to handleSuccess, 2 and 4 go to handleFailure, and other
	 * codes are ignored. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handleSuccess(context, msg);
				break;
			case 2:
				handleFailure(msg);
				break;
			case 3:
				handleSuccess(context, msg);
				break;
			case 4:
				handleFailure(msg);
				break;
			}
			return false;
		}
	});

	private void handleFailure(Message msg) {
		// The bound flag is cleared on any failure, before the cause is examined.
		SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(false);

		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = exception.serverCode;
				String message = exception.message;
				String detail = exception.detail;
				switch (serverCode) {
				// Server code 108 shows nothing; other server errors toast code, message and
				// detail joined together. Objects that are not server errors are ignored.
				case 108:

					break;
				default:
					NSMeapToast.showToast(context, serverCode + message + detail);
					break;
				}
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * As in BaseFragment, at most one progress dialog is held, and each show replaces the previous
	 * one.
	 */
	private SimpleHintDialog mProgressDialog;

	/** 当前的 REST 网关请求, 重新请求前取消上一次 */
	protected retrofit2.Call<?> mNetCall;

	public AlertDialog.Builder createAlertDialog(Context context, int messageId) {
		return createAlertDialog(context, context.getString(messageId));
	}

	public AlertDialog.Builder createAlertDialog(Context context, CharSequence message) {
		return new AlertDialog.Builder(context, R.style.MessageDialogStyle).setMessage(message);
	}

	public void showProgressDialog(int textId) {
		showProgressDialog(textId, false);
	}

	public void showProgressDialog(int textId, boolean cancelable) {
		dismissProgressDialog();
		mProgressDialog = SimpleHintDialog.showProgressDialog(this, this.getString(textId), cancelable);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** 提示框显示一秒后关闭 */
	public void dismissDialogAfterOneSecond(final SimpleHintDialog dialog) {
		// Unlike the Dialog overload, this one has no null check, so dialog must not be null.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 1000);
	}
}
