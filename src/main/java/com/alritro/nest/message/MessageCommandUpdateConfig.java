/*
 * Signals an organisation update by broadcasting UPDATE_CONFIG_ACTION with no extras; businessKey
 * is accepted but not sent.
 */
package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;

/**
 * 组织更新
 *
 */
public class MessageCommandUpdateConfig{
	public static final String UPDATE_CONFIG_ACTION = "com_alritro_nest_message_MessageCommand_update_config";

	public void executeCommand(Context context,String businessKey) {
		Intent intent=new Intent(UPDATE_CONFIG_ACTION);
		context.sendBroadcast(intent);
	}

}
