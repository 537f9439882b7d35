/*
 * Abstract loader hook; the single installed loader lives in a volatile static field, which is
 * null until assigned.
 */
package com.bytedance.librarian;

/**
 * Installable native-library loader; NativeLibrarian prefers it over the hook and System.loadLibrary.
 */
public abstract class NativeLoader {
    public static volatile NativeLoader instance;

    public abstract void loadNative(String libraryName, boolean isAbsolutePath);
}
