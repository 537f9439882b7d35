/*
 * Holds at most one cached error and hands out its code and message as a Pair, or null when none
 * is cached.
 */
package unnamed;

import android.util.Pair;

class ErrorCache {

    static class CachedError {
        String message;
        int code;
    }

    private CachedError mCache;

    private static volatile ErrorCache sInstance;

    static ErrorCache getInstance() {
        return sInstance;
    }

    public Pair<Integer, String> getErrorPair() {
        if (mCache != null) {
            return new Pair<>(mCache.code, mCache.message);
        }
        mCache = null;
        return null;
    }
}
