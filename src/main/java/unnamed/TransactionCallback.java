/*
 * Work passed to UserStore.execute; saveAccount makes its store changes in execute and leaves
 * onComplete empty.
 */
package unnamed;

public interface TransactionCallback {

    void execute();

    void onComplete();
}
