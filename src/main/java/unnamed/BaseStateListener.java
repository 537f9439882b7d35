/*
 * Abstract base for state listeners that hold a typed configuration and pass connection results to
 * a callback.
 */
package unnamed;

import android.os.Handler;

public abstract class BaseStateListener<T extends ConfigTemplate> implements StateListener {

    protected T config;

    public BaseStateListener(T config) {
        this.config = config;
    }

    /**
     * Subclasses decide how to notify the callback, with the main-thread handler available for
     * posting.
     */
    public abstract void dispatch(ConnectCallback callback, Handler mainThreadHandler);
}
