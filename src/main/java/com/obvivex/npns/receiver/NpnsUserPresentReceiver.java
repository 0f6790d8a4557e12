/*
 * On each device unlock (USER_PRESENT), asks the push engine for a manual refresh when Service
 * already holds an engine adapter, and starts the push service otherwise. Other actions are only
 * logged.
 */
package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivex.npns.NpnsPushEx;
import com.obvivex.npns.NpnsPushManager;
import com.obvivex.npns.Service;
import com.obvivex.npns.util.NpnsLog;

public class NpnsUserPresentReceiver extends BroadcastReceiver{
	public final static String TAG = NpnsUserPresentReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (context == null) 
		{
			NpnsLog.error(TAG, "NpnsUserPresentReceiver failed beacause context is null!");
			return;
		}
		
		String action = intent != null ? intent.getAction() : null;
		if (intent == null || action == null)
		{
			NpnsLog.error(TAG, "USER_PRESENT failed beacause intent is null!");
			return;
		}
		
		if(action.equals(Intent.ACTION_USER_PRESENT)){
			NpnsLog.trace(TAG, "receives action:"+intent.getAction());
			// A non-null static engine adapter is taken to mean the service is already running, so
			// a refresh is enough.
			if(Service.mEngineAdapter != null){
				NpnsPushEx.manualRefresh(context);
			}else{
				NpnsPushManager.startService(context);
			}
		}else{
			NpnsLog.trace(TAG, "receiver receives other action:"+intent.getAction());
		}
		
    }
}
