/*
 * Lets a task hand itself to TaskRunner through submit instead of running inline.
 */
package unnamed;

/** A runnable that submits itself to the account SDK's threads. */
public abstract class AbstractTask implements Runnable {
    public void submit() {
        TaskRunner.execute(this);
    }
}
