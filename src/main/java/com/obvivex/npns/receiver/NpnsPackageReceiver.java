/*
 * Reacts to two broadcasts, a master-changed announcement and a package removal, and skips both
 * while NpnsPushEx reports private mode. A master-changed broadcast carrying another package whose
 * version is at least this package's own makes this package record that master, then disable and
 * stop its local Service. If the announced master is this package itself, it only asks for a
 * reconnect. When the recorded master package is uninstalled, this package re-enables and starts
 * its own Service and asks for a reconnect. A reconnect is a RECONNECT service intent that carries
 * this package name and a delay.
 */
package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvivex.npns.NpnsPushEx;
import com.obvivex.npns.NpnsPushManager;
import com.obvivex.npns.Service;
import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsLog;

public class NpnsPackageReceiver extends BroadcastReceiver
{
    public static final String TAG = NpnsPackageReceiver.class.getSimpleName();
    
    /**
     * Broadcasts with this action must carry a "master" package name extra and a positive
     * "version" int extra, or doChangedMasterService drops them.
     */
    public static final String ACTION_MASTER_CHANGED = "com.nq.npns.android.intent.MASTERCHANGED";
    
    /**
     * Holds the same string as the platform's package-removed action; its data URI names the
     * removed package.
     */
    private static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(context == null)
        {
            NpnsLog.error(TAG, "onReceive | context is null!");
            return;
        }
        
        if(intent == null || null == intent.getAction())
        {
            NpnsLog.error(TAG, "onReceive | intent/action is null!");
            return;
        }
        
        String action = intent.getAction();
        NpnsLog.trace(TAG, context, "onReceive | action: " + action);
        
        if(ACTION_MASTER_CHANGED.equals(action))
        {
            // Both handled actions are ignored entirely while private mode is on, so no master
            // bookkeeping happens then.
            if(!NpnsPushEx.isPrivateMode(context))
            {
                doChangedMasterService(context, intent);
            }
        }
        else if(ACTION_PACKAGE_REMOVED.equals(action))
        {
        	if(!NpnsPushEx.isPrivateMode(context))
            {
        		doPackageRemovedService(context, intent);
            }
        }
        else
        {
            NpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
        }        
    }

    private void doPackageRemovedService(Context context, Intent intent)
    {
        // For package-removed broadcasts the data URI has the form package:<name>, so the
        // scheme-specific part is the removed package name; without it nothing can be compared.
        if (null == intent.getData() || null == intent.getData().getSchemeSpecificPart())
        {
            return;
        }
        String currentPackageName = context.getPackageName();
        String masterPackageName = NpnsPreferences.restoreMasterPackageName(context);
        String removePackagename = intent.getData().getSchemeSpecificPart();

        // Removal of this package itself needs no takeover, so it returns before the master
        // comparison.
        if (removePackagename.equals(currentPackageName))
        {
            NpnsLog.trace(TAG, context, "currentPackageName is removed.");
            return;
        }

        // If the package stored as master is gone, this package brings its own Service back and
        // reconnects. Any other removal is only logged.
        if (removePackagename.equals(masterPackageName))
        {
            NpnsLog.trace(TAG, context, "masterPackageName is removed.");
            Service.enableService(context);
            NpnsPushManager.startService(context);
            reConnectIntent(context);
            return;
        }
        NpnsLog.trace(TAG, context, "otherPackageName is removed.");
    }
    
    private void doChangedMasterService(Context context, Intent intent)
    {
        if(context == null || intent == null)
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | param is error!");
            return; 
        }
        
        Bundle bundle = intent.getExtras();
        if(bundle == null)
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | bundle is null!");
            return;
        }
        
        String masterPackageName = bundle.getString("master");
        if(TextUtils.isEmpty(masterPackageName))
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | masterPackageName is empty");
            return;
        }
        
        String currentPackageName = context.getPackageName();
        if(TextUtils.isEmpty(currentPackageName))
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | currentPackageName is empty");
            return;
        }

        // getInt yields 0 when "version" is absent, so this check rejects both a missing version
        // and a non-positive one.
        int masterPackageVersion = bundle.getInt("version");
        if (masterPackageVersion <= 0)
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | masterPackageVersion <= 0");
            return;
        }

        // When this package is the announced master, it keeps its service running and only
        // triggers a reconnect.
        if (currentPackageName.equals(masterPackageName))
        {
            NpnsLog.error(TAG, context, "doChangedMasterService | reConnectIntent");
            reConnectIntent(context);
            return;
        }

        // Ties go to the announcer: master version 5 against current 5 stores the master and stops
        // the local service, while master 4 against current 5 is ignored.
        if (masterPackageVersion >= NpnsCommon.getCurrentVersion(context))
        {
            NpnsLog.trace(TAG, context, "master package changed to " + masterPackageName + ":" + masterPackageVersion);
            // The master name is stored before the service is stopped, so a later removal of that
            // package is recognised by doPackageRemovedService.
            NpnsPreferences.storeMasterPackageName(context, masterPackageName);
            Service.disableService(context);
            context.stopService(new Intent(context, Service.class));
        }else
        {
            NpnsLog.trace(TAG, context, "master package  "+masterPackageName+":"+masterPackageVersion+" is older than current:"+NpnsCommon.getCurrentVersion(context)+", ignore master-changed command");
        }
    }
    
    private void reConnectIntent(Context context)
    {
        if (null == context)
        {
            NpnsLog.error(TAG, "reConnectIntent | context is null!");
            return;
        }

        // Builds a service intent rather than a broadcast, naming this package and an int
        // delayTime of 10. NpnsCommon.addPackageForStartService gets the intent before
        // startService sends it.
        Intent checkIntent = new Intent("com.nq.npns.android.intent.RECONNECT");
        checkIntent.putExtra("packageName", context.getPackageName());
        checkIntent.putExtra("delayTime", 10);
        NpnsCommon.addPackageForStartService(context, checkIntent);
        context.startService(checkIntent);
        
        NpnsLog.trace(TAG, context, "reConnectIntent | startService, action=com.nq.npns.android.intent.RECONNECT");
    }
    
    
}
