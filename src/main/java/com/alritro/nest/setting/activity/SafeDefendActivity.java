/*
 * Security settings screen with a bind-phone switch, a local-password switch and a change-password
 * row. The bind-phone switch starts from the stored preference and sends a bind or unbind request
 * on each toggle. The handler stores the new switch state only when message 111 reports success.
 * The local-password switch follows the stored password type in onResume. Turning it on opens
 * setup when no password is stored, and turning it off opens the digital or gesture password
 * screen for a result that onActivityResult applies.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.net.BindDeviceRequest;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class SafeDefendActivity extends BasicActivity {
	
	private TitleView mTitleView;
	private Switch mBindPhone;
	private Switch mLocalePassword;
	private RelativeLayout mChangePasswordLayout;
	/**
	 * Set to this activity in onCreate; passed to the bind request and to the service lookups in
	 * the click listeners.
	 */
	private Context context;
	/**
	 * Assigned at the end of initView; it is only read in the bind switch callback, which runs
	 * after initView has returned.
	 */
	private TextView mBindPhoneDes; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_defend);
		context = this;
		initView();
	}
	
	private void initView(){
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.safe_defend);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
		mBindPhone = (Switch) findViewById(R.id.safe_defend_bind_phone);
		// The checked state is restored before the listener is attached, so restoring it sends no
		// bind request.
		mBindPhone.setChecked(SharePreferenceUtil.getInstance(this).isBindCurrenPhone());
		mBindPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mBindPhoneDes.setCompoundDrawablePadding(5);
				if(isChecked){
					mBindPhoneDes.setVisibility(View.GONE);
				} else {
					mBindPhoneDes.setVisibility(View.VISIBLE);
				}
				// The outcome arrives on handler as message 111 or 112, and the stored binding is
				// only updated there.
				BindDeviceRequest.getBindDevice(context, handler, isChecked);
			}
		});
		mLocalePassword = (Switch) findViewById(R.id.safe_defend_locale_password);
		mLocalePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent intent;
				if (isChecked) {
					// Setup opens when no type is stored or the stored password is the empty
					// string; with both a type and a password stored, turning the switch on does
					// nothing more.
					if (SharePreferenceUtil.getInstance(SafeDefendActivity.this)
							.getLocalePasswordType() == 0
							|| "".equals(SharePreferenceUtil.getInstance(SafeDefendActivity.this)
									.getLocalePassword())
							|| SharePreferenceUtil.getInstance(SafeDefendActivity.this)
									.getLocalePasswordType() == 0) {
						intent = new Intent(SafeDefendActivity.this,
								LocalePasswordActivity.class);
						// Started without a result; when the user comes back, onResume re-reads
						// the stored type and sets the switch from it.
						AppManager.getAppManager().startActivity(
								SafeDefendActivity.this, intent, mTitleView.getTitle());
					}
				} else {
					// Turning the switch off opens the screen for the stored type, 1 digital with
					// request code 100 or 2 gesture with 200; any other type starts nothing and
					// leaves the switch off.
					if (1 == SharePreferenceUtil.getInstance(SafeDefendActivity.this)
							.getLocalePasswordType()) {
						intent = new Intent(SafeDefendActivity.this,
								DigitalPasswordSetActivity.class);
						AppManager.getAppManager().startActivityForResult(
								SafeDefendActivity.this, intent, 100, mTitleView.getTitle());
					} else if (2 == SharePreferenceUtil.getInstance(SafeDefendActivity.this)
							.getLocalePasswordType()) {
						intent = new Intent(SafeDefendActivity.this,
								GesturePasswordSetActivity.class);
						AppManager.getAppManager().startActivityForResult(
								SafeDefendActivity.this, intent, 200, mTitleView.getTitle());
					}
				}
			}
		});
		mChangePasswordLayout = (RelativeLayout) findViewById(R.id.safe_defend_change_password);
		mChangePasswordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SafeDefendActivity.this, ModifyPasswordActivity.class);
				intent.putExtra("companyId", NSIMService.getInstance(context).getCompanyId());
				intent.putExtra("userId", NSIMService.getInstance(context).getAccountUser());
				intent.putExtra("isModify", true);
				AppManager.getAppManager().startActivity(SafeDefendActivity.this, intent, mTitleView.getTitle());
			}
		});
		mBindPhoneDes = (TextView) findViewById(R.id.safe_defend_bind_phone_describe);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			SharePreferenceUtil.getInstance(SafeDefendActivity.this).saveLocalPasswordType(0);
			SharePreferenceUtil.getInstance(SafeDefendActivity.this).saveLocalPassword("");
		} else {
			mLocalePassword.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setChecked only calls the listener when the state changes, e.g. type 0 with the switch
		// already off fires nothing, while type 0 with the switch on fires the off branch, which
		// opens nothing for type 0.
		if(SharePreferenceUtil.getInstance(this).getLocalePasswordType() == 0){
			mLocalePassword.setChecked(false);
		} else {
			mLocalePassword.setChecked(true);
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, and receives the outcome of
	 * the bind request.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case 111:
				NSMeapLogger.d("operate success");
				// On success the switch's current state becomes the stored binding that the next
				// onCreate restores.
				SharePreferenceUtil.getInstance(SafeDefendActivity.this).saveBindPhone(mBindPhone.isChecked());
				break;

			case 112:
				NSMeapLogger.e("operate failed");
				// On failure the toast depends on which way the user toggled; the switch and the
				// stored preference are left as they are.
				if(mBindPhone.isChecked()){
					NSMeapToast.showToast(SafeDefendActivity.this, R.string.bind_error);
				} else {
					NSMeapToast.showToast(SafeDefendActivity.this, R.string.unbind_error);
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, and that of a
			// plain Handler does nothing.
			return false;
		}
	});
}
