package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared task state. started guards the single enqueue in BaseTask.execute, PriorityTask checks
 * canceled before running, and sequence breaks ties between equal priorities.
 */
public abstract class Task implements PriorityLevels, Comparable<PriorityLevels>, Runnable {

    // 是否被执行过
    protected final AtomicBoolean started = new AtomicBoolean(false);
    // 是否被取消过
    protected final AtomicBoolean canceled = new AtomicBoolean(false);
    // 优先级
    protected int priorityRank = 0;
    protected int sequence;

    public Task setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    @Deprecated
    public boolean isLegacy() {
        return false;
    }

    public boolean isSyncOnly() {
        return false;
    }

    public boolean isCanceled() {
        return this.canceled.get();
    }

    public int getPriorityRank() {
        return this.priorityRank;
    }

    /** Milliseconds to wait before the task is run; 0 runs it as soon as a thread is free. */
    public long getDelay() {
        return 0;
    }
}
