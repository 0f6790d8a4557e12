/*
 * Handles both the system connectivity-change broadcast and a custom action the app sends to
 * itself, and keeps the last availability and network type in static fields. On each matching
 * broadcast it re-checks the network. When connected, it starts the queue service and reconnects
 * push. It then notifies two static observer lists. Callers register with the application context,
 * may call checkNetworkState to force a check, and later unregister.
 */
package com.alritro.meap.core.util.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alritro.meap.core.net.push.PNRegister;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.ArrayList;

public class NSMeapNetworkStateReceiver extends BroadcastReceiver {
	private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String TA_ANDROID_NET_CHANGE_ACTION = "ta.android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * This state is shared by every instance: it stays false, and netType stays null, until the
	 * first matching broadcast is handled.
	 */
	private static Boolean networkAvailable = false;
	private static NSMeapNetWorkUtil.netType netType;
	private static ArrayList<NSMeapNetChangeObserver> netChangeObserverArrayList = new ArrayList<NSMeapNetChangeObserver>();
	public static ArrayList<NSMeapNetChangeObserverInterface> listNetworkObserver = new ArrayList<NSMeapNetChangeObserverInterface>();
	/**
	 * This is the instance that gets registered. onReceive replaces it with whichever instance
	 * handled a broadcast, and unregistering uses it.
	 */
	private static BroadcastReceiver receiver;
	private static NSMeapNetworkStateReceiver mNSMeapNetworkStateReceiver;

	public static NSMeapNetworkStateReceiver getNSMeapNetworkStateReceiver(){
		if(mNSMeapNetworkStateReceiver == null){
			mNSMeapNetworkStateReceiver = new NSMeapNetworkStateReceiver();
		}
		return mNSMeapNetworkStateReceiver;
	}
	
	private static BroadcastReceiver getReceiver() {
		if(receiver == null){
			receiver = new NSMeapNetworkStateReceiver();
			return receiver;
		}
		return receiver;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Records this instance so that unregistering targets the instance that is actually
		// receiving broadcasts.
		receiver = this;
		// Actions are compared ignoring case. Any other action changes no state and notifies no
		// one.
		if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION) || intent.getAction().equalsIgnoreCase(TA_ANDROID_NET_CHANGE_ACTION)) {
			NSMeapLogger.i("网络状态改变.");
			if (!NSMeapNetWorkUtil.isNetworkAvailable(context)) {
				NSMeapLogger.i("没有网络连接.");
				// netType is not cleared here, so getAPNType keeps returning the previous type
				// while the network is down.
				networkAvailable = false;
			}else{
				NSMeapLogger.i("网络连接成功.");
				netType = NSMeapNetWorkUtil.getAPNType(context);
				networkAvailable = true;
				executeQueue(context);
				pnReConnect(context);
			}
			// Runs on both branches, so each matching broadcast gives every non-null listener
			// exactly one onConnect or onDisConnect call.
			notifyObserver();
		}
	}
	/**
	 * PN重新连接
	 */
	private void pnReConnect(Context context) {
		PNRegister mPNRegister = new PNRegister(context);
		mPNRegister.PnRegiestConn();
	}

	/**
	 * 注册网络状态广播
	 */
	public static void registerNetworkStateReceiver(Context mContext) {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(TA_ANDROID_NET_CHANGE_ACTION);
		filter.addAction(ANDROID_NET_CHANGE_ACTION);
		mContext.getApplicationContext().registerReceiver(getReceiver(), filter);
	}

	/**
	 * 监听网络状态
	 */
	public static void checkNetworkState(Context mContext) {
		Intent intent = new Intent();
		// Sending the custom action makes a registered receiver check the network at once, without
		// waiting for a real connectivity change.
		intent.setAction(TA_ANDROID_NET_CHANGE_ACTION);
		mContext.sendBroadcast(intent);
	}

    /**
     * 网络恢复的时候执行队列中的任务
     */
    private void executeQueue(Context context) {

        try {
            Intent intent = new Intent();

            // setPackage limits this implicit intent to this app. Any failure to start the service
            // is caught and printed, so the broadcast handling goes on.
            intent.setAction("com.alritro.meap.core.net.sync.service.ServiceStartQueueService");
            intent.setPackage(context.getPackageName());

            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * 取消注册的网络状态广播
	 */
	public static void unRegisterNetworkStateReceiver(Context mContext) {
		// Does nothing if no receiver exists yet. Failures from unregistering, such as when the
		// receiver is not registered, are logged instead of thrown.
		if (receiver != null) {
			try {
				mContext.getApplicationContext().unregisterReceiver(receiver);
			} catch (Exception e) {
				NSMeapLogger.d("TANetworkStateReceiver", e.getMessage());
			}
		}
	}

	public  static Boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public static NSMeapNetWorkUtil.netType getAPNType() {
		return netType;
	}

	/**
	 * Notifies the base-class list first and then the interface list, by index, and skips null
	 * entries.
	 */
	private void notifyObserver() {
		for (int i = 0; i < netChangeObserverArrayList.size(); i++) {
			NSMeapNetChangeObserver observer = netChangeObserverArrayList.get(i);
			if (observer != null) {
				if (isNetworkAvailable()) {
					observer.onConnect(netType);
				} else {
					observer.onDisConnect();
				}
			}
		}
		for (int i = 0; i < listNetworkObserver.size(); i++) {
			NSMeapNetChangeObserverInterface mNSMeapNetChangeObserverInterface = listNetworkObserver.get(i);
			if (mNSMeapNetChangeObserverInterface != null) {
				if (isNetworkAvailable()) {
					mNSMeapNetChangeObserverInterface.onConnect(netType);
				} else {
					mNSMeapNetChangeObserverInterface.onDisConnect();
				}
			}
		}
	}
	
	public static void registerObserver(NSMeapNetChangeObserver observer) {
		// Both lists are created at declaration, so this check matters only if a field was set to
		// null. Duplicates are allowed, and remove drops only the first match.
		if (netChangeObserverArrayList == null) {
			netChangeObserverArrayList = new ArrayList<NSMeapNetChangeObserver>();
		}
		netChangeObserverArrayList.add(observer);
	}

	public static void removeRegisterObserver(NSMeapNetChangeObserver observer) {
		if (netChangeObserverArrayList != null) {
			netChangeObserverArrayList.remove(observer);
		}
	}
	
	/**
	 * Follows the same rules as registerObserver, for the public interface-based list.
	 */
	public static void registerObserverInter(NSMeapNetChangeObserverInterface observer) {
		if (listNetworkObserver == null) {
			listNetworkObserver = new ArrayList<NSMeapNetChangeObserverInterface>();
		}
		listNetworkObserver.add(observer);
	}

	public static void removeRegisterObserverInter(NSMeapNetChangeObserverInterface observer) {
		if (listNetworkObserver != null) {
			listNetworkObserver.remove(observer);
		}
	}
}
