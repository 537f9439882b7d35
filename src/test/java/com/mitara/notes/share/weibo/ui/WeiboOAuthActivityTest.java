/*
 * Builds WeiboOAuthActivity with no extras and reads the last URL its WeiboOAuthView loaded,
 * through Robolectric's WebView shadow. That URL must be the Weibo OAuth2 authorize page with a
 * client_id parameter.
 */
package com.mitara.notes.share.weibo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mitara.notes.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without the Weibo app, the share asks for the Weibo login on this web screen. */
@RunWith(RobolectricTestRunner.class)
public class WeiboOAuthActivityTest {
    @Test
    public void theWeiboLoginPageIsLoaded() {
        WeiboOAuthActivity screen = Robolectric.buildActivity(WeiboOAuthActivity.class).setup().get();
        String url = shadowOf((WeiboOAuthView) screen.findViewById(R.id.weibo_oauth_webview)).getLastLoadedUrl();
        // String.valueOf makes a null URL print as "null" in the failure message instead of
        // throwing.
        assertTrue(String.valueOf(url), url != null && url.startsWith("https://api.weibo.com/oauth2/authorize?client_id="));
    }
}
