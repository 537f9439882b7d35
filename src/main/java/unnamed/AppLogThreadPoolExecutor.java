/*
 * A ThreadPoolExecutor that logs, under the AppLog tag, any exception a task throws.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The event SDK's thread pool: a plain ThreadPoolExecutor that logs a task's uncaught failure
 * instead of letting it end silently.
 */
public class AppLogThreadPoolExecutor extends ThreadPoolExecutor {
    public AppLogThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
            ThreadFactory factory, RejectedExecutionHandler handler) {
        super(core, max, keepAlive, unit, queue, factory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // t is set only for tasks run through execute; a task given to submit keeps its exception
        // in the Future, so nothing is logged for it.
        super.afterExecute(r, t);
        if (t != null) {
            Log.e("AppLog", "task failed", t);
        }
    }
}
