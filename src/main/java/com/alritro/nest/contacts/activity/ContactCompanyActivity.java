/*
 * Hosts a ContactCompanyFragment and acts as its title bar callback: through TitleViewCallback,
 * the fragment sets the title, the back handler and the close button. Back, whether from the key
 * or the back view, goes to the fragment's backPressed first. The activity handles it only when
 * that call returns false.
 */
package com.alritro.nest.contacts.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleViewCallback;
import com.alritro.rmad.R;

public class ContactCompanyActivity extends BasicActivity implements TitleViewCallback {
	/**
	 * Taken from the fragment manager after recreation, or created in onCreate; the back handling
	 * assumes it is set.
	 */
	ContactCompanyFragment mFragment;

	/** 标题栏中标题 */
	@BindView(R.id.text_center_title) TextView mTitleView;
	/** 标题栏中返回 */
	@BindView(R.id.back_view) TextView mBackView;
	/** 标题栏中关闭*/
	@BindView(R.id.close_view) View mCloseView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);

		mFragment = (ContactCompanyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// A new fragment is added only when none was restored, so recreating the activity does not
		// add a second copy.
		if (mFragment == null) {
			mFragment = ContactCompanyFragment.newInstance(false, false, false, null);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Repeats of a held back key are ignored, and ret stays false for them.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 按后退键
			ret = mFragment.backPressed();
			if (!ret) {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public void initLeftView() {
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mFragment.backPressed()) {
					AppManager.getAppManager().finishActivity(ContactCompanyActivity.this);
				}
			}
		});

	}

	@Override
	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	@Override
	public void initRightView(boolean isShowCloseIcon) {
		mCloseView.setVisibility(isShowCloseIcon ? View.VISIBLE : View.GONE);
		// When the close view is hidden, its listener is cleared as well.
		mCloseView.setOnClickListener(isShowCloseIcon ? new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭AppManager管理Activity
				AppManager.getAppManager().finishActivity();
			}
		} : null);
	}
}
