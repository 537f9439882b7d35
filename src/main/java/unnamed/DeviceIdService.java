/*
 * Defines a three-method Binder contract that returns device identifier strings, with a stub that
 * serves incoming transactions and a proxy that forwards calls to a remote binder. asInterface
 * chooses between the two. An object registered in the same process under the descriptor is
 * returned directly, and any other binder is wrapped in a proxy. Proxy and stub must agree on
 * transaction codes 1, 2 and 3, and on the interface token coming before any argument, because the
 * stub checks that token first.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    String getDeviceIdByKey(String key) throws RemoteException;

    String getDeviceIdByName(String name) throws RemoteException;

    /**
     * Server side, where subclasses supply the three getters. This stub never calls
     * attachInterface itself, so queryLocalInterface finds it only if a subclass attaches it.
     */
    abstract class DeviceIdServiceStub extends Binder implements DeviceIdService {


        /**
         * A null binder gives null. Otherwise the caller gets the local implementation when one is
         * registered under the descriptor, or a proxy, behind the same interface either way.
         */
        public static DeviceIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                return iInterface != null && iInterface instanceof DeviceIdService ? (DeviceIdService) iInterface : new DeviceIdServiceProxy(iBinder);
            }
        }

        /**
         * Each case checks the token, reads arguments in the order the proxy wrote them, calls the
         * implementation, then writes a no-exception header before the string result. The proxy
         * reads the reply back in that same order. Codes not listed fall through to Binder's
         * default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String deviceId;
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 2:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = this.getDeviceIdByKey(data.readString());
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 3:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = this.getDeviceIdByName(data.readString());
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                // Descriptor queries are answered without a token check, since the caller is
                // asking which interface this is.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: each method marshals its arguments into a transaction on the held binder
         * and unmarshals the string reply.
         */
        private static class DeviceIdServiceProxy implements DeviceIdService {
            private IBinder remote;

            DeviceIdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                // Parcels come from a pool, and the finally block returns both to it even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Flags 0 makes the call synchronous, so the reply is filled when transact
                    // returns. readException rethrows any exception the remote side recorded
                    // before the result is read.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getDeviceIdByKey(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // The key follows the token, matching the single readString in case 2 of
                    // onTransact.
                    _data.writeString(key);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getDeviceIdByName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    _data.writeString(name);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Returns the wrapped remote binder, not this proxy object.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
