/*
 * Defines a binder interface with a single call, setBinder. The service side extends Stub, whose
 * onTransact unpacks the call. A client turns the IBinder it gets from binding into the interface
 * with asInterface. That gives the object itself in the same process, or a Proxy that packs the
 * call into a Parcel and sends it across.
 */
package com.belrazo.binder.ui.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface of the push service that runs in its own process: the app hands it a binder so
 * that the service knows the app is alive.
 */
public interface IRemoteNotificationService extends IInterface {

    void setBinder(IBinder binder) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteNotificationService {
        /**
         * The proxy writes this token and onTransact checks it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";
        private static final int TRANSACTION_setBinder = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose queryLocalInterface returns this interface
         * lives in the same process and is called directly, without parcels.
         */
        public static IRemoteNotificationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteNotificationService) {
                return (IRemoteNotificationService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_setBinder) {
                // enforceInterface throws SecurityException when the token written by the caller
                // differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                setBinder(data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteNotificationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setBinder(IBinder binder) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    // Flags 0 makes the call wait for the service's reply; readException then
                    // throws any exception the service side wrote.
                    remote.transact(TRANSACTION_setBinder, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
