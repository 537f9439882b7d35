/*
 * Reports or enforces that the caller is on the main looper's thread, caching that thread lazily;
 * racing first calls all store the same object.
 */
package com.mitara.notes.utils;

import android.os.Looper;

public class MainThreadUtils {

    private static volatile Thread mainThread;

    public static boolean isOnMainThread() {
        if (mainThread == null) {
            mainThread = Looper.getMainLooper().getThread();
        }
        return Thread.currentThread() == mainThread;
    }

    public static void ensureOnMainThread() {
        if (!isOnMainThread()) {
            throw new RuntimeException("Must be called on the UI thread");
        }
    }
}
