/*
 * Persists one DeviceIdResult as JSON under the "oaid" key of a private SharedPreferences file.
 * loadOaid parses whatever is stored and passes "" when nothing was saved. saveOaid ignores null,
 * and clearOaid removes the key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

final class OaidStore {

    private final SharedPreferences preferences;


    OaidStore(Context context) {
        preferences = context.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
    }

    DeviceIdResult loadOaid() {
        String data = preferences.getString("oaid", "");
        return DeviceIdResult.fromJson(data);
    }



    void saveOaid(DeviceIdResult result) {
        if (result == null) {
            return;
        }
        // apply writes to disk asynchronously, while the in-memory preferences update at once for
        // later loadOaid calls.
        preferences.edit().putString("oaid", result.toJson().toString()).apply();
    }

    public void clearOaid() {
        com.bytedance.bdinstall.InstallUtils.removeKeys(preferences, new String[]{"oaid"});
    }

}
