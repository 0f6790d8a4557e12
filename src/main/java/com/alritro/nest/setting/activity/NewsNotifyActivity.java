/*
 * Binds four check boxes to stored notification preferences. Each box is restored from
 * SharePreferenceUtil, and a listener then writes every change back at once. The
 * receive-notifications box also gates the other three through refreshEnabled, both at start and
 * on each of its changes.
 */
package com.alritro.nest.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 新消息通知设置: 接收通知、声音、震动、免打扰, 保存在 SharePreferenceUtil
 */
public class NewsNotifyActivity extends BasicActivity {

	private CheckBox mNotify;
	private CheckBox mSound;
	private CheckBox mShake;
	private CheckBox mUnDisturb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_notify);

		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.settings_news_notify);
		titleView.setLeftIcon(R.drawable.back);
		titleView.setLeftText();
		titleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(NewsNotifyActivity.this);
			}
		});

		final SharePreferenceUtil sp = SharePreferenceUtil.getInstance(this);
		mNotify = (CheckBox) findViewById(R.id.news_notify_receive);
		mSound = (CheckBox) findViewById(R.id.news_notify_sound);
		mShake = (CheckBox) findViewById(R.id.news_notify_shake);
		mUnDisturb = (CheckBox) findViewById(R.id.news_notify_undisturb);

		// Restored before the listeners are attached, so setting the saved state does not write it
		// back.
		mNotify.setChecked(sp.isNewsNotify());
		mSound.setChecked(sp.isSound());
		mShake.setChecked(sp.isShake());
		mUnDisturb.setChecked(sp.isUnDisturbMode());
		// Run once with the restored state, since the listener fires only on later changes.
		refreshEnabled();

		mNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved before the other boxes are refreshed; turning notifications off only
				// disables those boxes, and their stored values are kept.
				sp.saveNewsNotify(isChecked);
				refreshEnabled();
			}
		});
		mSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is written at once; there is no separate save step.
				sp.saveSound(isChecked);
			}
		});
		mShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.saveShake(isChecked);
			}
		});
		mUnDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.saveUnDisturbMode(isChecked);
			}
		});
	}

	/** 关闭通知时声音、震动、免打扰不可设置 */
	private void refreshEnabled() {
		boolean enabled = mNotify.isChecked();
		mSound.setEnabled(enabled);
		mShake.setEnabled(enabled);
		mUnDisturb.setEnabled(enabled);
	}
}
