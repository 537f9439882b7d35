/*
 * Runs Robolectric tests of the long Weibo article share against a local stub Weibo server, which
 * records each posted form in WeiboServer.posts. One test shares through LongWeiboSharer directly,
 * and one drives the share screen from a web-page bean through sign-in to the send button. A third
 * makes the article endpoint drop its connection and expects an error callback. The work finishes
 * asynchronously, so each test idles the main looper in a bounded polling loop until a result
 * arrives. Each test then reads the post at the index that was the list's size before it started,
 * so posts from earlier tests do not interfere.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.stubs.StubServers;
import com.draberen.stubs.WeiboServer;
import android.app.Activity;
import android.content.Intent;

import com.mitara.notes.share.ShareController;
import com.mitara.notes.share.v2.weibo.LongWeiboShareActivity;
import com.mitara.notes.share.v2.weibo.LongWeiboSharer;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.share.v2.weibo.WeiboUserManager;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.share.weibo.model.LongWeiboCreateBean;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A note shared as a long Weibo article is published with its title, body and summary text. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class LongWeiboShareTest {
    /**
     * Starts the stub server once for the class, so every test posts to the same server and its
     * shared posts list.
     */
    @BeforeClass
    public static void server() throws Exception {
        WeiboServer.start();
    }

    @Test
    public void articleIsPublished() throws Exception {
        // The app's start-up (AppInitializer) brings the network stack up the same way.
        TTNetHelper.init(RuntimeEnvironment.getApplication());
        ShareContent article = new ShareContent();
        article.setTitle("Trip plan");
        article.setContent("<p>Day one: museum</p>");
        // The summary is what the server should receive as the text field, while the HTML content
        // is the article body.
        article.setSummary("My trip plan");
        // A copy-on-write list is used because the callbacks may add results on another thread
        // while the test thread reads the list.
        List<String> results = new CopyOnWriteArrayList<>();
        int before = WeiboServer.posts.size();
        new LongWeiboSharer().shareLongWeibo(article, "token-of-user", new LongWeiboSharer.ShareCallback() {
            public void onSuccess(String info) { results.add("ok"); }
            public void onFailed(String info) { results.add("failed " + info); }
        });
        // Waits up to 200 × 50 ms = 10 s, idling the main looper each round so callbacks posted to
        // it can run.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("[ok]", results.toString());
        // The body is URL-encoded, so "Trip plan" arrives as Trip+plan or Trip%20plan; decoding it
        // first lets plain substring checks match.
        String form = URLDecoder.decode(WeiboServer.posts.get(before), "UTF-8");
        // The decoded form is passed as the failure message, so a failed check shows what was
        // actually posted.
        assertTrue(form, form.contains("title=Trip plan") && form.contains("text=My trip plan")
                && form.contains("access_token=token-of-user"));
    }

    /** The web-page share hands the uploaded page to this screen; the user signs in to Weibo and sends it. */
    @Test
    public void sharedPageIsPublishedFromTheShareScreen() throws Exception {
        TTNetHelper.init(RuntimeEnvironment.getApplication());
        WeiboManager.init(RuntimeEnvironment.getApplication());
        Bring2ShareActivityBean page = new Bring2ShareActivityBean();
        page.setTitle("Harbour walk");
        page.setLongWeiboContentWithHtml("<p>Start at the pier</p>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LongWeiboShareActivity.class)
                .putExtra("bing_2_share_content", page);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the send button is clicked.
        LongWeiboShareActivity screen = Robolectric.buildActivity(LongWeiboShareActivity.class, intent).setup().get();
        int before = WeiboServer.posts.size();
        int toasts = ShadowToast.shownToastCount();
        // Waits up to 5 s for a signed-in user, since the send needs an account.
        for (int i = 0; i < 100 && WeiboUserManager.getInstance(screen).getCurrentUser() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50); // without a Weibo account the screen signs in first (the SDK's web route)
        }
        screen.findViewById(com.mitara.notes.base.R.id.btn_send).performClick();
        // The loop stops only when there is both a new post and a new toast, and it gives up after
        // 10 s.
        for (int i = 0; i < 200 && (WeiboServer.posts.size() == before || ShadowToast.shownToastCount() == toasts); i++) {
            ShadowLooper.idleMainLooper(); // until the send's result is shown, so none is left for the next test
            Thread.sleep(50);
        }
        String form = URLDecoder.decode(WeiboServer.posts.get(before), "UTF-8");
        // Only a substring of the body is checked, because the posted form may wrap or encode the
        // HTML around the text.
        assertTrue(form, form.contains("title=Harbour walk") && form.contains("Start at the pier"));
    }

    /** When the connection drops without an answer the long Weibo share ends in an error, not in silence. */
    @Test
    public void failedArticlePostIsReported() throws Exception {
        // The handler closes the exchange without writing a response, so the client sees the
        // connection drop with no answer.
        StubServers.handle(WeiboServer.HOST, "/proxy/article/", ex -> ex.close());
        try {
            ShareController.ShareParams params = new ShareController.ShareParams();
            params.setWeiboBean(new LongWeiboCreateBean());
            List<String> results = new CopyOnWriteArrayList<>();
            new LongWeiboSender(Robolectric.setupActivity(Activity.class)).send(params, new ShareController.ResultCallback() {
                public void onSuccess(String result) { results.add("ok"); }
                public void onError(ShareException e) { results.add("error"); }
            });
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("[error]", results.toString());
        } finally {
            // Calls start again whether or not the assertion passed, to put the stub server back
            // for the tests that follow.
            WeiboServer.start();
        }
    }
}
