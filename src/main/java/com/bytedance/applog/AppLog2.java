/*
 * Exposes a static facade that forwards each call to one AppLogDelegate built when the class
 * loads. init configures that shared delegate at most once per process, guarded by the class lock
 * and a volatile flag. The other methods pass straight through, so calls made before init reach an
 * unconfigured delegate.
 */
package com.bytedance.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.bdinstall.HeaderRequest;

import java.util.Map;

import org.json.JSONObject;

public final class AppLog2 {

    /**
     * Built once by createDelegate at class load. createDelegate returns a fresh instance on each
     * call, so only this field is the default delegate.
     */
    private static final AppLogDelegate delegate = createDelegate();
    private static volatile boolean initialized = false;

    public static AppLogDelegate getDelegate() {
        return delegate;
    }

    public static Context getContext() {
        return delegate.getContext();
    }

    public static AppLogDelegate createDelegate() {
        return new AppLogInstance();
    }

    public static void init(Context context, InitConfig config) {
        synchronized (AppLog2.class) {
            // The flag is set before delegate.init runs, so if that call throws, later init calls
            // are still rejected.
            if (initialized) {
                Log.e("AppLog", "Default AppLog is initialized, please new a instance by `AppLog.newInstance()`");
                return;
            }
            initialized = true;
            // A null or empty app name falls back to applog_stats before the delegate sees the
            // config.
            if (TextUtils.isEmpty(config.getAppName())) {
                config.setAppName("applog_stats");
            }
            delegate.init(context, config);
        }
    }

    public static void setTimeout(long timeout) {
        delegate.setTimeout(timeout);
    }

    public static String request(Context context,String deviceId, boolean needRequest, HeaderRequest header) {
        return delegate.encryptString(context,deviceId, needRequest, header);
    }

    public static void postData(Context context,Map<String, String> header, boolean force, HeaderRequest curHeaderReq) {
        delegate.encryptMap(context,header, force, curHeaderReq);
    }

    public static void setTag(boolean alias, String tag) {
        delegate.setTag(alias, tag);
    }

    public static String getAppId() {
        return delegate.getAppId();
    }

    public static void onEvent(String label, JSONObject extJson) {
        delegate.onEvent(label, extJson);
    }

    public static void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    public static String getDeviceId() {
        return delegate.getDeviceIdKey();
    }

    public static String getInstallId() {
        return delegate.getInstallIdKey();
    }

    public static String getUserId() {
        return delegate.getUserId();
    }

    public static void addEventListener(EventListener event) {
        delegate.addEventListener(event);
    }
}
