/*
 * Collects device, engine and per-app message-count figures and posts them, as JSON strings in
 * form fields, to a statistics server, plus a separate net-error report. Per-app receive counts
 * live in a database reached through DbConnector. Each database step runs only while external
 * storage reports mounted. npnsSetPostStatisticsTimer arms a repeating timer, and npnsGetPostInfo
 * runs the post off the calling thread. A post whose JSON builds without error stores its time in
 * preferences. The static fields networkChangeTime and NetErrorType are shared state, read at post
 * time and reset to 0 by the init methods.
 */
package com.obvivex.npns.statistics;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.obvivex.npns.Service;
import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsHttpPostThread;
import com.obvivex.npns.util.NpnsLog;
import com.obvivex.npns.util.NpnsTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function	: Statistics information module class
 */
public class NpnsStatisticsInfo {

    /**
     * The log label
     * 日志TAG
     */
    public static final String TAG = NpnsStatisticsInfo.class.getSimpleName();
    
    public static final String STATISTIC_INFO_POST_URL = "http://stats-server.example/collection/index.php";
    
    public static final String STATISTIC_NET_ERROR_INFO_POST_URL = "http://stats-server.example/collection/net_error.php";

    
    /**
     * Shared counter sent as NetChangeTime; the only write to it in this class is
     * npnsInitStatisticsInfo resetting it to 0.
     */
    public static int networkChangeTime = 0;
    
    /**
     * Error code sent by npnsReportNetError; npnsInitNetErrorType resets it to 0, and
     * npnsSetNetErrorType leaves it unchanged.
     */
    public static int NetErrorType = 0;  
       
    public static int NET_ERROR_TYPR_DNS = 1; 
    
    /**
     * Formatter for the first-registration time, producing strings in the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    public static final SimpleDateFormat SDF3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 
    /**
     * Runs npnsPostStatisticInfo on a new thread so the caller does not wait for the context
     * lookup, database query and JSON building.
     */
    public static void npnsGetPostInfo() {
		new Thread() {
			@Override
			public void run() {
				npnsPostStatisticInfo();
			}
		}.start();
	}    
	
    /**
     * Set statistics information timer
     * 设置统计信息定时器
     */
    public static void npnsSetPostStatisticsTimer() {
        // The interval is 86400 seconds, one day, as the trace message records; a status other
        // than HPNS_TIMER_RESULT_OK is only logged, and no retry happens here.
        int status = NpnsTimer.setTimer(NpnsTimer.HPNS_TIMERID_STATISTICS_INFO, 86400);
        if (status == NpnsTimer.HPNS_TIMER_RESULT_OK) {
            NpnsLog.trace(TAG, "setPostStatisticsTimer | set timer succeful setPostStatisticsTimer = 86400s");
        } else {
            NpnsLog.error(TAG, "setPostStatisticsTimer | setTimer status: " + status);
        }
    }
    
