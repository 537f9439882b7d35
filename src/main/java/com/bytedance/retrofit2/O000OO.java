package com.bytedance.retrofit2;

/**
 * Registry of the request delay hook the network stack asks before sending a request.
 */
public final class O000OO {
    private static volatile O000000o hook;

    private O000OO() {
    }

    /** Request delay hook. */
    public interface O000000o {
        /** Whether delaying is on. */
        boolean O000000o();

        /** Whether the request with this path is delayed. */
        boolean O00000Oo(String path);

        /** Records the request path and returns its delay in milliseconds. */
        int O000000o(String uri);

        /** The dispatch route for host and path. */
        int O000000o(String host, String path);

        /** Whether url dispatch is on. */
        boolean O00000Oo();
    }

    /** Registers the hook; the last one registered wins. */
    public static void O000000o(O000000o delayHook) {
        hook = delayHook;
    }
}
