/*
 * Tests SettingsManager's pulls. Each test registers a SettingsConfig through ServiceManager whose
 * request service counts its calls, and updateSettings starts a pull off the test thread, so the
 * test polls for its effects. One test checks that server values reach SettingsCacheStore, that a
 * local override in the settings_cache preferences wins when the app's settings interface reads a
 * value, and that an unforced pull inside the interval sends no request. The other checks that a
 * pull whose service threw does not block the next one.
 */
package com.bytedance.news.common.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.internal.SettingsCacheStore;
import com.mitara.notes.init.settings.NotesRemoteSettings;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.SettingsData;
import unnamed.SettingsResult;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    /** Tests share one JVM: an earlier NotesActivity has set the app's own config up already. */
    @Before
    public void forgetEarlierSetUp() {
        // These flags and timestamps are static, so left from an earlier test they would make a
        // pull be skipped. Clearing the store's instance makes the next getInstance build a new
        // one.
        ReflectionHelpers.setStaticField(SettingsManager.class, "initialized", false);
        ReflectionHelpers.setStaticField(SettingsManager.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(SettingsManager.class, "lastUpdateTime", 0L);
        ReflectionHelpers.setStaticField(SettingsCacheStore.class, "instance", null);
    }


    @Test
    public void localOverridesWinAndUnforcedPullWaitsForInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger requests = new AtomicInteger();
        // Every call succeeds with survey_banner "server" and other "1"; requests counts the
        // calls.
        SettingsConfig config = new SettingsConfig.Builder().setContext(context).setRequestService(() -> {
            requests.incrementAndGet();
            SettingsResult r = new SettingsResult();
            try {
                r.data = new SettingsData(new JSONObject("{\"survey_banner\":\"server\",\"other\":\"1\"}"), "1", 0, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            r.success = true;
            return r;
        }).build();
        ServiceManager.registerService(SettingsConfigProvider.class, () -> config);
        // The override is put in the settings_cache preferences before the pull; commit writes it
        // at once rather than in the background.
        context.getSharedPreferences("settings_cache", Context.MODE_PRIVATE).edit()
                .putString("local_overrides", "{\"survey_banner\":\"local\"}").commit();

        SettingsManager.updateSettings(true);
        // Polls at most 100 times at 50 ms for the store to hold settings under the key "".
        for (int i = 0; i < 100 && SettingsCacheStore.getInstance(context).getSettings("") == null; i++) {
            Thread.sleep(50);
        }
        JSONObject stored = SettingsCacheStore.getInstance(context).getSettings("").getSettingsJson();
        // Keys without an override keep the server's value, here "1".
        assertEquals("1", stored.getString("other"));
        // The app's settings interface reads the kept value, the local one winning.
        assertEquals("local", SettingsManager.getSettings(NotesRemoteSettings.class).surveyBanner());

        // The forced pull just set the request time, so this unforced one falls inside the
        // interval; after 300 ms the count must still be 1.
        SettingsManager.updateSettings(false);
        Thread.sleep(300);
        assertEquals(1, requests.get());
    }

    @Test
    public void aPullThatFailedWithAnExceptionDoesNotStopLaterPulls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger requests = new AtomicInteger();
        // The first call throws and the second returns an empty result, so the count shows whether
        // a second pull was made.
        SettingsConfig config = new SettingsConfig.Builder().setContext(context).setRequestService(() -> {
            if (requests.incrementAndGet() == 1) {
                throw new IllegalStateException("network down");
            }
            return new SettingsResult();
        }).build();
        ServiceManager.registerService(SettingsConfigProvider.class, () -> config);

        SettingsManager.updateSettings(true);
        for (int i = 0; i < 100 && requests.get() == 0; i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets the failed pull finish before the second forced pull starts.
        Thread.sleep(300);
        SettingsManager.updateSettings(true);
        for (int i = 0; i < 100 && requests.get() == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, requests.get());
    }
}
