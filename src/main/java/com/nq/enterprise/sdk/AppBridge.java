/*
 * Hands an NqService holding a new SecurityServer to the registered NqServiceListener.
 * registerServiceListener stores the listener and calls it at once, on the caller's thread. A
 * ServiceConnection is also defined: once a bound service connects, it caches the remote passcode
 * in the static passcodeString and then notifies the same listener.
 */
package com.nq.enterprise.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nq.enterprise.sdk.aidl.IAppBridge;
import com.nq.enterprise.sdk.util.NQLog;

public class AppBridge {

	private Context mContext;

	private static String TAG = "AppBridge";

	private NqServiceListener _listener;

	/**
	 * Static so SecureModule can read it; it stays null until onServiceConnected runs.
	 */
	protected static String passcodeString;

	private IAppBridge mySecureService = null;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mySecureService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mySecureService = IAppBridge.Stub.asInterface(service);
			try {
				passcodeString = mySecureService.getPasscode();
				NqService nqserv = new NqService();
				nqserv.setSecurityServer(SecurityServer.getInstance());
				// Throws a NullPointerException if the connection completes before
				// registerServiceListener has set a listener.
				_listener.onServiceAvailableListenser(nqserv);
			} catch (RemoteException e) {
				NQLog.d(TAG, e.toString());
			}
		}
	};

	public void initService() {
	}

	public AppBridge(Context inContext) {
		mContext = inContext;
	}

	private void temp() {
		NqService nqserv = new NqService();
		nqserv.setSecurityServer(SecurityServer.getInstance());
		_listener.onServiceAvailableListenser(nqserv);
	}

	public void registerServiceListener(NqServiceListener listener) {
		_listener = listener;
		// Hands out the security server directly instead of binding the remote service
		temp();
	}

	private void bindAppBridge() {
		try {
			Intent myAIDLServiceIntent = new Intent(
					"com.nq.enterprise.sdk.aidl.AppBridge");
			// Flag 1 is Context.BIND_AUTO_CREATE, so binding also starts the service.
			mContext.bindService(myAIDLServiceIntent, mConnection, 1);
		} catch (Exception e) {
			NQLog.d(TAG, e.toString());
		}
	}
}
