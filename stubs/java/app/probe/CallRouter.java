package app.probe;

/**
 * Stand-in for the security SDK's (app.probe, native, no public artifact) router of native calls to
 * Java handlers.
 */
public final class CallRouter {
    private CallRouter() {
    }

    public abstract static class CallHandler {
        /** Calls no subclass serves end here, unanswered. */
        public Object dispatch(int type, int i, long l, String s, Object value) throws Throwable {
            return null;
        }
    }
}
