package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;

import com.alritro.UcManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.utils.FileSafeDelete;

import java.io.File;

/**
 * 清除数据：退出登录并删除当前用户在本机的全部数据（数据库、消息、文件、轻应用），完成后通知主界面
 */
public class MessageCommandClearData {
	public static final String CLEAR_DATA_ACTION = "com_alritro_nest_message_MessageCommand_clear_data";

	public void executeCommand(Context context, String businessKey) {
		// 先取用户目录，退出登录会关闭数据库并清掉登录信息
		String ownPath = UcManager.getInstance(context).getOwnPath();
		NSIMService.getInstance(context).removeLogin();
		// 用户ID为空时路径落在企业目录上，此时不删除
		if (ownPath != null && !ownPath.endsWith(File.separator) && !ownPath.endsWith("null")) {
			FileSafeDelete.deleteFile(new File(ownPath));
		}
		Intent intent = new Intent(CLEAR_DATA_ACTION);
		intent.putExtra("businessKey", businessKey);
		context.sendBroadcast(intent);
	}

}
