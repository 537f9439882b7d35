/*
 * Checks SensitiveWordManager against SensitiveWordServer, whose word list and log of checked
 * texts are static and shared across tests. check() runs one check and reports the callback as
 * "[blocked]", "[passed]" or "[disabled]". The first test covers the online verdicts and which
 * text was sent last. The second cuts the network, starts NewNotesActivity and accepts its
 * first-run grant. It then retries until the locally stored list blocks a newly listed word
 * without asking the server.
 */
package com.mitara.notes.widget;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.draberen.notes.NewNotesActivity;
import com.draberen.stubs.SensitiveWordServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Before a share the text is checked online: a listed word blocks it, other text passes. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SensitiveWordCheckTest {
    @BeforeClass
    public static void server() throws Exception {
        SensitiveWordServer.start();
        // Added once for the class, so this word stays listed for every test that follows.
        SensitiveWordServer.words.add("forbiddenword");
    }

    /**
     * Each call collects into a fresh list, so verdicts from earlier checks cannot leak in. It
     * waits up to 200 rounds of 50 ms and returns "[]" if no callback came.
     */
    private String check(String text) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        List<String> verdicts = new CopyOnWriteArrayList<>();
        SensitiveWordManager.getInstance(context).checkSensitiveWords(context, new SensitiveWordManager.OnCheckCallback() {
            public void onDisable(int version) { verdicts.add("disabled"); }
            public void onFailure() { verdicts.add("blocked"); }
            public void onSuccess() { verdicts.add("passed"); }
        }, text);
        for (int i = 0; i < 200 && verdicts.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return verdicts.toString();
    }

    @Test
    public void listedWordBlocksTheShare() throws Exception {
        assertEquals("[blocked]", check("meet at the forbiddenword cafe"));
        assertEquals("[passed]", check("meet at the cafe"));
        assertEquals("meet at the cafe", SensitiveWordServer.checked.get(SensitiveWordServer.checked.size() - 1));
    }

    @Test
    public void listFetchedAfterTheFirstRunGrantBlocksSharesOffline() throws Exception {
        // Listed before the launch so that the list the app fetches in the background already
        // contains it.
        SensitiveWordServer.words.add("harbourword");
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the manager.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<NewNotesActivity> launcher = Robolectric.buildActivity(NewNotesActivity.class).setup();
        // 600 ms of main-looper time lets the launcher show its first-run grant dialog, whose
        // positive button is then pressed.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        AlertDialog grant = ShadowAlertDialog.getLatestAlertDialog();
        grant.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Offline, the local list decides; it learns the word once the background update (after 5 s) has fetched it.
        int askedOnline = SensitiveWordServer.checked.size();
        String verdict = check("lunch at the harbourword");
        // Retries up to 100 times with 100 ms gaps, about 10 s plus each check's own wait, until
        // the verdict turns to blocked.
        for (int i = 0; i < 100 && !verdict.equals("[blocked]"); i++) {
            Thread.sleep(100);
            verdict = check("lunch at the harbourword");
        }
        // The launcher is torn down before asserting, so it is closed even when the verdict is
        // wrong.
        launcher.pause().stop().destroy();
        assertEquals("[blocked]", verdict);
        // An unchanged count of checked texts shows the offline verdicts never reached the server.
        assertEquals(askedOnline, SensitiveWordServer.checked.size());
    }
}
