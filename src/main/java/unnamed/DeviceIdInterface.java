/*
 * Defines a Binder IPC contract, in the shape AIDL generates, for asking a remote service for the
 * OAID, VAID and AAID identifiers, whether tracking is limited, whether the service is supported,
 * and for telling it to shut down. A caller binds to the service and passes the returned IBinder
 * to DeviceIdStub.asInterface, then calls methods on the result. When the service runs in another
 * process, that result is a DeviceIdProxy, which writes DESCRIPTOR and a transaction code into a
 * Parcel for each call. On the serving side, a DeviceIdStub subclass receives the same codes in
 * onTransact, runs the matching method and writes the result back. Both sides must agree on the
 * codes and the descriptor, or calls are rejected or reach the wrong method.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {
    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    boolean isLimited() throws RemoteException;

    String getAaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class DeviceIdStub extends Binder implements DeviceIdInterface {

        /**
         * These codes identify each method on the wire: the proxy sends them and onTransact
         * switches on them. Renumbering only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_getOaid = 1;
        static final int TRANSACTION_getVaid = 2;
        static final int TRANSACTION_getAaid = 3;
        static final int TRANSACTION_isLimited = 4;
        static final int TRANSACTION_isSupported = 5;
        static final int TRANSACTION_shutdown = 6;

        /**
         * Interface token that the proxy writes first and enforceInterface checks on the stub
         * side; asInterface also uses it to look up a same-process implementation.
         */
        private static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";

        /**
         * A null binder gives null. A binder in this process that already implements the interface
         * is returned as is, so calls skip marshalling; any other binder is wrapped in a
         * DeviceIdProxy.
         */
        public static DeviceIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof DeviceIdInterface)) {
                return (DeviceIdInterface) iin;
            }
            return new DeviceIdProxy(obj);
        }

        /**
         * The proxy falls back to this object when transact returns false; it is null until
         * DeviceIdProxy.sDefaultImpl is assigned.
         */
        public static DeviceIdInterface getDefaultImpl() {
            return DeviceIdProxy.sDefaultImpl;
        }

        /**
         * For each known code the stub checks the interface token, calls the subclass's
         * implementation, writes a no-exception header and then the result. Booleans travel as int
         * 1 or 0, and unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_getOaid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getOaid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVaid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVaid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAaid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAaid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isLimited: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLimited();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    // shutdown returns nothing, so the reply carries only the no-exception header.
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
                // Answers Binder's query for the interface descriptor without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that turns every interface call into a transaction on
         * mRemote.
         */
        private static class DeviceIdProxy implements DeviceIdInterface {

            /**
             * Public static fallback, read through getDefaultImpl, for when the remote side does
             * not handle a transaction.
             */
            public static DeviceIdInterface sDefaultImpl;

            private IBinder mRemote;

            DeviceIdProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getOaid() throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getOaid, _data, _reply, 0);
                    // If transact reports false and a default implementation is set, that
                    // implementation answers the call instead of the empty reply being read.
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        return DeviceIdStub.getDefaultImpl().getOaid();
                    }
                    // readException rethrows any exception the service recorded, before the result
                    // is read. Fields must be read in the order the stub wrote them.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getVaid, _data, _reply, 0);
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        return DeviceIdStub.getDefaultImpl().getVaid();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isLimited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isLimited, _data, _reply, 0);
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        return DeviceIdStub.getDefaultImpl().isLimited();
                    }
                    _reply.readException();
                    // The stub writes 1 for true and 0 for false, so any non-zero int reads as
                    // true.
                    return ((_reply.readInt() != 0));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getAaid, _data, _reply, 0);
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        return DeviceIdStub.getDefaultImpl().getAaid();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isSupported, _data, _reply, 0);
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        return DeviceIdStub.getDefaultImpl().isSupported();
                    }
                    _reply.readException();
                    return ((_reply.readInt() != 0));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_shutdown, _data, _reply, 0);
                    if (!_status && DeviceIdStub.getDefaultImpl() != null) {
                        DeviceIdStub.getDefaultImpl().shutdown();
                        return;
                    }
                    // With no return value, the only check on success is whether readException
                    // throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
