/*
 * Runs a task on a new thread per call, printing and swallowing any Throwable so a failure does
 * not reach the thread's uncaught-exception handler.
 */
package unnamed;

public class AsyncRunner {
    public static void runInBackground(final Runnable asyncCall) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    asyncCall.run();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
        // There is no pooling or join, and callers get no result or completion signal.
        Thread th = new Thread(wrapper);
        th.start();
    }
}
