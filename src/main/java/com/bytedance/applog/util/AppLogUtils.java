/*
 * Helpers that fingerprint a config by the md5 of its JSON text, so a changed config can be told
 * from the kept one, and that create random event ids.
 */
package com.bytedance.applog.util;

import com.bytedance.common.utility.HashUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Hashes of applog configs, to tell a changed config from the kept one. */
public final class AppLogUtils {
    private AppLogUtils() {
    }

    /** The md5 of the config's JSON text; null for no config. */
    public static String hash(JSONObject config) {
        // The hash follows JSONObject.toString, so the same keys added in a different order can
        // give a different hash.
        return config == null ? null : HashUtils.md5(config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A new random id (events' local ids). */
    public static String newEventId() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Whether the config has the given hash (a missing config matches a missing hash). */
    public static boolean matchesHash(JSONObject config, String hash) {
        String own = hash(config);
        // Null on both sides counts as a match; a null config against a set hash, or a config
        // against a null hash, does not.
        return own == null ? hash == null : own.equals(hash);
    }
}
