/*
 * Switches the phone's ringer mode and the ringer and notification vibrate settings through the
 * Android AudioManager, in presets: ring only, ring with vibration, silent, and vibrate only.
 * getInstance keeps one AudioManager and one AMUtil instance in static fields. The no-argument
 * methods act on that cached manager, while each overload acts on the AudioManager the caller
 * passes and ignores the cache.
 */
package com.alritro.nest.message.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 类描述：控制声音震动的工具类
 */
public class AMUtil {

	private static AudioManager mAudioManager;
	private static AMUtil mAMUtil;
	
	
	public static AMUtil getInstance(Context context) {
		// Both statics are filled together on the first call, so later calls reuse the
		// AudioManager taken from the first context and ignore the context they pass.
		if(mAudioManager == null || mAMUtil == null) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mAMUtil = new AMUtil();
		}
		return mAMUtil;
	}
	
	
	/**
	 * 有铃声，没有震动
	 */
	public void ring() {
		// Normal ringer mode with vibration off for both the ringer and notification types; each
		// setVibrateSetting call covers one type, so dropping one leaves that type's previous
		// setting in place.
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		mAudioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		mAudioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}
	
	
	public void ring(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}
	

	/**
	 * 有铃声，有震动
	 */
	public void ringAndVibrate() {
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		mAudioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
	}
	
	
	public void ringAndVibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
	}
	
	
	/**
	 * 震动
	 * @param audio
	 */
	public void vibrate(AudioManager audio) {
		// Vibrate ringer mode plus vibration on for both types; unlike the other presets this one
		// has no no-argument form that uses the cached manager.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setVibrateSetting(
                AudioManager.VIBRATE_TYPE_RINGER,
                AudioManager.VIBRATE_SETTING_ON);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 
        		AudioManager.VIBRATE_SETTING_ON);
	}

	
	/**
	 * 没有铃声，没有震动
	 */
	public void noRingAndVibrate() {
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		mAudioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		mAudioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}

	
	public void noRingAndVibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}

}
