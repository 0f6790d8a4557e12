/*
 * Drives registration with the push service. onRegister and onUnregister validate the package
 * name, appId and accountId, then send a REGISTER or UNREGISTER intent carrying a PendingIntent
 * and those values. startService launches the daemon and sends a CHECK intent to this app's
 * Service or to every installed service of that class. The no-argument overloads read the stored
 * appId and accountId through NpnsCommon, and private mode from NpnsPushEx decides whether intents
 * stay in the calling package.
 */
package com.obvivex.npns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.obvivex.npns.daemon.DaemonService;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsLog;

import java.util.List;

public class NpnsPushManager
{
	public static final String NPNS_ACTION_REGISTRATION = "com.nq.npns.android.intent.REGISTRATION";
	public static final String NPNS_ACTION_UNREGISTRATION = "com.nq.npns.android.intent.UNREGISTER";
	public static final String NPNS_ACTION_RECEIVE = "com.nq.npns.android.intent.RECEIVE";
	public static final String NPNS_ACTION_RECONNECT = "com.nq.npns.android.intent.RECONNECT";
	public static final String NPNS_ACTION_REGID_CHANGED = "com.nq.npns.android.intent.REGIDCHANGED";

	/**
	 * Extra keys and result codes follow: 0 means success, and 100 to 105 and 151 to 152 name the
	 * failures.
	 */
	public static final String NPNS_KEY_RESULT_CODE = "code";
	public static final String NPNS_KEY_MESSAGE = "message";
	public static final String NPNS_KEY_REG_ID = "registration_id";

	public static final int NPNS_CODE_SUCCESS = 0;
	public static final int NPNS_CODE_SERVICE_NOT_AVAILABLE = 100;
	public static final int NPNS_CODE_TOO_MANY_REGISTRATIONS = 101;
	public static final int NPNS_CODE_INVALID_DATA_CONNECTION = 102;
	public static final int NPNS_CODE_LAST_MSG_ON_PROCESSING = 103;
	public static final int NPNS_CODE_SYSTEM_ERROR = 104;
	public static final int NPNS_CODE_PUSH_NOTIFICATION_SUSPEND = 105;
	public static final int NPNS_CODE_INVALID_APPID = 151;
	public static final int NPNS_CODE_INVALID_SENDER = 152;
	private static final String TAG = NpnsPushManager.class.getSimpleName();

	public static void onRegister(Context context)
	{
		if (context == null)
		{
			NpnsLog.error(TAG, "onRegister | context is null!");
		} else
		{
			String accountId = "";
			// Both values come from NpnsCommon's stored state. An appId of 0 or less or an empty
			// accountId makes the overload below log and send nothing.
			int appId = NpnsCommon.getAppId(context);
			accountId = NpnsCommon.getAccountId(context);
			onRegister(context, accountId, appId);
		}
	}

	public static void onRegister(Context context, String accountId, int appId)
	{

		if (context == null) 
		{
			NpnsLog.error(TAG, "onRegister | context is null!");
		}else {
			String pkgName = context.getPackageName();
            // Checks run in order and stop at the first failure, each logging one error: empty
            // package name, then appId of 0 or less, then empty accountId.
            if (TextUtils.isEmpty(pkgName)) {
                NpnsLog.error(TAG, "onRegister | pkgName is empty!");
            } else if (appId <= 0) {
                NpnsLog.error(TAG, "onRegister | appId <= 0!");
            } else if (TextUtils.isEmpty(accountId)) {
                NpnsLog.error(TAG, "onRegister | accountId is empty!");
            } else {
                Intent intent = new Intent("com.nq.npns.android.intent.REGISTER");
                // The PendingIntent targets this app's own Service with request code 0, and
                // getImmutableFlag makes it immutable on API 23 and later.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, Service.class), getImmutableFlag());

                intent.putExtra("app", pendingIntent);
                intent.putExtra("packageName", pkgName);
                intent.putExtra("appId", appId);
                intent.putExtra("accountId", accountId);
                NpnsCommon.addPackageForStartService(context, intent);
                // Because setPackage runs after NpnsCommon.addPackageForStartService, in private
                // mode the own package replaces any package that call set.
                if (NpnsPushEx.isPrivateMode(context)) {
                    intent.setPackage(context.getPackageName());
                }
                context.startService(intent);
                NpnsLog.trace(TAG, "NpnsPushManager.onRegister | " + context.getPackageName() + " package " + "startService, action=com.nq.npns.android.intent.REGISTER");
            }
        }
	}

