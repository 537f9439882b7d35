/*
 * Declares one method that loads a library given its name.
 */
package com.bytedance.android.alog;

/**
 * 加载so库接口
 */
public interface LibraryLoader {
    void loadLibrary(String library);
}
