/*
 * Receives JPush broadcasts and feeds them into the same handler-and-observer path that
 * CopyOfPNReceiver uses for its own push service. Nothing is handled unless
 * NSMeapPushLoadSDKFactory.type is "jg". Connection and registration-ID broadcasts become
 * registration results with code HPNS_CODE_SUCCESS. Custom messages are wrapped in a DataBean and
 * passed both to the registered observers and to the static pnHandler. Notification, rich-push and
 * connection-change broadcasts are only logged.
 */
package com.alritro.meap.core.net.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.NSMeapPushLoadSDKFactory;
import com.alritro.meap.core.net.push.PNConstants;
import com.alritro.meap.core.net.push.CopyOfPNReceiver;
import com.alritro.meap.core.util.NSMeapLogger;

public class JGReceiver extends CopyOfPNReceiver {
	private static final String TAG = "JPush";
	private String JPUSH_ACTION_CONNECTION = "cn.jpush.android.intent.CONNECTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras are logged before the type check, so printBundle runs for every broadcast
		// this receiver gets.
		Bundle bundle = intent.getExtras();
		NSMeapLogger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		NSMeapLogger.d(TAG, "[MyReceiver] onReceive - " + NSMeapPushLoadSDKFactory.type);
		// When another push type is active, the broadcast is logged above and then ignored.
		if("jg".equals(NSMeapPushLoadSDKFactory.type)){		
			if (intent.getAction().equals(JPUSH_ACTION_CONNECTION)){
				NSMeapLogger.d("ID---"+JPushInterface.getRegistrationID(context));
				// The connection broadcast carries no registration ID, so it is read from the SDK.
				handleRegistration(context, JPushInterface.getRegistrationID(context),PNConstants.HPNS_CODE_SUCCESS);
			} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				// The registration broadcast carries the ID as an extra, so it is read from the
				// bundle here instead of from the SDK.
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
	            NSMeapLogger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	            handleRegistration(context, regId,PNConstants.HPNS_CODE_SUCCESS);            
	        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	        	NSMeapLogger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
	                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	        	//添加title
	        	String title=bundle.getString(JPushInterface.EXTRA_TITLE);
	        	// The title is appended as a query-style suffix. For example, message "hello" with
	        	// title "News" gives "hello&title=News". With no title, Bundle.getString returns
	        	// null and the text ends in "&title=null".
	        	String messager=bundle.getString(JPushInterface.EXTRA_MESSAGE)+"&title="+title;
	        	String extMessge=bundle.getString(JPushInterface.EXTRA_EXTRA);
	        	handleNewMessage(context, messager,extMessge);
	            
	        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
	        	NSMeapLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	            // Bundle.getInt returns 0 when the extra is absent, so a missing ID logs as 0.
	            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
	            NSMeapLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	            
	        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
	        	NSMeapLogger.d(TAG, "[MyReceiver] 用户点击打开了通知");
	        	
	         } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
	        	NSMeapLogger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        	
	        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
	    		// The state defaults to false when the extra is missing.
	    		boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
	    		NSMeapLogger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
	    	} else {
	    		NSMeapLogger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
	    	}
		}
		
				
	}
	
	/**
	 * Unlike the base handleNewMessage, which parses the text as JSON, this one stores the raw
	 * text unparsed under the "content" endpoint.
	 */
	private void handleNewMessage(Context context, String message,String extMessage) {	
		NSMeapLogger.i("接收服务器推送消息==========>" + message);
		
		DataBean mDataBean = new DataBean("b");
		mDataBean.putEndpoint("content", StringEndpoint.get(message));
		
		NSMeapLogger.e("NSMEAP", "推送注册JGReceiver中接收信息获取到mDataBean======>" + mDataBean.getEndpointValue("content"));
		NSMeapLogger.e("pnHandler===========>"+pnHandler);
		if (msg != null) {
			msg = null;
		}
		// With a handler set, the message is taken from its pool so it can be queued on that
		// handler.
		if (pnHandler != null) {
			msg = pnHandler.obtainMessage();
			msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
			Bundle b = new Bundle();
			b.putSerializable(PNConstants.HPNS_MESSAGE_KEY, mDataBean);
			msg.setData(b);
			
			// Observers receive this Message object synchronously, before it is queued on the
			// handler.
			sendPNReceiver(msg);
			pnHandler.sendMessage(msg);
		} else {
			// With no handler, a plain Message is built only for the observers.
			msg = new Message();
			msg.what = PNConstants.HPNS_MSG_WHAT_NEWMESSAGE;
			Bundle b = new Bundle();
			b.putSerializable(PNConstants.HPNS_MESSAGE_KEY, mDataBean);
			msg.setData(b);
			sendPNReceiver(msg);
		}		
	}
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void processCustomMessage(Context context, Bundle bundle) {
		
	}
}
