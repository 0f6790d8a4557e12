package com.alritro.rmad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The sign-in ticket interface that AlritroTicketService hands to a bound app: getToken returns the
 * current SSO ticket. Written in the form the aidl tool gives an interface (Stub on the service side,
 * Proxy on the caller's), as the build has no aidl step.
 */
public interface SSoTicketService extends IInterface {

	String getToken() throws RemoteException;

	abstract class Stub extends Binder implements SSoTicketService {
		private static final String DESCRIPTOR = "com.alritro.rmad.SSoTicketService";
		static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static SSoTicketService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof SSoTicketService) {
				return (SSoTicketService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getToken) {
				data.enforceInterface(DESCRIPTOR);
				String result = getToken();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements SSoTicketService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String getToken() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getToken, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
