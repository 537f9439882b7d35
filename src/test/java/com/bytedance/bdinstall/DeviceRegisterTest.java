/*
 * Registers a device against the stub LogServer and checks that the returned ids are stored in the
 * server config's preferences, added to built urls, and read back by a fresh InstallHeader.
 */
package com.bytedance.bdinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.stubs.LogServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {

    @Before
    public void server() throws Exception {
        LogServer.start();
        // Debug mode lets the config go without a network client (the register post has its own).
        Logger2.debugEnabled = true;
    }

    @After
    public void quiet() {
        // debugEnabled is static, so it is reset after each test to leave other tests unaffected.
        Logger2.debugEnabled = false;
    }

    @Test
    public void registerHandsOutIdsThatAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> sdkEvents = new CopyOnWriteArrayList<>();
        // The event depend only records tags, so the test can see which SDK events fired.
        InstallConfig config = new InstallOptionsBuilder().setContext(context).setAppId(1883).setAppKey("notes")
                .setAppName("notes_stone").setEventDepend((tag, json) -> sdkEvents.add(tag)).build();
        ServerConfig server = new ServerConfig(ServerUrl.create("https://log.bytedance.net"), false, false);
        InstallManager install = InstallFacade.createInstance();
        install.updateState(config, server);

        AtomicReference<InstallResult> got = new AtomicReference<>();
        // The listener stores the result; the loop below waits up to 200 × 50 ms, about 10 s.
        install.requestRegisterListener(true, got::set);
        for (int i = 0; i < 200 && got.get() == null; i++) {
            Thread.sleep(50);
        }

        // If nothing arrived in time, ids is null and the next line fails with a
        // NullPointerException.
        InstallResult ids = got.get();
        assertTrue(InstallUtils.hasNonZeroValue(ids.deviceId));
        // The last registration the stub received carries the app id 1883 set above.
        assertEquals("1883", LogServer.registrations.get(LogServer.registrations.size() - 1).getString("aid"));
        // Kept: in the server config's preferences, for the url params, and for a later instance.
        assertEquals(ids.deviceId, server.getPreferences(config).getString("device_id", null));
        // Building a url with HeaderRequest.L0 must append iid with the registered install id.
        assertTrue(install.buildUrl(context, new StringBuilder("https://a.example/x"), false, HeaderRequest.L0)
                .contains("iid=" + ids.installId));
        assertEquals(ids.installId, new unnamed.InstallHeader(context, config, server).getInstallResult().installId);
        assertTrue(sdkEvents.contains("register_stat"));
    }
}
