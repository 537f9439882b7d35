/*
 * Holds the attached request in detachable; deliver passes each result straight to dispatch on the
 * calling thread.
 */
package unnamed;

/**
 * Receives an account request's result on the main thread; the request can detach from it.
 */
public abstract class Callback<T> {
    public Detachable detachable;

    public void attach(Detachable request) {
        detachable = request;
    }

    public void deliver(T result) {
        dispatch(result);
    }

    public abstract void dispatch(T result);
}
