/*
 * Binder interface to a remote service that reports a udid, an oaid (each optionally for a given
 * package name) and a tracking-limit flag. On the service side, Stub.onTransact checks the
 * interface token, dispatches on the transaction code, and writes a no-exception marker followed
 * by the result. On the caller side, asInterface returns the local object when the binder lives in
 * the same process, and otherwise wraps it in Proxy2. Proxy2 marshals each call into a Parcel,
 * transacts synchronously, and reads the reply in the same order. Both sides must agree on the
 * descriptor and on every transaction code.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceIdInterface2 extends IInterface {
    public String getUdid() throws RemoteException;

    public String getUdidFor(String packageName) throws RemoteException;

    public String getOaid() throws RemoteException;

    public String getOaidFor(String packageName) throws RemoteException;


    public boolean isOaidTrackLimited() throws RemoteException;


    /**
     *  An implementation of DeviceIdInterface2 that can be used to communicate over a two-way interprocess communication channel.
     */

    public static abstract class Stub extends android.os.Binder implements unnamed.DeviceIdInterface2 {

        /**
         * Written as the interface token by Proxy2 and checked by enforceInterface in onTransact.
         * It must match the remote service's descriptor exactly.
         */
        private static final java.lang.String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

        /**
         * The codes follow this numbering, not the declaration order of the interface methods. For
         * example, getOaid is FIRST_CALL_TRANSACTION + 1. The remote service must use the same
         * numbers, so renumbering breaks calls.
         */
        static final int TRANSACTION_getUdid = (android.os.IBinder.FIRST_CALL_TRANSACTION);;
        static final int TRANSACTION_getOaid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);;

        static final int TRANSACTION_isOaidTrackLimited = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);;

        static final int TRANSACTION_getUdidFor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);;

        static final int TRANSACTION_getOaidFor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);;

        /**
         * Cast an IBinder object into an com.zui.deviceidservice.IDeviceidInterface interface,
         * generating a proxy if needed.
         */

        public static unnamed.DeviceIdInterface2 asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls run directly with no
            // Parcel traffic.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof unnamed.DeviceIdInterface2))) {
                return ((unnamed.DeviceIdInterface2) iin);
            }
            // For a binder in another process, every call goes through Parcel marshalling.
            return new unnamed.DeviceIdInterface2.Stub.Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String result = null;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getOaid: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getOaid();
                    // Must precede the result, because Proxy2 calls readException before reading
                    // the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUdidFor: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read right after the token, matching the order in which Proxy2 writes it.
                    String packageName = data.readString();
                    result = this.getUdidFor(packageName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getOaidFor: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    result = this.getOaidFor(packageName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isOaidTrackLimited: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isOaidTrackLimited();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy2 treats any nonzero value as
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getUdid: {
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getUdid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Codes not listed fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements unnamed.DeviceIdInterface2 {

            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public java.lang.String getOaid() throws android.os.RemoteException {
                // Both Parcels come from the platform pool and are recycled in finally, whether
                // the call succeeds or throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getOaid, _data, _reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public java.lang.String getUdid() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUdid, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isOaidTrackLimited() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isOaidTrackLimited, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the 1/0 int that onTransact writes.
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public java.lang.String getUdidFor(java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name follows the token. This order must match the reads in
                    // onTransact.
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getUdidFor, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public java.lang.String getOaidFor(java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getOaidFor, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}