	public static void onUnregister(Context context)
	{
		if (context == null)
		{
			NpnsLog.error(TAG, "onUnregister | context is null!");
		} else
		{
			String accountId = "";
			int appId = NpnsCommon.getAppId(context);
			accountId = NpnsCommon.getAccountId(context);
			onUnregister(context, accountId, appId);
		}
	}

	public static void onUnregister(Context context, String accountId, int appId)
	{
		if (context == null)
		{
			NpnsLog.error(TAG, "onUnregister | context is null!");
		} else
		{
			String pkgName = context.getPackageName();
			if (TextUtils.isEmpty(pkgName))
			{
				NpnsLog.error(TAG, "onUnregister | pkgName is empty!");
			} else if (appId <= 0)
			{
				NpnsLog.error(TAG, "onUnregister | appId <= 0!");
			} else if (TextUtils.isEmpty(accountId))
			{
				NpnsLog.error(TAG, "onUnregister | accountId is empty!");
			} else
			{
				Intent intent = new Intent("com.nq.npns.android.intent.UNREGISTER");
				// Unlike onRegister, the identifying PendingIntent here is a broadcast on an
				// empty-action intent limited to this package.
				Intent baseIntent = new Intent("");
				baseIntent.setPackage(pkgName);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, baseIntent, getImmutableFlag());
				intent.putExtra("app", pendingIntent);
				intent.putExtra("packageName", pkgName);
				intent.putExtra("appId", appId);
				intent.putExtra("accountId", accountId);
				NpnsCommon.addPackageForStartService(context, intent);
				if (NpnsPushEx.isPrivateMode(context))
				{
					intent.setPackage(context.getPackageName());
				}
				context.startService(intent);
				NpnsLog.trace(TAG, "onUnregister | " + context.getPackageName() + " package " + "startService, action=com.nq.npns.android.intent.UNREGISTER");
			}
		}
	}

	public static void startService(Context context)
	{
		if (context == null)
		{
			NpnsLog.error(TAG, "startService | context is null!");
		} else
		{
			DaemonService.startDaemonService(context);

			NpnsLog.init(context);


			// getCheckMasterIntent returns null only for a null context, which was ruled out
			// above.
			Intent intent = getCheckMasterIntent(context);
			if (NpnsPushEx.isPrivateMode(context))
			{
				String packName = context.getPackageName();
				intent.setPackage(packName);
				context.startService(intent);
			} else
			{
				// Otherwise every installed service matching the CHECK action whose class is this
				// Service gets the intent, once per package, so several apps embedding the library
				// are each started. Services of other classes are skipped.
				List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);

				if (infos != null)
				{
					for (ResolveInfo info : infos)
					{
						if (Service.class.getName().equals(info.serviceInfo.name))
						{
							String packName = info.serviceInfo.packageName;
							intent.setPackage(packName);
							context.startService(intent);
						}
					}
				} else
				{
					NpnsLog.error(TAG, "queryIntentServices return null!");
				}
			}
		}
	}


	private static void appReceiveOneMsg(Context appContext, String appId)
	{
	}

	private static int getImmutableFlag()
	{
		// FLAG_IMMUTABLE exists from API 23; older releases get 0, which gives a mutable
		// PendingIntent.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	 
	private static Intent getCheckMasterIntent(Context context)
	{
		Intent intent = null;
		if (context == null)
		{
			NpnsLog.error(TAG, "checkMasterIntent | context is null!");
		} else
		{
			// The CHECK intent carries the caller's package name and its version from
			// NpnsCommon.getCurrentVersion. In private mode it is pinned to the caller's package
			// here, and startService pins it again.
			intent = new Intent("com.nq.npns.android.intent.CHECK");
			String pkgName = context.getPackageName();
			intent.putExtra("packageName", pkgName);
			intent.putExtra("version", NpnsCommon.getCurrentVersion(context));
			if (NpnsPushEx.isPrivateMode(context))
			{
				intent.setPackage(context.getPackageName());
			}
			NpnsLog.trace(TAG, context, "checkMasterIntent | " + "startService, action=com.nq.npns.android.intent.CHECK");
		}
		return intent;
	}

}
