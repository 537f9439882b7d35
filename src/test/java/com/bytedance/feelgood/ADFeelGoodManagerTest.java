/*
 * Tests the survey trigger path for a cold launch. coldLaunch starts SurveyServer, sets up the
 * network stack, seeds one task for cold_launch and gives ADFeelGoodManager an executor that sends
 * each request synchronously through NoteNetworkClient and wraps the body in an HttpResponse2 with
 * status 200. The listener is only called once the main looper is idled. One test checks the task
 * list and the reported web_id; the other checks that an exception thrown inside onSuccess escapes
 * the looper instead of becoming an onFailure call.
 */
package com.bytedance.feelgood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draberen.applogdeviceid.NoteNetworkClient;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.stubs.SurveyServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.AppInfo;
import unnamed.ErrorDetail;
import unnamed.HttpResponse2;
import unnamed.TriggerListener;

/**
 * With Conscrypt off, TLS to the local servers uses the JVM's own provider.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ADFeelGoodManagerTest {

    private static void coldLaunch(TriggerListener listener) throws Exception {
        SurveyServer.start();
        // The network stack as the app's start sets it up before the survey SDK.
        TTNetHelper.init(RuntimeEnvironment.getApplication());
        // The server answers cold_launch with exactly this one task, which the first test expects
        // the listener to receive.
        SurveyServer.tasks.put("cold_launch", Collections.singletonList("task-7"));
        ADFeelGoodManager manager = ADFeelGoodManager.getInstance();
        // The first test later expects "d1" as the user web_id in the last report, and this
        // AppInfo supplies that value.
        manager.setAppInfo(new AppInfo("key", "cn", "d1", "d1", "d1", "3.8.5"));
        // The app's network client carries the request, as the app's executor does.
        manager.setRequestExecutor((url, header, body, callback) -> callback.onResponse(new HttpResponse2(url, 200, "",
                new NoteNetworkClient().post(url, body.getBytes(StandardCharsets.UTF_8), header, null))));
        // An empty parameter map is enough; the result is posted to the main looper, so nothing
        // reaches the listener before the test idles it.
        manager.triggerEvent("cold_launch", Collections.emptyMap(), listener);
    }

    @Test
    public void coldLaunchTriggerGetsTheServersTasks() throws Exception {
        AtomicReference<List<String>> got = new AtomicReference<>();
        coldLaunch(new TriggerListener() {
            @Override
            public void onSuccess(ErrorDetail detail) {
                // On the main thread, where the caller may touch its views.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                got.set(detail.getData().getTaskList());
            }

            @Override
            public void onFailure(int type, String message) {
                throw new AssertionError(type + " " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("task-7"), got.get());
        // The last entry in reports is the one this trigger sent.
        assertEquals("d1", SurveyServer.reports.get(SurveyServer.reports.size() - 1).getJSONObject("user").getString("web_id"));
    }

    @Test
    public void aListenersOwnExceptionIsNotReportedAsAFailure() throws Exception {
        List<String> failures = new ArrayList<>();
        coldLaunch(new TriggerListener() {
            @Override
            public void onSuccess(ErrorDetail detail) {
                throw new IllegalStateException("the listener's own");
            }

            @Override
            public void onFailure(int type, String message) {
                failures.add(message);
            }
        });
        // assertThrows shows that the listener's exception comes out of idle(). If the manager
        // caught it and called onFailure, no exception would escape here and failures would not be
        // empty.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("the listener's own", thrown.getMessage());
        assertEquals(Collections.emptyList(), failures);
    }
}
