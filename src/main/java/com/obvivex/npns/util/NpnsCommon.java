/*
 * Reads the push client's settings from the host app's manifest meta-data and collects device,
 * network, display and storage facts. It also works out the protocol version to report and which
 * package a service-start intent goes to. Every manifest getter goes through getAppHpnsValue. A
 * missing entry comes back as Integer 0, which the int getters turn into -1 and the string getters
 * turn into "". getNetConnectType and addPackageForStartService can override manifest or resolved
 * values with choices saved in NpnsPreferences. All members are static, and the only mutable field
 * is the base version, which nothing here assigns.
 */
package com.obvivex.npns.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obvivex.npns.NpnsPushEx;
import com.obvivex.npns.Service;
import com.obvivex.npns.db.NpnsPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("deprecation")
public class NpnsCommon
{		
	public static final String TAG = NpnsCommon.class.getSimpleName();
	
    /**
     * Offset added to the version when the host is the MDM package, so 11 becomes 10011 and stays
     * apart from ordinary version codes.
     */
    private static final int VERSION_CODE_BASE  = 10000;
    private static final String MDM_PACKAGE = "com.nq.mdm";

	/**
	 * Base version reported by getCurrentVersion; only the MDM and private-mode checks change what
	 * callers see.
	 */
	private static int mCurrentVersion = 11;

	/**
	 * The MDM check runs first, so the MDM package gets 10011 even in private mode; other
	 * private-mode hosts get 1 and everything else gets 11.
	 */
	public static int getCurrentVersion(Context context) {
	    if(isMdm(context)) {
	        return mCurrentVersion + VERSION_CODE_BASE;
	    }
	    if (NpnsPushEx.isPrivateMode(context)) {
	    	return 1;
	    }
		return mCurrentVersion;
	}
	
	public static boolean isMdm(Context context) {
	    // Exact match on the host's own package name; any other name, including a similar one, is
	    // not MDM.
	    return MDM_PACKAGE.equals(context.getPackageName());
	}
	
	/**
	 * 从manifest文件中获取属性值
	 * @return 属性值，取不到时为0
	 */
	private static Object getAppHpnsValue(Context context, String hpns_tag)
	{
		PackageManager packageManager=null;  
	    ApplicationInfo applicationInfo=null;  
	    // Starts as Integer 0, so each early return yields 0. The int getters read 0 as absent,
	    // and the string getters reject it because it is not a String.
	    Object result = 0;

	    if(null == context){
			NpnsLog.error(TAG, "getAppHpnsValue | context is null!");
			return result;
	    }
	    
	    try { 
	        packageManager = context.getPackageManager();  
	        // GET_META_DATA is needed for ApplicationInfo.metaData to be filled; without the flag
	        // the bundle check below fails.
	        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
		    if(null == applicationInfo){
				NpnsLog.error(TAG, "getAppHpnsValue | applicationInfo is null!");
				return result;
		    }
		    Bundle bundle = applicationInfo.metaData;
		    if(null == bundle){
				NpnsLog.error(TAG, "getAppHpnsValue | bundle is null!");
				return result;
		    }
		    // Bundle.get returns the value with the type the manifest parsed it as, so numeric
		    // entries arrive as Integer and text entries arrive as String.
		    Object value = bundle.get(hpns_tag);
		    if(null == value){
				NpnsLog.error(TAG, "getAppHpnsValue | bundle.get(key) is null!");
				return result;
		    }
		    result = value;
	    } catch (PackageManager.NameNotFoundException e) {  
	        NpnsLog.nmsGetStactTrace(e);
	        // This path returns null rather than 0, unlike the other failure paths.
	        result = null;  
	    }  
	  
	    return result;
	}
	
	public static int getAppId(Context context)
	{
		int result = -1;
		
		if(null == context){
			NpnsLog.error(TAG, "getAppId | context is null!");
			return result;
		}
		
		result = (Integer) getAppHpnsValue(context,"NPNS_APP_ID");
		// Zero or negative values, including the 0 returned for a missing key, are all turned into
		// -1, so callers only need to test for -1.
		if(result <= 0){
			NpnsLog.error(TAG, "getAppId | result is empty!");
			result = -1;		
		}
		else{
			NpnsLog.trace(TAG, "getAppId | result="+result);
		}
		return result; 
	}
	
