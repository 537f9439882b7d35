package unnamed;

/**
 * Base for tasks built with a name and priority; defaults to NORMAL.
 */
public abstract class AbstractPriorityTask extends BaseTask {
    protected AbstractPriorityTask(String str, PriorityLevels.Priority priority) {
        super(str, priority);
    }

    protected AbstractPriorityTask(String str) {
        this(str, PriorityLevels.Priority.NORMAL);
    }
}
