/*
 * Keeps a small append-only text log of registration results on external storage, rotating it into
 * a single backup file. regInfoLogInit must run first: it builds the file path under the SD card
 * path, creates any missing folders and the file, and, once the file has reached 5 KB, moves it to
 * the backup name and starts an empty file. saveRegInfoToFile appends one line per call and
 * re-runs that rotation once the file reaches the limit. destroy clears the shared static file,
 * after which saves only log an error.
 */
package com.obvivex.npns.util;

import android.content.Context;
import android.util.Log;

import com.obvivex.npns.jni.NpnsPlatformAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File log util.
 */
public class NpnsRecordRegInfo {
	public static final SimpleDateFormat SDF3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat SDF2 = new SimpleDateFormat("MM-dd HH:mm:ss");
	public static final SimpleDateFormat SDF1 = new SimpleDateFormat("MM-dd_HH-mm-ss");
	
	private final String TAG = NpnsRecordRegInfo.class.getSimpleName();
	
	/**保存getregid的日志*/
	public static File file = null;
	
	/**日志的分割大小*/
	public final static long HPNS_LOG_MAX_FILE_SIZE = 5 * 1024;
	
	public final static String logpath = File .separator+ "NQ"+"/RegInfo/";
	
	
	public static Context mContext = null;
	
	public static void regInfoLogInit() {
		try {
			String hesineRegInfoName = NpnsPlatformAdapter.getSDCardPath() + logpath + "hesineRegInfo.txt";
			String hesineRegInfoOldName = NpnsPlatformAdapter.getSDCardPath() + logpath + "hesineRegInfoBak.txt";
			file = new File(hesineRegInfoName);
			
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// At 5120 bytes or more, the old backup is deleted first so the rename onto its
				// name can succeed; only one generation of history is kept.
				if (file.length() >= HPNS_LOG_MAX_FILE_SIZE) {
			        File file2 = new File(hesineRegInfoOldName);
			        if (file2.exists()) {
			            file2.delete();
			        }
					file.renameTo(file2);
					file = null;
					file = new File(hesineRegInfoName);
					file.createNewFile();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void destroy() {
		
	   file = null;
	}
	
	/**
	 * 获取异常的堆栈信息.
	 * 
	 * @return 堆栈信息字符串
	 */
	public static String nmsGetStactTrace(Exception ex) {
		
		// Builds ex.toString() followed by one stack frame per line, without the cause chain; null
		// input returns null.
		if (null == ex) {
			return null;
		}
	    String stactTrace = ex.toString();
		StackTraceElement[] traceElements = ex.getStackTrace();
	    for (int i = 0; null != traceElements && i < traceElements.length; i++) {
	    	stactTrace = stactTrace + "\n" + traceElements[i].toString();
	    }
	    return stactTrace;
	}
	
	
	/**
	 * 将注册信息追加写入日志文件, 超过分割大小时重新初始化文件.
	 */
	public static void saveRegInfoToFile(String packageName, int appId, String regId, int errorcode) {
			// Each call opens the file in append mode, writes one line such as "MM-dd
			// HH:mm:ss\tpkg\t appId:5\t regId:abc\t error code:0" ending in CRLF, and closes it;
			// with a null or missing file nothing is written.
			if (file != null && file.exists()) {
			    BufferedWriter out = null;
			    try {
			        out = new BufferedWriter(new OutputStreamWriter(
			                new FileOutputStream(file, true), "UTF-8"), 8000);
			        StringBuffer generalInfo = new StringBuffer();
			        generalInfo.append(SDF2.format(new Date()));
			        generalInfo.append("\t").append(packageName);
			        generalInfo.append("\t appId:").append(appId);
			        generalInfo.append("\t regId:").append(regId);
			        generalInfo.append("\t error code:").append(errorcode);
			        generalInfo.append("\r\n");
			        out.write(generalInfo.toString());
			        
			    } catch (Exception e) {
			    	Log.e("Global", "log output exception,maybe the log file is not exists,"+ nmsGetStactTrace(e));
			    } finally {
			        try {
			            if (out != null) {
			                out.close();
			            }
			            
			            // Checked after close, so the size includes the line just written.
			            if (file != null && file.length() >= HPNS_LOG_MAX_FILE_SIZE) {
	                        regInfoLogInit();
	                        return;
	                    }
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			    } else {
				NpnsLog.error("TAG", "the file save regId not exist");
			}
	}
	
}
