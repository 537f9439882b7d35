/*
 * Looks up response interceptors by the integer error code they handle, in one static concurrent
 * map shared by every caller.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The response interceptors, by the error code they handle.
 */
public final class InterceptorRegistry {
    private static final Map<Integer, ResponseInterceptor> BY_CODE = new ConcurrentHashMap<>();

    private InterceptorRegistry() {
    }

    public static ResponseInterceptor get(int errorCode) {
        // Returns null when no interceptor is held for the code.
        return BY_CODE.get(errorCode);
    }

    public static Collection<ResponseInterceptor> getAll() {
        // A live view of the map's values, not a copy, so later changes to the map show through
        // it.
        return BY_CODE.values();
    }
}
