package unnamed;

/**
 * Takes tasks to run: API tasks and download tasks.
 */
public interface TaskScheduler {
    void enqueue(Task task);

    void enqueueDownload(Task task);
}
