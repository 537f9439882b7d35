/*
 * Keeps the current device id in a volatile field of a process-wide singleton. AppLogHelper's data
 * observer writes the id through setDid whenever AppLog loads or receives one. It also offers a
 * check for whether the calling process is the app's main process.
 */
package com.draberen.applogdeviceid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

public class AppLogDeviceIdAgent {

    private static AppLogDeviceIdAgent mAppLogDeviceIdAgent = null;
    private static final boolean DEBUG = com.draberen.applogdeviceid.BuildConfig.DEBUG;
    private volatile String mDeviceId;
    private SharedPreferences mSharedPreferences;
    private final String TAG = AppLogDeviceIdAgent.class.getSimpleName();
    private final Object sLogConfigLock = new Object();
    private volatile boolean isLocking = false;


    private AppLogDeviceIdAgent() {

    }

    /**
     * The singleton is created lazily with double-checked locking on the class object.
     */
    public static AppLogDeviceIdAgent getInstance() {
        if (null == mAppLogDeviceIdAgent) {
            synchronized (AppLogDeviceIdAgent.class) {
                if (null == mAppLogDeviceIdAgent) {
                    mAppLogDeviceIdAgent = new AppLogDeviceIdAgent();
                }
            }
        }
        return mAppLogDeviceIdAgent;
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name,
     * which is the case for the main process. A null context gives false.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : info) {
            if (runningAppProcessInfo.pid == myPid && packageName
                    .equals(runningAppProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null until AppLogHelper's observer has called setDid.
     */
    public String getDid() {
        return mDeviceId;
    }

    public void setDid(String DID) {
        mDeviceId = DID;
    }

    /**
     * Left-pads with zeros to 15 characters; for example, "12345" runs the loop 15 - 5 = 10 times
     * and gives "000000000012345". Ids of 15 or more characters, and empty or null ids, come back
     * unchanged.
     */
    private static String fixDidLength(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            return deviceID;
        }
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < 15 - deviceID.length(); i++) {
            sBuilder.append("0");
        }
        return sBuilder + deviceID;
    }

    private void initDid(Context context) {
    }
}
