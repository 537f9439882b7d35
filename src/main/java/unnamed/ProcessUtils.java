/*
 * Identifies the current process and reports OS traits. getProcessName finds the process name in
 * the ActivityManager list of running processes, falls back to reading /proc/<pid>/cmdline, and
 * caches the result in a static field. isMainProcess compares that name with the package name.
 * Other helpers check the SDK level, the app's target SDK and whether a package is installed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class ProcessUtils {

    public static String pushProcessSuffix = ":push";

    public static boolean mainProcessFlag;

    private static String cachedProcessNameAlt;
    public static boolean alternateFlag;

    private static String cachedProcessName;
    private static boolean cacheEnabled = true;

    /** Whether the OS keeps apps to scoped storage (Android 10 on). */
    public static boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    /** Whether the app is held to scoped storage: it targets Android 10 or later. */
    public static boolean isEnabled(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.Q;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean ret = false;
        // A null context or an empty name returns false, and any exception from the lookup,
        // including an unknown package, also yields false.
        if (context != null && !StringUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                if (packageManager.getPackageInfo(packageName, 16777216) != null) {
                    ret = true;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return ret;
    }

    public static boolean isMainProcess(Context context) {
        String processName = ProcessUtils.getProcessName(context);
        boolean ret = false;
        // A name with a colon, such as "com.example:push", is a secondary process; only an exact
        // match with the package name counts as main, and a null name gives false.
        if (processName != null && processName.contains(":")) {
            ret = false;
        } else if (processName != null && processName.equals(context.getPackageName())) {
            ret = true;
        }
        return ret;
    }

    public static String getProcessName(Context context) {
        // Only a non-empty cached name short-circuits, so a null from a failed lookup is retried
        // on the next call.
        boolean isEmpty = StringUtils.isEmpty(cachedProcessName);
        String key = "Process";
        if (!isEmpty) {
            return ProcessUtils.cachedProcessName;
        }
        try {
            int pid = Process.myPid();
            // The cache is filled from the entry whose pid matches this process; exceptions from
            // the lookup fall through to the /proc read.
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == pid) {
                    if (Logger.debug()) {
                        Logger.d(key, "processName = " + runningAppProcessInfo.processName);
                    }
                    ProcessUtils.cachedProcessName = runningAppProcessInfo.processName;
                    return ProcessUtils.cachedProcessName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback result is cached even when it is null.
        ProcessUtils.cachedProcessName = ProcessUtils.readProcessNameFromProc();
        return ProcessUtils.cachedProcessName;
    }

    private static String readProcessNameFromProc() {
        String tag = "Process";
        BufferedReader bufferedReader = null;
        String processName;
        try {
            // ISO-8859-1 maps each byte to one char, so the name's bytes come through unchanged.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + Process.myPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                int read = bufferedReader.read();
                // cmdline separates arguments with NUL bytes, so stopping at 0 or at end of file
                // keeps only the first argument, the process name.
                if (read <= 0) {
                    break;
                }
                stringBuilder.append((char) read);
            }
            if (Logger.debug()) {
                Logger.d(tag, "get processName = " + stringBuilder.toString());
            }
            processName = stringBuilder.toString();
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
            // Any failure closes the reader if it was opened and returns null.
            return null;
        }
        try {
            bufferedReader.close();
        } catch (Exception e) {
        }
        return processName;
    }
}
