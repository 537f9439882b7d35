/*
 * Shares a plain-text ACTION_SEND to WeiboShareActivity against WeiboServer, which is started once
 * for the class. The note text must reach the server's post list, and the activity must restart
 * itself with a success code. The post count is read before sharing so that posts left by other
 * tests are skipped.
 */
package com.mitara.notes.share.v2.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draberen.stubs.WeiboServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a note to Weibo (no Weibo app: the SDK's web route) posts the note text and answers done. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        WeiboServer.start();
    }

    @Test
    public void noteTextIsPostedToWeibo() throws Exception {
        WeiboManager.init(RuntimeEnvironment.getApplication());
        int before = WeiboServer.posts.size();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Book club on Friday");
        ActivityController<WeiboShareActivity> controller =
                Robolectric.buildActivity(WeiboShareActivity.class, share).setup();
        Intent answer = null;
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper so the SDK's
        // callbacks run. It stops once the activity starts another activity, and that started
        // intent is taken as the SDK's answer.
        for (int i = 0; i < 200 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            answer = shadowOf(controller.get()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertTrue(WeiboServer.posts.get(before).contains("Book club on Friday"));
        // The SDK's answer comes back to the same screen, marked as done.
        assertEquals(WeiboShareActivity.class.getName(), answer.getComponent().getClassName());
        // An error code of 0 marks success; -1 is only the fallback returned when the extra is
        // absent.
        assertEquals(0, answer.getIntExtra("_weibo_resp_errcode", -1));
    }
}
