/*
 * Defines a Binder interface with three calls: registerCallback, queryStatus and execute, numbered
 * from FIRST_CALL_TRANSACTION. ServiceProxy writes each call's arguments after the interface token
 * in a fixed order. ServiceStub.onTransact switches on the code, reads the arguments in the same
 * order, calls the implementation, and writes the no-exception status followed by the results. For
 * registerCallback, the caller's ISandboxCallback travels as a binder and is rebuilt with
 * CallbackStub.asInterface, so the implementation gets a local callback or a proxy into the
 * caller's process.
 */
package com.garrorel.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface ISandboxService extends IInterface {
    /**
     * callback may be null; the proxy then writes a null binder, and the stub hands null to the
     * implementation.
     */
    int registerCallback(String packageName, ISandboxCallback callback) throws RemoteException;

    int queryStatus(String packageName) throws RemoteException;

    /**
     * extra is a single string sent beside the input list; rsp is filled in place with the
     * implementation's output.
     */
    int execute(String packageName, int action, String extra, List<String> input, List<String> rsp) throws RemoteException;

    static abstract class ServiceStub extends Binder implements ISandboxService {
        private final static String DESCRIPTOR =
                "com.garrorel.sandbox.service.ISandboxService";
        /**
         * The three codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2; proxy and stub share these
         * constants, and a new call would take the next offset.
         */
        final static int TRANSACTION_registerCallback = Binder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_queryStatus = Binder.FIRST_CALL_TRANSACTION + 1;
        final static int TRANSACTION_execute = Binder.FIRST_CALL_TRANSACTION + 2;

        public ServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISandboxService asInterface(IBinder obj) {
            if (obj == null)
                return null;

            // Same-process callers get the stub itself; otherwise a ServiceProxy forwards each
            // call over the binder.
            IInterface iif = obj.queryLocalInterface(DESCRIPTOR);
            if (iif != null && iif instanceof ISandboxService)
                return (ISandboxService) iif;
            else
                return new ServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean ret = true;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // readStrongBinder yields the binder the proxy wrote, and asInterface turns it
                    // into a local callback, a CallbackProxy, or null when a null binder was sent.
                    ISandboxCallback callback = ISandboxCallback.CallbackStub.asInterface(data.readStrongBinder());
                    final int result = this.registerCallback(packageName, callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                case TRANSACTION_queryStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // The suffixed local names are needed because every case shares one switch
                    // scope, where packageName and result are already declared.
                    String packageName1 = data.readString();
                    final int result1 = this.queryStatus(packageName1);
                    reply.writeNoException();
                    reply.writeInt(result1);
                    break;
                case TRANSACTION_execute:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName2 = data.readString();
                    int action = data.readInt();
                    String extra = data.readString();
                    final List<String> input = data.createStringArrayList();
                    // output is created empty here and only holds what execute adds before it is
                    // written after result2.
                    final List<String> output = new ArrayList<String>();
                    final int result2 = this.execute(packageName2, action, extra, input, output);
                    reply.writeNoException();
                    reply.writeInt(result2);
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

        private static class ServiceProxy implements ISandboxService {
            private IBinder remote;

            ServiceProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public int registerCallback(String packageName, ISandboxCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }

            @Override
            public int queryStatus(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);

                    remote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }

            @Override
            public int execute(String packageName, int action, String extra, List<String> input, List<String> rsp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(action);
                    // extra sits between action and input in the Parcel, matching the stub's
                    // reads; moving any write breaks decoding on the other side.
                    _data.writeString(extra);
                    _data.writeStringList(input);

                    remote.transact(TRANSACTION_execute, _data, _reply, 0);
                    _reply.readException();

                    ret = _reply.readInt();
                    // Fills the caller's rsp list in place after the result code, so rsp must not
                    // be null.
                    _reply.readStringList(rsp);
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
