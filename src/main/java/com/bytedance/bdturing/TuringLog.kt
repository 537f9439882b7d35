/*
 * Sends Android log output only when one private level reaches each method's threshold: debug at
 * 3, info at 4, warning at 5 and error at 6. A level above 6 counts as logging turned off.
 */
package com.bytedance.bdturing

import android.util.Log

object TuringLog {
    private var logLevel = 1

    @JvmStatic
    fun isLoggingOff(): Boolean {
        // RegionSettings also reads this to decide whether an unknown region throws.
        return logLevel > 6
    }

    @JvmStatic
    fun logInfo(tag: String?, msg: String?) {
        if (logLevel < 4) {
            return
        }
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun logWarning(tag: String?, msg: String?) {
        if (logLevel < 5) {
            return
        }
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun logError(tag: String?, msg: String?) {
        if (logLevel < 6) {
            return
        }
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun logDebug(tag: String?, msg: String?) {
        if (logLevel < 3) {
            return
        }
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun logException(e: Exception) {
        if (logLevel < 3) {
            return e.printStackTrace()
        }
    }
}
