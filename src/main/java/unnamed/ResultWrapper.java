package unnamed;

/**
 * Pairs a result with the callback that should receive it. The callback may be null after detach.
 */
public class ResultWrapper<T extends BaseResult> {
    public final ResultCallback callback;
    public final T result;

    public ResultWrapper(ResultCallback callback, T result) {
        this.callback = callback;
        this.result = result;
    }
}
