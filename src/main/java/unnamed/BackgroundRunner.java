/*
 * Fire-and-forget helper that starts one new, unmanaged thread per call, with no pooling, no
 * handle returned and no way to join or cancel it.
 */
package unnamed;

public class BackgroundRunner {
    // Runs the task on a new thread; any throwable it raises is only printed
    public static void runInBackground(final Runnable runnable) { 
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        final Thread thread = new Thread(r);
        thread.start();
    }
}
