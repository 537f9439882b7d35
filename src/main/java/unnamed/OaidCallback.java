/*
 * Binder contract for a two-method callback. onValues carries six values, and onResultBundle
 * carries a code and an optional Bundle. The stub registers itself under the descriptor when
 * constructed, so asInterface on its own binder in the same process returns it without a proxy.
 * The proxy marshals each call. When transact reports that the remote did not handle the code, the
 * proxy passes the call to a static default implementation if one is set. Both sides rely on codes
 * 1 and 2 and on the same field order.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidCallback extends IInterface {
    void onValues(int code, long initTime, boolean available, float progress, double currentCycle, String duration) throws RemoteException;

    void onResultBundle(int resultCode, Bundle bundle) throws RemoteException;

    /**
     * attachInterface in the constructor is what lets queryLocalInterface return this object to
     * in-process callers.
     */
    abstract class OaidCallbackStub extends Binder implements OaidCallback {
        public OaidCallbackStub() {
            this.attachInterface(this, "com.hihonor.cloudservice.oaid.IOAIDCallBack");
        }

        public static OaidCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                return iInterface != null && iInterface instanceof OaidCallback ? (OaidCallback) iInterface : new OaidCallbackProxy(iBinder);
            }
        }

        /**
         * Returns the proxy's static fallback, which stays null unless something assigns it.
         */
        public static OaidCallback getDefaultImpl() {
            return OaidCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _arg1;
            switch (code) {
                case 1:
                    data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                    // Java evaluates arguments left to right, so the reads follow the proxy's
                    // write order: int, long, int as boolean (non-zero is true), float, double,
                    // string.
                    this.onValues(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                    int _arg0 = data.readInt();
                    // A leading int marks whether a Bundle follows. 0 means null, matching the
                    // proxy writing 0 alone for a null bundle.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    this.onResultBundle(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * defaultImpl is static, so one fallback is shared by every proxy in the process.
         */
        private static class OaidCallbackProxy implements OaidCallback {
            private IBinder remote;
            public static OaidCallback defaultImpl;

            OaidCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onValues(int code, long initTime, boolean available, float progress, double currentCycle, String duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                    _data.writeInt(code);
                    _data.writeLong(initTime);
                    _data.writeInt(available ? 1 : 0);
                    _data.writeFloat(progress);
                    _data.writeDouble(currentCycle);
                    _data.writeString(duration);
                    // transact returns false when the remote does not handle the code. Only then,
                    // and only with a default set, is the call forwarded locally instead of
                    // reading the reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (_status || OaidCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    OaidCallbackStub.getDefaultImpl().onValues(code, initTime, available, progress, currentCycle, duration);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onResultBundle(int resultCode, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                    _data.writeInt(resultCode);
                    // Writes 1 followed by the bundle contents, or 0 alone for null. The stub
                    // reads this marker before deciding whether to unparcel a Bundle.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (_status || OaidCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    OaidCallbackStub.getDefaultImpl().onResultBundle(resultCode, bundle);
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
