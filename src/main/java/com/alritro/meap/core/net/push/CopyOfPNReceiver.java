/*
 * Routes push-service broadcasts by action to handlers that turn them into Messages, with what
 * codes from PNConstants. Registration and unregistration results go only to the static pnHandler
 * and are dropped when it is null. New messages are parsed from JSON into a DataBean and sent to
 * every registered observer. They are also queued on pnHandler when one is set. A reconnect marks
 * the stored token as changed and registers again. JGReceiver extends this class and reuses its
 * handlers and static state.
 */
package com.alritro.meap.core.net.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.ArrayList;

/**
 * This class receives broadcasts sent by the push service and forwards them to the Handler
 * set on this receiver. There are four actions supported in this class:
      1. "com.nq.hpns.android.intent.REGISTRATION"
         the method {@link #handleRegistration(Context, String, int)} will be called.
      2. "com.nq.hpns.android.intent.RECEIVE"
         the method {@link #handleNewMessage(Context, String)} will be called.
      3. "com.nq.hpns.android.intent.RECONNECT"
         the method {@link #handleReconnect(Context, Intent)} will be called.
      4. "com.nq.hpns.android.intent.UNREGISTER"
         the method {@link #handleUnRegistration(Context, Intent)} will be called.
 **/
public class CopyOfPNReceiver extends BroadcastReceiver {
	/**
	 * Being static, this field is shared by every instance and subclass. The load-SDK classes set
	 * it through setPnHandler.
	 */
	public static Handler pnHandler;
	/**
	 * Observers are kept in registration order, and registerPNObserver skips duplicates by equals.
	 */
	public static ArrayList<PNReceiverInterface> arrPNReceiver = new ArrayList<PNReceiverInterface>();
	/**
	 * Holds the most recent Message built by handleNewMessage on this instance.
	 */
	protected Message msg=null;

	/**
	 * 设置消息处理Handler
	 * @param h
	 * 处理上层业务
	 */
	public static void setPnHandler(Handler h) {
		pnHandler = h;
	}

	/**
	 * 调用回调 通知上层业务处理是否 收到消息
	 * 
	 * @param mPNReceiverInterface
	 */
	public static void registerPNObserver(PNReceiverInterface mPNReceiverInterface) {
		// The list is public and non-final, so it is recreated here if it has been set to null.
		if (arrPNReceiver == null) {
			arrPNReceiver = new ArrayList<PNReceiverInterface>();
		}
		if (!arrPNReceiver.contains(mPNReceiverInterface)) {
			arrPNReceiver.add(mPNReceiverInterface);
		}
	}

	/**
	 * 移除 回调
	 * 
	 * @param mPNReceiverInterface
	 */
	public static void removeRegisterPNObserver(PNReceiverInterface mPNReceiverInterface) {
		if (arrPNReceiver != null) {
			if (arrPNReceiver.contains(mPNReceiverInterface)) {
				arrPNReceiver.remove(mPNReceiverInterface);
			}
		}
	}
	
