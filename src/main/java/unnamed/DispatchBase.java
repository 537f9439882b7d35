/*
 * Base class for url dispatchers. Subclasses map a Uri to the url that is sent and say whether
 * dispatch is on; the strategy is fixed at construction.
 */
package unnamed;

import android.net.Uri;

/**
 * A url dispatcher: turns a request Uri into the url actually sent, under one strategy.
 */
public abstract class DispatchBase {
    private final DispatchStrategy strategy;

    protected DispatchBase(DispatchStrategy strategy) {
        this.strategy = strategy;
    }

    public DispatchStrategy getStrategy() {
        return strategy;
    }

    public abstract String toUrlString(Uri uri);

    public abstract boolean isDispatchEnabled();
}
