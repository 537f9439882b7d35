// Stand-in for the vendor OS binder interface com.android.internal.app.ISmtOpsService, which
// SDK 35 lacks. Only the members the tree calls.
package com.android.internal.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISmtOpsService extends IInterface {
    void stopWatchingMode(ISmtOpsCallback callback) throws RemoteException;
}
