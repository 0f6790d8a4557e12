/*
 * Defines a Binder interface with one call, notifyResult, built the same way as the app-service
 * interface. asInterface picks the local stub or a CallbackProxy. The proxy marshals the action
 * and request list, and onTransact unmarshals them in the same order, runs notifyResult, and sends
 * back the status, an int and a string list. ISandboxService.registerCallback carries one of these
 * as a strong binder, so the service side can call back into the registering process.
 */
package com.garrorel.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface ISandboxCallback extends IInterface {
    /**
     * request carries the inputs; result is filled in place from the reply, and the int is the
     * implementation's return value.
     */
    int notifyResult(int action, List<String> request, List<String> result) throws RemoteException;

    static abstract class CallbackStub extends Binder implements ISandboxCallback {
        private final static String DESCRIPTOR =
                "com.garrorel.sandbox.service.ISandboxCallback";
        /**
         * This has the same numeric value as the app-service code; that is fine because each code
         * is only matched inside its own descriptor's onTransact.
         */
        final static int TRANSACTION_notifyResult = Binder.FIRST_CALL_TRANSACTION;

        public CallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISandboxCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;

            // Returns the same-process object when one is attached under DESCRIPTOR, otherwise a
            // proxy over the binder.
            IInterface iif = obj.queryLocalInterface(DESCRIPTOR);
            if (iif != null && iif instanceof ISandboxCallback)
                return (ISandboxCallback) iif;
            else
                return new CallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean ret = true;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_notifyResult:
                    // Fails the transaction unless the caller wrote this interface's token first.
                    data.enforceInterface(DESCRIPTOR);
                    int action = data.readInt();
                    final List<String> input = data.createStringArrayList();
                    final List<String> output = new ArrayList<String>();
                    // output starts empty and is filled by notifyResult, then sent after the int
                    // so the proxy can read them in that order.
                    final int result = this.notifyResult(action, input, output);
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

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class CallbackProxy implements ISandboxCallback {
            private IBinder remote;

            CallbackProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public int notifyResult(int action, List<String> request, List<String> result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // -1 is returned only if nothing overwrites it; a failing transact or
                // readException throws out of the method instead of returning it.
                int ret = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeStringList(request);

                    remote.transact(TRANSACTION_notifyResult, _data, _reply, 0);
                    _reply.readException();

                    ret = _reply.readInt();
                    // The caller's result list is filled in place and must not be null.
                    _reply.readStringList(result);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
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
