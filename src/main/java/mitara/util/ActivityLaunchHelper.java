/*
 * Two static helpers. One starts an activity through startActivityAsCaller for a given user id.
 * The other schedules a keyguard dismissal through the window manager service 600 ms later.
 */
package mitara.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;

public class ActivityLaunchHelper {

    public static class ActivityLauncher {
        public static boolean startAsCaller(Activity activity, Intent i, Bundle options, int userId) {
            activity.startActivityAsCaller(i, options, false, userId);
            return true;
        }
    }

    public static class KeyguardWaiter {
        public static void dismissKeyguardDelayed() throws RemoteException {
            // new Handler() binds to the calling thread's Looper, so that thread must have one,
            // and the dismissal later runs on that same thread.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        IWindowManager.Stub.asInterface(ServiceManager.getService("window")).dismissKeyguard(null, null);
                    } catch (RemoteException e) {
                        // A failed call is logged and dropped, so the caller is never told.
                        Log.e("OverlayUtils", "DismissKeyguard fails " + e);
                    }
                }
            }, 600);
        }
    }
}
