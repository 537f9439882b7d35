/*
 * Public entry point that forwards tasks to the single TaskDispatcher and holds the process-wide
 * ExecutorConfig. The config is created lazily with fixed defaults: 8 core and 8 max threads for
 * both api and download, keep-alive 30 for api and 10 for the others, and core timeout on. Either
 * getConfig or a constructor can create it. TaskDispatcher reads it when building each pool, so it
 * governs only pools not yet created.
 */
package unnamed;

public class RequestManager implements TaskScheduler {

    private static volatile boolean allowCoreThreadTimeOut = true;
    private static volatile RequestManager instance;
    private static volatile ExecutorConfig config;

    public RequestManager() {
        this(8, 8);
    }

    /**
     * Both arguments are ignored; the constructor only installs the default config when none
     * exists yet.
     */
    @Deprecated
    public RequestManager(int coreSize, int maxSize) {
        if (config == null) {
            config = ExecutorConfig.builder().
                    apiThreadSize(8, 8)
                    .downloadThreadSize(8, 8)
                    .apiKeepAlive(30)
                    .immediateKeepAlive(10)
                    .downloadKeepAlive(10)
                    .allowCoreThreadTimeOut(true)
                    .build();
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single config.
     */
    public static synchronized ExecutorConfig getConfig() {
        if (config == null) {
            config = ExecutorConfig.builder().
                    apiThreadSize(8, 8)
                    .downloadThreadSize(8, 8)
                    .apiKeepAlive(30)
                    .immediateKeepAlive(10)
                    .downloadKeepAlive(10)
                    .allowCoreThreadTimeOut(true)
                    .build();
        }
        return config;
    }

    /**
     * Takes effect only on a config that already exists; a config built later by getConfig still
     * starts with the flag set to true.
     */
    public static synchronized void setAllowCoreThreadTimeOut(boolean allow) {
        allowCoreThreadTimeOut = allow;
        if (config != null) {
            config.setAllowCoreThreadTimeOut(allowCoreThreadTimeOut);
        }
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance.
     */
    @Deprecated
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null tasks are dropped silently; otherwise the choice of pool and delay is left to
     * TaskDispatcher.
     */
    public synchronized void enqueueDownload(BaseTask baseTask) {
        if (baseTask != null) {
            TaskDispatcher.instance.enqueueDownload(baseTask);
        }
    }

    @Override
    public synchronized void enqueueDownload(final Task task) {
        if (task != null) {
            TaskDispatcher.instance.enqueueDownload(task);
        }
    }

    /**
     * Same null filtering as the download path, but forwarded to the general enqueue route.
     */
    public synchronized void enqueue(BaseTask baseTask) {
        if (baseTask != null) {
            TaskDispatcher.instance.enqueue(baseTask);
        }
    }

    @Override
    public synchronized void enqueue(final Task task) {
        if (task != null) {
            TaskDispatcher.instance.enqueue(task);
        }
    }
}
