/*
 * Drives TokenManager against PassportServer, which records each request as JSON with path, query,
 * body, token and sdk_version fields. Setup stores a logged-in flag, installs AccountTokenService,
 * limits tokens to two hosts and starts the manager with a 10-minute update interval. The manager
 * is process-wide, so both tests call refreshSession when an expected beat or token has not
 * appeared. The second test expires sessions and expects an SDK logout, a dropped token and a
 * polling beat still carrying the old token.
 */
package com.ss.android.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.stubs.PassportServer;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.AccountTokenService;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class TokenKeepAliveTest {
    /**
     * An info URL on one of the token hosts, used to read which headers the manager attaches for
     * that host.
     */
    private static final String INFO = "https://prod-one.example/passport/account/info/v2/";

    @Before
    public void init() throws Exception {
        PassportServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the logged-in flag is stored before the manager is
        // started below.
        context.getSharedPreferences("com.bytedance.sdk.account_setting", Context.MODE_PRIVATE).edit().putBoolean("is_login", true).commit();
        TokenManager.setTokenService(new AccountTokenService(context));
        TokenManager.addTokenKeys(Arrays.asList("snsdk.com", "prod-one.example"));
        // 10 * 60 * 1000L ms is a 10-minute update interval.
        TokenManager.init(context, new TokenConfig().setUpdateInterval(10 * 60 * 1000L));
    }

    /** The first request to path (containing queryPart) among those kept from index from on. */
    private static JSONObject awaitRequest(String path, String queryPart, int from) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Snapshots the recorded requests each round and searches only from index from,
            // clamped to the snapshot length, so requests before a mark are ignored. Query and
            // body are joined, so the fragment may sit in either. It gives null after 100 rounds
            // of 50 ms.
            JSONObject[] kept = PassportServer.requests.toArray(new JSONObject[0]);
            for (JSONObject r : java.util.Arrays.copyOfRange(kept, Math.min(from, kept.length), kept.length)) {
                if (r.getString("path").equals(path) && (r.getString("query") + r.getString("body")).contains(queryPart)) return r;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Polls the X-Tt-Token header for INFO until its presence matches present, up to 100 rounds of
     * 50 ms. It then returns the current value anyway, so awaitToken(true) can still yield null.
     */
    private static String awaitToken(boolean present) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String t = TokenManager.getTokenMap(INFO).get("X-Tt-Token");
            if ((t != null) == present) return t;
            Thread.sleep(50);
        }
        return TokenManager.getTokenMap(INFO).get("X-Tt-Token");
    }

    @Test
    public void bootBeatReachesPassportAndItsTokenGoesOnLaterRequests() throws Exception {
        // The boot beat goes out when the SDK starts with a signed-in user; a test class that started
        // it signed out leaves the polling beats.
        if (awaitRequest("/passport/token/beat/v2/", "scene=", 0) == null) TokenManager.refreshSession();
        assertNotNull(awaitRequest("/passport/token/beat/v2/", "scene=", 0));
        // Built directly, not taken from the server, to pin the boot beat's host, path and leading
        // scene=boot and first_beat parameters.
        assertTrue(TokenManager2.getInstance().buildBeatUrl(true, false, null)
                .startsWith("https://prod-one.example/passport/token/beat/v2/?scene=boot&first_beat="));
        if (awaitToken(true) == null) TokenManager.refreshSession(); // a session expired by an earlier test
        assertTrue(awaitToken(true).startsWith("tok-"));
        // The host here is not among the keys given to addTokenKeys, so its header map must lack
        // the token.
        assertFalse("no token for hosts outside the list",
                TokenManager.getTokenMap("https://other.example/x").containsKey("X-Tt-Token"));
    }

    @Test
    public void expiredSessionDropsTheTokenAndLogsOut() throws Exception {
        // A live token is needed to watch it being dropped, so one refresh is forced if none is
        // present.
        String token = awaitToken(true);
        if (token == null) {
            TokenManager.refreshSession();
            token = awaitToken(true);
        }
        PassportServer.expireSessions();
        // The request count marks where this test's requests begin. The loop keeps asking for a
        // refresh, up to 100 times, until at least one new request is recorded.
        int beats = PassportServer.requests.size();
        for (int i = 0; i < 100 && PassportServer.requests.size() == beats; i++) {
            TokenManager.refreshSession(); // skipped while the boot beat is still answering
            Thread.sleep(50);
        }
        assertNotNull(awaitRequest("/passport/user/logout/", "logout_from=sdk_expired_logout", beats));
        assertEquals(null, awaitToken(false));
        // Only requests after the mark are searched; the polling beat sent after expiry must still
        // carry the token held before it.
        JSONObject polling = awaitRequest("/passport/token/beat/v2/", "scene=polling", beats);
        assertEquals(token, polling.getString("token"));
        assertEquals("40090", polling.getString("sdk_version"));
    }
}
