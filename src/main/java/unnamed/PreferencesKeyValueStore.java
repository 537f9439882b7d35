/*
 * Stores string values in SharedPreferences: device_id, install_id and bd_did go to the
 * preferences given at construction, every other key to the ones from PreferencesHelper. Writes
 * with an empty value are skipped, and multi-value entries are one string joined with newlines.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bytedance.bdinstall.InstallConfig;

public class PreferencesKeyValueStore extends AbstractKeyValueStore {
    private final Context context;
    private final SharedPreferences preferences;
    private final InstallConfig config;

    public PreferencesKeyValueStore(Context context, SharedPreferences sp, InstallConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.context = context;
        this.preferences = sp;
        this.config = config;
    }

    // device ids live in the given preferences, everything else in the shared helper preferences
    private SharedPreferences selectPreferences(String key) {
        if (!"device_id".equals(key) && !"install_id".equals(key) && !"bd_did".equals(key)) {
            return PreferencesHelper.getPreferences(context, config);
        } else {
            return preferences;
        }
    }

    private String readString(String key) {
        return selectPreferences(key).getString(key, null);
    }

    private void writeString(String key, String value) {
        // A null or empty value leaves the old value in place, where FileKeyValueStore would
        // delete the key.
        if (TextUtils.isEmpty(value)) return;
        SharedPreferences.Editor editor = selectPreferences(key).edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public String get(String key) {
        return readString(key);
    }

    @Override
    public void put(String key, String value) {
        writeString(key, value);
    }

    @Override
    protected void putValues(String key, String[] values) {
        if (key == null || values == null) return;
        writeString(key, TextUtils.join("\n", values));
    }

    @Override
    public void remove(List<String> keys) {
        if (keys == null) return;
        // One editor per target preferences, applied after the loop, so all keys bound for the
        // same file are removed in one apply.
        Map<SharedPreferences, SharedPreferences.Editor> needRemoveEditors = new HashMap<>();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            SharedPreferences preferences = selectPreferences(key);
            SharedPreferences.Editor editor = needRemoveEditors.get(preferences);

            if (editor == null) {
                editor = selectPreferences(key).edit();
                needRemoveEditors.put(preferences, editor);
            }
            // Only keys present in their preferences are marked for removal.
            if (preferences != null && preferences.contains(key)) {
                editor.remove(key);
            }
        }
        for (Map.Entry<SharedPreferences, SharedPreferences.Editor> entry : needRemoveEditors.entrySet()) {
            entry.getValue().apply();
        }
        super.remove(keys);
    }

    @Override
    protected String[] getValues(String key) {
        String value = readString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Splitting on "\n" reverses putValues' join; a value holding a newline comes back as
        // extra elements.
        return value.split("\n");
    }
}
