/*
 * Defines a one-method binder interface that sends arrays of event Bundles to another process,
 * written by hand in the shape aidl generates. asInterface returns the local object when the
 * binder lives in this process and otherwise wraps it in Proxy, which marshals the call. On the
 * receiving side, onTransact unpacks the call and invokes upload.
 */
package mitara.app.tracker;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITrackerService extends IInterface {
    abstract class Stub extends Binder implements ITrackerService {

        private static class Proxy implements ITrackerService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void upload(Bundle[] bundles) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("mitara.app.tracker.ITrackerService");
                    data.writeTypedArray(bundles, 0);
                    // Sent one-way with no reply parcel, so the call returns without waiting for
                    // the remote upload or any error from it.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public static ITrackerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface queryLocalInterface = binder.queryLocalInterface("mitara.app.tracker.ITrackerService");
            // A binder in the same process yields its own implementation, so calls skip parceling
            // altogether.
            if ((queryLocalInterface != null) && (queryLocalInterface instanceof ITrackerService)) {
                return (ITrackerService) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                switch (code) {
                    case IBinder.INTERFACE_TRANSACTION:
                        reply.writeString("mitara.app.tracker.ITrackerService");
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Checks the token Proxy wrote first; the typed array is then read from the same
            // position it was written to.
            data.enforceInterface("mitara.app.tracker.ITrackerService");
            upload(data.createTypedArray(Bundle.CREATOR));
            return true;
        }
    }

    void upload(Bundle[] bundles) throws RemoteException;
}
