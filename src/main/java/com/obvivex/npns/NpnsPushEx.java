/*
 * Static helpers that let the host app tune the push client. Mode flags are kept in
 * NpnsPreferences. setServiceIp sends a change-server request to Service as an intent. The getters
 * and manualRefresh go through the static Service.mEngineAdapter, so their results depend on
 * whether Service has created its engine yet. NpnsPushManager also reads isPrivateMode to decide
 * whether its intents stay inside the calling package.
 */
package com.obvivex.npns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsLog;

public class NpnsPushEx
{
	private static final String TAG = NpnsPushEx.class.getSimpleName();

	public static final int TCP_AND_UDP = 0;
	public static final int ONLY_TCP = 1;

	/**
	 * Private mode is on when the stored flag is set or when Build.MANUFACTURER, lowercased,
	 * contains the lowercased text below. A null or empty manufacturer only skips the second test.
	 */
	public static boolean isPrivateMode(Context context)
	{
		boolean isPrivate = NpnsPreferences.restorePrivateMode(context);
		boolean isGionee = false;
		if(!TextUtils.isEmpty(Build.MANUFACTURER))
		{
			isGionee = Build.MANUFACTURER.toLowerCase().contains("GIONEE".toLowerCase());
		}
		return isPrivate || isGionee;
	}

	/**
	 *允许App使用多个账号进行注册，同时设置私有模式
	 */
	public static void setAllowProcessMultiReg(Context context, boolean on)
	{
		// Both flags are written together, so turning multi-registration on also turns on private
		// mode, which pins the register, unregister and start intents to the app's own package.
		NpnsPreferences.storeProcessMultiReg(context, on);
		NpnsPreferences.storePrivateMode(context, on);
	}