	public static String getAccountId(Context context)
	{
		String result = "";
		
		if(null == context){
			NpnsLog.error(TAG, "getAccountId | context is null!");
			return result;
		}
		
		Object value = getAppHpnsValue(context,"NPNS_ACCOUNT_ID");
		// Any non-String value, such as the Integer 0 placeholder or a numeric manifest entry,
		// becomes "".
		result = value instanceof String ? (String) value : "";
		if(TextUtils.isEmpty(result)){
			NpnsLog.error(TAG, "getAccountId | result is empty!");
			result = "";		
		}
		else{
			NpnsLog.trace(TAG, "getAccountId | result="+result);
		}
		return result; 
	}
	

	public static int getChannelId(Context context)
	{
		int channelId=-1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get channelId | context is null!");
			return channelId;
		}
		
		// Follows the same rule as getAppId: an entry of 0 or below, or a missing one, gives -1.
		channelId = (Integer) getAppHpnsValue(context,"NPNS_CHANNEL_ID");
		if(channelId<=0)
		{
			NpnsLog.error(TAG, "get channelId | channel id is empty!");
			channelId = -1;
		}
		else
		{
			NpnsLog.trace(TAG, "get channelId | channel id="+channelId);
		}
		return channelId;
	}
	


	public static int getServerPort(Context context)
	{
		int ServerPort=-1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get ServerPort | context is null!");
			return ServerPort;
		}
		
		// Follows the same rule: a port of 0 or below, or a missing entry, gives -1.
		ServerPort = (Integer) getAppHpnsValue(context,"NPNS_SERVER_PORT");
		if(ServerPort<=0)
		{
			NpnsLog.error(TAG, "get ServerPort | ServerPort is empty!");
			ServerPort = -1;
		}
		else
		{
			NpnsLog.trace(TAG, "get ServerPort | ServerPort="+ServerPort);
		}
		return ServerPort;
	}
	

	public static int getServerPortNum(Context context)
	{
		int serverPortNum=-1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get ServerPortNum | context is null!");
			return serverPortNum;
		}
		
		// Follows the same rule: a count of 0 or below, or a missing entry, gives -1.
		serverPortNum = (Integer) getAppHpnsValue(context,"NPNS_SERVER_PORT_NUM");
		if(serverPortNum<=0)
		{
			NpnsLog.error(TAG, "get serverPortNum | serverPortNum is empty!");
			serverPortNum = -1;
		}
		else
		{
			NpnsLog.trace(TAG, "get serverPortNum | serverPortNum="+serverPortNum);
		}
		return serverPortNum;
	}
	
	
	
	
	public static int getTcpPort(Context context)
	{
		int TcpPort=-1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get server TcpPort | context is null!");
			return TcpPort;
		}
		
		// Follows the same rule: a missing or non-positive port gives -1.
		TcpPort = (Integer) getAppHpnsValue(context,"NPNS_TCP_PORT");
		if(TcpPort<=0)
		{
			NpnsLog.error(TAG, "get Tcp Port | TcpPort is empty!");
			TcpPort = -1;
		}
		else
		{
			NpnsLog.trace(TAG, "get Tcp Port | TcpPort="+TcpPort);
		}
		return TcpPort;
	}
	
	
	public static String getDNSHost(Context context)
	{
		String dns = "";
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get getDNSHost | context is null!");
			return dns;
		}
		
		Object value = getAppHpnsValue(context,"NPNS_DNS_ID");
		// Only a String entry is kept; a missing entry or a number gives "".
		dns = value instanceof String ? (String) value : "";
		if(TextUtils.isEmpty(dns))
		{
			NpnsLog.error(TAG, "get getDNSHost | dns id is empty!");
			dns = "";
		}
		else
		{
			NpnsLog.trace(TAG, "get getDNSHost | dns ="+dns);
		}
		return dns;
	}
	
	
	public static String getServerIp(Context context)
	{
		String ipaddr = "";
		
		if(null==context)
		{
			NpnsLog.error(TAG, "get getServerIp | context is null!");
			return ipaddr;
		}
		
		Object value = getAppHpnsValue(context,"NPNS_SERVERIP_ID");
		// Only a String entry is kept, so a manifest value parsed as a number is rejected here.
		ipaddr = value instanceof String ? (String) value : "";
		if(TextUtils.isEmpty(ipaddr))
		{
			NpnsLog.error(TAG, "get getServerIp | ip id is empty!");
			ipaddr = "";
		}
		else
		{
			NpnsLog.trace(TAG, "get getServerIp | ip ="+ipaddr);
		}
		return ipaddr;
	}
	
	public static int getNetConnectType(Context context)
	{
		int Type=0;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "getNetConnectType | context is null!");
			return Type;
		}
		
		// Manifest default; 1 means TCP only.
		Type = (Integer) getAppHpnsValue(context,"NPNS_ONLY_TCP");
		
		// A saved preference overrides the manifest when it is not empty: "true" gives 1, and any
		// other text gives 0.
		String configed = NpnsPreferences.restoreTcpOnly(context);
		if (!TextUtils.isEmpty(configed)) {
		    Type = "true".equals(configed) ? 1 : 0;
		}
		
		// The result is always 0 or 1; any other manifest number, such as 2, collapses to 0.
		if(1!=Type)
		{
			NpnsLog.error(TAG, "getNetConnectType | net connect type is not only tcp");
			Type = 0;
		}
		else
		{
			NpnsLog.trace(TAG, "getNetConnectType | Type ="+Type);
		}
		return Type;
	}

	public static String getMountedExternalStoragePath(){
		String externalStorageState = Environment.getExternalStorageState();
		String path = "";
		if(TextUtils.isEmpty(externalStorageState)){
			NpnsLog.error(TAG, "getMountedExternalStoragePath | ExternalStorageState is empty!");
			return path;
		}
		// Only MEDIA_MOUNTED gives a path; every other state, including a read-only mount, returns
		// "".
		if(Environment.MEDIA_MOUNTED.equals(externalStorageState)){
			//路径语句可用一个外部系统公共存储器的"根"目录路径表示。
			path = Environment.getExternalStorageDirectory().toString();
		}
		else{
			NpnsLog.warn(TAG, "getMountedExternalStoragePath | ExternalStorageState is not mounted.");
			return path;
		}
		return path;
	}
	
	public static String getInternalStoragePath(Context context){
		String dataDir = "";
		if(null == context){
			NpnsLog.error(TAG, "getInternalStoragePath | context is null!");
			return dataDir;
		}
		// Private data directory of the host app, or "" if that comes back empty.
		dataDir = context.getApplicationInfo().dataDir;
		if(TextUtils.isEmpty(dataDir)){
			NpnsLog.error(TAG, "getInternalStoragePath | dataDir is empty!");
			dataDir = "";
		}
		return dataDir;
	}
	
	/**
	 * 获取语言信息
	 * @return 语言信息，比如：en,zh_CN
	 */
	public static String getLanguage() {   
		// Locale.toString joins language and optional country with an underscore, for example "en"
		// or "zh_CN".
		String language = Locale.getDefault().toString(); 		
		return language;
	}
	
	/**
	 * 获取IMSI
	 * @param context 上下文
	 * @return IMSI
	 */
	public static String getIMSI(Context context){
		String subscriberId = "";
		
		if(null==context){
			NpnsLog.error(TAG, "getIMSI | context is null!");
			return subscriberId;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(null==telephonyManager){
			NpnsLog.error(TAG, "getIMSI | telephonyManager is null!");
			return subscriberId;
		}
		// The platform returns null when no subscriber id is available, so callers can get null
		// rather than the "" default.
		subscriberId = telephonyManager.getSubscriberId();		
		return subscriberId;
	}
	
	
	/**
	 * 获取IMEI
	 * @param context 上下文
	 * @return IMEI
	 */
	public static String getIMEI(Context context){
		String deviceId = "";
		
		if(null==context){
			NpnsLog.error(TAG, "getIMEI | context is null!");
			return deviceId;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(null==telephonyManager){
			NpnsLog.error(TAG, "getIMEI | telephonyManager is null!");
			return deviceId;
		}
		// Like the IMSI call, this can return null when the platform has no device id, which
		// differs from the "" used for a null context.
		deviceId = telephonyManager.getDeviceId();	
		return deviceId;
	}
	
	/**
	 * 获取当前网络状态信息
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
		NetworkInfo networkInfo = null;
		
		if(null==context){
			NpnsLog.error(TAG, "getActiveNetworkInfo | context is null!");
			return networkInfo;
		}
		
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null==connectionManager)
		{
			NpnsLog.error(TAG, "getActiveNetworkInfo | connectionManager is null!");
			return networkInfo;
		}
		// Null when there is no default network, the same result as the failure paths above.
		networkInfo = connectionManager.getActiveNetworkInfo();
		
		return networkInfo;
	}
	
	// Maps the telephony network type to the push protocol's network code
	public static int getNetworkType(Context context){
		// Radio types not listed below are reported as 0, and -1 is kept for a missing context or
		// manager.
		int networkType = 0;
		
		if(null==context){
			NpnsLog.error(TAG, "failed to get network type because context is null!");
			return -1;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(null==telephonyManager){
			NpnsLog.error(TAG, "failed to get network type because telephonyManager is null!");
			return -1;
		}
		
		// Each branch asks the telephony manager again. For example, HSDPA misses the first five
		// tests and gives 9.
		if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS){
			networkType = 2;
		}
		else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA){
			networkType = 5;
		}
		else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE){
			networkType = 6;
		}
		else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B){
			networkType = 7;
		}
		else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS){
			networkType = 8;
		}
		else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA){
			networkType = 9;
		}
		
		return networkType;
	}
	
	public static String getMacAdress(Context context){
		
		String macstring = "";
		
		// Requires a non-null context, since it is used directly.
		WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(null==wifimanager)
		{
			NpnsLog.error(TAG, "failed to get mac address because wifi manager is null!");
			return macstring;
		}
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		if(null==wifiinfo)
		{
			NpnsLog.error(TAG, "failed to get mac address because wifi info is null!");
			return macstring;
		}
		
		macstring = wifiinfo.getMacAddress();
		return macstring;
	}

	public static int getDMWidth(Context context){
		int dmwidth = -1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "failed to get display metrics because context is null!");
			return -1;
		}
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(null==mWindowManager)
		{
			NpnsLog.error(TAG, "failed to get display metrics because WindowManager is null!");
			return -1;
		}
		
		// Width in pixels of the default display, taken from the deprecated Display getters
		// covered by the class-level warning suppression.
		dmwidth = mWindowManager.getDefaultDisplay().getWidth();

		return dmwidth;
	}
	
	public static int getDMHeight(Context context){
		
		int dmheight = -1;
		
		if(null==context)
		{
			NpnsLog.error(TAG, "failed to get display metrics because context is null!");
			return -1;
		}
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(null==mWindowManager)
		{
			NpnsLog.error(TAG, "failed to get display metrics because WindowManager is null!");
			return -1;
		}
		
		// Height in pixels of the default display, read the same way as the width.
		dmheight = mWindowManager.getDefaultDisplay().getHeight();

		return dmheight;
	}
	
	public static String getMobileModel(){
		return Build.MODEL;	
	}
	
	public static int getMobileLanguage(){
		int languageKey = 0;
		String language = NpnsCommon.getLanguage();
		language = NpnsLanguageMap.transitionLanguage(language);
		// Integer.parseInt throws NumberFormatException if the mapped language string is not a
		// decimal number.
		languageKey = Integer.parseInt(language);
		
		return languageKey;
	}
	
	public static int getMobileMemory(){
		return 1;
	}
	
	public static String getMobileOSVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前网络的apn名称
	 */
	public static String getApnName(Context context){		
		String apn = "";
		
		if(null == context){
			NpnsLog.error(TAG, "getActiveNetworkInfo | context is null!");
			return apn;
		}
		
		// Connectivity is read through Service.getServiceContext(), while the Wi-Fi manager below
		// comes from the passed context.
		NetworkInfo networkInfo = NpnsCommon.getActiveNetworkInfo(Service.getServiceContext());		
		if(null == networkInfo){
			NpnsLog.error(TAG, "getApnName | networkInfo is null!");
			return apn;
		}
		// Wi-Fi gives the current SSID, a mobile connection gives the fixed text "gprs", and any
		// other network type gives "".
		if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){			
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);			
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();			
			apn = wifiInfo.getSSID();
		} else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			apn = "gprs";
		}else {
			apn = "";
		}				
		
		return apn;
	}
	
	
	
	
	public static boolean isNetworkActive(Context context)
	{
		boolean isActive = false;
		
		if(null==context){
			NpnsLog.error(TAG, "isNetworkActive | context is null!");
			return isActive;
		}


		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null==connectivityManager){
			NpnsLog.error(TAG, "isNetworkActive | connectivityManager is null!");
			return isActive;
		}

		// The checks run in order: no network, then not connected, then not available. The first
		// one that fails returns false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
            NpnsLog.error(TAG, "isNetworkActive | no active network");
            return isActive;
		}
		if (!networkInfo.isConnected()) {
            NpnsLog.error(TAG, "isNetworkActive | current network is not connected");            
            return isActive;
		}

		//处理特殊情况，网络还没失败就往上层提示连接着。 
		if (!networkInfo.isAvailable()) {
            NpnsLog.error(TAG, "isNetworkActive | current network is not available");            
            return isActive;
		}

		isActive = true;

		return isActive;

	}
	
	public static boolean isWifiConnected(Context context) {
		boolean isActive = false;
		
		if(null==context){
			NpnsLog.error(TAG, "isWifiConnected | context is null!");
			return isActive;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null==connectivityManager){
			NpnsLog.error(TAG, "isWifiConnected | connectivityManager is null!");
			return isActive;
		}

		// Looks at the Wi-Fi network in particular, so this can be true even when the active
		// default network is something else.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null) {
            NpnsLog.error(TAG, "isWifiConnected | no active network");
            return isActive;
		}

		isActive = networkInfo.isConnected();
		return isActive;
	}	
	

	
	//获取一个随机数
	public static int getRandom()
	{
		int Random;
		Random generator=new Random();
		// Seeding with the current millisecond means two calls in the same millisecond return the
		// same number.
		generator.setSeed(System.currentTimeMillis());
		Random=generator.nextInt();
		// Negative draws are flipped so callers normally get a value of 0 or above.
		if(Random<0){
			Random = -Random;
		}
 
 		return Random;
 	}	
	
	/**
	 * 从assets 文件夹中获取图片  
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName)  
	{  
	    Bitmap image = null;  
	    AssetManager am = context.getResources().getAssets();  
	    try  
	    {  
	        // Returns null when the asset cannot be opened; decodeStream also gives null for data
	        // it cannot decode.
	        InputStream is = am.open(fileName);  
	        image = BitmapFactory.decodeStream(is);  
	        is.close();  
	    }  
	    catch (IOException e)  
	    {  
	        e.printStackTrace();  
	    }  
	    return image;  
	}
	
	public static String getStringFromAssetsFile(Context context, String fileName){  
		
		AssetManager assetManager = context.getAssets();
		
		InputStream inputStream = null;
		
	    try {
	    	// A missing asset is logged and turns into "" instead of an exception.
	    	inputStream = assetManager.open(fileName);
	    } catch (IOException e) {
	    	NpnsLog.trace("TAG", e.getMessage());
	    	return "";
	    } 
	    
	    String str = readTextFile(inputStream);
		return str;
	}
	
	private static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The stream is copied in 1024-byte chunks until read returns -1 at end of stream.
		byte buf[] = new byte[1024];
		int len;
	    try {
	    	while ((len = inputStream.read(buf)) != -1) {
	    		outputStream.write(buf, 0, len);
	    	}
	    	outputStream.close();
	    	inputStream.close();
	    } catch (IOException e) {
	    	NpnsLog.trace("TAG", e.getMessage());
	    }
	    // Uses the platform default charset. After an IOException, it returns whatever bytes were
	    // copied before the error.
	    return outputStream.toString();
	}
	
	
	public static void addPackageForStartService(Context context, Intent intent) {
            // Setting a package makes the intent explicit. Private mode always keeps the service
            // inside the host app.
            if (NpnsPushEx.isPrivateMode(context)) {
                intent.setPackage(context.getPackageName());
                return;
            }
            // A saved master package comes next, ahead of any lookup, so every app sends to the
            // same saved package.
            String mPackageName = NpnsPreferences.restoreMasterPackageName(context);
            if (!TextUtils.isEmpty(mPackageName)) {
                intent.setPackage(mPackageName);
                return;
            }
		try {
			// Otherwise the package of whichever service resolves the intent is used. If
			// resolution fails, including when resolveService returns null, the catch falls back
			// to the host's own package.
			ResolveInfo mResolveInfo = context.getPackageManager().resolveService(intent, 0);
			mPackageName = mResolveInfo.serviceInfo.packageName;
			intent.setPackage(mPackageName);
		} catch (Exception e) {
			NpnsLog.error(TAG, "["+"addPackageForService"+"] exception:"+e+",packageName:"+context.getPackageName());
			intent.setPackage(context.getPackageName());
		}
	}

}
