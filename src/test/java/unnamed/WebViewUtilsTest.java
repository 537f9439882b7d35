/*
 * Stores a cookie whose value ends in two equals signs and expects getCookie to return the value
 * with both signs intact, so a value containing '=' must not be cut short.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {

    @Test
    public void cookieValueKeepsItsEqualsSigns() {
        String url = "https://passport.draberen.com/";
        CookieManager.getInstance().setCookie(url, "passport_csrf_token=YWJjZA==");
        assertEquals("YWJjZA==", WebViewUtils.getCookie(url, "passport_csrf_token"));
    }
}
