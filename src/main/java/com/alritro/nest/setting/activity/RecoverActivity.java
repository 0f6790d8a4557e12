/*
 * Restores one Backup passed in the intent. It shows the backup's time and size, runs RecoverUtil
 * and mirrors the progress, with listener callbacks moved to the UI thread before they touch
 * views. mFinished marks that the restore has ended, so leaving afterwards does not call
 * stopRecover. On success the screen stays open and shows the success state; on failure it shows
 * the failed state.
 */
package com.alritro.nest.setting.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.RecoverUtil;
import com.alritro.nest.setting.bean.Backup;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 恢复备份: 显示 extra "Backup" 的时间与大小, 用 RecoverUtil 下载并解压, 显示进度
 */
public class RecoverActivity extends BasicActivity {

	private ProgressBar mProgressBar;
	private TextView mPercent;
	private TextView mState;
	private RecoverUtil mRecoverUtil;
	/**
	 * Set by the success or failure callback on the UI thread; while it is false, leaving stops
	 * the restore.
	 */
	private boolean mFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover);

		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.backup_recover);
		titleView.setLeftIcon(R.drawable.back);
		titleView.setLeftText();
		titleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.recover_progress);
		mPercent = (TextView) findViewById(R.id.recover_percent);
		mState = (TextView) findViewById(R.id.recover_state);
		TextView info = (TextView) findViewById(R.id.recover_backup_info);
		mProgressBar.setMax(100);
		showProgress(0);

		// Serializable extra under the key "Backup"; the key is case-sensitive.
		Backup backup = (Backup) getIntent().getSerializableExtra("Backup");
		// Without a backup the screen closes before RecoverUtil is created, so mRecoverUtil stays
		// null and cancel only closes the screen.
		if (backup == null) {
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		// The time, two spaces, then the byte size turned by Formatter into a readable unit such
		// as KB or MB.
		info.setText(backup.getTime() + "  " + Formatter.formatFileSize(this, backup.getSize()));
		mState.setText(R.string.recover_in_progress);

		mRecoverUtil = new RecoverUtil(this, backup);
		mRecoverUtil.handleRecover(new RecoverUtil.RestoreListener() {
			@Override
			public void onProgress(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(progress);
					}
				});
			}

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFinished = true;
						// Shows 100% even if the last progress report was lower.
						showProgress(100);
						mState.setText(R.string.recover_success);
						NSMeapToast.showToast(RecoverActivity.this, R.string.recover_success);
					}
				});
			}

			@Override
			public void onFailure() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFinished = true;
						mState.setText(R.string.recover_failed);
						NSMeapToast.showToast(RecoverActivity.this, R.string.recover_failed);
					}
				});
			}
		});
	}

	private void showProgress(int progress) {
		// Clamps to 0..100, e.g. 120 shows 100% and -3 shows 0%.
		int value = Math.max(0, Math.min(progress, 100));
		mProgressBar.setProgress(value);
		mPercent.setText(value + "%");
	}

	/** 未完成时离开即停止恢复 */
	private void cancel() {
		// Only a restore that is still running is stopped; after success or failure the screen
		// just closes.
		if (!mFinished && mRecoverUtil != null) {
			mRecoverUtil.stopRecover();
		}
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first down event of a back press cancels; key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
