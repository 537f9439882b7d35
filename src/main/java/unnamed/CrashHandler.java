/*
 * Installs a process-wide uncaught-exception handler that first notifies each registered
 * CrashListener, then passes the crash to the default handler set before it, or ends the process
 * if there was none.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.CopyOnWriteArraySet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final static LazyValue<CrashHandler> instanceHolder = new LazyValue<CrashHandler>() {
        @Override
        protected CrashHandler create(Object... args) {
            return new CrashHandler();
        }
    };

    private final CopyOnWriteArraySet<CrashListener> listeners = new CopyOnWriteArraySet<>();
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The earlier default handler must be captured before this instance replaces it, or the chain
     * is lost.
     */
    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        return instanceHolder.get();
    }

    public void addListener(CrashListener listener) {
        listeners.add(listener);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Listeners run before the default handler, in the order they were added; adding the same
        // listener twice has no effect.
        for (CrashListener l : listeners) {
            l.onUncaughtException(t, e);
        }
        handleDefault(t, e);
    }

    private void handleDefault(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                //无默认处理器时手动结束进程
                Process.killProcess(Process.myPid());
                System.exit(10);
            } catch (Throwable ignored) {}
        }
    }
}
