/*
 * Holds the thread counts, keep-alive times and core-timeout flag that TaskDispatcher uses to
 * build its pools, plus two optional ready-made executors that replace two of those pools. Values
 * go in through ExecutorConfigBuilder, whose setters validate their input. The private constructor
 * then copies only the positive values over the field defaults. After build, only the core-timeout
 * flag can change. TaskDispatcher reads the getters when it first needs each pool and passes the
 * keep-alive values as seconds.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorConfig {

    /**
     * These are the defaults kept whenever the builder leaves a value at zero; TaskDispatcher
     * sizes its normal pool from the api pair and its download pool from the download pair.
     */
    private int apiMaxSize = 8;
    private int downloadMaxSize = 8;
    private int apiCoreSize = 8;
    private int downloadCoreSize = 8;
    private long apiKeepAlive = 30;
    private long downloadKeepAlive = 10;
    private long immediateKeepAlive = 10;
    private boolean allowCoreThreadTimeOut = true;
    /**
     * Null unless the builder's override is set; when non-null, TaskDispatcher uses it as its
     * immediate pool instead of building one.
     */
    private ThreadPoolExecutor apiExecutor;
    /**
     * When non-null, TaskDispatcher uses this in place of its one-thread local pool.
     */
    private ThreadPoolExecutor downloadExecutor;


    /**
     * A builder field still at 0 means its setter was never called, so the >0 checks keep the
     * default; e.g. builder().apiKeepAlive(5).build() gives apiKeepAlive 5 but apiMaxSize 8. The
     * core-timeout flag is copied as-is because the builder starts it at true.
     */
    private ExecutorConfig(ExecutorConfigBuilder builder) {
        if (builder.apiExecutorOverride != null) {
            this.apiExecutor = builder.apiExecutorOverride;
        }
        if (builder.downloadExecutorOverride != null) {
            this.downloadExecutor = builder.downloadExecutorOverride;
        }
        if (builder.apiMaxSize > 0) {
            this.apiMaxSize = builder.apiMaxSize;
        }
        if (builder.downloadMaxSize > 0) {
            this.downloadMaxSize = builder.downloadMaxSize;
        }
        if (builder.apiCoreSize > 0) {
            this.apiCoreSize = builder.apiCoreSize;
        }
        if (builder.downloadCoreSize > 0) {
            this.downloadCoreSize = builder.downloadCoreSize;
        }
        if (builder.apiKeepAlive > 0) {
            this.apiKeepAlive = builder.apiKeepAlive;
        }
        if (builder.downloadKeepAlive > 0) {
            this.downloadKeepAlive = builder.downloadKeepAlive;
        }
        if (builder.immediateKeepAlive > 0) {
            this.immediateKeepAlive = builder.immediateKeepAlive;
        }
        this.allowCoreThreadTimeOut = builder.allowCoreThreadTimeOut;
    }

    public static ExecutorConfigBuilder builder() {
        return new ExecutorConfigBuilder();
    }

    public ThreadPoolExecutor getApiExecutor() {
        return apiExecutor;
    }

    /**
     * TaskDispatcher reads this flag only when it first creates the normal and download pools, so
     * a change after that does not reach pools already built.
     */
    public void setAllowCoreThreadTimeOut(boolean allowCoreThreadTimeOut) {
        this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
    }

    public ThreadPoolExecutor getDownloadExecutor() {
        return downloadExecutor;
    }

    public int getDownloadMaxSize() {
        return downloadMaxSize;
    }

    public int getApiMaxSize() {
        return apiMaxSize;
    }

    public int getApiCoreSize() {
        return apiCoreSize;
    }

    public int getDownloadCoreSize() {
        return downloadCoreSize;
    }

    public long getApiKeepAlive() {
        return apiKeepAlive;
    }

    public long getDownloadKeepAlive() {
        return downloadKeepAlive;
    }

    public boolean isAllowCoreThreadTimeOut() {
        return allowCoreThreadTimeOut;
    }

    public long getImmediateKeepAlive() {
        return immediateKeepAlive;
    }

    /**
     * All numeric fields start at 0, which the ExecutorConfig constructor treats as unset.
     */
    public static final class ExecutorConfigBuilder {
        private ThreadPoolExecutor downloadExecutorOverride;
        private ThreadPoolExecutor apiExecutorOverride;
        private int downloadMaxSize;
        private int apiMaxSize;
        private int apiCoreSize;
        private int downloadCoreSize;
        private long apiKeepAlive;
        private long downloadKeepAlive;
        private long immediateKeepAlive;
        private boolean allowCoreThreadTimeOut = true;

        /**
         * Rejects non-positive sizes and a core above max, so apiThreadSize(4, 2) throws while
         * apiThreadSize(2, 4) sets core 2 and max 4.
         */
        public ExecutorConfigBuilder apiThreadSize(int core, int max) {
            if (max <= 0 || core <= 0) {
                throw new IllegalArgumentException("Api thread size must set > 0.");
            }
            if (core > max) {
                throw new IllegalArgumentException(
                    "Core thread size must set less equal than Max thread size."
                );
            }
            this.apiMaxSize = max;
            this.apiCoreSize = core;
            return this;
        }

        /**
         * The check is made whatever the core-timeout flag is; TaskDispatcher later reads the
         * value as seconds.
         */
        public ExecutorConfigBuilder apiKeepAlive(long keepAlive) {
            if (keepAlive <= 0) {
                throw new IllegalArgumentException(
                    "Api keep alive time must set > 0 when allow core thread timeout."
                );
            }
            this.apiKeepAlive = keepAlive;
            return this;
        }

        public ExecutorConfigBuilder allowCoreThreadTimeOut(boolean allow) {
            this.allowCoreThreadTimeOut = allow;
            return this;
        }

        public ExecutorConfig build() {
            return new ExecutorConfig(this);
        }

        /**
         * Same rules as apiThreadSize, applied to the download pool.
         */
        public ExecutorConfigBuilder downloadThreadSize(int core, int max) {
            if (max <= 0 || core <= 0) {
                throw new IllegalArgumentException("Download thread size must set > 0.");
            }
            if (core > max) {
                throw new IllegalArgumentException(
                    "Core thread size must set less equal than Max thread size."
                );
            }
            this.downloadMaxSize = max;
            this.downloadCoreSize = core;
            return this;
        }

        public ExecutorConfigBuilder downloadKeepAlive(long keepAlive) {
            if (keepAlive <= 0) {
                throw new IllegalArgumentException(
                    "Download keep alive time must set > 0 when allow core thread timeout."
                );
            }
            this.downloadKeepAlive = keepAlive;
            return this;
        }

        /**
         * TaskDispatcher gives this keep-alive to both its immediate pool and its local pool.
         */
        public ExecutorConfigBuilder immediateKeepAlive(long keepAlive) {
            if (keepAlive <= 0) {
                throw new IllegalArgumentException(
                    "Immediate keep alive time must set > 0 when allow core thread timeout."
                );
            }
            this.immediateKeepAlive = keepAlive;
            return this;
        }
    }
}
