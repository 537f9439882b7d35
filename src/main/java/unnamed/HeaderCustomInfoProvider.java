/*
 * Supplies header parameters from a JSON object stored as a string under "header_custom_info" in a
 * per-instance SharedPreferences file. Parses it once and then serves the cached object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class HeaderCustomInfoProvider implements com.bytedance.bdinstall.ParamsProvider {

    private final com.bytedance.applog.AppLogInstance appLog;
    private volatile SharedPreferences prefs;
    /**
     * Once set, this is never reread, so later changes to the stored string are not seen. It stays
     * null, and each call retries, while loading fails or no context exists.
     */
    private volatile JSONObject cachedInfo;

    HeaderCustomInfoProvider(com.bytedance.applog.AppLogInstance appLog) {
        this.appLog = appLog;
    }

    @Override
    public Map<String, Object> getParams() {
        // Copies each key and value into a new map; a missing object gives an empty map.
        JSONObject json = loadCustomInfo(appLog.getContext());
        if (json == null) {
            return Collections.emptyMap();
        }
        Iterator<String> keyEntries = json.keys();
        Map<String, Object> map = new HashMap<>();
        while (keyEntries.hasNext()) {
            final String key = keyEntries.next();
            if (key == null) {
                continue;
            }
            map.put(key, json.opt(key));
        }
        return map;
    }

    private JSONObject loadCustomInfo(Context context) {
        if (cachedInfo == null && context != null) {
            try {
                SharedPreferences prefs = getPrefs(context);
                if(prefs != null){
                    String infoStr = prefs.getString("header_custom_info", null);
                    if (infoStr != null) {
                        cachedInfo = new JSONObject(infoStr);
                    } else {
                        // A missing string caches an empty object, so later calls return an empty
                        // map without reading prefs again.
                        cachedInfo = new JSONObject();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return cachedInfo;
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The file name comes from suffixForDelegate with base "header_custom"; the file is
            // opened once and reused.
            String name = com.bytedance.applog.AppSelector.suffixForDelegate(appLog, "header_custom");
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

}
