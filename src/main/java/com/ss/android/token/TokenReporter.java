/*
 * Turns token events into log lines through TokenManager, passing the numeric level 3, 5 or 6 per
 * kind of event, or logInfo for logins, updates and requests; exceptions go only to
 * TokenManager.reportError.
 */
package com.ss.android.token;

import org.json.JSONObject;

import java.util.List;
import java.util.Set;

/**
 * The token SDK's diagnostics, written to the TokenManager log (errors also to its error handler).
 */
class TokenReporter {
    private static final String TAG = "TokenReporter";

    static void onUserLoggedIn() {
        TokenManager.logInfo(TAG, "account info says logged in");
    }

    static void reportEvent(String event, String message, JSONObject extra) {
        // A null extra adds nothing; otherwise its JSON text follows after a space.
        TokenManager.log(5, TAG, event + ": " + message + (extra != null ? " " + extra : ""));
    }

    static void reportHostListMissing() {
        reportEvent("token_host_list_missing", "no token host list added", null);
    }

    static void reportTokenUpdate(String token, String logId) {
        // The token goes through maskSecret before it reaches the log, never in its raw form.
        TokenManager.logInfo(TAG, "token updated " + TokenManager2.maskSecret(token) + " logid " + logId);
    }

    static void reportSessionExpired(String url, List<KeyValuePair> headers, boolean logout) {
        TokenManager.log(5, TAG, "session expired at " + url + (logout ? ", logging out" : ""));
    }

    static void reportException(Throwable t) {
        TokenManager.reportError(t);
    }

    static void reportBeatError(String event, String logId, int status, String message) {
        TokenManager.log(6, TAG, event + " failed: " + status + " " + message);
    }

    static void reportHostRejected(String url, Set<String> domains) {
        TokenManager.log(3, TAG, "no token headers for " + url + " (hosts " + domains + ")");
    }

    static void reportRequest(String url) {
        TokenManager.logInfo(TAG, "token changed, request to " + url);
    }
}