    /**
     * Post statistics information to statistics server
     * 上报统计信息到统计服务器
     */
    public static void npnsPostStatisticInfo() {
        // Fallback HID and version numbers, reported as they are when the engine adapter is null.
        String HID = "00000000";
        int MajorVersion = 0;
        int MinorVersion = 0;
        JSONObject rootobj_0 = null;
    	JSONObject rootobj_1 = null;
    	JSONObject rootobj_2 = null;
        int netwokChangeTimer = 0;
        String FirstRegPnTime = null;
        String MasterPackageName = null;
        String imsi = null;
        String IMEI = null;
        String OS = null;
        int SDKVersion = 0;
        String msgCount = null;
    
        Context context = Service.getServiceContext();
        // Without a service context nothing is gathered or posted, and the stored post time stays
        // unchanged.
        if(context == null){
        	NpnsLog.trace(TAG, "service context is null");
        	return;
        }
        netwokChangeTimer = networkChangeTime;
        FirstRegPnTime = NpnsPreferences.restoreFirstRegPNTime(context);
        MasterPackageName = Service.getServiceContext().getPackageName();                        
        imsi = NpnsCommon.getIMSI(context);
        IMEI = NpnsCommon.getIMEI(context);
        OS = "android"+NpnsCommon.getMobileOSVersion();
        SDKVersion = NpnsCommon.getCurrentVersion(context);
        // Read before the JSON is built; an empty string here means storage is unmounted, the
        // table has no rows, or a database error was swallowed.
        msgCount = npnsMsgCountQueueall(context);
        
        if (Service.mEngineAdapter != null) {
        	HID = Service.mEngineAdapter.nmsGetHID();
        	MajorVersion = Service.mEngineAdapter.nmsGetMajorVersion(); 
            MinorVersion = Service.mEngineAdapter.nmsGetMinorVersion(); 
        }
        
        NpnsLog.trace(TAG, "PN statistics | get netwokChangeTimer:"+netwokChangeTimer+" FirstRegPnTime:"+FirstRegPnTime+" MasterPackageName:"+MasterPackageName+" imsi:"+imsi+" IMEI:"+IMEI+" OS:"+OS+" sdkVer:"+SDKVersion+" HID:"+HID+" MajorVersion:"+MajorVersion+" MinorVersion:"+MinorVersion+" msgCount:"+msgCount);
              
        //Separate structure
    	rootobj_0 = new JSONObject();
    	rootobj_1 = new JSONObject();
    	rootobj_2 = new JSONObject();
    	
    	// The three JSON objects become three form fields, dailyInfo, publicInfo and msgCountInfo,
    	// each holding the object's toString text.
    	try {
    		// Uses the static field, not the netwokChangeTimer copy, which serves only the trace
    		// line above.
    		rootobj_0.put("NetChangeTime", networkChangeTime);
    		rootobj_0.put("FirstRegTime", FirstRegPnTime);
    		rootobj_0.put("MasterPkgName", MasterPackageName);
    	        
    		rootobj_1.put("imsi", imsi);
    		rootobj_1.put("IMEI", IMEI);
    		rootobj_1.put("OS", OS);
    		rootobj_1.put("SDKVersion", SDKVersion);
    		rootobj_1.put("HID", HID);
    		rootobj_1.put("MajorVersion", MajorVersion);
    		rootobj_1.put("MinorVersion", MinorVersion);
    		
    		rootobj_2.put("msgCount", msgCount);
    		
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
    		nameValuePairs.add(new BasicNameValuePair("dailyInfo",
    				rootobj_0.toString()));
    		nameValuePairs.add(new BasicNameValuePair("publicInfo",
    				rootobj_1.toString()));
    		nameValuePairs.add(new BasicNameValuePair("msgCountInfo",
    				rootobj_2.toString()));
    			        
    		NpnsLog.trace(TAG, "post statisticInfo:"+nameValuePairs.toString()+" to url:"+STATISTIC_INFO_POST_URL);
    		// The HTTP post runs on its own thread, so this method returns, and stores the time
    		// below, without waiting for the server's answer.
    		new NpnsHttpPostThread(context, STATISTIC_INFO_POST_URL, nameValuePairs).start();
    	} catch (JSONException e) {
    		NpnsLog.error(TAG, "build statistic json error when post info:" + e.getMessage());
    		// Returning here skips storing the post time, so a JSON failure leaves the previous
    		// time in preferences.
    		return;
    	}
    
    	// Converts milliseconds to whole seconds by integer division, e.g. 12,345 ms becomes 12.
    	long currentTimeMillis = System.currentTimeMillis() / 1000;
    
    	NpnsPreferences.storePostInfoTime(context, currentTimeMillis);
    	
    }
    
    /**
     * Statistics information initialization
     * 统计信息初始化
     */ 
    public static void npnsInitStatisticsInfo(Context context) {

        // Resets the in-memory counter and then asks the store to delete its rows; the delete is
        // skipped if storage is unmounted.
        networkChangeTime = 0;
        
        npnsStaticsInfoDelete(context);
          
    }

