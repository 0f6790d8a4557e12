/*
 * Lets the user pick one of three language keys and, on save, stores it and restarts the app from
 * WelcomeActivity. mode starts as the saved key and changes with the radio group. Only the right
 * title button writes it, so the back button discards any change.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class LanguageActivity extends BasicActivity {
	private RadioGroup mRG;
	private String mode = "language_zh_rCN";
	private TitleView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		// Replaces the field's initial value before initView reads mode.
		mode = SharePreferenceUtil.getInstance(this).getLanguageMode();

		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.language);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setRightText(R.string.text_size_save);
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SharePreferenceUtil.getInstance(LanguageActivity.this)
						.saveLanguageMode(mode);
				Intent intent = new Intent(LanguageActivity.this,
						WelcomeActivity.class);
				// Every open activity is finished before WelcomeActivity starts, so the app comes
				// back up from its entry screen after the language change.
				AppManager.getAppManager().finishAllActivity();
				AppManager.getAppManager().startActivity(
						LanguageActivity.this, intent, "");
			}
		});

		mRG = (RadioGroup) findViewById(R.id.text_size_rg);
		mRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
				case R.id.rb_cn:
					mode = "language_zh_rCN";
					break;
				case R.id.rb_tw:
					mode = "language_zh_rTW";
					break;
				case R.id.rb_e:
					mode = "language_en";
					break;

				default:
					break;
				}
			}
		});
		// Checking after the listener is attached fires it, which writes back the same key. A
		// saved key outside these three leaves nothing checked and mode unchanged.
		if (mode.equals("language_zh_rCN")) {
			mRG.check(R.id.rb_cn);
		} else if (mode.equals("language_zh_rTW")) {
			mRG.check(R.id.rb_tw);
		} else if (mode.equals("language_en")) {
			mRG.check(R.id.rb_e);
		}
	}
}
