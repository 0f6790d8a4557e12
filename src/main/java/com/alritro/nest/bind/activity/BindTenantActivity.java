/*
 * Lets the user look up a tenant by alias and then bind this device to it. A confirm tap checks
 * the network and the trimmed input, then calls BindRequest.getTenant. The result comes back as a
 * Message on handler, which sends it to handleSuccess or handleFailure according to msg.what. A
 * successful lookup stores tenantBean and shows the tenant's details, and a next tap sends
 * bindTenantDevice with that tenant's id. A successful bind saves the binding in SPBindTenant and
 * opens LoginActivity, while every failure hides the details and clears the stored bound flag.
 */
package com.alritro.nest.bind.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.TenantBean;
import com.alritro.nest.bind.net.BindRequest;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.bind.net.json.TenantJson;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class BindTenantActivity extends BasicActivity {

	private EditText tenantAlias;
	private TextView tenant_name, tenant_contact, tenant_status,
			button_tenant_next;
	private Context context;
	/**
	 * Set only by a successful getTenant response. While it is null, a next tap sends nothing and
	 * a bind success skips saving and navigation.
	 */
	private TenantBean tenantBean;
	/**
	 * After a response, valid holds the tenant details; on failure, invalid is shown in their
	 * place.
	 */
	private LinearLayout layout_tenant_valid, layout_tenant_invalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_tenant);
		// Kept so that the handler callback and its helpers, which run outside onClick, can show
		// toasts and reach the preferences.
		context = this;
		// The title view is looked up with an id from com.cjj.R, not from the app's own R class.
		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(getResources().getString(R.string.title_bind_tenant));
		tenantAlias = (EditText) findViewById(R.id.tenantId);
		// Both buttons use this activity as their listener, and onClick tells them apart by view
		// id.
		findViewById(R.id.button_tenant_confirm).setOnClickListener(this);
		layout_tenant_valid = (LinearLayout) findViewById(R.id.layout_tenant_valid);
		tenant_name = (TextView) findViewById(R.id.tenant_name);
		tenant_contact = (TextView) findViewById(R.id.tenant_contact);
		tenant_status = (TextView) findViewById(R.id.tenant_status);
		layout_tenant_invalid = (LinearLayout) findViewById(R.id.layout_tenant_invalid);
		button_tenant_next = (TextView) findViewById(R.id.button_tenant_next);
		button_tenant_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_tenant_confirm:
			// Connectivity is checked first, so an offline tap only shows the network toast, even
			// when the field is empty.
			if (Tools.isConnect(context)) {
				// Trimmed, so input made only of spaces counts as empty and gets the toast below.
				String tenantId = tenantAlias.getText().toString().trim();
				if (TextUtils.isEmpty(tenantId)) {
					NSMeapToast.showToast(context, R.string.toast_tenant_name_input_none);
				} else {
					BindRequest.getTenant(context, handler, tenantId);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden once the request has been started; the lookup result
					// arrives later through handler.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				NSMeapToast.showToast(context, R.string.no_useable_network);
			}
			break;
		case R.id.button_tenant_next:
			// The id sent is the one from the last successful lookup, not whatever is now typed in
			// the field.
			if (tenantBean != null) {
				BindRequest.bindTenantDevice(context, handler, tenantBean.getTenantId());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created while the activity is being constructed, so it runs on the main thread's looper and
	 * the helpers it calls can touch views directly. Both requests share one success helper and
	 * one failure helper; handleSuccess tells the two requests apart again by msg.what. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BindRequest.MSG_GET_TENANT_SUCCESS:
				handleSuccess(context, msg);
				break;
			case BindRequest.MSG_GET_TENANT_FAILURE:
				handleFailure(msg);
				break;
			case BindRequest.MSG_BIND_TENANT_DEVICE_SUCCESS:
				handleSuccess(context, msg);
				break;
			case BindRequest.MSG_BIND_TENANT_DEVICE_FAILURE:
				handleFailure(msg);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Expects msg.obj to be an NSMeapHttpResponse. A present response bean is acted on; otherwise
	 * the error bean is only logged. Any exception is printed and then handled as a failure.
	 */
	private void handleSuccess(Context context, Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (null != dataBean) {
						// Same what values as in handler's dispatch; the unbind codes are never
						// routed here.
						switch (msg.what) {
						case BindRequest.MSG_GET_TENANT_SUCCESS:
							tenantBean = TenantJson.getTenantBean(context, dataBean);
							// The view update is posted, so it runs on a later turn of the same
							// looper, after this message is done.
							handler.post(new Runnable() {

								@Override
								public void run() {
									button_tenant_next.setVisibility(View.VISIBLE);
									layout_tenant_valid.setVisibility(View.VISIBLE);
									layout_tenant_invalid.setVisibility(View.GONE);
									tenant_name.setText(tenantBean.getTenantName());
									tenant_contact.setText(tenantBean.getTenantContact());
									// Only the literal status "1" enables the next button. Any
									// other value shows the invalid text and disables the button,
									// while the valid layout stays visible.
									if (tenantBean.getStatus().equals("1")) {
										tenant_status.setText(R.string.text_tenant_status_valid);
										button_tenant_next.setEnabled(true);
									} else {
										tenant_status.setText(R.string.text_tenant_status_invalid);
										button_tenant_next.setEnabled(false);
									}
								}
							});
							break;
						case BindRequest.MSG_BIND_TENANT_DEVICE_SUCCESS:
							if (tenantBean != null) {
								// The bound flag and tenant id are saved before this activity
								// finishes and the login screen starts.
								SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(true);
								SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId(
										tenantBean.getTenantId());
								
								AppManager.getAppManager().finishActivity(
										BindTenantActivity.this);
								// saveAccountUser and then alterPwd are called, each with an empty
								// string, before LoginActivity is started.
								NSIMService.getInstance(BindTenantActivity.this)
										.saveAccountUser("");
								NSIMService.getInstance(BindTenantActivity.this)
										.alterPwd("");
								
								Intent intent = new Intent(context, LoginActivity.class);
								AppManager.getAppManager().startActivity(
										BindTenantActivity.this, intent, "");
							}
							break;
						}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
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
			handleFailure(msg);
		}
	}

	private void handleFailure(Message msg) {
		// Every failure resets the screen to the invalid state and clears the stored bound flag
		// before the cause is examined.
		button_tenant_next.setVisibility(View.GONE);
		layout_tenant_valid.setVisibility(View.GONE);
		layout_tenant_invalid.setVisibility(View.VISIBLE);
		SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(false);

		if (msg.obj != null) {
			// Any other obj, such as a different exception, gets no toast; only the reset above
			// applies.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;

				// Code 108 posts a runnable that shows the next button again, but disabled. Any
				// other code becomes a toast built by plain concatenation: for example, code 500
				// with message "x" and detail "y" gives "500xy".
				switch (serverCode) {
				case BindRequest.ERROR_CODE_108:
					handler.post(new Runnable() {
						@Override
						public void run() {
							button_tenant_next.setVisibility(View.VISIBLE);
							button_tenant_next.setEnabled(false);
						}
					});
					break;
				default:
					NSMeapToast.showToast(context, serverCode +  message + detail);
					break;
				}
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}
}
