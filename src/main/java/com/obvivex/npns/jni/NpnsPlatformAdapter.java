/*
 * Static bridge between the push engine and the Android platform. Most methods read device,
 * network and configuration values through NpnsCommon, using the context from
 * Service.getServiceContext(). Many of them replace an empty string with "" and a -1 dimension
 * with a fixed default. The rest forward work: registration info goes to Service, timers to
 * NpnsTimer, wake locks to NpnsWakeLock, and errors to NpnsStatisticsInfo. getIpViaDNS resolves a
 * host on a new thread and returns the result through Service.mEngineAdapter.nmsProcessDnsResult.
 * The class keeps no state of its own, so it relies on Service's context and engine adapter being
 * set.
 */
package com.obvivex.npns.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obvivex.npns.Service;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;
import com.obvivex.npns.struct.SHpnsRegInfo;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsConverter;
import com.obvivex.npns.util.NpnsKiller;
import com.obvivex.npns.util.NpnsLog;
import com.obvivex.npns.util.NpnsTimer;
import com.obvivex.npns.util.NpnsWakeLock;

import java.net.InetAddress;

public final class NpnsPlatformAdapter {
	
	public static final String TAG = NpnsPlatformAdapter.class.getSimpleName();
	
	/**
	 * pMsg must be an SHpnsRegInfo; any other type throws ClassCastException. The info goes to
	 * Service as a request acknowledgement.
	 */
	public static void SendNotificationToNS(Object pMsg) {
		SHpnsRegInfo regInfo = (SHpnsRegInfo) pMsg;
		Service.sendRequestAckMsg(regInfo);
    }
	
	/**
	 * Same cast rule as above; the info goes to Service as a message-info notification.
	 */
	public static void ProcessNotification(Object pMsg) {
		SHpnsRegInfo regInfo = (SHpnsRegInfo) pMsg;
		Service.sendMsgInfoMsg(regInfo);
	}
	
	/**
	 * @return the mounted external storage path, or the internal storage path if there is none
	 */
	public static String getSDCardPath()
	{
	    String ret = NpnsCommon.getMountedExternalStoragePath();
	    
	    if(TextUtils.isEmpty(ret))
        {
	        // if no sdcard exists, fall back to the local data directory
	        Context ctx = Service.getServiceContext();
	        if(ctx != null)
	        {
	            ret = NpnsCommon.getInternalStoragePath(ctx);
	            NpnsLog.trace(TAG, "npns log get rootDirectory:"+ ret);
	        }
	        else
	        {
	            // When there is neither external storage nor a service context, "" is returned
	            // rather than null, so callers always get a string.
	            ret = "";
	            NpnsLog.error(TAG, "npns log get rootDirectory:" + "NULL");	            
	        }
        }
		return ret;
	}
	
	/**
	 * The service context is passed on even if it is null; a null or empty storage path is
	 * normalized to "".
	 */
	public static String getLocalDataPath()
	{
	    Context ctx = Service.getServiceContext();
	    String ret = NpnsCommon.getInternalStoragePath(ctx);
	    if(TextUtils.isEmpty(ret))
        {
            ret = "";
        }
	    return ret;
	}
	
	public static void nmsSetTimer(int timerId, int timeOutMillis) {
		NpnsTimer.setTimer(timerId, timeOutMillis);
	}

	public static void nmsKillTimer(int timerId) {
		NpnsTimer.killTimer(timerId);
	}

	
	/**
	 * The wake lock tag is built from the duration, so 5000 gives "npns.5000";
	 * nmsReleaseWeakupLock must be called with the same value for the tags to match.
	 */
	public static void nmsGetWeakupLock(int timeMillis) {
		NpnsWakeLock.hpnsSetWakeupLock(Service.getServiceContext(), "npns."+ timeMillis);
	}

	
	public static void nmsReleaseWeakupLock(int timeMillis) {
		NpnsWakeLock.hpnsReleaseWakeupLock("npns."+ timeMillis);
	}
	
