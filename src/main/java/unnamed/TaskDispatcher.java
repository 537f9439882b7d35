/*
 * Routes tasks to four lazily built thread pools and delays some of them through a main-thread
 * handler. enqueue sends sync-only tasks through a one-thread local pool, IMMEDIATE tasks to an
 * unbounded pool with no queue, and the rest to the normal pool, first waiting on the main looper
 * when the task has a positive delay. enqueueDownload uses the download pool the same way but has
 * no local route. Each accepted task gets a rising sequence number before dispatch. Pool sizes
 * come from RequestManager's ExecutorConfig when each pool is first needed.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.PriorityLevels.Priority;

class TaskDispatcher implements WeakHandler.IHandler {
    /**
     * Static, so sequence numbers rise across all enqueue calls on every instance, starting at 1.
     */
    private static AtomicInteger sequence = new AtomicInteger();
    private ThreadPoolExecutor normalExecutor;
    private ThreadPoolExecutor immediateExecutor;
    private ThreadPoolExecutor downloadExecutor;
    private ThreadPoolExecutor localExecutor;
    /**
     * Created at class load, which also creates the handler bound to the main looper.
     */
    static TaskDispatcher instance = new TaskDispatcher();
    private WeakHandler handler;

    private TaskDispatcher() {
        // Delayed messages are delivered on the main thread and handleMsg then submits the task,
        // so no pool thread sits waiting out a delay.
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    private static int nextSequence() {
        return sequence.incrementAndGet();
    }

    private ExecutorConfig getConfig() {
        return RequestManager.getConfig();
    }

    /**
     * Synchronized like the other pool getters so each pool is built once. Because the priority
     * queue is unbounded, the pool never starts threads beyond its core size (8 by default), and
     * extra tasks wait in the queue's natural order.
     */
    final synchronized ExecutorService getNormalExecutor() {
        if (normalExecutor == null) {
            normalExecutor = new ThreadPoolExecutor(getConfig().getApiCoreSize(),
                    getConfig().getApiMaxSize(),
                    getConfig().getApiKeepAlive(),
                    TimeUnit.SECONDS,
                    new PriorityBlockingQueue(),
                    new NamedThreadFactory("NetNormal"));
            normalExecutor.allowCoreThreadTimeOut(RequestManager.getConfig().isAllowCoreThreadTimeOut());
        }
        return normalExecutor;
    }

    /**
     * Lets a task sit in the local pool's priority queue, ordered by the task's own compareTo.
     * When the local thread runs the wrapper, it only rechecks cancellation and passes the task to
     * the immediate or normal pool, so the task body does not run on the local thread.
     */
    private PriorityRunnable wrap(Task task) {
        return new PriorityRunnable(task) {
            @Override
            public int compareTo(PriorityRunnable o) {
                if (task != null) {
                    return task.compareTo(o.task);
                }
                return 0;
            }

            @Override
            public void run() {
                if (!task.isCanceled()) {
                    if (task.getPriority() == Priority.IMMEDIATE) {
                        getImmediateExecutor().execute(task);
                    } else
                        getNormalExecutor().execute(task);
                }
            }
        };
    }

    /**
     * Uses the config's api executor when one was supplied. Otherwise a core of 0 with a
     * SynchronousQueue hands each task straight to an idle thread or a new one, and idle threads
     * exit after the immediate keep-alive.
     */
    final synchronized ExecutorService getImmediateExecutor() {
        if (immediateExecutor == null) {
            immediateExecutor = getConfig().getApiExecutor();
            if (immediateExecutor == null) {
                immediateExecutor = new ThreadPoolExecutor(
                        0,
                        Integer.MAX_VALUE,
                        getConfig().getImmediateKeepAlive(),
                        TimeUnit.SECONDS,
                        new SynchronousQueue(),
                        new NamedThreadFactory("NetImmediate"));
            }
        }
        return immediateExecutor;
    }

    private synchronized ExecutorService getDownloadExecutor() {
        if (downloadExecutor == null) {
            downloadExecutor = new ThreadPoolExecutor(getConfig().getDownloadCoreSize(),
                    getConfig().getDownloadMaxSize(),
                    getConfig().getDownloadKeepAlive(),
                    TimeUnit.SECONDS,
                    new PriorityBlockingQueue(),
                    new NamedThreadFactory("NetDownload"));
            downloadExecutor.allowCoreThreadTimeOut(RequestManager.getConfig().isAllowCoreThreadTimeOut());
        }


        return downloadExecutor;
    }

    /**
     * The config's download executor replaces this pool when set. The fallback has one thread and
     * a priority queue, so wrapped sync-only tasks are forwarded one at a time in priority order.
     */
    private synchronized ExecutorService getLocalExecutor() {
        if (localExecutor == null) {
            localExecutor = getConfig().getDownloadExecutor();
            if (localExecutor == null) {
                localExecutor = new ThreadPoolExecutor(1,
                        1,
                        getConfig().getImmediateKeepAlive(),
                        TimeUnit.SECONDS,
                        new PriorityBlockingQueue(),
                        new NamedThreadFactory("NetLocal"));
            }
        }
        return localExecutor;
    }


    /**
     * Null or cancelled tasks are dropped before a sequence number is taken.
     */
    void enqueueDownload(final Task task) {
        if (task != null && !task.isCanceled()) {
            task.setSequence(nextSequence());
            if (task.getPriority() == Priority.IMMEDIATE) {
                getImmediateExecutor().execute(task);
            } else {
                // A positive delay posts the task with what=1; handleMsg later submits it to the
                // immediate pool rather than the download pool.
                long delay = task.getDelay();
                if (delay > 0) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = task;
                    handler.sendMessageDelayed(msg, delay);
                } else {
                    getDownloadExecutor().execute(task);
                }
            }
        }
    }

    void enqueue(Task task) {
        if (task != null && !task.isCanceled()) {
            task.setSequence(nextSequence());
            // The sync-only check comes before the priority check, so a sync-only IMMEDIATE task
            // still passes through the local pool first.
            if (task.isSyncOnly()) {
                getLocalExecutor().execute(wrap(task));
            } else if (task.getPriority() == Priority.IMMEDIATE) {
                getImmediateExecutor().execute(task);
            } else {
                // A positive delay posts the task with what=0, which handleMsg later submits to
                // the normal pool.
                long delay = task.getDelay();
                if (delay > 0) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = task;
                    handler.sendMessageDelayed(msg, delay);
                } else {
                    getNormalExecutor().execute(task);
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null || !(msg.obj instanceof Runnable)) {
            return;
        }
        try {
            switch (msg.what) {
                case 0:
                    getNormalExecutor().execute((Runnable) msg.obj);
                    break;
                case 1:
                    getImmediateExecutor().execute((Runnable) msg.obj);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Names threads prefix#n, counting from 1 (e.g. NetNormal#1), and uses ApiExecutor when the
     * prefix is empty.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private String namePrefix = "ApiExecutor";

        NamedThreadFactory(String namePrefix) {
            if (!TextUtils.isEmpty(namePrefix)) {
                this.namePrefix = namePrefix;
            }
        }

        public Thread newThread(Runnable r) {
            final String threadSequence = namePrefix + "#" + threadCounter.getAndIncrement();
            Thread t = new Thread(r, threadSequence) {
                public void run() {
                    // Set inside run rather than at creation, so the background priority applies
                    // to the pool thread itself once it starts.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
            t.setDaemon(false);
            return t;
        }
    }

    /**
     * Base for the wrapper built in wrap(); holds the task that both the comparison and run use.
     */
    abstract class PriorityRunnable implements Comparable<PriorityRunnable>, Runnable {
        Task task;

        public PriorityRunnable(Task task) {
            this.task = task;
        }
    }

}
