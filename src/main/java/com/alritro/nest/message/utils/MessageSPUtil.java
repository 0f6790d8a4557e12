/*
 * Keeps two on/off message settings, a do-not-disturb switch and a chat-on-top switch, as booleans
 * in the private preferences file "sp_message", reached through one lazily created shared
 * instance.
 */
package com.alritro.nest.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSPUtil {

	private static MessageSPUtil messageSPUtil;
	private static SharedPreferences sp;
	
	private Context context;
	private static String FILE_NAME_MESSAGE = "sp_message";
	private String KEY_INTERRUPTION = "interruption";
	private String KEY_CHAT_ON_TOP = "chat_on_top";
	
	private MessageSPUtil(Context context) {
		this.context = context;
	}
	
	
	public static MessageSPUtil getInstance(Context context) {
		if(messageSPUtil == null || sp == null) {
			messageSPUtil = new MessageSPUtil(context);
			sp = context.getSharedPreferences(FILE_NAME_MESSAGE, Context.MODE_PRIVATE);
		}
		return messageSPUtil;
	}
	
	
	/**
	 * 设置：消息页面 -- 本地消息免打扰开关
	 * @param interruption
	 */
	public void setInterruption(boolean interruption) {
		// apply() writes to disk in the background, but the getters read the in-memory copy, so
		// they see the new value at once; both getters return false when the key was never
		// written.
		sp.edit().putBoolean(KEY_INTERRUPTION, interruption).apply();
	}
	
	
	/**
	 * 查看：消息页面 -- 本地消息免打扰开关是否开启
	 */
	public boolean getInterruption() {
		return sp.getBoolean(KEY_INTERRUPTION, false);
	}

	
	public void setChatOnTop(boolean chatOnTop) {
		sp.edit().putBoolean(KEY_CHAT_ON_TOP, chatOnTop).apply();
	}
	
	
	public boolean getChatOnTop() {
		return sp.getBoolean(KEY_CHAT_ON_TOP, false);
	}
	
}
