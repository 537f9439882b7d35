/*
 * A single no-argument start method with no result and no checked exceptions.
 */
package unnamed;

/** Work a task runs. */
public interface Startable {
    void start();
}
