/*
 * Collector that reads an application key from the app's own manifest meta-data and puts it into a
 * JSON parameter object. It reports success even when the key cannot be read.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyCollector extends ParamCollector {
    private Context context;

    AppKeyCollector(Context context) {
        super(true, false);
        this.context = context;
    }

    @Override
    protected boolean fill(JSONObject jSONObject) throws JSONException, SecurityException {
        String packageName = this.context.getPackageName();
        try {
            // 128 is PackageManager.GET_META_DATA; without this flag the metaData bundle is not
            // filled in.
            Bundle bundle = this.context.getPackageManager().getApplicationInfo(packageName, 128).metaData;
            if (bundle != null) {
                // A missing entry makes getString return null, and org.json's put with a null
                // value removes the key instead of storing it.
                jSONObject.put("appkey", bundle.getString("UMENG_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
