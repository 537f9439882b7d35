package com.ss.android.agilelogger;

/**
 * Stand-in for the native file logger (com.ss.android.agilelogger, no public artifact): init sets
 * up the log directory (alog/ under the app's files dir) the native side would write to.
 */
public final class ALog {
    private static ALogConfig config;
    private static boolean debug;

    public static synchronized void init(ALogConfig c) {
        config = c;
        c.dir.mkdirs();
    }

    public static void setDebug(boolean on) {
        debug = on;
    }
}
