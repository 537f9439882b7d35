/*
 * Checks that AppLogHelper, once initialised, sends a reported event to LogServer and passes on
 * the device id it receives. The test reports one event and waits for LogServer to record it. It
 * then compares that event's device_id with what AppLogHelper, AppLogDeviceIdAgent, the
 * applog_stats preferences and addCommonParams give back.
 */
package com.draberen.applogdeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.draberen.stubs.LogServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AppLogHelperTest {

    @BeforeClass
    public static void servers() throws Exception {
        LogServer.start();
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, before the final assertion fails.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(); // AppLog tells its observers of new ids on the main thread
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Picks out only the event this test sends, TextSize_click with size 2, among whatever else
     * LogServer has recorded.
     */
    static boolean isOurs(JSONObject e) {
        return "TextSize_click".equals(e.optString("event")) && e.optJSONObject("params").optInt("size") == 2;
    }

    @Test
    public void eventReachesLogServerAndIdsComeBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLogHelper.init(context);
        AppLogHelper.reportEvent("TextSize_click", "size", 2);

        waitFor(() -> LogServer.events.stream().anyMatch(AppLogHelperTest::isOurs));
        JSONObject event = LogServer.events.stream().filter(AppLogHelperTest::isOurs).findFirst().get();
        // The register server's ids are kept and handed to the app.
        String did = AppLogHelper.getDid();
        assertFalse(did.isEmpty());
        assertEquals(did, event.getString("device_id"));
        // The agent learns the id through a main-thread notice, so it is awaited rather than read
        // at once.
        waitFor(() -> did.equals(AppLogDeviceIdAgent.getInstance().getDid()));
        assertEquals(did, context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE).getString("device_id", ""));
        assertTrue(AppLogHelper.addCommonParams("https://a.example/x", true).contains("device_id=" + did));
    }
}
