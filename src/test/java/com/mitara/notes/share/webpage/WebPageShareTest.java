/*
 * Runs WebpageUploader against WebShareServer with an AccountProvider built by signedIn, and
 * records each callback outcome as a string in results. A signed-in upload must yield a link whose
 * page, fetched over HTTP, contains the note body. A null ticket must end in a single result error
 * carrying the expected message. Both tests wait through await, which drains the main looper while
 * the upload runs.
 */
package com.mitara.notes.share.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.stubs.WebShareServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a note as a web page uploads the page and gets its link back; without sign-in it is refused. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class WebPageShareTest {
    /**
     * A copy-on-write list lets callbacks add from another thread while the test thread polls it.
     * JUnit builds a new test object per test method, so each test starts with an empty list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        WebShareServer.start();
    }

    /**
     * Turns each callback outcome into a comparable string: a result error becomes "error " plus
     * its message, and a transport error becomes "failed " plus the status. An empty result
     * becomes the bare page URL, so on success results.get(0) is the link.
     */
    private WebpageUploader.UploadCallback callback() {
        return new WebpageUploader.UploadCallback() {
            public void onResultError(WebpageUploadResult r) { results.add("error " + r.getError().getMessage()); }
            public void onError(int status, String error) { results.add("failed " + status); }
            public void onEmptyResult(WebpageUploadResult r) { results.add(r.getData().getUrl()); }
        };
    }

    /** The cloud account app (outside this app): signed in with the given ticket, or not at all. */
    private static AccountProvider signedIn(final String ticket) {
        // Only the ticket varies, and null gives the signed-out case. Login, ticket requests and
        // ticket storage do nothing, and the account is never reported as changed.
        return new AccountProvider() {
            public boolean isAccountChanged() { return false; }
            public Object getAccountObject() { return ticket; }
            public String getAccountName() { return "user"; }
            public String getTicket() { return ticket; }
            public void launchLogin(android.app.Activity activity) { }
            public void requestTicket(Context context) { }
            public void saveTicket(String t) { }
            public void saveAccountId(String id) { }
            public void clearTicket() { }
        };
    }

    /**
     * Waits until any result arrives, up to 200 rounds of 50 ms (about 10 s). On timeout it
     * returns silently, so the assertions that follow report the failure.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void pageIsUploadedAndTheLinkComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountProvider account = signedIn("ticket-1");
        new WebpageUploader(context, account).start(new UploadBatch("Trip", "Day one: museum", null, 0,
                false, 0, new ArrayList<>()), callback());
        await();
        String link = results.get(0);
        // The whole results list is the failure message, so an error outcome shows up instead of a
        // bare false.
        assertTrue(results.toString(), link.startsWith("https://upload-service.example/"));
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("Day one: museum"));
    }

    @Test
    public void withoutSignInThePageIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountProvider account = signedIn(null);
        new WebpageUploader(context, account).start(new UploadBatch("Trip", "Day two", null, 0, false, 0,
                new ArrayList<>()), callback());
        await();
        // The full list is compared, so an extra callback or any other outcome also fails.
        assertEquals("[error 未登录]", results.toString());
    }
}
