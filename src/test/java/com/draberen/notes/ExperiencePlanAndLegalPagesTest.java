/*
 * Robolectric tests for the user experience plan screen and the legal pages. The plan test flips
 * the join switch and checks the stored preference. It then opens the asset named by the WebView's
 * last URL. The legal tests follow the menu's started intent into the detail activity. They also
 * call each legal WebView's client callbacks by hand: first a failed main-frame load that shows
 * the error layout, then a reload where only a subresource fails, which must leave the page
 * visible.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitara.notes.PrivacyPolicyUserAgreementActivity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import mitara.widget.SwitchExCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperiencePlanAndLegalPagesTest {

    @Test
    public void planSwitchIsSavedAndThePlanPageComesFromTheAppsAssets() throws Exception {
        // setup() runs the activity through create, start and resume, so the switch and WebView
        // exist and the page load has already been requested.
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        SwitchExCompat join = screen.findViewById(R.id.user_experience_switch);
        // The switch starts checked. Unchecking it must store the off state at once, because the
        // preference is read straight after without idling the looper.
        assertTrue(join.isChecked());
        join.setChecked(false);
        assertFalse(AppPreferences.isPlanEnable(screen));

        String page = shadowOf((WebView) screen.findViewById(R.id.experience_plan_info)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/smartisan_experience_plan_content"));
        try (InputStream html = screen.getAssets().open(Uri.parse(page).getLastPathSegment())) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        }
        // Puts the switch back to checked, the state the test found it in.
        join.setChecked(true);
    }

    @Test
    public void legalMenuOpensTheChosenDocument() {
        LawInformationActivity menu = Robolectric.buildActivity(LawInformationActivity.class).setup().get();
        menu.findViewById(R.id.law_privacy_policy).performClick();
        // The shadow records the intent that the click started instead of launching it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LawDetailActivity.class.getName(), next.getComponent().getClassName());

        // Building the detail activity from that same intent carries over the menu's extras, so
        // the URL check covers the menu's choice end to end.
        LawDetailActivity document = Robolectric.buildActivity(LawDetailActivity.class, next).setup().get();
        assertEquals("https://cdn1.legal.example/docs/notes/privacy_policy.html",
                shadowOf((WebView) document.findViewById(R.id.law_detail_view)).getLastLoadedUrl());
    }

    /** The page fails, the user taps reload, and the page then loads with one of its images failing. */
    private static void reloadAfterAFailureWithABrokenImage(Activity screen, WebView web) {
        // Nothing really loads, so the test plays the started, error and finished callbacks on the
        // activity's own client in the order a WebView sends them.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, request(page, true), offline());
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_load_error).getVisibility());

        // The shadow fires no callbacks after the reload click, so the test replays them itself.
        screen.findViewById(R.id.btn_reload).performClick();
        client.onPageStarted(web, page, null);
        // Only a subresource fails here (mainFrame false), so the activity must not treat it as a
        // page failure.
        client.onReceivedError(web, request(page + "/logo.png", false), offline());
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_load_error).getVisibility());
    }

    /** A request for the page itself (main frame) or for one of its parts, as the WebView passes it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed URL and every other method with the boxed
        // mainFrame flag. Callers may therefore only use getUrl and boolean getters such as
        // isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /**
     * Reports a failed host lookup, the error a WebView gives when no network is reachable.
     */
    private static WebResourceError offline() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    @Test
    public void legalDocumentReloadedAfterAFailureShowsDespiteABrokenImage() {
        // The type extra picks the document directly, without going through the menu.
        LawDetailActivity document = Robolectric.buildActivity(LawDetailActivity.class,
                new Intent().putExtra("type", "user_agreement")).setup().get();
        reloadAfterAFailureWithABrokenImage(document, document.findViewById(R.id.law_detail_view));
    }

    @Test
    public void privacyPolicyReloadedAfterAFailureShowsDespiteABrokenImage() {
        PrivacyPolicyUserAgreementActivity policy = Robolectric.buildActivity(PrivacyPolicyUserAgreementActivity.class,
                new Intent().putExtra("type", "privacy_policy")).setup().get();
        // A second activity class hosting a legal WebView goes through the same helper, so both
        // must handle a failed image alike.
        reloadAfterAFailureWithABrokenImage(policy, policy.findViewById(R.id.permission_view));
    }
}
