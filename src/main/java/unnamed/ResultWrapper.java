/*
 * Pairs a callback with the result to post to it; both are fixed at construction.
 */
package unnamed;

public class ResultWrapper<T extends BaseResult> {
    public final Callback callback;
    public final T result;

    public ResultWrapper(Callback callback, T result) {
        this.callback = callback;
        this.result = result;
    }
}
