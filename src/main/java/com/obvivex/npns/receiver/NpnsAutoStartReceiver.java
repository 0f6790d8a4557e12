/*
 * Starts the push service through NpnsPushManager.startService when the boot-completed broadcast
 * arrives. Any other action is only logged.
 */
package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivex.npns.NpnsPushManager;
import com.obvivex.npns.util.NpnsLog;

public class NpnsAutoStartReceiver extends BroadcastReceiver {  
    public static final String TAG = NpnsAutoStartReceiver.class.getSimpleName();  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	// A null context returns early, because startService needs one.
    	if(context==null){
    		NpnsLog.error(TAG, "failed to auto start service beacause context is null!");
    		return;
    	}

    	String action = intent.getAction();
    	if (intent == null || action == null ) {
    		NpnsLog.error(TAG, "failed to auto start service beacause intent is null!");
    		return;
    	}
    	// This literal string is the value of Intent.ACTION_BOOT_COMPLETED.
    	if (action.equals("android.intent.action.BOOT_COMPLETED")){
    		NpnsLog.trace(TAG, "autostart receiver receives action:"+intent.getAction());
    		 NpnsPushManager.startService(context);
    	}else{
    		NpnsLog.trace(TAG, "autostart receiver receives other action:"+intent.getAction());
    	}		
    }   
}
