/*
 * Stores the set of IWsApp entries in WsChannelPrefs as one JSON array string and rebuilds them
 * from it. loadApps parses each element with SsWsApp.Builder and keeps only apps that pass
 * isValidApp. It keys them by WsChannelService.getAppKey in a LinkedHashMap that keeps the stored
 * order. saveApps applies the same filter before writing each app's toJson output, so invalid apps
 * never reach storage. Errors are printed and give empty or partial results instead of being
 * thrown.
 */
package com.bytedance.common.wschannel.server;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.wschannel.WsChannelPrefs;
import com.bytedance.common.wschannel.app.IWsApp;
import com.bytedance.common.wschannel.model.SsWsApp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class WsAppCache {
    private static final String TAG = "O0000OOo";
    private final Context context;

    WsAppCache(Context context) {
        this.context = context;
    }

    /**
     * An empty pref string gives an empty map; a parse error part-way keeps only the apps added
     * before it. Two entries with the same key leave the later app in the first one's position.
     */
    Map<Integer, IWsApp> loadApps() {
        Map<Integer, IWsApp> newApps = new LinkedHashMap<>();
        try {
            String ret = WsChannelPrefs.getInstance(context).getWsApps();
            Logger.d(TAG, "load from sp : " + ret);
            if (TextUtils.isEmpty(ret)) {
                return newApps;
            }
            JSONArray apps = new JSONArray(ret);
            int count = apps.length();
            if (count > 0) {
                JSONObject appJson;
                IWsApp app;
                for (int i = 0; i < count; i++) {
                    appJson = apps.optJSONObject(i);
                    app = new SsWsApp.Builder().fromJson(appJson);
                    if (isValidApp(app)) {
                        newApps.put(WsChannelService.getAppKey(app), app);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newApps;
    }

    // Only apps with every required field set are loaded or stored.
    private boolean isValidApp(IWsApp app) {
        if (app == null) {
            return false;
        }
        if (app.getChannelId() <= 0) {
            return false;
        }
        if (app.getAppId() <= 0) {
            return false;
        }
        if (StringUtils.isEmpty(app.getDeviceId())) {
            return false;
        }
        if (app.getAppVersion() <= 0) {
            return false;
        }
        if (app.getUrls().isEmpty()) {
            return false;
        }
        if (StringUtils.isEmpty(app.getInstallId())) {
            return false;
        }
        if (app.getFpid() <= 0) {
            return false;
        }
        if (StringUtils.isEmpty(app.getAppKey())) {
            return false;
        }
        // Platform must be exactly 0; every other value is rejected, unlike the positive checks
        // above.
        if (app.getPlatform() != 0) {
            return false;
        }
        return true;
    }

    void saveApps(Map<Integer, IWsApp> apps) {
        if (apps == null) {
            return;
        }
        JSONArray appData = new JSONArray();
        // Iteration holds the WsChannelService class monitor, while the prefs write below runs
        // outside it.
        synchronized (WsChannelService.class) {
            for (Map.Entry<Integer, IWsApp> app : apps.entrySet()) {
                // The try is per entry, so an app whose toJson throws is dropped alone while the
                // rest are still saved.
                try {
                    if (isValidApp(app.getValue())) {
                        appData.put(app.getValue().toJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            Logger.d(TAG, "save to sp : " + appData.toString());
            // The whole stored string is replaced; an empty or fully invalid map saves "[]", which
            // loadApps reads back as an empty map.
            WsChannelPrefs.getInstance(context).saveWsApps(appData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
