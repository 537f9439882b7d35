/*
 * Holds a single process-wide DelayHook, which the host sets through register.
 */
package com.bytedance.retrofit2;

/**
 * Registry of the request delay hook the network stack asks before sending a request.
 */
public final class RequestDelayRegistry {
    /**
     * Volatile so a hook registered on one thread is seen by requests on other threads without
     * locking; registering null clears it.
     */
    private static volatile DelayHook hook;

    private RequestDelayRegistry() {
    }

    /** Request delay hook. */
    public interface DelayHook {
        /** Whether delaying is on. */
        boolean isDelayEnabled();

        /** Whether the request with this path is delayed. */
        boolean shouldDelay(String path);

        /** Records the request path and returns its delay in milliseconds. */
        int getDelayMs(String uri);

        /** The dispatch route for host and path. */
        int resolveRoute(String host, String path);

        /** Whether url dispatch is on. */
        boolean isUrlDispatchEnabled();
    }

    /** Registers the hook; the last one registered wins. */
    public static void register(DelayHook delayHook) {
        hook = delayHook;
    }
}
