/*
 * Runs a full AppLog start against the stub LogServer: the device registers, the config worker
 * fetches this test's config, and the sampling rule in it drops one event while another is
 * uploaded. The polling helper waits for background results while letting main-looper work run.
 */
package com.bytedance.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.bdinstall.ServerConfig;
import com.bytedance.bdinstall.ServerUrl;
import com.draberen.stubs.LogServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric does not install Conscrypt as the security provider for this class.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * An aid that differs per run, keying this test's config on the shared stub server.
     */
    private final String aid = String.valueOf(700000 + System.nanoTime() % 100000);

    @Before
    public void servers() throws Exception {
        LogServer.start();
    }

    @After
    public void clear() {
        // Removes only this aid's entry, so later tests fetch no leftover config.
        LogServer.configs.remove(aid);
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 300 polls 50 ms apart, about 15 s, idling the main looper each time so posted
        // callbacks run.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Rechecks after the loop, so a timeout fails here.
        assertTrue(cond.getAsBoolean());
    }

    private static boolean uploaded(String event) {
        return LogServer.events.stream().anyMatch(e -> event.equals(e.optString("event")));
    }

    @Test
    public void fetchedConfigIsKeptAndItsSamplingDropsEvents() throws Exception {
        LogServer.configs.put(aid, new JSONObject("{\"fetch_interval\":600,\"sampling_config\":"
                + "{\"rules\":[{\"type\":\"sample\",\"mode\":1,\"events\":[\"cfg_drop_" + aid + "\"]}]}}"));
        InitConfig config = new InitConfig(aid, "local_test");
        config.setUriConfig(UriConfig.createByDomain("https://log.bytedance.net", null));
        config.setAppName("config_test");
        config.setAutoStart(true);
        AppLogInstance appLog = new AppLogInstance();
        appLog.init(RuntimeEnvironment.getApplication(), config);
        appLog.startInstall(new ServerConfig(ServerUrl.create("https://log.bytedance.net"), false, false));

        // Once the device is registered the config worker fetches the config and keeps it.
        waitFor(() -> appLog.getLogback() != null);
        // The value 600 matches the stub's fetch_interval, showing the config was kept as served.
        assertEquals(600, appLog.getLogback().getInt("fetch_interval"));
        // A non-empty device_id in a config request for this aid shows the fetch came after
        // registration.
        assertTrue(LogServer.configRequests.stream().anyMatch(h -> aid.equals(h.optString("aid"))
                && !h.optString("device_id").isEmpty()));

        // Its sampling rule drops the event it names; others still go out.
        waitFor(() -> appLog.getStatsRecorder() != null);
        // The drop event is logged first; assertFalse runs only once the later kept event has been
        // uploaded.
        appLog.onEvent("cfg_drop_" + aid, new JSONObject());
        appLog.onEvent("cfg_keep_" + aid, new JSONObject());
        waitFor(() -> uploaded("cfg_keep_" + aid));
        assertFalse(uploaded("cfg_drop_" + aid));
    }
}
