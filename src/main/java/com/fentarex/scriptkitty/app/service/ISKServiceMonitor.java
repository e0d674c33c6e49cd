/*
 * Binder interface with one call, onServiceUpdates, which signals a client that the service's
 * state changed. Stub is the receiving side. asInterface returns the local object when the binder
 * lives in the same process and otherwise wraps the binder in a Proxy. The proxy writes the
 * interface token and sends transaction 1. onTransact checks that token, runs onServiceUpdates and
 * writes an empty success reply, and the proxy reads that reply to rethrow any remote exception.
 */
package com.fentarex.scriptkitty.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISKServiceMonitor extends IInterface {
    public static abstract class Stub extends Binder implements ISKServiceMonitor {
        private static final String DESCRIPTOR = "com.fentarex.scriptkitty.app.service.ISKServiceMonitor";
        /**
         * Equals the first code the binder layer leaves free for user calls.
         */
        static final int TRANSACTION_onServiceUpdates = 1;

        public Stub() {
            // Registering itself under the descriptor lets queryLocalInterface return this object
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISKServiceMonitor asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local object is returned as is, so calls within one process skip parceling
                // entirely.
                return iin != null && iin instanceof ISKServiceMonitor ? (ISKServiceMonitor) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the binder's built-in query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onServiceUpdates:
                    // Rejects a call whose parcel was written for another interface before the
                    // method runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceUpdates();
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISKServiceMonitor {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onServiceUpdates() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_onServiceUpdates, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The parcels are recycled in finally even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onServiceUpdates() throws RemoteException;
}
