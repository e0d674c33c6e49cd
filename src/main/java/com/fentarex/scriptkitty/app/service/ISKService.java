/*
 * Binder interface through which a client registers monitors, runs a script on a host, reads the
 * task pool and aborts a task, possibly from another process. Stub receives each transaction,
 * checks the interface token and calls the matching abstract method that the service implements.
 * Proxy, handed out by asInterface when the binder is remote, writes the token and arguments into
 * a Parcel, transacts, and rethrows any exception the other side reported. The codes and the order
 * of writes in Proxy must match the order of reads in onTransact on both ends.
 */
package com.fentarex.scriptkitty.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import java.util.List;

public interface ISKService extends IInterface {
    public static abstract class Stub extends Binder implements ISKService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface, which throws
         * SecurityException when the two ends use different strings.
         */
        private static final String DESCRIPTOR = "com.fentarex.scriptkitty.app.service.ISKService";
        /**
         * Codes start at 1, the first code a user transaction may use; a new method needs a new
         * code handled in both onTransact and Proxy.
         */
        static final int TRANSACTION_registerMonitor = 1;
        static final int TRANSACTION_unregisterMonitor = 2;
        static final int TRANSACTION_execute = 3;
        static final int TRANSACTION_getPool = 4;
        static final int TRANSACTION_abort = 5;

        public Stub() {
            // Registering this object lets queryLocalInterface on the same binder return it, so
            // asInterface can skip the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISKService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // An in-process caller gets the service object itself and its arguments are passed
                // by reference, not parcelled; any other caller gets a Proxy around the binder.
                return iin != null && iin instanceof ISKService ? (ISKService) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a remote getInterfaceDescriptor-style query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerMonitor:
                    data.enforceInterface(DESCRIPTOR);
                    // The monitor arrives as a binder; asInterface turns it back into a local
                    // object or a proxy, and a null binder becomes a null monitor.
                    this.registerMonitor(ISKServiceMonitor.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterMonitor:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterMonitor(ISKServiceMonitor.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_execute:
                    data.enforceInterface(DESCRIPTOR);
                    // Host is read before script, the order Proxy.execute writes them; each
                    // entity's class loader is given so its CREATOR can be found.
                    this.execute(data.readParcelable(Host.class.getClassLoader()),
                            data.readParcelable(Script.class.getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPool:
                    data.enforceInterface(DESCRIPTOR);
                    // The list is written after writeNoException because Proxy.getPool reads the
                    // exception header before the list.
                    List<Task> pool = this.getPool();
                    reply.writeNoException();
                    reply.writeTypedList(pool);
                    return true;
                case TRANSACTION_abort:
                    data.enforceInterface(DESCRIPTOR);
                    this.abort(data.readParcelable(Task.class.getClassLoader()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISKService {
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

            public void registerMonitor(ISKServiceMonitor m) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null monitor goes out as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder(m != null ? m.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerMonitor, _data, _reply, 0);
                    // readException rethrows an exception the remote side wrote; the finally block
                    // returns both parcels to the pool even when transact throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterMonitor(ISKServiceMonitor m) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(m != null ? m.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterMonitor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void execute(Host h, Script script) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 asks for a plain write; Model.writeToParcel writes the model's column
                    // values, which Model.Creator reads back on the other side.
                    _data.writeParcelable(h, 0);
                    _data.writeParcelable(script, 0);
                    mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<Task> getPool() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPool, _data, _reply, 0);
                    _reply.readException();
                    // Uses Task.CREATOR to match the writeTypedList in onTransact, and reads the
                    // list before finally recycles the reply.
                    return _reply.createTypedArrayList(Task.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void abort(Task task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeParcelable(task, 0);
                    mRemote.transact(Stub.TRANSACTION_abort, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void registerMonitor(ISKServiceMonitor m) throws RemoteException;

    public void unregisterMonitor(ISKServiceMonitor m) throws RemoteException;

    public void execute(Host h, Script script) throws RemoteException;

    public List<Task> getPool() throws RemoteException;

    public void abort(Task task) throws RemoteException;
}
