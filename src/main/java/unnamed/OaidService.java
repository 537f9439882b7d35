/*
 * Binder contract for a service that accepts reported values and registers or unregisters
 * OaidCallback listeners. Callbacks cross process boundaries as binders. The proxy writes each
 * callback's asBinder, and the stub turns the received binder back into an OaidCallback with
 * OaidCallbackStub.asInterface. That yields the attached local stub in the same process and a
 * proxy otherwise. As with the callback contract, proxies fall back to a static default
 * implementation when transact returns false. Both sides depend on codes 1 to 3 and a matching
 * field order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidService extends IInterface {
    void reportValues(int i, long l, boolean flag, float v, double v1, String s) throws RemoteException;

    void registerCallback(OaidCallback callback) throws RemoteException;

    void unregisterCallback(OaidCallback callback) throws RemoteException;

    /**
     * No attachInterface call appears here, so asInterface wraps an in-process instance in a proxy
     * unless a subclass attaches it.
     */
    abstract class OaidServiceStub extends Binder implements OaidService {
        /**
         * Returns the fallback used by proxies when the remote does not handle a code. It is null
         * until assigned.
         */
        public static OaidService getDefaultImpl() {
            return OaidServiceProxy.defaultImpl;
        }

        public static OaidService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                return iInterface != null && iInterface instanceof OaidService ? (OaidService) iInterface : new OaidServiceProxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                    // Reads follow the proxy's write order: int, long, an int turned into a
                    // boolean (non-zero is true), float, double, string.
                    this.reportValues(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                    // A null binder from readStrongBinder becomes a null callback through
                    // asInterface, so implementations receive null when the caller passed null.
                    this.registerCallback(OaidCallback.OaidCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                    this.unregisterCallback(OaidCallback.OaidCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.cloudservice.oaid.IOAIDService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class OaidServiceProxy implements OaidService {
            private IBinder remote;
            /**
             * Shared by every proxy in the process, because it is static.
             */
            public static OaidService defaultImpl;

            OaidServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void reportValues(int i, long l, boolean flag, float v, double v1, String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    _data.writeInt(i);
                    _data.writeLong(l);
                    _data.writeInt(flag ? 1 : 0);
                    _data.writeFloat(v);
                    _data.writeDouble(v1);
                    _data.writeString(s);
                    // transact returns false only when the remote did not handle the code. With no
                    // default set, the reply is read anyway, so a remote exception still surfaces.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (_status || OaidServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    OaidServiceStub.getDefaultImpl().reportValues(i, l, flag, v, v1, s);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void registerCallback(OaidCallback iOaidserviceCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // Sends the callback's binder, or null for a null callback, so the service
                    // gets a handle it can call across processes.
                    _data.writeStrongBinder(iOaidserviceCallback != null ? iOaidserviceCallback.asBinder() : null);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (_status || OaidServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    OaidServiceStub.getDefaultImpl().registerCallback(iOaidserviceCallback);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void unregisterCallback(OaidCallback iOaidserviceCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    _data.writeStrongBinder(iOaidserviceCallback != null ? iOaidserviceCallback.asBinder() : null);
                    // Uses the same binder-writing and fallback pattern as registerCallback, under
                    // code 3.
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (_status || OaidServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    OaidServiceStub.getDefaultImpl().unregisterCallback(iOaidserviceCallback);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
