/*
 * Base for tasks that sort by priority and then by sequence, and that hand themselves to the
 * shared RequestManager once. execute acts only on its first call. It fetches the manager lazily
 * into a static field shared by all subclasses. It sends the task to the download queue when
 * isSerial is true, otherwise to the normal queue. run does nothing here, so subclasses supply the
 * work by overriding it.
 */
package unnamed;

import com.bytedance.common.utility.StringUtils;

public abstract class BaseTask extends Task {

    protected static RequestManager sTaskManager;

    // 优先级
    protected final Priority priority;
    // 任务名称
    private final String name;

    protected BaseTask(String name, Priority priority) {
        this.priority = priority;

        // 默认任务名
        if (StringUtils.isEmpty(name)) {
            name = this.getClass().getSimpleName();
        }
        this.name = name;
    }

    /**
     * Negative means this task sorts first. A null priority counts as NORMAL, and the higher
     * priority wins: this HIGH (2) against LOW (0) gives 0 - 2 = -2. Equal priorities fall back to
     * ascending sequence.
     */
    public int compareByPriority(PriorityLevels paramPriorityLevels) {
        Priority priority1 = getPriority();
        Priority priority2 = paramPriorityLevels.getPriority();
        if (priority1 == null) {
            priority1 = Priority.NORMAL;
        }
        if (priority2 == null) {
            priority2 = Priority.NORMAL;
        }
        if (priority1 == priority2) {
            return getSequence() - paramPriorityLevels.getSequence();
        }
        return priority2.ordinal() - priority1.ordinal();
    }


    @Override
    public PriorityLevels.Priority getPriority() {
        return priority;
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }

    public boolean isSerial() {
        return false;
    }

    @Override
    public void run() {
    }

    public final void execute() {
        // compareAndSet lets only the first execute call enqueue, even when several threads call
        // it at once.
        if (super.started.compareAndSet(false, true)) {
            if (sTaskManager == null) {
                sTaskManager = RequestManager.getInstance();
            }

            if (isSerial()) {
                sTaskManager.enqueueDownload(this);
            } else {
                sTaskManager.enqueue(this);
            }
        }
    }

    @Override
    public int compareTo(PriorityLevels another) {
        return compareByPriority(another);
    }
}
