/*
 * Logging sink with five severity levels, each taking a message and a throwable.
 */
package com.bytedance.bdinstall;

public interface Logger3 {

    void logVerbose(String msg, Throwable e);

    void logDebug(String msg, Throwable e);

    void logInfo(String msg, Throwable e);

    void logWarn(String msg, Throwable e);

    void logError(String msg, Throwable e);
}