	/**
	 * App可以自定义Manger Service 的地址和端口，并设置是否只走tcp方式
	 */
	public static void setServiceIp(Context context, String dns, String ip, int port,
									int port_num, int tcpPort, boolean isTcpOnly)
	{

		if (context == null)
		{
			NpnsLog.error(TAG, "setServiceIp | context is null!");
		}
		else
		{
			try
			{
				// The explicit CHANGEIP intent carries the DNS name, IP, UDP start port and port
				// count, TCP port and TCP-only flag. Any exception while building or starting it
				// is printed and otherwise swallowed.
				Intent intent = new Intent(context, Service.class);
				String packName = context.getPackageName();
				intent.putExtra("key_action", "com.nq.npns.android.intent.CHANGEIP");
				intent.putExtra("NPNS_DNS_ID", dns);
				intent.putExtra("NPNS_SERVERIP_ID", ip);
				intent.putExtra("NPNS_SERVER_PORT", port);
				intent.putExtra("NPNS_SERVER_PORT_NUM", port_num);
				intent.putExtra("NPNS_TCP_PORT", tcpPort);
				intent.putExtra("NPNS_ONLY_TCP", isTcpOnly);
				// Names this app as the request's creator, which Service checks before it moves the server.
				intent.putExtra("app", PendingIntent.getService(context, 0, new Intent(context, Service.class),
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
				intent.setPackage(packName);
				context.startService(intent);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Applies a server change in-process instead of by intent. It stores the TCP-only choice only
	 * when that choice differs from the current connect type. It then either resets the running
	 * engine and re-registers, or parks the values in Service's statics, starts the service and
	 * retries after 12 seconds.
	 */
	private static void setServiceIp_Back(Context context, String dns, String ip, int port,
										  int port_num, int tcpPort, boolean isTcpOnly)
	{

		if (context == null)
		{
			NpnsLog.error(TAG, "setServiceIp | context is null!");
		}
		else
		{
			//重新设置服务地址的情况
			int oldTcpUdp = -1;
			boolean isTcpOnlyChange = false;
			int bTcpUdp = 0;
			// Example: isTcpOnly true gives 1; if getNetConnectType returns 0, the two differ, so
			// isTcpOnlyChange becomes true and the new choice is stored.
			if(isTcpOnly)
			{
				bTcpUdp = 1;
			}
			//判断新设置的服务地址是否与原来的地址协议一样
			oldTcpUdp = NpnsCommon.getNetConnectType(context);
			if(Integer.valueOf(oldTcpUdp) != bTcpUdp)
			{
				//在变化时保存
				isTcpOnlyChange = true;
				NpnsPushEx.setTcpOnly(context,isTcpOnly);
			}
			NpnsLog.trace(TAG, "setServiceIp, dns=" + dns + ",newIp=" + ip
					+ "port=" + port + "num=" + port_num + "tcpport=" + tcpPort +",isTcpOnly:"+isTcpOnly);
			if(Service.mEngineAdapter!=null)
			{
				NpnsLog.trace(TAG,"Service is running .......");
				Service.mEngineAdapter.nmsRestPushSeverInfo(dns, ip, port, port_num, tcpPort, isTcpOnlyChange);
				NpnsPushManager.onRegister(context);
			}else
			{
				NpnsLog.trace(TAG,"Service is not running .......");
				// These statics hold the request until the engine exists; the delayed task reads
				// them back rather than the parameters.
				Service.hpnsDnsName = dns;
				Service.hpnsNewIpStr = ip;
				Service.hpnsNewTcpPort = tcpPort;
				Service.hpnsStartUdpPort = port;
				Service.hpnsUdpPortNum = port_num;
				Service.hpnsIsTcpOnlyChange = isTcpOnlyChange;
				NpnsPushManager.startService(context);
				// new Handler() binds to the calling thread's Looper, so this branch needs a
				// thread that has one. If the engine is still null after 12 seconds, the task does
				// nothing further.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(Service.mEngineAdapter!=null)
						{
							NpnsLog.trace(TAG,"After 12s, service is running, mEngineAdapter is not null,reset push server");
							Service.mEngineAdapter.nmsRestPushSeverInfo(Service.hpnsDnsName, Service.hpnsNewIpStr, Service.hpnsStartUdpPort, Service.hpnsUdpPortNum, Service.hpnsNewTcpPort, Service.hpnsIsTcpOnlyChange);
							NpnsPushManager.onRegister(context);
						}

					}
				},12* 1000);
			}

		}
	}

	/**
	 * APP 自定义是否选择仅走TCP方式
	 */
	public static void setTcpOnly(Context context, boolean isTcp)
	{

		NpnsPreferences.storeTcpOnly(context, isTcp);
	}

	public static String getServiceIp(Context context)
	{
		// Returns "1" for a null context, "0" when no engine exists, and otherwise whatever the
		// engine reports.
		String ip = "1";
		if (context == null)
		{
			NpnsLog.error(TAG, "getServiceIp | context is null!");
			return ip;
		}
		else
		{
			NpnsLog.trace(TAG,"hst00043 getServiceIp ing...");
			if(Service.mEngineAdapter!=null)
			{
				ip = Service.mEngineAdapter.nmsGetServiceIp();
				NpnsLog.trace(TAG,"hst00043 getServiceIp form engine is:"+ip);

			}else
			{
				ip = "0";
				NpnsLog.trace(TAG,"hst00043 getServiceIp service don't start ");
			}

		}

		return ip;
	}

	public static String getServiceDns(Context context)
	{
		// Same sentinel scheme as getServiceIp.
		String Dns = "1";
		if (context == null)
		{
			NpnsLog.error(TAG, "getServiceDns | context is null!");
			return Dns;
		}
		else
		{
			NpnsLog.trace(TAG,"hst00043 getServiceDns ing...");
			if(Service.mEngineAdapter!=null)
			{
				Dns = Service.mEngineAdapter.nmsGetServiceDns();
				NpnsLog.trace(TAG,"hst00043 getServiceDns form engine is:"+Dns);

			}else
			{
				Dns = "0";
				NpnsLog.trace(TAG,"hst00043 getServiceDns service don't start ");
			}

		}

		return Dns;
	}
	//将当前网络状态通知给引擎
	public static void manualRefresh(Context context)
	{

		if (context == null)
		{
			NpnsLog.error(TAG, "manuleRefresh | context is null!");
		} else
		{
			// The flag is 65556 when a network is active and 131092 otherwise. The engine receives
			// it only when it exists and Service.isEngInitDone is true; an engine that is not yet
			// initialised gets nothing, with no log.
			boolean isNetworkActive = NpnsCommon.isNetworkActive(context);
			NpnsCommon.isWifiConnected(context);
			int flag;

			if (isNetworkActive)
			{
				flag = 65536 + 20;
			} else
			{
				flag = 131072 + 20;
			}
			NpnsLog.trace(TAG, "manuleRefresh | flag==" + flag);
			if (Service.mEngineAdapter != null)
			{
				if (Service.isEngInitDone)
				{
					Service.mEngineAdapter.nmsProcessNetworkStatechanged(flag);
					NpnsLog.trace(TAG, "manuleRefresh | suceesful");
				}
			} else
			{
				NpnsLog.error(TAG, "manuleRefresh | Service.mEngineAdapter == null ");
			}
		}
	}


    /**
     * App的每个AppId对应不同的广播接受者或者不广播
     * 如果需要该AppId对应的Receiver就手动调用该方法
     */
    public static void setAppIdReceiver(Context context, int appId, String receiverCls) {
        NpnsPreferences.storeAppIdReceiverCls(context, appId, receiverCls);
    }

    public static String getAppIdReceiver(Context context, int appId) {
        return NpnsPreferences.restoreAppIdReceiverCls(context, appId);
    }

    /**
     * Reads the flag written by setAllowProcessMultiReg; the private-mode flag written alongside
     * it is read by isPrivateMode.
     */
    public static boolean isAllowProcessMultiReg(Context context) {
        return NpnsPreferences.restoreProcessMultiReg(context);
    }

}
