/*
 * A torch controller built as a lazily created singleton that lights the camera flash in torch
 * mode. openLight checks the system feature list for a camera flash, opens the camera and sets
 * torch mode. closeLight turns the flash off and releases the camera. The static isOnpen flag
 * records whether the torch is lit.
 */
package com.alritro.meap.widget.light;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * 手电筒
 * 
 * 
 */
public class NSMeapLightFlash {

	/**
	 * 懒汉单例
	 */
	private static NSMeapLightFlash mLightFlash = null;

	/**
	 * 手电筒状态
	 */
	public static boolean isOnpen = false;

	/**
	 * Held open from a successful openLight until closeLight releases it.
	 */
	private Camera camera = null;

	/**
	 * 相机的设置
	 */
	private Camera.Parameters parameters = null;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * NSMeapLightFlash
	 * @param context Context
	 */
	private NSMeapLightFlash(Context context) {
		mContext = context;
	}

	/**
	 * 获取实例
	 * @param context Context
	 * @return 实例
	 */
	public static NSMeapLightFlash getIntance(Context context) {
		// Only the first context is kept, and later calls return the same object whatever context
		// they pass.
		if (mLightFlash == null) {
			mLightFlash = new NSMeapLightFlash(context);
		}
		return mLightFlash;
	}

	/**
	 * 打开手电筒
	 */
	public boolean openLight() {
		if (isOnpen == false) {
			PackageManager pm = mContext.getPackageManager();
			// If no feature is FEATURE_CAMERA_FLASH, the loop finishes without opening the camera
			// and the call returns false.
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			for (FeatureInfo feature : features) {
				if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
					if (camera == null) {
						camera = Camera.open();
						parameters = camera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameters);
						isOnpen = true;
						break;
					}
				}
			}
		}
		return isOnpen;
	}

	/**
	 *  关闭手电筒
	 */
	public boolean closeLight() {
		if (camera != null && isOnpen == true) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			isOnpen = false;
			// Releasing the camera lets it be opened again by the next openLight or by other
			// users.
			camera.release();
			camera = null;
		}
		// Returns true whether or not a torch was lit.
		return true;
	}
}
