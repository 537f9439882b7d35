package com.bytedance.librarian;

import android.content.Context;

/**
 * Load native libraries
 */
public class NativeLibrarian {
    private static final Object lock = new Object();

    static volatile String libraryVersion = null;

    static LibrarianHook hook = null;

    static Context appContext = null;

    /**
     * Load a native library
     *
     * @param libraryName library name without the `lib` prefix or `.so` suffix
     */
    public static void load(String libraryName, Context context) {
        doLoad(libraryName, false, true, context);
    }

    /**
     * Only the first non-null context is stored, and only when trySoMapping is set; later calls
     * never replace it.
     */
    private static void doLoad(String libraryName, boolean isAbsolutePath, boolean trySoMapping, Context context) {
        if (trySoMapping) {
            if (appContext == null) {
                appContext = context;
            }
        }
        // Prefer the installed loader, then the hook, then the system default
        NativeLoader loader = NativeLoader.instance;
        // NativeLoader.instance is read once into a local so a concurrent change cannot switch
        // loaders between the null check and the call.
        if (loader != null) {
            loader.loadNative(libraryName, isAbsolutePath);
        } else {
            // The hook is read into a local for the same reason; isAbsolutePath is not passed on
            // past the installed loader.
            LibrarianHook userHook = hook;
            if (userHook != null) {
                userHook.loadLibrary(libraryName);
            } else {
                System.loadLibrary(libraryName);
            }
        }
    }

}
