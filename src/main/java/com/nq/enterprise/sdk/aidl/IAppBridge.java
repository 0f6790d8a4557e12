/*
 * Defines a single-method Binder interface with both of its sides written out. The Proxy writes
 * the interface token and transacts TRANSACTION_getPasscode. The Stub checks the token, calls
 * getPasscode and replies with an exception marker followed by the string, which the Proxy reads
 * back in that same order.
 */
package com.nq.enterprise.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The enterprise security app's service (action com.nq.enterprise.sdk.aidl.AppBridge) as AppBridge binds
 * it: it hands out the passcode of the device's secure container.
 */
public interface IAppBridge extends IInterface {

	String getPasscode() throws RemoteException;

	abstract class Stub extends Binder implements IAppBridge {
		/**
		 * Both sides must use this token; enforceInterface rejects a call whose token differs.
		 */
		private static final String DESCRIPTOR = "com.nq.enterprise.sdk.aidl.IAppBridge";
		static final int TRANSACTION_getPasscode = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppBridge asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the service's own process the Stub itself is returned and called directly,
			// without parceling; any other binder is wrapped in a Proxy.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAppBridge) {
				return (IAppBridge) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getPasscode) {
				data.enforceInterface(DESCRIPTOR);
				String passcode = getPasscode();
				reply.writeNoException();
				reply.writeString(passcode);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAppBridge {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String getPasscode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getPasscode, data, reply, 0);
					// Rethrows an exception the service wrote in place of a result, before any
					// string is read.
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
