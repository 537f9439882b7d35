/*
 * Keeps one random identifier per app id, stored in SharedPreferences and cached in memory. In the
 * main process getCdid loads or creates the value and publishes it through SettingsStore. Other
 * processes register a SettingsStore listener and read the cache that the listener fills.
 * resetCdid clears the cache and both preference files. getOrCreateCdid is a separate path keyed
 * only by the context.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.PreferencesHelper;

public final class CdidManager {
    /**
     * Keyed by app id and written both by getCdid and by SettingsStore listener callbacks, hence a
     * concurrent map.
     */
    private static Map<String, String> cdidCache = new ConcurrentHashMap<>(4);
    private CdidManager() {
    }

    public static String getCdid(InstallConfig config) {
        if (config == null) {
            return null;
        }
        String appId = config.getAppId();
        String cdid = cdidCache.get(appId);
        if (cdid == null) {
            synchronized (CdidManager.class) {
                if (cdid == null) {
                    // Only the main process creates and persists the id, and it pushes the id to
                    // SettingsStore so registered listeners can pick it up.
                    if (InstallUtils.isMainProcess(config.getContext())) {
                        cdid = loadOrCreateCdid(config);
                        cdidCache.put(appId, cdid);
                        SettingsStore.getInstance(config.getContext()).put(config.getAppId(), "cdid", cdid);
                    } else {
                        // The result may be null here until a SettingsStore change fills the
                        // cache; later calls then return the cached value.
                        cdid = loadCdidViaListener(config.getContext(), config);
                    }
                }
            }
        }
        return cdid;
    }

    private static String loadCdidViaListener(Context context, InstallConfig config) {
        if (context != null && config != null) {
            SettingsStore.getInstance(context).register(config.getAppId(), "cdid", new SettingsStore.ChangeListener() {
                @Override
                public void onChanged(String value, String key) {
                    cdidCache.put(key, value);
                }
            });

            return cdidCache.get(config.getAppId());
        }
        return null;
    }

    private static String loadOrCreateCdid(InstallConfig config) {
        if (config == null) {
            return null;
        }
        SharedPreferences sp = PreferencesHelper.getPreferences(config.getContext(), config);
        String cdid = sp.getString("cdid", null);

        if (TextUtils.isEmpty(cdid)) {
            // Names the older file: the default name alone, or the default name with "_" and the
            // app name appended (app name demo gives default name plus "_demo").
            String spName = config.isDefaultPrefs() ? PreferencesHelper.getDefaultName() : PreferencesHelper.getDefaultName() + "_" + config.getAppName();
            SharedPreferences defaultSP = config.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
            String defaultCdid = defaultSP.getString("cdid", null);
            // Reuses an id already stored in that file, and otherwise generates a random UUID.
            cdid = TextUtils.isEmpty(defaultCdid) ? UUID.randomUUID().toString() : defaultCdid;
            defaultSP.edit().putString("cdid", cdid).apply();
            // Writes to both files and sets cdid_migrate, so the next call finds the id in the
            // config-specific file and skips this branch.
            sp.edit().putString("cdid", cdid).putBoolean("cdid_migrate", true).apply();
        }
        return cdid;
    }

    /**
     * After this the next main-process getCdid generates a new UUID; the second file is chosen by
     * the same suffix rule as in loadOrCreateCdid.
     */
    public static void resetCdid(Context context, InstallConfig config) {
        if (context == null || config == null) {
            return;
        }

        cdidCache.remove(config.getAppId());
        SharedPreferences sp = PreferencesHelper.getPreferences(context, config);
        sp.edit().remove("cdid").apply();

        String spName = config.isDefaultPrefs() ? PreferencesHelper.getDefaultName() : PreferencesHelper.getDefaultName() + "_" + config.getAppName();
        SharedPreferences defaultSP = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (defaultSP.contains("cdid")) {
            defaultSP.edit().remove("cdid").apply();
        }
    }

    /**
     * Ignores InstallConfig and uses only the unsuffixed default file, creating a UUID there on
     * first use.
     */
    public static String getOrCreateCdid(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PreferencesHelper.getDefaultName(), Context.MODE_PRIVATE);
        String cdid = sp.getString("cdid", null);
        if (TextUtils.isEmpty(cdid)) {
            cdid = UUID.randomUUID().toString();
            sp.edit().putString("cdid", cdid).apply();
        }
        return cdid;
    }
}
