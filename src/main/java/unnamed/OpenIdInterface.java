/*
 * Defines a Binder IPC contract, in AIDL's generated form, for asking a remote service for an open
 * device id and whether tracking is limited. asInterface turns a bound IBinder into either the
 * same-process implementation or an OpenIdProxy that marshals the calls. An OpenIdStub subclass
 * serves the calls in onTransact. Both sides use DESCRIPTOR and the two transaction codes, which
 * must match the ones the service expects.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {

    public abstract String getOpenId() throws RemoteException;

    public abstract boolean isTrackLimited() throws RemoteException;

    abstract class OpenIdStub extends Binder implements OpenIdInterface {

        /**
         * Token that the proxy writes before each call and the stub checks with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
        static final int TRANSACTION_getOpenId = 1;
        static final int TRANSACTION_isTrackLimited = 2;

        /**
         * A null binder gives null, and an implementation in this process is returned as is. Any
         * other binder is wrapped in an OpenIdProxy.
         */
        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof OpenIdInterface)) {
                return (OpenIdInterface) iin;
            }
            return new OpenIdProxy(obj);
        }

        /**
         * Checks the token, runs the subclass's method, then writes a no-exception header followed
         * by the result; the boolean is sent as int 1 or 0.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_getOpenId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getOpenId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isTrackLimited: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isTrackLimited();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class OpenIdProxy implements OpenIdInterface {

            private IBinder mRemote;

            OpenIdProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Unlike DeviceIdProxy, this proxy ignores the return value of transact and has no
             * default-implementation fallback, so the reply is always read.
             */
            @Override
            public String getOpenId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getOpenId, _data, _reply, 0);
                    // Rethrows an exception the service recorded before the string is read. The
                    // finally block recycles both pooled parcels even if this throws.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isTrackLimited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isTrackLimited, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes 1 for true, so any non-zero int is read as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
