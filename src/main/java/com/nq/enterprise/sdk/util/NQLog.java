/*
 * Sends messages to the Android log and appends the same text to log files under EnvVariable's
 * NQSDK folder. Every public method checks a single switch, then writes to the debug file plus,
 * for errors, register and push messages, a second file specific to that kind. writeLog does the
 * file work and drops any I/O error, so logging never throws IOException to its caller.
 */
package com.nq.enterprise.sdk.util;

import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class NQLog {
	
	/**
	 * In Android DateFormat, kk is the hour of the day from 1 to 24.
	 */
	private static final String DATA_FORMAT_STR = "yyyy-MM-dd kk:mm:ss";
	
	/**
	 * No code shown changes this switch, so logging stays on.
	 */
	private static boolean LOG_SWITCH = true;
    
	public static void d(String tag,String content) {
		if(LOG_SWITCH){
			Log.d(tag, content);
			writeLog(EnvVariable.LOG_DEBUG_FILE, tag, content);
		}
	}
	
	public static void i(String tag,String content) {
		if(LOG_SWITCH){
			Log.i(tag, content);
			writeLog(EnvVariable.LOG_DEBUG_FILE, tag, content);
		}
	}
	
	public static void e(String tag,String content) {
		if(LOG_SWITCH){
			Log.e(tag, content);
			writeLog(EnvVariable.LOG_DEBUG_FILE, tag, content);
			// Error messages appear in both the debug file and the error file.
			writeLog(EnvVariable.LOG_ERROR_FILE, tag, content);
		}
	}
	
	
	
	
	public static void debugRegister(String tag,String content) {
		if(LOG_SWITCH){
			Log.d(tag, content);
			writeLog(EnvVariable.LOG_DEBUG_FILE, tag, content);
			writeLog(EnvVariable.LOG_REGISTER_FILE, tag, content);
		}
	}
	
	public static void debugPush(String tag,String content) {
		if(LOG_SWITCH){
			Log.d(tag, content);
			writeLog(EnvVariable.LOG_DEBUG_FILE, tag, content);
			writeLog(EnvVariable.LOG_PUSH_FILE, tag, content);
		}
	}
	
	
	private static void writeLog(String fileName,String tag,String content){
		
		try {
			
			// The SDK level is read from the string field and parsed; file writing happens only
			// above level 4.
			Integer version = Integer.parseInt(Build.VERSION.SDK);//判断版本信息,用来确定SDCard的读写功能
			
			if (version > 4) {
				File errorLog = new File(fileName);
				if(!errorLog.getParentFile().exists()){
					// mkdir creates only the last missing folder, so this works only while the
					// folder above it already exists.
					errorLog.getParentFile().mkdir();
				}
				// The second argument opens the file in append mode, so each call adds one line to
				// the end.
				FileWriter fw = new FileWriter(errorLog,true);
				try {
					// Each line reads as the bracketed timestamp, a space, the tag, " : ", the
					// content and a newline.
					fw.write("["+getTodayDateTimeStr()+"]"+" "+tag+" : "+content+"\n");
				} finally {
					fw.close();
				}
			}
			
			
		} catch (IOException e) {
			
		}
		
	}
	
	private static String getLongDateTimeStr(long timeStamp){
		
		CharSequence s = DateFormat.format(DATA_FORMAT_STR, timeStamp);
		
		return s.toString();

	}

	private static String getTodayDateTimeStr(){
		
		Date now = new Date();
	    long timeStamp = now.getTime();
	    
	    return getLongDateTimeStr(timeStamp);

	}
	

}
