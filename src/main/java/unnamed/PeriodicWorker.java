package unnamed;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.common.utility.NetworkUtils;

import org.json.JSONException;

/**
 * <pre>周期事件发送器</pre>
 * <pre>The periodic event transmitter</pre>
 */
public abstract class PeriodicWorker {
    /**
     * <pre>失败后的重试间隔</pre>
     * <pre>Retry intervals after failures</pre>
     */
    static final long[] BACKOFF_DELAYS = new long[]{180000, 180000, 360000, 360000, 540000, 540000, 720000, 720000};

    /**
     * <pre>提供 AppLog 实例与上下文的运行环境</pre>
     * <pre>Runtime providing the AppLog instance and the context</pre>
     */
    protected final AppRuntime contextProvider;

    /**
     * <pre>当前间隔</pre>
     * <pre>The current delay</pre>
     */
    protected long delayMillis;

    /**
     * <pre>上次工作时间</pre>
     * <pre>The time of the previous work</pre>
     */
    private long lastWorkTime;

    /**
     * <pre>失败次数</pre>
     * <pre>The number of failures</pre>
     */
    private int failureCount;

    /**
     * <pre>立即运行标记</pre>
     * <pre>Flag to run immediately</pre>
     */
    volatile boolean runNow;

    /**
     * <pre>是否强制运行</pre>
     * <pre>Whether to force run</pre>
     */
    private boolean forceWork;

    public PeriodicWorker(AppRuntime contextProvider) {
        this.contextProvider = contextProvider;
    }

    public PeriodicWorker(AppRuntime contextProvider, long lastWorkTime) {
        this(contextProvider);
        this.lastWorkTime = lastWorkTime;
    }

    protected abstract boolean doWork(int tryCount) throws JSONException;

    protected abstract long getNextWorkTime();

    protected abstract boolean isNetworkRequired();

    protected abstract long[] getBackoffSchedule();

    /**
     * <pre>获取工作名字</pre>
     * <pre>Gets the name of the work</pre>
     */
    protected abstract String getWorkName();

    /**
     * <pre>任务是否待执行</pre>
     * <pre>Is the task to be executed</pre>
     */
    boolean shouldRun() {
        // The work runs unless the instance is in privacy mode, and forceWork overrides that flag.
        return !getAppLog().isPrivacyMode() || forceWork;
    }

    protected AppLogInstance getAppLog() {
        return contextProvider.getAppLog();
    }

    /**
     * <pre>计算下一次工作时间</pre>
     * <pre>Calculate the next work time</pre>
     */
    final long computeNextDelay(int tryCount) {
        // 计算下一次的工作时间
        // Calculate the next work time
        long next = computeDelay();
        // A due time now or in the past runs the work at once and returns its next due time.
        if (next <= System.currentTimeMillis()) {
            // 如果工作时间不晚于当前时间，则立即执行
            // If the work time is not later than the current time, run it immediately
            next = runWork(tryCount);
        }
        return next;
    }

    /**
     * <pre>计算下一次工作时间</pre>
     * <pre>Calculate the next work time</pre>
     */
    private long computeDelay() {
        long delay = getNextWorkTime();
        if (isNetworkRequired() && !NetworkUtils.isNetworkAvailable(contextProvider.getContext())) {
            // 本地无网络
            // No local network
            getAppLog().getLogger().info("checkWorkTime, " + getWorkName() + ", network not available");
            // With no network the normal interval is kept, and runNow stays set until a check
            // happens with network.
            contextProvider.getAppLog().getMonitor().record(com.bytedance.applog.monitor.MonitorKey.pack,
                    com.bytedance.applog.monitor.MonitorState.f_no_network, 1);
        } else if (runNow) {
            // 如果被标记为立即运行，立即执行
            // If marked to run now, the execution starts immediately
            lastWorkTime = 0;
            runNow = false;
            delay = 0;
        } else if (failureCount > 0) {
            // 如果之前有失败记录，使用重试间隔
            // Use the retry interval if there have been previous failures
            delay = getBackoffDelay(failureCount - 1);
        }

        // The result is an absolute time in milliseconds; when lastWorkTime is 0 and runNow was
        // set it is 0, which is always due.
        return lastWorkTime + delay;
    }

    /**
     * <pre>执行工作</pre>
     * <pre>The work</pre>
     */
    private synchronized long runWork(int tryCount) {
        boolean worked = false;
        try {
            worked = doWork(tryCount);
            lastWorkTime = System.currentTimeMillis();
            if (worked) {
                failureCount = 0;
            } else {
                // Each failure moves one step further along the backoff schedule.
                failureCount++;
            }
        } catch (Throwable th) {
            failureCount++;
            getAppLog().getLogger().error("work failed", th);
        } finally {
            // The work time is stamped even when doWork throws, so a failure waits a full backoff
            // before the next try.
            lastWorkTime = System.currentTimeMillis();
            getAppLog().getLogger().debug(getWorkName() + " worked:" + worked);
        }
        return computeDelay();
    }

    private long getBackoffDelay(int failureCount) {
        long[] backoffs = getBackoffSchedule();
        // The index wraps around, so the schedule repeats; with the default table the ninth
        // failure waits 180000 ms again.
        return backoffs[failureCount % backoffs.length];
    }

    /**
     * <pre>
     * 标记为立即运行，下一次计算时不等待间隔时间
     * Marks the work to run at the next check without waiting for the interval
     * </pre>
     */
    <T extends PeriodicWorker> T forceRun() {
        this.runNow = true;
        return (T) this;
    }
}
