/*
 * Sends a text post with a four-byte picture file through StatusUpdateRequest with the user's
 * access token. It waits for the ShareListener result, then checks that the stub Weibo server
 * received the text and the token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.stubs.WeiboServer;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.v2.weibo.ShareListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** A Weibo post (text and picture) is sent to the Weibo API with the user's token. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class WeiboPostTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. A
     * thread-safe list is used because the listener can run off the test thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        WeiboServer.start();
    }

    @Test
    public void postWithPictureReachesWeibo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "note.png");
        // These four bytes are not a valid PNG image; the test passes only if sending does not
        // need a decodable picture.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setAccessToken("token-of-user");
        // The server's post list is shared across tests, so this test's post is read from the
        // first index after the ones already there.
        int before = WeiboServer.posts.size();
        new StatusUpdateRequest(context, "app-key", token).send("Groceries: milk and bread", picture.getPath(), "0", "0",
                new ShareListener() {
                    public void onSuccess(String id) { results.add("ok " + id); }
                    public void onFailure(ShareException e) { results.add("failed " + e.getMessage()); }
                });
        // Waits up to 200 × 50 ms = 10 s for either listener method to fire, idling the main
        // looper between checks.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The expected result is the listener's onSuccess output, "ok " plus the id the server
        // returned.
        assertEquals("[ok Success]", results.toString());
        // Unlike the long-article test, the raw post is searched without URL-decoding, so the text
        // with its spaces and colon must appear exactly as written.
        String post = WeiboServer.posts.get(before);
        assertTrue(post, post.contains("Groceries: milk and bread"));
        assertTrue(post, post.contains("token-of-user"));
    }
}
