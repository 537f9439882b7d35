/*
 * A process-wide singleton that keeps one string in a private SharedPreferences file, so the
 * string survives restarts. Callers read it with getContextInfos and replace it with put.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the ctx_infos string the settings server hands out; it is sent back with the next request.
 */
public class ContextInfoStore {
    private static volatile ContextInfoStore instance;
    private final SharedPreferences prefs;

    private ContextInfoStore(Context context) {
        prefs = context.getSharedPreferences("settings_ctx_info", Context.MODE_PRIVATE);
    }

    public static ContextInfoStore getInstance(Context context) {
        // Double-checked locking on the volatile field builds the store only once. The context
        // passed by the first caller is the one whose preferences are kept.
        if (instance == null) {
            synchronized (ContextInfoStore.class) {
                if (instance == null) {
                    instance = new ContextInfoStore(context);
                }
            }
        }
        return instance;
    }

    public String getContextInfos() {
        // Returns an empty string, not null, before anything has been stored.
        return prefs.getString("ctx_infos", "");
    }

    /** Empty values leave the kept string as it is. */
    public void put(String ctxInfos) {
        if (!TextUtils.isEmpty(ctxInfos)) {
            // apply writes to disk in the background, but the new value is visible to the next
            // getContextInfos at once.
            prefs.edit().putString("ctx_infos", ctxInfos).apply();
        }
    }
}
