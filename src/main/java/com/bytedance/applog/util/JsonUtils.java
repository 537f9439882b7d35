/*
 * Shallow JSON copy helpers, so a caller can change a copy without touching the source object.
 */
package com.bytedance.applog.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** A copy of the object (top-level keys), or null when it cannot be copied. */
    public static JSONObject copy(JSONObject src) {
        if (src == null) {
            return null;
        }
        JSONObject copy = new JSONObject();
        try {
            for (java.util.Iterator<String> it = src.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values are shared, not cloned: a nested object is the same instance in both the
                // source and the copy.
                copy.put(key, src.opt(key));
            }
            return copy;
        } catch (Throwable e) {
            return null;
        }
    }

    /** A copy of the object (a new one when null) with key set to value. */
    public static JSONObject put(JSONObject src, String key, Object value) {
        JSONObject copy = src == null ? new JSONObject() : copy(src);
        try {
            // A JSONException, such as one for a non-finite number, leaves the copy without the
            // key instead of failing.
            copy.put(key, value);
        } catch (JSONException ignored) {
        }
        return copy;
    }
}
