/*
 * Checks that an event filter built from a block-list config stops the named event from reaching
 * observers while other events pass.
 */
package com.bytedance.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AbstractEventFilter;

@RunWith(RobolectricTestRunner.class)
public class AppLogInstanceTest {

    @Test
    public void eventsOnTheConfigBlockListAreDropped() throws Exception {
        AppLogInstance app = new AppLogInstance();
        // The nanoTime suffix gives each run its own app id, so state left by other tests does not
        // mix in.
        app.init(RuntimeEnvironment.getApplication(), new InitConfig("core_test_" + System.nanoTime(), "test"));
        // A thread-safe list, so events added by whichever thread calls the observer are visible
        // to the assertion.
        List<String> received = new CopyOnWriteArrayList<>();
        app.addEventObserver(new EventObserver() {
            @Override
            public void onEvent(long localTime, String event) {
            }

            @Override
            public void onEventV3(long localTime, String event, JSONObject params) {
                received.add(event);
            }

            @Override
            public void onMiscEvent(long localTime, String logType, JSONObject params) {
            }
        });
        // is_block 1 makes the events list a block list, so TextSize_click is to be dropped.
        JSONObject config = new JSONObject().put("event_list",
                new JSONObject().put("is_block", 1).put("events", new JSONArray().put("TextSize_click")));
        AbstractEventFilter filter = AbstractEventFilter.buildAndSave(app, "core_test_filter", config);
        assertNotNull(filter);
        // Installing the filter as the data bridge is what makes it apply to the events below.
        app.setDataBridge(filter);

        app.onEvent("TextSize_click", new JSONObject().put("size", 2));
        app.onEvent("Note_create", new JSONObject().put("size", 2));

        // A singleton list also asserts order and that nothing else, such as the blocked event,
        // was reported.
        assertEquals(Collections.singletonList("Note_create"), received);
    }
}
