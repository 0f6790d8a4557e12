/*
 * Settings menu that sends each row tap to its screen and handles unbinding the device from its
 * tenant. Every row is wired to this activity's onClick, which opens the matching activity through
 * AppManager with the current title, or starts the plugin manager screen. The unbind button asks
 * for confirmation and then sends the unbind request with handler. Message 5 goes to handleSuccess
 * and message 6 to handleFailure. A successful response clears the stored tenant binding and
 * replaces this screen with the tenant binding screen.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.BindRequest;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.NetConfigActivity;
import com.alritro.nest.plugin.PluginManager;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 系统设置UI
 *
 */
public class SettingsActivity extends BasicActivity implements View.OnClickListener {
	private TitleView mTitleView;
	/**
	 * Set in onCreate; read by the dialog, the unbind request and the handler callbacks, which all
	 * run later.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		context = this;
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_settings);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);

		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		findViewById(R.id.settings_news_notify).setOnClickListener(this);
		findViewById(R.id.settings_safe_defend).setOnClickListener(this);
		findViewById(R.id.settings_individuation).setOnClickListener(this);
		findViewById(R.id.settings_net_configure).setOnClickListener(this);
		findViewById(R.id.settings_expand).setOnClickListener(this);
		findViewById(R.id.settings_storage_manage).setOnClickListener(this);
		findViewById(R.id.settings_title_aboutapp).setOnClickListener(this);
		
		// Handled by the same onClick, but this button opens a confirmation dialog instead of a
		// screen.
		findViewById(R.id.button_tenant_unbind).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ids with no case are ignored; each screen is started through AppManager with this
		// screen's title passed along.
		switch (v.getId()) {
		case R.id.settings_news_notify:
			Intent newsNotifyIntent = new Intent(SettingsActivity.this, NewsNotifyActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, newsNotifyIntent,
					mTitleView.getTitle());
			break;
		case R.id.settings_storage_manage:
			Intent storageManageIntent = new Intent(SettingsActivity.this, StoreManageActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, storageManageIntent,
					mTitleView.getTitle());
			break;
		case R.id.settings_individuation:
			Intent textSizeIntent = new Intent(SettingsActivity.this, IndividuationActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, textSizeIntent,
					mTitleView.getTitle());
			break;
		case R.id.settings_net_configure:
			Intent netConfigIntent = new Intent(SettingsActivity.this, NetConfigActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, netConfigIntent,
					mTitleView.getTitle());
			break;
		case R.id.settings_expand:
			// This row starts the plugin manager activity through the plugin interface instead of
			// building an Intent here.
			PluginManager.getIntance().getPluginInteface().startManagerActivity(this , mTitleView.getTitle());
			break;
		case R.id.settings_safe_defend:
			Intent safeDefendIntent = new Intent(SettingsActivity.this, SafeDefendActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, safeDefendIntent,
					mTitleView.getTitle());
			break;
		case R.id.settings_title_aboutapp:
			Intent aboutIntent = new Intent(SettingsActivity.this, AboutAppActivity.class);
			AppManager.getAppManager().startActivity(SettingsActivity.this, aboutIntent,
					mTitleView.getTitle());
			break;
		case R.id.button_tenant_unbind:
			showUnBindTenantDialog();
			break;
		}
	}
	

	private void showUnBindTenantDialog() {

		// The dialog has an empty title; cancel only dismisses it, while confirm dismisses it
		// before sending the request.
		final ConfirmDialog dialog = new ConfirmDialog(context, "", getString(R.string.dialog_unBind_tenant_contact));
		dialog.setConfirmText(getString(R.string.dialog_unBind_tenant_button_confirm),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						// The outcome of the request is delivered to handler as message 5 or 6.
						BindRequest.unbindTenantDevice(context, handler);
					}
				});
		dialog.setCancleText(getString(R.string.dialog_unBind_tenant_button_cancel),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * Created with the activity instance, before onCreate runs; its callbacks read context, which
	 * is set by the time a request started from the dialog can answer.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				handleSuccess(context, msg);
				break;
			case 6:
				handleFailure(msg);
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Any exception thrown here, for example from a null body or a null error bean, is caught and
	 * printed, and this screen then stays open.
	 */
	private void handleSuccess(Context context, Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();

					// 处理成功后的业务逻辑
					if (dataBean != null) {
						// A non-null response bean counts as success: this screen is finished, the
						// binding screen is opened, then the stored flag is set to false and the
						// tenant id to the empty string.
						AppManager.getAppManager().finishActivity(this);
						Intent unBindIntent = new Intent(SettingsActivity.this, BindTenantActivity.class);
						AppManager.getAppManager().startActivity(SettingsActivity.this, unBindIntent, "");
						SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(false);
						SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId("");
					} else {
						// Without a response bean, the error bean is only logged and nothing is
						// shown to the user.
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleFailure(Message msg) {
		// The stored binding flag is set to false on every failure message, before obj is
		// inspected.
		SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(false);
		if (msg.obj != null) {
			// Only server error exceptions are reported; an obj of any other type passes without a
			// log or toast.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;
				switch (serverCode) {
				// Code 108 posts a runnable with an empty body, so no toast appears for it.
				case 108:
					handler.post(new Runnable() {

						@Override
						public void run() {
						}
					});
					break;

				default:
					// The parts are joined with no separator, e.g. code 500, message "Error" and
					// detail "x" show as "500Errorx".
					NSMeapToast.showToast(context, serverCode + message + detail);
					break;
				}
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}
}