    /**
     * Update app receive message count in database
     * 更新应用收取消息数量到数据库
     */
    public static void npnsAppReciveMsg(Context context, String appId) {
        // Counting happens only while external storage is mounted; otherwise the message goes
        // uncounted.
        if (SDCardIsExit()) {
            DbConnector dbConnector = null;
            try {
                dbConnector = DbConnector.getConnection(context);
                
                // A count of 0 or less is taken to mean the app has no row yet, so a row is
                // inserted starting at 1; otherwise the existing row is passed to update.
                int count = DbConnector.getCount(appId);
                Log.i("test", "PN statistics |  HpnsAppReciveMsg get count : " + count);
                if(count <= 0){
                    dbConnector.insertCount(appId, 1);
                }else{
                    dbConnector.update(appId);
                }
            } catch (Exception e) {
                // Database exceptions are logged and swallowed here, not rethrown to the caller.
                NpnsLog.error(TAG, "npnsAppReciveMsg | catch db error");
            }

        }
    }

    /** 
     * Get data in the database
     * 取数据库中的数据
     */
    public static String npnsMsgCountQueueall(Context context) {
    	
        String msgCount = "";
        String regIdValue = "";
        
        // Each row adds an entry appId_regId_count; for example, rows (7, 3) and (9, 1) with reg
        // ids r1 and r2 give "7_r1_3;9_r2_1;".
        if (SDCardIsExit()) {
            DbConnector dbConnector = null;
            try {
                dbConnector = DbConnector.getConnection(context);
                Cursor cursor = dbConnector.queryAll();
                
                if( cursor != null ){
                	try {
                	// moveToFirst handles the first row and the while loop handles the rest; both
                	// build the same entry.
                	if(cursor.moveToFirst()){
                		String _appId = cursor.getString(cursor.getColumnIndex("_appId"));
                		int count = cursor.getInt(cursor.getColumnIndex("msgCount"));
                		NpnsLog.trace(TAG, "npnsMsgCountQueueall appId: "+ _appId + " count:"+ count);
                		
                		// regIdValue is declared outside the loop, so when the adapter is null the
                		// entry carries an empty reg id, or the value left by an earlier row.
                		if(Service.mEngineAdapter != null){
                			// parseInt throws on a non-numeric _appId; the outer catch then logs
                			// it and the entries built so far are returned.
                			regIdValue = Service.mEngineAdapter.nmsQueryRegIdViaAppId(Integer.parseInt(_appId));
                		}
                		
                		msgCount += _appId + "_" + regIdValue + "_" + count + ";";
                	}
                	while(cursor.moveToNext()){
                		String _appId = cursor.getString(cursor.getColumnIndex("_appId"));
                		int count = cursor.getInt(cursor.getColumnIndex("msgCount"));
                		NpnsLog.trace(TAG, "npnsMsgCountQueueall while appId: "+ _appId + " count:"+ count);
                		if(Service.mEngineAdapter != null){
                			regIdValue  = Service.mEngineAdapter.nmsQueryRegIdViaAppId(Integer.parseInt(_appId));
                		}
                		msgCount += _appId + "_" + regIdValue + "_" + count + ";";
                	}
                	
                	} finally {
                		// Closing in finally releases the cursor even when parsing or the reg id
                		// lookup throws.
                		cursor.close();
                	}
                }
                
            } catch (Exception e) {
                NpnsLog.error(TAG, "npnsMsgCountQueueall | catch queue db error");
            }
        } 
        
        // Empty when storage is unmounted, the table has no rows, or the first row fails.
        return msgCount;
    }
    
    /**
     * Delete all data in the database
     * 删除数据库中所有的数据
     */
    public static void npnsStaticsInfoDelete(Context context) {
        // Deletion is skipped when external storage is not mounted, leaving stored counts in
        // place.
        if (SDCardIsExit()) {
            DbConnector dbConnector = null;
            try {
                dbConnector = DbConnector.getConnection(context);
                dbConnector.deleteAll(); 
            } catch (Exception e) {
                NpnsLog.error(TAG, "npnsStaticsInfoDelete | catch db error");
            }
        } 
    }
    
