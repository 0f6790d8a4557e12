/*
 * Storage screen offering cache cleanup and a link to backup and restore. The clean-cache row
 * opens a confirm dialog. Confirming deletes the organization file folder and the target file
 * folder. When no download thread is registered, it also removes the successful download records
 * from the download database and deletes the default download folder. A toast follows the delete.
 */
package com.alritro.nest.setting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储管理UI
 *
 */
public class StoreManageActivity extends BasicActivity {
	private TitleView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_manage);

		initView();
	}

	private void initView(){
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.storage_manage);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();

		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		findViewById(R.id.store_manage_clean_cache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		
		findViewById(R.id.store_manage_backup_recover).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreManageActivity.this, BackupRecoverActivity.class);
				AppManager.getAppManager().startActivity(StoreManageActivity.this, intent, mTitleView.getTitle());
			}
		});
	}

	private void clearCache() {
		new AlertDialog.Builder(StoreManageActivity.this)
	      .setTitle(R.string.clean_cache_prompt_title)
	      .setMessage(R.string.clean_cache_prompt_content)
	      .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  // 执行清空操作(通讯录和下载文件夹已打开的文件)
					String contactFilePath = UcManager.getInstance(StoreManageActivity.this).getOrganizationFilePath();
					String filePath = UcManager.getInstance(StoreManageActivity.this).getTargetFilePath();
					String downPath = FilePathUtil.getDefaultDownLoadPath(StoreManageActivity.this);
					// 存放需要删除的存储空间
					List<File> files = new ArrayList<File>();
					files.add(new File(contactFilePath));
					files.add(new File(filePath));

					// The download folder and its records are only cleared when the thread list is
					// empty; any registered download leaves both untouched.
					if (NSMeapDownloadThreadManager.mDownLoadThreads.size() < 1) {

						NSMeapDownloadHelper mInstance = NSMeapDownloadHelper.getInstance(StoreManageActivity.this,
								FilePathUtil.getDefaultDataBasePath(StoreManageActivity.this));
						try {
							// Deletes the rows whose m_state equals the success value, which is
							// passed as a bind argument for the ? placeholder; rows in any other
							// state stay.
							String sql = "delete from " + "DownloadInfo" + "  where " + "m_state" + " = ? ";
							Object[] bindArgs = { DataTransferThread.State.SUCCESS.value() };
							mInstance.getWritableDatabase().execSQL(sql, bindArgs);

							// Runs only if the SQL step did not throw; a failure in either step is
							// printed, and the folder deletion below still runs.
							FileSafeDelete.deleteFile(new File(downPath));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Deletes the two folders collected in files; the download folder was handled
					// above and is not in the list.
					if (NSMeapFileUtil.delete(files)) {
						ToastUtils.shortShowResId(StoreManageActivity.this, R.string.toast_clean_cache_success);
					} else {
						ToastUtils.shortShowResId(StoreManageActivity.this, R.string.toast_clean_cache_success);
					}
	          }
	       })
	      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  dialog.dismiss();
	          }
	      }).create().show();
	}
}
