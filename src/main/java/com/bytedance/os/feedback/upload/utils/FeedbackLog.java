/*
 * Thin wrappers over android.util.Log that prefix each tag with "FeedbackSDK_". Info passes
 * through String.valueOf, so null prints "null", and the two-argument forms pass no throwable.
 */
package com.bytedance.os.feedback.upload.utils;

import android.util.Log;

public class FeedbackLog {

    public static void error(String TAG, Object info) {
        error(TAG, String.valueOf(info), null);
    }

    public static void error(String TAG, Object info, Throwable th) {
        Log.e("FeedbackSDK_" + TAG, String.valueOf(info), th);
    }

    public static void debug(String TAG, Object info, Throwable th) {
        Log.d("FeedbackSDK_" + TAG, String.valueOf(info), th);
    }

    public static void debug(String TAG, Object info) {
        debug(TAG, String.valueOf(info), null);
    }
}
