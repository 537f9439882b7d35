/*
 * An immutable set of values that identify the app and user to the survey service: app key, site
 * channel, user id and name, web id and app version, plus a language and profile worked out at
 * call time.
 */
package unnamed;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Who asks the survey (feelgood) service: app key, site channel ("cn"), user id and name, web
 * (device) id and app version.
 */
public class AppInfo {
    private final String appKey;
    private final String channel;
    private final String userId;
    private final String userName;
    private final String webId;
    private final String appVersion;

    public AppInfo(String appKey, String channel, String userId, String userName, String webId, String appVersion) {
        this.appKey = appKey;
        this.channel = channel;
        this.userId = userId;
        this.userName = userName;
        this.webId = webId;
        this.appVersion = appVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebId() {
        return webId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /** The language the survey page is shown in: the device's. */
    public String getLanguage() {
        // Read on each call, so a locale change shows on the next request; gives the language
        // code, for example en.
        return Locale.getDefault().getLanguage();
    }

    /** Extra user fields for the survey page: the app sends none. */
    public Map<String, Object> getUserProfile() {
        // Collections.emptyMap is immutable, so callers cannot add fields to it.
        return Collections.emptyMap();
    }
}
