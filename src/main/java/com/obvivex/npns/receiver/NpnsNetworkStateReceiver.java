/*
 * Turns connectivity broadcasts into an int flag and passes it to the engine through
 * Service.mEngineAdapter.nmsProcessNetworkStatechanged, counting each forwarded change in
 * NpnsStatisticsInfo.networkChangeTime. isFristGetAction debounces the broadcasts with the static
 * pair isNetActive/isNetClose. These fields are shared by every receiver instance and are reset by
 * daemon Timer threads after 3 seconds. Static helpers build a readable summary of the network,
 * wifi sleep, stay-on, airplane and background-data settings. The Set*Always* methods called from
 * getFlag only log.
 */
package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.obvivex.npns.Service;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsLog;

import java.util.Timer;
import java.util.TimerTask;

public class NpnsNetworkStateReceiver extends BroadcastReceiver {  

    public static final String TAG = NpnsNetworkStateReceiver.class.getSimpleName();
    /**
     * State codes, shifted into the upper 16 bits of the flag by getFlag.
     */
    public static final int HPNS_NETWORK_CONNECTED = 1;
    public static final int HPNS_NETWORK_DISCONNECT = 2;
    public static final int   TAG_BIT_MASK = 0x00000010;
    /**
     * Low-bit link tags, ORed into the flag by getFlag.
     */
    public static final int   TAG_WIFI = 0x00000001;
    public static final int   TAG_GPRS = 0x00000002;  
    public static final int TAG_MANUAL = 0x00000014;
    /**
     * Set to true only by EnableWifi, after it turns wifi on.
     */
    public static boolean wifiAlwaysOn = false;
    public static WifiManager.WifiLock mWifiLock = null;
	public static PowerManager.WakeLock mWakeLock = null;
    /**
     * True while the next "connected" broadcast may pass. It stays false for 3 s after one passes,
     * or until a "disconnected" broadcast passes.
     */
    public static boolean isNetActive = true;
    /**
     * Counterpart of isNetActive for "disconnected" broadcasts: true while the next one may pass.
     */
    public static boolean isNetClose  = true;
    @Override  
    public void onReceive(Context context, Intent intent) {
    	if(context==null){
                NpnsLog.error(TAG, "onReceive | context is null!");
    		return;
    	}
    	String action = null;
        if(intent != null)
        {
            action = intent.getAction();
        }
    	if (intent == null || action == null ) {
                NpnsLog.error(TAG, "onReceive | intent/action is null!");
    		return;
    	}
		// The network state is read once, before the action is checked, and used for both the flag
		// and the debounce.
		boolean isActive = NpnsCommon.isNetworkActive(context);
        boolean isWifi = NpnsCommon.isWifiConnected(context);
        int flag = 0;
	// A background-data change is accepted but triggers nothing.
	if ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(intent.getAction())){
		// background data setting changes are ignored
	}else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
        // isRefresh is false, so getFlag uses the values just read. For example, active wifi gives
        // (1 << 16) | 1 = 65537.
        flag = getFlag(context,false,isActive,isWifi);
        NpnsLog.trace(TAG, "CONNECTIVITY_CHANGE isNetworkActive:"+(isActive==true?1:0)+" isWifiConnected:"+(isWifi==true?1:0));
        // A rejected broadcast neither reaches the engine nor increments the counter.
        if(isFristGetAction(context, isActive) == false){
        	NpnsLog.trace(TAG, "NpnsNetworkStateReceiver get needless CONNECTIVITY_ACTION");
        }
        else if(Service.mEngineAdapter!=null){
        	Service.mEngineAdapter.nmsProcessNetworkStatechanged(flag);
        	NpnsStatisticsInfo.networkChangeTime++;
        }
     }else{
    	NpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
    	return;
     }	
          
    }
    
    /**
     * Lets only the first connect (or disconnect) broadcast within 3 seconds through.
     * @param context 
     * @param isActive 
     */  
    private  boolean  isFristGetAction(Context context,boolean isActive){
    	
    	// Returns true when the broadcast should be forwarded. It is false only when the matching
    	// window is already closed.
    	boolean  getFlag =  true ; 
    	if (isActive) {
    		
			// The first "connected" broadcast closes the connected window and reopens the
			// disconnected one, so an immediate drop still passes. For example, connect at 0 s
			// passes, connect at 1 s is rejected, and connect at 3.5 s passes.
			if(isNetActive){
				isNetActive = false ;
				isNetClose = true ;
				// Timer(true) runs on a daemon thread, and the task cancels its own timer after
				// firing once.
				final Timer timer  = new  Timer(true);
				timer.schedule( new TimerTask() {
					
					@Override
					public void run() {
						isNetActive  =  true ;
						timer.cancel();
					}
				}, 3000L);
			}else{
				getFlag = false ; 
			}
		} else {
			// Mirror of the connected branch: the first "disconnected" broadcast closes this
			// window for 3 s and reopens the connected one.
			if(isNetClose){
				isNetClose = false ; 
				isNetActive = true ;
				final Timer timer  = new  Timer(true);
				timer.schedule( new TimerTask() {
					
					@Override
					public void run() {
						isNetClose  =  true ;
						timer.cancel();
					}
				}, 3000L);
			}else{
				getFlag = false ; 
			}
		}
    	
		return getFlag  ; 
		
	}

     

    /**
     * Builds a one-line description such as "network:<extra><ssid>,network type: wifi, sleep
     * policy:never, stayon policy:usb, airplane mode:off, background data setting:on".
     */
    public static String displayNetWorkInfo (Context context)
    {
        ConnectivityManager connManager = 
            (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
 
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        String strnetworkinfo = "network:";
 
        // Extra info is appended only when there is an active network that has some.
        if ((networkinfo != null)&&(networkinfo.getExtraInfo() != null))
            strnetworkinfo += networkinfo.getExtraInfo();
        
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager. TYPE_MOBILE);
        boolean is3g = mobileInfo != null && mobileInfo.isConnected();
        boolean isWifi = (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).isConnected();              

        // Wifi is checked before mobile, so when both are connected only the wifi details are
        // shown.
        if (isWifi)
        {  
            WifiInfo wifiInfo = null;
            String name = "";

            WifiManager wifiMgr =
        	(WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if(wifiMgr == null){
        	NpnsLog.error(TAG, "displayNetWorkInfo | wifi manager is null");
            }
            else{
        	wifiInfo = wifiMgr.getConnectionInfo();
        	if(wifiInfo != null){ //can be null
        	    // The SSID is appended straight after the extra info with no separator; it stays
        	    // "" if the manager or the connection info is null.
        	    name = wifiInfo.getSSID();
        	}
            } 
            
            strnetworkinfo += name;
            strnetworkinfo += ",network type: wifi";

            strnetworkinfo += ", sleep policy:";
            try
            {
        		// getInt without a default throws when the setting is missing. The catch leaves
        		// "sleep policy:" with nothing after it and logs the error.
        		int wifipolicy = Settings.System.getInt( context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
        		// 2, 1 and 0 are the platform's WIFI_SLEEP_POLICY_NEVER, NEVER_WHILE_PLUGGED and
        		// DEFAULT values.
        		switch(wifipolicy)
        		{
        			case 2:
        				strnetworkinfo += "never";
        				break;
        			case 1:
        				strnetworkinfo += "never while plugged";
        				break;
        			case 0:
        				strnetworkinfo += "default";
        				break;
        			default:
        				strnetworkinfo += "unkown policy-" + wifipolicy;
        			break;
        		}
            }
            catch(Exception e)
            {
        		NpnsLog.error(TAG,"get wifi policy error, reason:" + e.getMessage());
            }

            strnetworkinfo += ", stayon policy:";
            try
            {
		int stayonpolicy = Settings.System.getInt( context.getContentResolver(), 
		    Settings.System.STAY_ON_WHILE_PLUGGED_IN);
            	
		// The setting holds plug-type bits: 1 is AC, 2 is USB and 3 is both. Other values fall to
		// the default case.
		switch(stayonpolicy)
	        {
		    case 0:
			strnetworkinfo += "never";
			break;
		    case 1:
			strnetworkinfo += "ac";
			break;
		    case 2:
			strnetworkinfo += "usb";
			break;
		    case 3:
			strnetworkinfo += "both";
			break;
		    default:
			strnetworkinfo += "unkown policy-" + stayonpolicy;
			break;
		}
            }
            catch(Exception e)
            {
        		NpnsLog.error(TAG,"get wifi stayon policy error, reason:" + e.getMessage());
            }

        } else if(is3g){
            strnetworkinfo += ", network type: mobile";  
        }
        
	strnetworkinfo += ", airplane mode:" + isAirplaneModeOn(context);
	
	strnetworkinfo += ", background data setting:" + isBackgroundDataOn(context);
	
        return strnetworkinfo;
    }
    
	public static String isAirplaneModeOn(Context context) {	 	   
	    // A default of 0 is given, so a missing setting reads as "off".
	    int state = Settings.System.getInt(context.getContentResolver(), 
	        Settings.System.AIRPLANE_MODE_ON, 0);
	    
	    return (state==0)?"off":"on";
	}
	
	public static String isBackgroundDataOn(Context context)
	{
	    boolean ret = false;
	    ConnectivityManager connManager = 
            (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);	    
	    // A null ConnectivityManager is reported as "off".
	    if(connManager != null)
	    {
	        ret = connManager.getBackgroundDataSetting();
	    }
	    return ret ? "on" : "off";
	}
    
    /**
     * Only logs the requested value; no setting is changed.
     */
    public static void SetBackgroundData(Context context, int ison)
    {
         NpnsLog.trace(TAG, "set background data setting :"+ison);

    }
    
    
    /**
     * @deprecated
     */
    @Deprecated
    private static boolean getAccessPoint(Context context)
    {
	ConnectivityManager connectivityManager = (ConnectivityManager)
        	context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
        	.getActiveNetworkInfo();

        // True when the active network is available; it need not be connected yet.
        return networkInfo != null && networkInfo.isAvailable();
        
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    private static void EnableWifi(Context context)
    {
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Turns wifi on only if it is currently disabled, then records that in wifiAlwaysOn.
        if(wm != null && !wm.isWifiEnabled())
        {
	        NpnsLog.trace(TAG, "wifi is not enable where set wifi enable");
	        wm.setWifiEnabled(true);
	        wifiAlwaysOn = true;
        }
        else
        {
        	NpnsLog.trace(TAG, "wifi manager is null when set wifi enable ");
        }
    }
    /**
     * ignore this request 
     */
    public static void SetGPRSAlwaysOn(Context context)
    {
    	// These four methods only log; getFlag calls them on every state change, but no radio
    	// setting is changed.
    	NpnsLog.trace(TAG, "SetGPRSAlwaysOn | ignore");
    	
    }

    public static void SetGPRSAlwaysOff(Context context)
    {
    	NpnsLog.trace(TAG, "SetGPRSAlwaysOff | ignore");
    }

    public static void SetWifiAlwaysOn(Context context)
    {
    	NpnsLog.trace(TAG, "SetWifiAlwaysOn | ignore");
    }

    public static void SetWifiAlwaysOff(Context context)
    {
    	NpnsLog.trace(TAG, "SetWifiAlwaysOff | ignore");
    }

    // flag: connection state in the bits above 16, wifi/gprs tag in the low bits
    public static int getFlag(Context context,boolean isRefresh, boolean isActive, boolean isWifi)
    {
	int flag;
	// A null context gives a plain 1 that is not shifted, unlike the other paths; connected wifi
	// otherwise yields 65537.
	if (context == null) {
		 NpnsLog.error(TAG, "getFlag | context is null!");
          	 flag =  HPNS_NETWORK_CONNECTED;
		return flag;
	}
	
    	// With isRefresh true, the passed isActive and isWifi are ignored and read again from
    	// NpnsCommon.
    	if(isRefresh){
       		isActive = NpnsCommon.isNetworkActive(context);
        	isWifi = NpnsCommon.isWifiConnected(context);
    	}
        if(isActive)
        {
            if(isWifi)
            {
                SetGPRSAlwaysOff(context);
                SetWifiAlwaysOn(context);
                // 1 << 16 = 65536, so connected wifi is 65537 and connected mobile (below) is
                // 65538.
                flag = HPNS_NETWORK_CONNECTED << 16;
                flag |= TAG_WIFI;
            }
            else
            {
                SetWifiAlwaysOff(context);
                SetGPRSAlwaysOn(context);
                flag = HPNS_NETWORK_CONNECTED << 16;
                flag |= TAG_GPRS;
            }
            
        }
        else
        {	
            if(isWifi)
            {
                // 2 << 16 = 131072, so disconnected wifi is 131073 and disconnected gprs is
                // 131074.
                flag = HPNS_NETWORK_DISCONNECT << 16;
                flag |= TAG_WIFI;
            }
            else
            {
                flag = HPNS_NETWORK_DISCONNECT << 16;
                flag |= TAG_GPRS;
            }
            // Both Off methods are called on disconnect, whichever tag was chosen.
            SetWifiAlwaysOff(context);
            SetGPRSAlwaysOff(context);
        }
    	NpnsLog.trace(TAG, "getFlag | flag="+flag);
    	return flag;
    }
}
