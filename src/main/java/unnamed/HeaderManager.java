/*
 * Builds the JSON header attached to an instance's uploads, fresh on every getHeader call. Its
 * sources are the init config, the package manager, the platform build values, the install
 * service's ids, the user info provider, the page-change tracker and the instance's extra header.
 * The session id is made once per HeaderManager, so every header from one manager shares it.
 * isValid lets callers hold an upload back until a device id exists.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UserInfoProvider;
import com.bytedance.applog.util.ChangeEventUtils;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header every upload of an instance carries: the app (aid, name, channel, package,
 * version), the device, the registered ids, the session, the user and the extra header.
 */
public class HeaderManager {
    private final AppLogInstance appLog;
    private final ConfigStore store;
    private final InstallService install;
    /**
     * A random UUID fixed at construction, so a new manager means a new session.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public HeaderManager(AppLogInstance appLog, ConfigStore store, InstallService install) {
        this.appLog = appLog;
        this.store = store;
        this.install = install;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The user's unique id as the user info provider gives it (null when signed out). */
    public String getSignedUserId() {
        UserInfoProvider user = appLog.getUserInfo();
        return user == null ? null : user.getUserUniqueId();
    }

    /** Whether the header can go out: the device is registered. */
    public boolean isValid() {
        return !TextUtils.isEmpty(install.getDeviceId());
    }

    public JSONObject getHeader() {
        InitConfig config = store.getConfig();
        Context context = appLog.getContext();
        JSONObject h = new JSONObject();
        try {
            h.put("aid", config.getAid());
            h.put("app_name", config.getAppName());
            h.put("channel", config.getChannel());
            h.put("package", context.getPackageName());
            // The app fields share one try with the version lookup, so missing package info skips
            // only app_version; fields put before it stay.
            h.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
            // no version name: the header goes without it
        }
        try {
            h.put("os", "Android");
            h.put("os_version", Build.VERSION.RELEASE);
            h.put("device_model", Build.MODEL);
            // Missing ids are sent as empty strings, so these keys are always present.
            h.put("device_id", nonNull(install.getDeviceId()));
            h.put("install_id", nonNull(install.getInstallId()));
            h.put("ssid", nonNull(install.getSsid()));
            h.put("session_id", sessionId);
            String user = getSignedUserId();
            // A null or empty user id leaves the key out instead of sending an empty value.
            if (!TextUtils.isEmpty(user)) {
                h.put("user_unique_id", user);
            }
            h.put("enter_from_background", ChangeEventUtils.isFromBackground(appLog.getAppId()));
            String page = ChangeEventUtils.getFromPage(appLog.getAppId());
            if (page != null) {
                h.put("from_page", page);
            }
            JSONObject extra = appLog.getExtraHeader();
            if (extra != null) {
                // Extra header keys are copied last, so a key that repeats a built-in name such as
                // aid replaces the built-in value.
                for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                    String key = it.next();
                    h.put(key, extra.opt(key));
                }
            }
        } catch (JSONException ignored) {
        }
        return h;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