	/**
	 * getLog runs on a new, unjoined thread, so the caller returns at once and does not wait for
	 * it.
	 */
	public static void NmsExceptionLog() {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				NpnsKiller.MLog.getLog();
			}
		});

		
		t.start();
		
		
		
	}

	/**
	 * A null or empty IMSI is returned as "" after a warning; getIMEI below follows the same rule.
	 */
	public static String getIMSI() {
		String imsi = NpnsCommon.getIMSI(Service.getServiceContext());
		if(TextUtils.isEmpty(imsi)){
			NpnsLog.warn(TAG, "getIMSI | imsi is empty!");
			imsi = "";
		}else{
			NpnsLog.trace(TAG, "getIMSI | imsi="+imsi);
		}
		return imsi;
	}
	
	public static String getIMEI(){
	    String imei = NpnsCommon.getIMEI(Service.getServiceContext());
	    if(TextUtils.isEmpty(imei)){
            NpnsLog.warn(TAG, "getIMEI | imei is empty!");
            imei = "";
        }else{
            NpnsLog.trace(TAG, "getIMEI | imei="+imei);
        }
	    return imei;
	}
	
	/**
	 * Returns immediately and delivers the result later from a worker thread. An empty host is
	 * only logged and is not counted as a DNS error.
	 */
	public static void  getIpViaDNS(String hostNames  ) {
		
		if (TextUtils.isEmpty(hostNames)) {
			NpnsLog.error(TAG, "getIpViaDNS | domain is empty!");
			return;
		}
		final String host = hostNames;
		try {
			// resolve on a worker thread and hand the result to the engine
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The engine adapter is checked when the thread runs, not when it is
						// started.
						if (Service.mEngineAdapter == null) {
							NpnsLog.error(TAG,
									"getIpViaDNS | Service.mEngineAdapter is null");
						} else {
							InetAddress inetAddress = InetAddress
									.getByName(host);
							if (null != inetAddress) {
								String ipStr = inetAddress.getHostAddress();
								// A zero result is treated as failure. The (int) cast keeps only
								// the low 32 bits, so a long above 2147483647 becomes negative;
								// for example, 4294967295 becomes -1.
								long ip = NpnsConverter.ip2Long(ipStr);
								if (ip != 0) {
									Service.mEngineAdapter
											.nmsProcessDnsResult((int) ip);
								} else {
									NpnsLog
											.trace(TAG,
													"getIpViaDNS | get DNS ip = 0");
									NpnsStatisticsInfo
											.npnsSetNetErrorType(NpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
								}

							} else {
								NpnsLog
										.trace(TAG,
												"getIpViaDNS | get DNS address = null");
								NpnsStatisticsInfo
										.npnsSetNetErrorType(NpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
							}
						}

					} catch (Exception e) {
						// Any exception here, including a failed lookup, is logged and recorded as
						// a DNS error.
						NpnsLog.nmsPrintStackTrace(e);
						NpnsLog
								.trace(TAG,
										"getIpViaDNS | get DNS system exception");
						NpnsStatisticsInfo
								.npnsSetNetErrorType(NpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
					}
				}
			});
			t.start();
		} catch (Exception e) {
			// This outer catch covers only the creation and start of the thread; failures during
			// resolution are handled inside run().
			NpnsLog.nmsPrintStackTrace(e);
		}
	}

	/**
	 * @return 0 if there is no active network, 1 for wifi, otherwise the mobile network type
	 */
	public static int getAPNType() {
		// Stays 0 when there is no active network, and also for active types that are neither
		// mobile nor wifi.
		int result = 0;
		
	final NetworkInfo networkInfo = NpnsCommon.getActiveNetworkInfo(Service.getServiceContext());
       	
       	if(networkInfo == null){
		    NpnsLog.warn(TAG, "getAPNType | networkInfo is null!");
		}else{
		    NpnsLog.trace(TAG, "APN type (0 is mobile, 1 is wifi) is: " + networkInfo.getType());
		    
	        if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
	        {
				// For mobile, the subtype value comes straight from NpnsCommon.getNetworkType.
				result = NpnsCommon.getNetworkType(Service.getServiceContext());
	        }
	        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
	        {
	            result = 1;
	        } 
		}
		
		return result;
   
	}
 
	/**
	 * Returns the name of the currently active apn.
	 */
	public static String getAPName() {
		String apn_value = NpnsCommon.getApnName(Service.getServiceContext());
		if(TextUtils.isEmpty(apn_value)){
			NpnsLog.warn(TAG, "getAPName | result is empty, return null");
			// An empty APN name is returned as "", not null.
			apn_value = "";
		}else{
			NpnsLog.trace(TAG, "getAPName | name="+apn_value);
		}
		return apn_value;
		
		
	}
	
	/**
	 * @return language code value
	 */
	public static int adpterGetMobileLanguage() {
		return NpnsCommon.getMobileLanguage();
	}
	
	
	public static int adpterGetWidth() {
		int width = NpnsCommon.getDMWidth(Service.getServiceContext());
		// Only -1 is replaced, by 111; any other width is passed through. Height below uses 222
		// the same way.
		if(width == -1){
		    width = 111;
		}
		return width;
	}

	
	public static int adpterGetHeight() {
		int height = NpnsCommon.getDMHeight(Service.getServiceContext());
		if(height == -1){
		    height = 222;
		}
		return height;
	}

	
	public static String adpterGetMacAdress() {
		String macaddress = NpnsCommon.getMacAdress(Service.getServiceContext());
		if(TextUtils.isEmpty(macaddress)){
			NpnsLog.warn(TAG,"the mac address is null");
			// A null or empty MAC address becomes "".
			macaddress = "";
		}
		return macaddress;
	}

	
	public static int adpterGetChannelID() {
		// Unlike the string getters above, this and the following configuration getters return
		// NpnsCommon's value unchanged, with no logging or normalization.
		int nChannelId = NpnsCommon.getChannelId(Service.getServiceContext());
		return nChannelId;
	}

	public static int adpterGetServerPort() {
		int nPort = NpnsCommon.getServerPort(Service.getServiceContext());
		return nPort;
	}

	
	public static int adpterGetServerPortNum() {
		int nPortNum = NpnsCommon.getServerPortNum(Service.getServiceContext());
		return nPortNum;
	}


	public static int adpterGetServerTcpPort() {
		int nPort = NpnsCommon.getTcpPort(Service.getServiceContext());

		return nPort;
	}
	
	
	public static String adpterGetDNSHost() {
		// Whatever NpnsCommon returns, including null, goes back to the caller as is;
		// adpterGetServerIp behaves the same way.
		String dnStr = NpnsCommon.getDNSHost(Service.getServiceContext());
		return dnStr;
	}

	
	public static String adpterGetServerIp() {
		String ipaddress = NpnsCommon.getServerIp(Service.getServiceContext());
		return ipaddress;
	}

	public static int adpterGetNetConnType() {

		
		int conntype = NpnsCommon.getNetConnectType(Service.getServiceContext());
		return conntype;
	}

	public static String adpterGetModel() {
		String model = NpnsCommon.getMobileModel();
		if(TextUtils.isEmpty(model)){
			NpnsLog.warn(TAG, "the medel is null");
			// A null or empty model becomes ""; the OS version getter below does the same.
			model = "";
		}
		return model;
	}

	

	public static String adpterGetOsVersion() {
		String osversion = NpnsCommon.getMobileOSVersion();
		if(TextUtils.isEmpty(osversion)){
			NpnsLog.warn(TAG, "the os version is null");
			osversion = "";
		}
		return osversion;
	}
	
	public static void postNetError(int errorType){
	    // Records the error in the same statistics field that DNS failures set.
	    NpnsStatisticsInfo.npnsSetNetErrorType(errorType);
	}
}
