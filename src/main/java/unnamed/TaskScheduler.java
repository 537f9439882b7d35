package unnamed;

/**
 * Notified when a Task starts and when it finishes running.
 */
public interface TaskScheduler {
    void onTaskStarted(Task task);

    void onTaskFinished(Task task);
}
