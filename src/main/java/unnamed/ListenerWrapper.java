/*
 * Holds a listener given at construction for subclasses; getListener returns null when none was
 * given.
 */
package unnamed;

/**
 * An event-bus listener for EVENT that passes the events on to a wrapped listener L (which may be
 * absent).
 */
public abstract class ListenerWrapper<EVENT, L> {
    private final L listener;

    protected ListenerWrapper(L listener) {
        this.listener = listener;
    }

    public L getListener() {
        return listener;
    }
}
