/*
 * Gives default logging and loading behaviour that subclasses can override. Messages go to
 * Android's Log under the "librarian" tag, and loads go to System.
 */
package com.bytedance.librarian;

import android.util.Log;

/**
 * Overridable hooks for logging and library loading.
 */
public class LibrarianHook {

    protected void logDebug(String message) {
        Log.d("librarian", message);
    }

    protected void logWarning(String message) {
        Log.w("librarian", message);
    }

    protected void logWarningWithCause(String message, Throwable cause) {
        Log.w("librarian", message, cause);
    }

    /**
     * Takes a bare library name that the platform resolves to a file.
     */
    protected void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    /**
     * Takes a full file path instead of a name.
     */
    protected void loadAbsolute(String path) {
        System.load(path);
    }
}
