/*
 * Each submit starts a new thread that calls run, so submitting twice runs the work twice at the
 * same time.
 */
package unnamed;

/** A piece of work run once on its own thread, which carries the task's name. */
public abstract class NamedTask implements Runnable {
    private final String name;

    protected NamedTask(String name) {
        this.name = name;
    }

    public void submit() {
        new Thread(this, name).start();
    }
}
