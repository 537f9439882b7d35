/*
 * Builds the user-agent suffix from the AppLog app id: id "42" gives "AppId/42 JsSdk/2", and no id
 * gives just "JsSdk/2".
 */
package unnamed;

import com.bytedance.applog.AppLog;

/**
 * What the SDK web pages add to a WebView's user agent: the app id the page reports to and the JS
 * SDK version, e.g. "AppId/1883 JsSdk/2".
 */
public final class UserAgentHelper {
    private UserAgentHelper() {
    }

    public static String getUserAgentSuffix() {
        String appId = AppLog.getAppId();
        return (appId == null ? "" : "AppId/" + appId + " ") + "JsSdk/2";
    }
}
