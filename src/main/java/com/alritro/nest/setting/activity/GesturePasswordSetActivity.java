/*
 * Runs the gesture lock in one of two modes, chosen by the "from" extra. With no extra or an empty
 * one, it verifies a gesture against the stored password and returns RESULT_OK. Otherwise it asks
 * for a new gesture twice and saves it. finishTime counts accepted gestures within one attempt,
 * and mKey holds the first gesture of a set attempt. Either kind of mismatch resets finishTime to
 * 0, so the next gesture starts over. In verify mode the back key is blocked, and the forgot link
 * hands off to LoginActivity, whose RESULT_OK also closes this screen.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.NSMeapGestureLockView;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * Screen for setting or checking the gesture password.
 */
public class GesturePasswordSetActivity extends BasicActivity {
	private TitleView mTitleView;
	private NSMeapGestureLockView mLockView;
	private int finishTime = 0;
	private String mKey = "";
	private TextView mWarn;
	private TextView mForget;
	private boolean isCheck = false;
	private Context mContext;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_password_gesture);
		mContext = this;
		String temp = getIntent().getStringExtra("from");
		// Verify mode is the default. LocalePasswordActivity passes a non-empty extra to get set
		// mode.
		isCheck = (temp == null || temp.equals("")) ? true : false;
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.guesture_password);
		mWarn = (TextView) findViewById(R.id.settings_password_gesture_view_warn);
		mForget = (TextView) findViewById(R.id.locale_password_guesture_forget);
		mForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GesturePasswordSetActivity.this,
						LoginActivity.class);
				mIntent.putExtra("from", "password_page");
				// Request code 1. onActivityResult doesn't check the code and finishes this screen
				// on any RESULT_OK.
				AppManager.getAppManager().startActivityForResult(
						GesturePasswordSetActivity.this, mIntent, 1, "");

			}
		});
		if (!isCheck) {
			mTitleView.setLeftIcon(R.drawable.back);
			mTitleView.setLeftText();
			mTitleView.setLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AppManager.getAppManager().finishActivity();
					// Also closes LocalePasswordActivity, the chooser that opens this screen in
					// set mode.
					AppManager.getAppManager().finishActivity(LocalePasswordActivity.class);
				}
			});
			mWarn.setText(R.string.settings_password_set_input_gesture);
			mForget.setVisibility(View.INVISIBLE);
		} else {
			mWarn.setVisibility(View.INVISIBLE);
		}
		mLockView = (NSMeapGestureLockView) findViewById(R.id.settings_password_gesture_view);
		mLockView
				.setOnGestureFinishListener(new NSMeapGestureLockView.OnGestureFinishListener() {
					@Override
					public void OnGestureFinish(boolean success, String key) {
						// Keys shorter than 4 characters are rejected without advancing
						// finishTime, so they don't count as an entry.
						if (key.length() < 4) {
							mWarn.setText(R.string.settings_password_set_input_gesture);
						} else {
							finishTime++;
							if (finishTime == 1) {
								if (isCheck) {
									// check the gesture against the saved password
									if (key.equals(SharePreferenceUtil.getInstance(GesturePasswordSetActivity.this).getLocalePassword())) {
										setResult(RESULT_OK);
										AppManager.getAppManager()
												.finishActivity();
									} else {
										mWarn.setVisibility(View.VISIBLE);
										mWarn.setTextColor(getResources().getColor(R.color.bg_ff3b30));
										mWarn.setText(R.string.settings_password_set_error_password);
										finishTime = 0;
									}

								} else {
									mWarn.setTextColor(getResources().getColor(R.color.color_333333));
									mWarn.setText(R.string.settings_password_set_confirm);
									mWarn.setVisibility(View.VISIBLE);
									// Remembers the first gesture of set mode; the next accepted
									// gesture must equal it.
									mKey = key;
								}
							} else if (finishTime == 2) {
								if (mKey.equals(key)) {
									// Save the key.
									SharePreferenceUtil.getInstance(GesturePasswordSetActivity.this).saveLocalPassword(mKey);
									// Stored alongside the key as password type 2.
									SharePreferenceUtil.getInstance(GesturePasswordSetActivity.this).saveLocalPasswordType(2);
									AppManager.getAppManager().finishActivity();
								} else {
									mWarn.setTextColor(getResources().getColor(R.color.bg_ff3b30));
									mWarn.setText(R.string.settings_password_set_reset_gesture);
									// The next accepted gesture becomes a new first entry and
									// overwrites mKey.
									finishTime = 0;
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming back in verify mode means the screen can only be left through a matching
			// gesture or the login path. The menu key is consumed in both modes.
			if (isCheck) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
