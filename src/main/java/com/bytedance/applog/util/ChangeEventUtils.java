/*
 * Process-wide maps keyed by app id that remember, for each instance, the last background flag and
 * the last source page reported. A later write overwrites an earlier one, and reading never clears
 * an entry.
 */
package com.bytedance.applog.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's state as each instance last heard it: whether it came back from the background, and
 * the page it came from. The header of the next upload carries it.
 */
public final class ChangeEventUtils {
    private static final Map<String, Boolean> fromBackground = new ConcurrentHashMap<>();
    private static final Map<String, String> fromPage = new ConcurrentHashMap<>();

    private ChangeEventUtils() {
    }

    public static void updateBackgroundState(String appId, boolean enterFromBackground, Context context) {
        fromBackground.put(appId, enterFromBackground);
    }

    public static void updateFromPage(String appId, String page) {
        fromPage.put(appId, page);
    }

    public static boolean isFromBackground(String appId) {
        // An app id that was never updated reads as not from background, because a missing entry
        // is not Boolean.TRUE.
        return Boolean.TRUE.equals(fromBackground.get(appId));
    }

    public static String getFromPage(String appId) {
        // Null for an app id that has had no page reported yet.
        return fromPage.get(appId);
    }
}
