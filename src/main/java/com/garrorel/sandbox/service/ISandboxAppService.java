/*
 * Defines a Binder interface with one call, request, plus a stub and a proxy that carry it between
 * processes. A client passes an IBinder to AppServiceStub.asInterface and gets either the local
 * object or an AppServiceProxy. The proxy writes the interface token, package name, action and
 * input list into a Parcel. The stub's onTransact reads them back in that same order, runs
 * request, and writes the status, the result code and the output list. Both sides must keep the
 * field order and the transaction code in step.
 */
package com.garrorel.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface ISandboxAppService extends IInterface {
    /**
     * data carries the inputs; results is filled in place with the strings the implementation
     * added; the int is the implementation's own result code.
     */
    int request(String packageName, int action, List<String> data, List<String> results) throws RemoteException;

    static abstract class AppServiceStub extends Binder implements ISandboxAppService {
        private final static String DESCRIPTOR =
                "com.garrorel.sandbox.service.ISandboxAppService";
        /**
         * This is the only custom transaction code; every other code is passed on to
         * Binder.onTransact.
         */
        final static int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION;

        public AppServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISandboxAppService asInterface(IBinder obj) {
            if (obj == null)
                return null;

            // When the stub lives in the caller's process, queryLocalInterface returns the
            // attached object and calls skip Parcel marshalling; otherwise a proxy wraps the
            // remote binder.
            IInterface iif = obj.queryLocalInterface(DESCRIPTOR);
            if (iif != null && iif instanceof ISandboxAppService)
                return (ISandboxAppService) iif;
            else
                return new AppServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean ret = true;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_request:
                    // Fails the transaction when the Parcel's interface token is not DESCRIPTOR,
                    // so only Parcels written by a matching proxy are decoded.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int action = data.readInt();
                    final List<String> input = data.createStringArrayList();
                    // The output list starts empty and holds whatever request adds; it is written
                    // after the result code, which is the order the proxy reads them.
                    final List<String> output = new ArrayList<String>();
                    final int result = this.request(packageName, action, input, output);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeStringList(output);
                    break;
                default:
                    ret = super.onTransact(code, data, reply, flags);
                    break;
            }

            return ret;
        }

        private static class AppServiceProxy implements ISandboxAppService {
            private IBinder remote;

            AppServiceProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public int request(String packageName, int action, List<String> data, List<String> results) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(action);
                    _data.writeStringList(data);

                    remote.transact(TRANSACTION_request, _data, _reply, 0);
                    // readException rethrows an exception reported by the remote side before any
                    // result is read, so result is returned only after a full reply.
                    _reply.readException();
                    result = _reply.readInt();
                    // Fills the caller's results list in place, so the caller must pass a non-null
                    // list.
                    _reply.readStringList(results);
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
