/*
 * Loads the push engine's native library and declares the Java side of its native methods. The
 * constructor first tries System.load with an absolute path under the app's data directory. On
 * UnsatisfiedLinkError it falls back to System.loadLibrary on the default search path. No native
 * method can be bound until one of those loads has succeeded, so an instance must be constructed
 * before any nms* call is made.
 */
package com.obvivex.npns.jni;

import android.content.Context;

import com.obvivex.npns.util.NpnsLog;

public class NpnsEngineAdapter {
	
	public static final String TAG = NpnsEngineAdapter.class.getSimpleName();
	
	/**
	 * Used both to build the absolute file name and as the name for loadLibrary, so changing it
	 * changes both attempts.
	 */
	public String libname = "npns";
	
	public NpnsEngineAdapter(Context ctx){
		// prefer the library shipped in the app's own lib dir, fall back to the default search path
		try{
		    String packname = ctx.getPackageName();
		    NpnsLog.trace(TAG,ctx,"load lib"+libname+", so from current package");
			// For a package "com.example" this gives "/data/data/com.example/lib/libnpns.so".
			String soApplicationPath = "/data/data/" + packname + "/lib/" + "lib" + libname + ".so";
			System.load(soApplicationPath);
		}catch(UnsatisfiedLinkError e){
			NpnsLog.trace(TAG,ctx,"load library at default data dir:"+e.getMessage());
			// If this second load also fails, its UnsatisfiedLinkError is not caught and leaves
			// the constructor.
			System.loadLibrary(libname);
		}
	}
	   
	public native void nmsInitLog();
	
	// 版本号 
	public native String nmsGetVersion();

	public native int nmsGetMajorVersion();
    public native int nmsGetMinorVersion();

    public native int nmsGetServerPort();
 
    public native int nmsGetServerIP();
        
    public native int nmsGetSessionId(); 
    
    public native int nmsGetLocalSessionId();
   
    public native String nmsGetHID();
    
    public native String nmsGetDNSHost();
    
    public native String nmsGetServiceIp();
    
    public native String nmsGetServiceDns();
  
    public native int nmsGetStatus();
    
    public native int nmsGetchannelId();
    
    public native void nmsCloseLog();
    
    public native int  nmsCheckUpgrade();
    
    
    public native void  nmsRestPushSeverInfo(String ip, String host,int port, int port_num,int channelid, boolean isdel);
    
    public native void nmSystemInit(); 
    public native void nmsSendMsgToEngine(int sender, String ie_data);
    public native void nmsSendTimerMsgToEngine(int timerID);
    public native void nmsSendAuthReqToEngine(int length, String auth_ie_data);
    public native void nmsSendUnReqToEngine(int length, String unreg_ie_data);

    /**
     * Receives the flag packed by NpnsNetworkStateReceiver.getFlag: the state code is in the upper
     * 16 bits and the wifi/gprs tag in the low bits.
     */
    public native void nmsProcessNetworkStatechanged(int stat);
    
    /**
     * Fed by NpnsPlatformAdapter.getIpViaDNS with the resolved address narrowed to an int; a zero
     * address is never passed.
     */
    public native void nmsProcessDnsResult(int ip);
    
    public native void nmsSystemDestroy();
    
    public native String nmsQueryRegIdViaAppId(int appIdLength);
    
}
