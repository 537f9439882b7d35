package unnamed;

/**
 * Holder that creates its value once under double-checked locking. args reach create only on the
 * first successful call, and a null result is retried on the next get.
 */
public abstract class LazyValue<T> {

    private volatile T value;

    public final T get(Object... args) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(args);
                }
            }
        }
        return value;
    }

    protected abstract T create(Object... args);
}
