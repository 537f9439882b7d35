/*
 * Tests feedback submission against FeedbackServer. init sets FeedbackSettings' config and a
 * ReportCallback that records each outcome as "error <id> <code>", "failure <id>" or "finish
 * <id>", and await polls for the first event. One test sends a report with a log file and checks
 * the report fields, a zip upload and the form that reaches the server; the other checks that an
 * empty description is refused with code 105.
 */
package com.bytedance.os.feedback.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.stubs.FeedbackServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadTest {
    /**
     * The callback can run on another thread while the test reads the list, hence a thread-safe
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        FeedbackServer.start();
    }

    private void init(Context context) {
        // The app secret set here comes back as the report's authorization field.
        FeedbackSettings.setConfig(new FeedbackConfig.Builder().setAppId("1883").setAppKey("did-1").setAppSecret("secret")
                .setAppName("notes_stone").setPlatform("key").setProduct("00000")
                .setFeedbackUrl("https://feedback.example/").build());
        FeedbackSettings.init(context, new ReportCallback() {
            public void onError(int id, int code) { events.add("error " + id + " " + code); }
            public void onFailure(int id) { events.add("failure " + id); }
            public void onFinish(int id) { events.add("finish " + id); }
        }, "did-1");
    }

    /**
     * Waits at most 300 rounds of 100 ms, about 30 s, but returns on the first event, so the
     * assertion also catches any event that came early.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 300 && events.isEmpty(); i++) Thread.sleep(100);
    }

    @Test
    public void reportWithItsLogReachesTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The log is written under the cache directory, and its path is what submitReport
        // receives.
        File log = new File(context.getCacheDir(), "notes.log");
        Files.write(log.toPath(), "sync failed".getBytes());
        // The server's lists are shared, so they are cleared to make index 0 this test's report.
        FeedbackServer.reports.clear();
        FeedbackServer.files.clear();
        FeedbackServer.forms.clear();
        init(context);
        FeedbackSettings.submitReport(7, "notes", "Functional failure", "The list is empty", "me@example.com",
                log.getPath(), new ArrayList<>());
        await();
        assertEquals("[finish 7]", events.toString());
        assertEquals("The list is empty", FeedbackServer.reports.get(0).getString("content"));
        assertEquals("secret", FeedbackServer.reports.get(0).getString("authorization"));
        // The log goes up as a .zip file.
        assertTrue(FeedbackServer.files.toString(), FeedbackServer.files.get(0).endsWith(".zip"));
        assertTrue(FeedbackServer.forms.get(0).contains("content=The list is empty"));
        // The form links the report to the uploaded log through a log_url under the configured
        // feedback URL's files path.
        assertTrue(FeedbackServer.forms.get(0).contains("log_url=https://feedback.example/files/"));
    }

    @Test
    public void reportWithoutDescriptionIsRefused() throws Exception {
        init(RuntimeEnvironment.getApplication());
        FeedbackSettings.submitReport(8, "notes", "Functional failure", "", "me@example.com", "/x.log", new ArrayList<>());
        // The check follows without await, so the refusal must already be reported by the time
        // submitReport returns.
        assertEquals("[error 8 105]", events.toString());
    }
}
