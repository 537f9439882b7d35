/*
 * Tests the survey flow as the notes app drives it. SurveyInitializer wires the SDK,
 * SurveyManager.triggerAsync asks the server for a cold_launch task, and showSurveyDialog builds a
 * FeelgoodDialog whose WebView page controls it through a JsBridge. The dialog stays hidden until
 * the page finishes loading, answers getParams with evaluated JavaScript, and on closeDialog
 * dismisses itself and runs the close callback. With no task nothing opens and the error callback
 * gets -1. setUp and tearDown save and restore NotesApplication's static appContext around each
 * test.
 */
package com.bytedance.feelgood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.stubs.SurveyServer;
import com.mitara.notes.NotesApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.JsBridge;
import unnamed.SurveyInitializer;
import unnamed.SurveyManager;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SurveyDialogTest {
    private Activity activity;
    /**
     * Holds the value appContext had before setUp, so tearDown can put it back.
     */
    private Object appContext;

    @Before
    public void setUp() throws Exception {
        // What NotesApplication.onCreate sets when it is the running Application (undone in tearDown).
        appContext = ReflectionHelpers.getStaticField(NotesApplication.class, "appContext");
        // The field is only overwritten when the running Application is not a NotesApplication,
        // whose own onCreate already sets it.
        if (!(RuntimeEnvironment.getApplication() instanceof NotesApplication)) {
            ReflectionHelpers.setStaticField(NotesApplication.class, "appContext", RuntimeEnvironment.getApplication());
        }
        SurveyServer.start();
        TTNetHelper.init(RuntimeEnvironment.getApplication());
        // The order matters: the server and the network stack must be ready before
        // SurveyInitializer sets up the SDK that uses them.
        new SurveyInitializer().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(NotesApplication.class, "appContext", appContext);
    }

    /**
     * Waits for the triggerAsync callback through a latch. Each round moves the main looper's
     * clock 50 ms and sleeps 50 ms of real time, so background network work can finish and post
     * its answer; there are at most 400 rounds, about 20 s, and the assert fails if the callback
     * never ran.
     */
    private static void coldLaunch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SurveyManager.triggerAsync(done::countDown);
        // The survey SDK answers on the main thread.
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(0, done.getCount());
    }

    @Test
    public void coldLaunchSurveyOpensItsPageAndClosesWithTheAnswer() throws Exception {
        SurveyServer.tasks.put("cold_launch", Collections.singletonList("task-9"));
        coldLaunch();
        // A fetched task turns the red dot on.
        assertTrue(SurveyManager.shouldShowRedDot());

        AtomicBoolean closed = new AtomicBoolean();
        // The error callback throws, so any error reported while the dialog opens fails the test.
        SurveyManager.showSurveyDialog(activity, () -> closed.set(true), code -> { throw new AssertionError(code); });
        // The dialog is read from the manager's current field because it is not yet showing, so
        // ShadowDialog would not return it.
        FeelgoodDialog dialog = ADFeelGoodManager.getInstance().current;
        WebView page = findWebView(dialog.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ADFeelGoodManager.PAGE_URL) && url.contains("task_id=task-9"));
        // The dialog is built but stays hidden until its page has loaded.
        assertFalse(dialog.isShowing());

        // The page has loaded: the dialog shows itself, and the page asks for the app and task.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface(JsBridge.INTERFACE_NAME);
        // getParams carries callback id c1, and the reply must contain the task id and the
        // cold_launch event.
        bridge.postMessage("{\"func\":\"getParams\",\"__callback_id\":\"c1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String reply = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("\"taskID\":\"task-9\"") && reply.contains("cold_launch"));

        // closeDialog with submitted true must hide the dialog and run the close callback.
        bridge.postMessage("{\"func\":\"closeDialog\",\"__params\":{\"submitted\":true}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(closed.get());
        // Clicking the red dot clears it even though a task was shown.
        SurveyManager.onRedDotClicked();
        assertFalse(SurveyManager.shouldShowRedDot());
    }

    @Test
    public void withoutSurveyTaskNothingOpensAndTheCallerHearsWhy() throws Exception {
        // The tasks map is static, so the task seeded by the other test is removed first.
        SurveyServer.tasks.remove("cold_launch");
        coldLaunch();
        assertFalse(SurveyManager.isShown());
        List<Integer> errors = new ArrayList<>();
        // A null close callback is accepted; without a task the error callback gets -1 at once and
        // no dialog opens.
        SurveyManager.showSurveyDialog(activity, null, errors::add);
        assertEquals(Collections.singletonList(-1), errors);
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when none
     * exists; the loop condition also ends at once for views that are not ViewGroups.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
