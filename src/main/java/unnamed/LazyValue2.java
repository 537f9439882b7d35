/*
 * Builds a value on the first get with double-checked locking and returns the same instance after
 * that.
 */
package unnamed;

public abstract class LazyValue2<T> {
    private volatile T value;

    protected abstract T create(Object... params);

    public final T get(Object... params) {
        // The params of later calls are ignored once a value exists; a null from create is not
        // kept, so create runs again next time.
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(params);
                }
            }
        }
        return value;
    }
}
