package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.rmad.R;

/**
 * ID锁定：账号被管理端锁定，退出登录并回到登录界面
 */
public class MessageCommandLockId {

	public void executeCommand(final Context context, String businessKey) {
		NSIMService.getInstance(context).removeLogin();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NSMeapToast.showToast(context, R.string.id_locked);
			}
		});
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("from", "lock");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

}
