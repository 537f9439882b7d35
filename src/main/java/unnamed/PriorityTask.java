/*
 * Wraps a Runnable as a Task with a priority, a rank and a sequence, so it can be sorted and run
 * unless cancelled. Sorting puts higher priorities first and, for equal priorities, lower sequence
 * numbers first; a null priority counts as NORMAL. run skips the Runnable when it is null or the
 * task has been cancelled.
 */
package unnamed;

import com.bytedance.common.utility.StringUtils;

public class PriorityTask extends Task {

    //---------------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------------

    // 优先级
    private final Priority priority;

    // 任务名
    private final String name;

    // Runnable任务
    private final Runnable runnable;

    private final boolean cancellable;

    //---------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------

    /**
     * 构造函数
     *
     * @param name     任务名
     * @param priority 优先级
     * @param runnable 任务方法
     */
    public PriorityTask(String name, Priority priority, int priorityRank, Runnable runnable, boolean cancellable) {
        this.priority = priority;

        // 默认任务名
        if (StringUtils.isEmpty(name)) {
            name = this.getClass().getSimpleName();
        }
        // priorityRank goes into the inherited field read by getPriorityRank. It plays no part in
        // compareByPriority.
        this.priorityRank = priorityRank;
        this.name = name;
        this.runnable = runnable;
        this.cancellable = cancellable;
    }

    //---------------------------------------------------------------------------
    // Methods (Comparable)
    //---------------------------------------------------------------------------

    // 按照优先级比较
    public int compareByPriority(PriorityLevels other) {
        Priority p0 = this.getPriority();
        Priority p1 = other.getPriority();

        // 优先级为空赋予默认值
        if (p0 == null) {
            p0 = Priority.NORMAL;
        }
        if (p1 == null) {
            p1 = Priority.NORMAL;
        }

        // 优先级相同时对比Sequence
        if (p0 == p1) {
            // Negative means this task sorts first: sequences 3 and 7 give -4. For different
            // priorities the result reverses the ordinals, so this IMMEDIATE (3) against NORMAL
            // (1) gives 1 - 3 = -2.
            return this.getSequence() - other.getSequence();
        }

        // 优先级不同，对比优先级
        return p1.ordinal() - p0.ordinal();
    }

    //---------------------------------------------------------------------------
    // Methods (Task)
    //---------------------------------------------------------------------------

    // 设置Sequence
    public PriorityTask withSequence(int sequence) {
        // Returns this so it can be chained after the constructor; setSequence delegates here.
        this.sequence = sequence;
        return this;
    }

    // 返回优先级
    @Override
    public Priority getPriority() {
        return this.priority;
    }

    // 返回Sequence
    @Override
    public int getSequence() {
        return this.sequence;
    }

    // 设置Sequence
    @Override
    public Task setSequence(int sequence) {
        return withSequence(sequence);
    }

    // 按照优先级比较
    @Override
    public int compareTo(PriorityLevels another) {
        return compareByPriority(another);
    }

    //---------------------------------------------------------------------------
    // Methods (Runnable)
    //---------------------------------------------------------------------------

    // 执行任务
    @Override
    public void run() {
        // Cancellation is checked only before starting; a task cancelled while running is not
        // interrupted.
        if (this.runnable != null && !isCanceled()) {
            this.runnable.run();
        }
    }
}
