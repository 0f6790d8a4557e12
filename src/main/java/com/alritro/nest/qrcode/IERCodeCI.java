package com.alritro.nest.qrcode;

import android.app.Activity;
import android.content.Context;

/**
 * 扫描服务门面类
 *
 */
public interface IERCodeCI {
	/**
	 * 
	 * <p>
	 * startERcodeScanActivity(打开二维码扫描界面)
	 * </p>
	 *
	 * @param context
	 * @param id
	 */
	public void startERcodeScanActivity(Activity context, String id);
	
	/**
	 * 
	 * <p>
	 * startERcodeScanActivityResult(以startActivityForResult方式打开二维码扫描界面)
	 * </p>
	 *
	 * @param context
	 *            调用此方法的Activity
	 * @param id
	 * @param requesCode
	 *            识别跳转activity的调用
	 */
	public void startERcodeScanActivityResult(Activity context, String id, int requesCode);
	
	/**
	 * <p>
	 * startErrorActivity()
	 * </p>
	 *
	 * @param activity
	 *            调用扫描界面的activity
	 */
	public void startErrorActivity(Context activity);
}
