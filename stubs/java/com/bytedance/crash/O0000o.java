package com.bytedance.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Stand-in for the crash SDK entry point (com.bytedance.crash, no public artifact): init keeps the
 * context and the params callback, start installs an uncaught-exception handler that writes the
 * crash with the app's params to files/crash/ and then hands over to the previous handler.
 */
public final class O0000o {
    private static Context context;
    private static O0000Oo0 params;
    private static boolean started;

    /** init(context, common params). */
    public static synchronized void O000000o(Context ctx, O0000Oo0 commonParams) {
        context = ctx.getApplicationContext();
        params = commonParams;
    }

    /** start: captures uncaught exceptions from now on. */
    public static synchronized void O00000Oo() {
        if (started || context == null) {
            return;
        }
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            write(t, e);
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }

    /** Directory the crash files go to. */
    public static File crashDir() {
        return new File(context.getFilesDir(), "crash");
    }

    static void write(Thread t, Throwable e) {
        File dir = crashDir();
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
            Map<String, Object> common = params.O000000o();
            out.println("params=" + common + " did=" + params.O00000Oo() + " thread=" + t.getName());
            e.printStackTrace(out);
        } catch (Exception ignored) {
        }
    }

    /** registerSdk(sdk id, version), called by reflection from applog's CrashRegistrar. */
    public void registerSdk(int sdkId, String version) {
    }
}
