/*
 * Tests CommonWebActivity through Robolectric's WebView shadow. open resolves the page's action
 * and starts the page with hide and url extras. request makes a proxy request flagged as main
 * frame or not. pagesOpened broadcasts an open call and counts every intent then queued on the
 * application. The tests cover loading the url and hiding the title bar, the open and close
 * broadcasts, the error tip for main-frame HTTP errors and its retry, sub-resource errors, and one
 * page started when another page is stopped below.
 */
package com.draberen.notes.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.draberen.notes.R;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.LocalBroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /** The account-cancellation page as SettingFragment opens it: action com.draberen.notet.web. */
    private CommonWebActivity open(String url) {
        Context app = RuntimeEnvironment.getApplication();
        // Setting hide to true is what makes the title bar GONE in the first test.
        Intent intent = new Intent("com.draberen.notet.web").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("hide", true).putExtra("url", url);
        // Checks the manifest routes the action to CommonWebActivity before building it.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(CommonWebActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    /** A request for the page itself (main frame) or for one of its parts, as the WebView passes it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Every method of the proxy returns mainFrame, so only boolean queries such as
        // isForMainFrame work; a method returning another type fails with ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    /** Sends a page's open call and counts the pages it starts. */
    private int pagesOpened(String url) {
        LocalBroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN").putExtra("url", url));
        // Idling the main looper delivers the broadcast to registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        // Drains the queue, so any intent queued before this call is counted too.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            pages++;
        }
        return pages;
    }

    @Test
    public void pageLoadsItsUrlAndFollowsTheOpenAndCloseBroadcasts() {
        CommonWebActivity page = open("https://account.example/h5/ac");
        WebView web = page.findViewById(R.id.common_web_webview);
        assertEquals("https://account.example/h5/ac", shadowOf(web).getLastLoadedUrl());
        // With hide=true, the title bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.title_bar).getVisibility());

        LocalBroadcastHelper.getInstance(page).sendBroadcast(
                new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN").putExtra("url", "https://account.example/h5/next"));
        shadowOf(Looper.getMainLooper()).idle();
        // The open broadcast starts another CommonWebActivity with the url it carried.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://account.example/h5/next", next.getStringExtra("url"));

        LocalBroadcastHelper.getInstance(page).sendBroadcast(new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The close broadcast finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void serverErrorShowsTheRetryTipAndRetryReloads() {
        CommonWebActivity page = open("https://account.example/h5/ac");
        WebView web = page.findViewById(R.id.common_web_webview);
        // A 500 on the main frame swaps the page for the error tip: the tip is VISIBLE and the
        // WebView INVISIBLE.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(true),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, new ByteArrayInputStream(new byte[0])));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_error_tip_layout).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Counted before the click so earlier reloads don't matter.
        int reloads = shadowOf(web).getReloadInvocations();
        page.findViewById(R.id.error_retry_img).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aFailingPartOfThePageLeavesThePageShown() {
        CommonWebActivity page = open("https://account.example/h5/ac");
        WebView web = page.findViewById(R.id.common_web_webview);
        // The same 500 for a sub-resource changes nothing.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(false),
                new WebResourceResponse("image/png", "utf-8", 500, "Server Error", null, new ByteArrayInputStream(new byte[0])));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_error_tip_layout).getVisibility());
    }

    @Test
    public void anOpenCallFromThePageOnTopOpensOnePage() {
        int left = pagesOpened("https://account.example/h5/ac"); // pages earlier tests left open
        // Opened directly, without the action, then paused and stopped so it sits below the next
        // page.
        ActivityController<CommonWebActivity> below = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("url", "https://account.example/h5/ac")).setup();
        below.pause().stop();
        open("https://account.example/h5/next");
        // Only the resumed page adds one: with left = 2 the count must be 3, so the stopped page
        // opens nothing.
        assertEquals(left + 1, pagesOpened("https://account.example/h5/last"));
    }
}
