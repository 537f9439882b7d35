/*
 * Interface that turns a Startable request into its submitted Task2.
 */
package unnamed;

/** Makes and submits the task that runs a request. */
public interface TaskFactory {
    Task2 create(Startable request);
}
