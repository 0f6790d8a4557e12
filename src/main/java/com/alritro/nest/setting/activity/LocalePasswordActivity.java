/*
 * Offers two ways to set a local password: a digital one and a gesture. Each row opens its setting
 * screen with "from" set to "localePassword". GesturePasswordSetActivity's back button also closes
 * this screen.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class LocalePasswordActivity extends BasicActivity {
	private TitleView mTitleView;
	private RelativeLayout mDigitalLayout;
	private RelativeLayout mGestureLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_locale_password);
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.locale_password);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mDigitalLayout = (RelativeLayout) findViewById(R.id.locale_password_digital);
		mDigitalLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalePasswordActivity.this,
						DigitalPasswordSetActivity.class);
				intent.putExtra("from", "localePassword");
				// Opens the digital setting screen, passing the cancel string to AppManager as the
				// third argument.
				AppManager.getAppManager().startActivity(
						LocalePasswordActivity.this, intent,
						getString(R.string.cancle));
			}
		});
		mGestureLayout = (RelativeLayout) findViewById(R.id.locale_password_guesture);
		mGestureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalePasswordActivity.this,
						GesturePasswordSetActivity.class);
				// Being non-empty, this value puts GesturePasswordSetActivity into set mode
				// instead of verify mode.
				intent.putExtra("from", "localePassword");
				AppManager.getAppManager().startActivity(
						LocalePasswordActivity.this, intent,
						getString(R.string.cancle));
			}
		});
	}
}
