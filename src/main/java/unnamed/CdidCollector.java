/*
 * Collector that writes the identifier CdidManager returns for the install config into the
 * parameter JSON under "cdid", and removes that key again on clear.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.bdinstall.CdidManager;
import com.bytedance.bdinstall.InstallConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class CdidCollector extends ParamCollector {
    private final Context context;
    private final InstallConfig config;

    CdidCollector(Context context, InstallConfig config) {
        super(true, true);
        this.context = context;
        this.config = config;
    }

    @Override
    protected boolean fill(JSONObject jSONObject) throws JSONException, SecurityException {
        String cdid = CdidManager.getCdid(this.config);
        // A null or empty identifier returns false and leaves the JSON untouched.
        if (TextUtils.isEmpty(cdid)) {
            return false;
        }
        jSONObject.put("cdid", cdid);
        return true;
    }

    @Override
    public void clear(JSONObject jSONObject) {
        // Runs the base clearing first, then drops the one key this collector adds.
        super.clear(jSONObject);
        jSONObject.remove("cdid");
    }
}
