/*
 * Handles a pushed "update app" command. For a URL request, it reports the message as received to
 * the user center, using the msgId parameter and the IM service's SSO ticket, then sets the
 * force-update flag on the IM service. Any other request type is only logged as an error. The
 * command runs asynchronously at priority 0 and has no command ids.
 */
package com.alritro.nest.message;

import android.app.NotificationManager;
import android.content.Context;

import com.alritro.UcManager;
import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;

/**
 * 新版本更新通知
 *
 */
public class MessageCommandUpdateApp extends NSMeapSyncCommand{

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public boolean isSync() {
		return false;
	}

	@Override
	public String cPId() {
		return null;
	}

	@Override
	public String pCPid() {
		return null;
	}


	@Override
	protected void executeCommand() {
		// The request type is matched by its value string. This guarantees the cast of getData to
		// URL below only runs for URL requests.
		if (getRequest().getType().getValue().equals(NSMeapRequest.RequestDataType.URL.getValue())) {
            URL url = (URL)getRequest().getData();
            Context context = getRequest().getContext();
            // 回执消息
    		UcManager.getInstance(context).messageFeedback(url.getParameter("msgId"), "received", "", "", NSIMService.getInstance(context).getSSoTicket());
            url.getParameter("title");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            // 标记需要强制更新应用
            NSIMService.getInstance(context).setForceUpdateApp(true);
        } else {
            NSMeapLogger.e("消息类型有误");
        }
	}

}
