/*
 * Shows short, centred toasts from any thread. show wraps the string in a message for the
 * singleton handler bound to the main looper, and handleMessage builds the toast there with the
 * application context.
 */
package com.alritro.nest.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.alritro.nest.RmadApplication;

/**
 * Toast展示工具类.<br>
 * <b>用法</b><br>
 * AppToast.show("");<br>
 * */
public class AppToast extends Handler{
	
	private static AppToast instance = new AppToast();
	
	private AppToast(){
		super(Looper.getMainLooper());
	}
	
	public static void show(String msg){
		Message message = instance.obtainMessage();
		message.obj = msg;
		message.sendToTarget();
	}
	
	/**
	 * Resolves the resource on the calling thread, then queues it like a plain string.
	 */
	public static void show(@StringRes int res){
		show(RmadApplication.getAppContext().getString(res));
	}
	
	@Override
	public void handleMessage(Message msg) {
		Toast toast = Toast.makeText(RmadApplication.getAppContext(), (String)msg.obj, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
