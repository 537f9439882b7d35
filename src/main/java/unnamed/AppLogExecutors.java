package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>线程池容器</pre>
 * <pre>Work for unified management of thread pools</pre>
 */
public class AppLogExecutors {
    /**
     * <pre>Runtime.getRuntime().availableProcessors()</pre>
     */
    public static final int CPU_COUNT;
    /**
     * <pre>当 {@link #CPU_COUNT}不大于0时, 初始化为1, 避免异常</pre>
     * <pre>Initialized to 1 when {@link #CPU_COUNT} is not greater than 0, to avoid abnormality</pre>
     */
    public static final int SAFE_CPU_COUNT;
    /**
     * <pre>线程池的基本大小</pre>
     * <pre>The basic size of the thread pool</pre>
     */
    public static final int CORE_POOL_SIZE;
    /**
     * <pre>线程池最大数量</pre>
     * <pre>Maximum thread pool size</pre>
     */
    public static final int MAX_POOL_SIZE;
    /**
     * <pre>用于放置执行任务的阻塞队列</pre>
     * <pre>Blocking queue for placing execution tasks</pre>
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE;
    /**
     * <pre>用于设置创建线程的工厂</pre>
     * <pre>Factory for creating threads</pre>
     */
    private static final NamedThreadFactory THREAD_FACTORY;
    /**
     * <pre>由于超出线程范围和等待队列容量而使得执行被阻塞时所使用的策略</pre>
     * <pre>Strategy used to block execution when it goes out of thread range and waits for queue capacity</pre>
     */
    private static final RejectedExecutionHandler REJECTION_HANDLER;
    /**
     * <pre>单例线程池，核心线程数为 {@link #CORE_POOL_SIZE}</pre>
     * <pre>Singleton thread pool with {@link #CORE_POOL_SIZE} core threads</pre>
     */
    private static final LazyValue<AppLogThreadPoolExecutor> DEFAULT_POOL_HOLDER;

    /**
     * <pre>单例线程池，核心线程数为 1</pre>
     * <pre>Singleton thread pool with one core thread</pre>
     */
    private static final LazyValue<AppLogThreadPoolExecutor> SINGLE_POOL_HOLDER;

    static {
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        SAFE_CPU_COUNT = CPU_COUNT <= 0 ? 1 : CPU_COUNT;
        // Core size is clamp(cpus - 1, 2, 6) * 2, which is 2 to 12 threads; with 8 cpus it is 7 *
        // 2 = 14? No: min(7, 6) = 6, so 6 * 2 = 12.
        CORE_POOL_SIZE = Math.max(2, Math.min(SAFE_CPU_COUNT - 1, 6)) * 2;
        // With 12 core threads, max is 12 * 2 + 1 = 25.
        MAX_POOL_SIZE = CORE_POOL_SIZE * 2 + 1;
        // The queue has no bound, so the pool never grows past its core size and the rejection
        // handler runs only after shutdown.
        WORK_QUEUE = new LinkedBlockingQueue();
        THREAD_FACTORY = new NamedThreadFactory("AppLogDefaultExecutors");
        REJECTION_HANDLER = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable command, ThreadPoolExecutor executor) {
                // A rejected task runs on a new cached pool that is created and never shut down
                // for each rejection.
                Executors.newCachedThreadPool().execute(command);
            }
        };

        DEFAULT_POOL_HOLDER = new LazyValue<AppLogThreadPoolExecutor>() {
            @Override
            protected AppLogThreadPoolExecutor create(Object... args) {
                return createExecutor(args);
            }

            protected AppLogThreadPoolExecutor createExecutor(Object... args) {
                AppLogThreadPoolExecutor executor = new AppLogThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAX_POOL_SIZE,
                        30L,
                        TimeUnit.SECONDS,
                        WORK_QUEUE,
                        THREAD_FACTORY,
                        REJECTION_HANDLER);
                // Core threads are allowed to time out, so an idle pool shrinks to zero threads.
                executor.allowCoreThreadTimeOut(true);
                return executor;
            }
        };

        SINGLE_POOL_HOLDER = new LazyValue<AppLogThreadPoolExecutor>() {
            @Override
            protected AppLogThreadPoolExecutor create(Object... args) {
                return createExecutor(args);
            }

            protected AppLogThreadPoolExecutor createExecutor(Object... args) {
                // Both pools share one queue and one thread factory, so tasks from either may be
                // picked up by threads of either pool.
                AppLogThreadPoolExecutor executor = new AppLogThreadPoolExecutor(
                        1,
                        MAX_POOL_SIZE,
                        1L,
                        TimeUnit.SECONDS,
                        WORK_QUEUE,
                        THREAD_FACTORY,
                        REJECTION_HANDLER);
                executor.allowCoreThreadTimeOut(true);
                return executor;
            }
        };
    }

    /**
     * <pre>获取核心线程数为 1 的共享线程池</pre>
     * <pre>Gets the shared thread pool with one core thread</pre>
     */
    public static ExecutorService getDefaultExecutor() {
        // The single-core pool is returned, not the one named default.
        return SINGLE_POOL_HOLDER.get();
    }

    /**
     * <pre>
     * This class is thread factory which will bring us friendly thread name.
     * </pre>
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String threadTag) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = threadTag + "-"
                    + poolNumber.getAndIncrement()
                    + "-Thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads may inherit daemon status or priority from the creating thread, so both
            // are reset to fixed values.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
