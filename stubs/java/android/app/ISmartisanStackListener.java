// Stand-in for the vendor OS binder callback android.app.ISmartisanStackListener (the pinned
// "Smartisan stack" window), which SDK 35 lacks. Only the members the tree uses.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartisanStackListener extends IInterface {
    void onCallback(int msg, String msgString) throws RemoteException;

    void onCallbackImmediately(int msg, String msgString) throws RemoteException;

    abstract class Stub extends Binder implements ISmartisanStackListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
