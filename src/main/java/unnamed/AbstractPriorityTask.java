/*
 * Base for named tasks that carry a priority, defaulting to NORMAL when none is given.
 */
package unnamed;

public abstract class AbstractPriorityTask extends BaseTask {
    protected AbstractPriorityTask(String name, PriorityLevels.Priority priority) {
        super(name, priority);
    }

    protected AbstractPriorityTask(String name) {
        this(name, PriorityLevels.Priority.NORMAL);
    }
}
