/*
 * Initialises the ALog logger once with the application context, a size cap on the log directory
 * and off-main-thread writes.
 */
package com.draberen.libcommon;

import android.content.Context;

import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;

public class LogInitializer {
    public static void initLogger(Context context) {
        ALog.init(new ALogConfig
                .Builder(context.getApplicationContext())
                .setMaxDirSize(10 * 1024 * 1024) // 日志落盘占用空间
                .setOffloadMainThreadWrite(true) // 主线程日志是否落盘
                .build());
        ALog.setDebug(false);  //如果为true也打印到logcat
    }
}