	protected void sendPNReceiver(Message msg){
		 // The list is walked by index in registration order, and null entries are skipped. Every
		 // observer receives the same Message object, and an exception thrown by one stops the
		 // rest.
		 for ( int j = 0; j < arrPNReceiver.size(); j++) {
	            PNReceiverInterface mPNReceiverInterface = arrPNReceiver.get(j);
	            if (mPNReceiverInterface != null) {
	            	mPNReceiverInterface.sendPNReceiver(msg);
	            }
	     }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Any exception, including the one from a null action, is caught and printed, so onReceive
	    // never throws.
	    try{
	        String receiveAction = intent.getAction();
	        NSMeapLogger.d("接收服务器推送消息=====action=====>"+receiveAction);
	        
	        if (receiveAction.equals(PNConstants.action_registration)) {
	            handleHXRegistration(context, intent);
	        } else if (receiveAction.equals(PNConstants.action_unregister)) {
	            handleUnRegistration(context, intent);
	        } else if (receiveAction.equals(PNConstants.action_receive)) {
	            String message = intent.getStringExtra(PNConstants.HPNS_MESSAGE_KEY);
	            handleNewMessage(context, message);
	        } else if (receiveAction.equals(PNConstants.action_reconnect)) {
	            handleReconnect(context, intent);
	        } else {
	            NSMeapLogger.e("receive unexpected action:" + receiveAction);
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}

	private void handleHXRegistration(Context context, Intent intent){
		try {
			// The native library is loaded before registration is handled. Throwable is caught, so
			// an UnsatisfiedLinkError is only logged and processing continues.
			System.loadLibrary("hpe");
		} catch (Throwable e) {
			NSMeapLogger.i("info","System.loadLibrary('hpe')出错了");
		}
		String regId = intent.getStringExtra(PNConstants.HPNS_REGID_KEY);

		// A missing code defaults to 0, the same value as HPNS_CODE_SUCCESS, so such an intent
		// reads as success.
		int code = intent.getIntExtra(PNConstants.HPNS_CODE_KEY, 0);

		NSMeapLogger.i("handleRegitration, code ::" + code);
		NSMeapLogger.i("handleRegitration, regId :: " + regId);
		handleRegistration(context, regId, code);
	}
	/**
	 * Sends the ID and code to the handler with what 1301 (HPNS_MSG_WHAT_REGID). With no handler
	 * the result is discarded.
	 */
	protected void handleRegistration(Context context, String regId, int code) {
		if (pnHandler != null) {
			Message msg = pnHandler.obtainMessage();
			msg.what = PNConstants.HPNS_MSG_WHAT_REGID;
			Bundle b = new Bundle();
			b.putString(PNConstants.HPNS_REGID_KEY, regId);
			b.putInt(PNConstants.HPNS_CODE_KEY, code);
			msg.setData(b);
			pnHandler.sendMessage(msg);
		}
	}

	private void handleUnRegistration(Context context, Intent intent) {
		// This code also defaults to 0 when the extra is absent.
		int code = intent.getIntExtra(PNConstants.HPNS_CODE_KEY, 0);
		
		if (pnHandler != null) {
			Message msg = pnHandler.obtainMessage();
			msg.what = PNConstants.HPNS_MSG_WHAT_UNREGID;
			Bundle b = new Bundle();
			b.putInt(PNConstants.HPNS_CODE_KEY, code);
			msg.setData(b);			
			pnHandler.sendMessage(msg);
		}		
	}

	protected void handleNewMessage(Context context, String message) {
		NSMeapLogger.i("接收服务器推送消息==========>" + message);
		JacksonDataBeanParser mJacksonDataBeanParser = new JacksonDataBeanParser();
		// The pushed text is expected to be JSON that JacksonDataBeanParser can turn into a
		// DataBean.
		DataBean mDataBean = mJacksonDataBeanParser.parse(message);
		NSMeapLogger.e("NSMEAP", "推送注册pnreceiver中接收信息获取到mDataBean======>" + mDataBean.getEndpointValue("content"));
		NSMeapLogger.e("pnHandler===========>"+pnHandler);
		if (msg != null) {
			msg = null;
		}
		if (pnHandler != null) {
			msg = pnHandler.obtainMessage();
			msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
			Bundle b = new Bundle();
			b.putSerializable(PNConstants.HPNS_MESSAGE_KEY, mDataBean);
			msg.setData(b);
			
			// Observers are called before the message is queued, with the same order and sharing
			// as in JGReceiver.
			sendPNReceiver(msg);
			pnHandler.sendMessage(msg);
			
		} else {
			msg = new Message();
			msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
			Bundle b = new Bundle();
			b.putSerializable(PNConstants.HPNS_MESSAGE_KEY, mDataBean);
			msg.setData(b);
			sendPNReceiver(msg);
			
		}
		
	}
	
	public void handleReconnect(Context context, Intent intent) {
		// The value "changed" is written under meap_shared_pushtoken_new in the "meap_shared"
		// preferences before PNRegister connects again.
		SharedUtil.putString(context, "meap_shared", "meap_shared_pushtoken_new", "changed");
		PNRegister pnregister = new PNRegister(context);
		pnregister.PnRegiestConn();
	}


	/**
	 * 获取接入账号id
	 *
	 * @param context From:CurrentActivity.this
	 * @return
	 */
	public static String getAccountId(Context context){
		// Returns "" for a null context, and also when the HPNS_ACCOUNT_ID meta-data is missing or
		// empty.
		if(null == context) return "";
		String  appAccountId = (String) AppUtil.getAppMetaData(context, "HPNS_ACCOUNT_ID");
		if(TextUtils.isEmpty((appAccountId))){
			appAccountId = "";
		}
		return appAccountId;

	}
	
	/**
	 * Implementations are called synchronously from sendPNReceiver, on the thread that runs
	 * onReceive.
	 */
	public interface PNReceiverInterface{
		void sendPNReceiver(Message mMessage);
	}


}
