/*
 * Runs doInBackground on a shared worker thread and delivers its return value to onResult on the
 * main thread through a main-looper Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask2<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void postResult(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    /**
     * Static, so every task of every subclass shares one thread, and tasks run one at a time in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The default ignores the result.
     */
    protected void onResult(T result) {
    }

    protected abstract T doInBackground();

    public final void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from doInBackground is printed, and onResult is never called for
                // that task.
                try {
                    T t = doInBackground();
                    postResult(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
