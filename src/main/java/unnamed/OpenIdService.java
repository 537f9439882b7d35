/*
 * Binder contract with a single call that sends three strings and returns a string identifier.
 * asInterface returns a local implementation registered under the descriptor, or else a proxy. The
 * proxy writes the token and the three arguments in order, then reads back an exception header and
 * the result. The stub reads them in the same order for code 1 and writes the reply the proxy
 * expects.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends IInterface {
    String getOpenId(String packageName, String appId, String key) throws RemoteException;

    /**
     * No attachInterface call appears here, so an in-process instance is reached through a proxy
     * unless a subclass attaches it.
     */
    abstract class OpenIdStub extends Binder implements OpenIdService {


        public static OpenIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
                return iInterface != null && iInterface instanceof OpenIdService ? (OpenIdService) iInterface : new OpenIdProxy(iBinder);
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.heytap.openid.IOpenID");
                    // Java evaluates arguments left to right, so the three reads bind to
                    // packageName, appId and key in the order the proxy wrote them.
                    String openId = getOpenId(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(openId);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.heytap.openid.IOpenID");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class OpenIdProxy implements OpenIdService {
            private IBinder remote;

            OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getOpenId(String packageName, String appId, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(appId);
                    _data.writeString(key);
                    // A synchronous call. Unlike the proxies in the other contracts, this one has
                    // no default fallback and does not check transact's return value.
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
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
