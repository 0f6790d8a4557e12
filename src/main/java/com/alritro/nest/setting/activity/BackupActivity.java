/*
 * Lets the user choose what to back up, common documents and/or app info, with two check boxes. It
 * then starts NewBackupActivity with both choices passed as boolean extras. If neither box is
 * checked, a toast asks the user to pick an item and no screen is started.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * <pre>
 * 备份actvity
 * </pre>
 */
public class BackupActivity extends BasicActivity {

	/** 标题栏 */
	private TitleView mTitleView;
	/** 常用文档checkbox */
	private CheckBox mDocument;
	/** 应用信息checkbox */
	private CheckBox mApplication;
	/** 开始备份按钮 */
	private Button mBeginBackup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		initView();
	}

	/**
	 * <pre>
	 * 加载布局
	 * </pre>
	 */
	private void initView() {
		// 设置标题栏
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.backup);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		mDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
		mApplication = (CheckBox) findViewById(R.id.backup_application_checkbox);
		mBeginBackup = (Button) findViewById(R.id.backup_recover_new);
		mBeginBackup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one box must be checked. For example, documents checked and app info
				// unchecked starts the next screen with message=true and application=false.
				if (mDocument.isChecked() || mApplication.isChecked()) {
					Intent intent = new Intent(BackupActivity.this,
							NewBackupActivity.class);
					// The documents choice is sent under the key "message", so the receiving
					// screen has to read it under that key.
					intent.putExtra("message", mDocument.isChecked());
					intent.putExtra("application", mApplication.isChecked());
					// The new screen is started through AppManager with this screen's title passed
					// along.
					AppManager.getAppManager().startActivity(BackupActivity.this, intent,
							mTitleView.getTitle());
				} else {
					NSMeapToast.showToast(BackupActivity.this, R.string.please_select_backup_item);
				}
			}
		});
	}
}
