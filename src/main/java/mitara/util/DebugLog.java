/*
 * Both flags read ro.debuggable once at class load, so logDebug and logError write to logcat only
 * when that property equals 1.
 */
package mitara.util;

import android.os.SystemProperties;
import android.util.Log;

public class DebugLog {

    public static final boolean debuggable = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final boolean debugEnabled  = SystemProperties.getInt("ro.debuggable", 0) == 1;

    public static void logDebug(String tag,String msg){
		if(debugEnabled){
			Log.d(tag, msg);
		}
	}

    public static void logError(String tag,String msg){
		if(debugEnabled){
			Log.e(tag, msg);
		}
	}
}
