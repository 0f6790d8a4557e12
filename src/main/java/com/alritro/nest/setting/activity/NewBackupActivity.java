/*
 * Starts a backup as soon as the screen opens and mirrors its progress. The BackupUtil listener
 * reports progress, success or failure, and each report is run through runOnUiThread, so the views
 * are touched only on the UI thread whatever thread calls in. mFinished separates a running backup
 * from an ended one, so leaving stops only work still running. Success closes BackupActivity and
 * this screen; failure keeps this screen open and shows the failed state.
 */
package com.alritro.nest.setting.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.BackupUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 新建备份: 按 extra "message"/"application" 用 BackupUtil 打包上传, 显示进度, 完成后回到备份列表
 */
public class NewBackupActivity extends BasicActivity {

	private ProgressBar mProgressBar;
	private TextView mPercent;
	private TextView mState;
	private BackupUtil mBackupUtil;
	/**
	 * Set only on the UI thread, by the success and failure callbacks; read by cancel.
	 */
	private boolean mFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_backup);

		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.backup);
		titleView.setLeftIcon(R.drawable.back);
		titleView.setLeftText();
		titleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.new_backup_progress);
		mPercent = (TextView) findViewById(R.id.new_backup_percent);
		mState = (TextView) findViewById(R.id.new_backup_state);
		mProgressBar.setMax(100);
		// Shows 0% before the backup starts.
		showProgress(0);
		mState.setText(R.string.backup_in_progress);

		// Missing extras count as false.
		boolean hasMessage = getIntent().getBooleanExtra("message", false);
		boolean hasApplication = getIntent().getBooleanExtra("application", false);
		// The views are found first because the callbacks below use them.
		mBackupUtil = new BackupUtil(this);
		mBackupUtil.handleBackup(hasMessage, hasApplication, new BackupUtil.BackupListener() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFinished = true;
						showProgress(100);
						NSMeapToast.showToast(NewBackupActivity.this, R.string.backup_success);
						AppManager.getAppManager().finishActivity(BackupActivity.class);
						AppManager.getAppManager().finishActivity(NewBackupActivity.this);
					}
				});
			}

			@Override
			public void onFailure() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After a failure the progress bar keeps the last value it showed.
						mFinished = true;
						mState.setText(R.string.backup_failed);
						NSMeapToast.showToast(NewBackupActivity.this, R.string.backup_failed);
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(progress);
					}
				});
			}
		});
	}

	private void showProgress(int progress) {
		// Clamps to 0..100, e.g. 130 shows 100% and -5 shows 0%.
		int value = Math.max(0, Math.min(progress, 100));
		mProgressBar.setProgress(value);
		mPercent.setText(value + "%");
	}

	/** 未完成时离开即停止备份 */
	private void cancel() {
		// After success or failure nothing is running, so only the screen is closed.
		if (!mFinished && mBackupUtil != null) {
			mBackupUtil.stopBackup();
		}
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press cancels; held-key repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