    /**
     * Storage first reg pn time when registered the first time
     * 首次注册时存储注册PN的时间
     */
    public static void npnsStoreFirstRegPnTime(Context context) {
    	String tmpTime = null;

        // Only a call that finds no stored value writes one; later calls keep the first time.
        if(NpnsPreferences.restoreFirstRegPNTime(context) == null){
            tmpTime = SDF3.format(new Date());
            NpnsPreferences.storeFirstRegPNTime(context,tmpTime);
            NpnsLog.trace(TAG, "storeFirstRegPnTime | It is first reg pn, time is: "+tmpTime);
        } else {
        	NpnsLog.trace(TAG, "storeFirstRegPnTime |  first reg pn time have existd.");
        }
        
    }
    
    /**
     * Net error type setting is disabled; does nothing
     */
    public static void npnsSetNetErrorType(int netErrorType) {
    }
    
    /**
     * Post report net error type
     * 上报网络异常类型
     */
    public static void npnsReportNetError() {
    	 String HID = "00000000";
         int MajorVersion = 0;
         int MinorVersion = 0;
         JSONObject rootobj_1 = null;
    	 JSONObject rootobj_2 = null;
         String imsi = null;
         String IMEI = null;
         String OS = null;
         int SDKVersion = 0;

         Context context = Service.getServiceContext();

         imsi = NpnsCommon.getIMSI(context);
         IMEI = NpnsCommon.getIMEI(context);
         OS = "android"+NpnsCommon.getMobileOSVersion();
         SDKVersion = NpnsCommon.getCurrentVersion(context);
        
         
         if (Service.mEngineAdapter != null) {
         	HID = Service.mEngineAdapter.nmsGetHID();
         	MajorVersion = Service.mEngineAdapter.nmsGetMajorVersion(); 
             MinorVersion = Service.mEngineAdapter.nmsGetMinorVersion(); 
         }
           
         //Separate structure
 	     rootobj_1 = new JSONObject();
 	     rootobj_2 = new JSONObject();
 	     
 	     try {
 	    	 // Sends whatever NetErrorType holds at this moment.
 	    	 rootobj_2.put("errorType", NetErrorType);
 	        
 		     rootobj_1.put("imsi", imsi);
 		     rootobj_1.put("IMEI", IMEI);
 		     rootobj_1.put("OS", OS);
 		     rootobj_1.put("SDKVersion", SDKVersion);
 		     rootobj_1.put("HID", HID);
 		     rootobj_1.put("MajorVersion", MajorVersion);
 		     rootobj_1.put("MinorVersion", MinorVersion);
 		     		    
 		     List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                      2);
 		     nameValuePairs.add(new BasicNameValuePair("publicInfo",
 				rootobj_1.toString()));
 		     nameValuePairs.add(new BasicNameValuePair("netErrorType",
 				rootobj_2.toString()));
 			        
 		     NpnsLog.trace(TAG, "post NetErrorType:"+nameValuePairs.toString()+" to url:"+STATISTIC_NET_ERROR_INFO_POST_URL);
 		     // No post time is stored for this report, and it sends only the publicInfo and
 		     // netErrorType fields.
 		     new NpnsHttpPostThread(context, STATISTIC_NET_ERROR_INFO_POST_URL, nameValuePairs).start();
 	     } catch (JSONException e) {
 		     NpnsLog.error(TAG, "Statistics netError info json error when post info:" + e.getMessage());
 	     }
    }

    /**
     * Init Net error type
     * 初始化网络异常类型
     */
    public static void npnsInitNetErrorType() {

    	// Resets the value sent by npnsReportNetError back to 0.
    	NetErrorType = 0;
    }
  
    private static boolean SDCardIsExit() {
        // Each of the three database methods in this class checks this first; MEDIA_MOUNTED means
        // external storage is present with read and write access.
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

}
