/*
 * Fills the "sim_region" header field from IdReader.getSimRegion using the install config, through
 * the HeaderProvider fillJson hook.
 */
package unnamed;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SimRegionProvider
 */
class SimRegionProvider extends HeaderProvider {
    private final Context context;
    private final InstallConfig config;

    SimRegionProvider(Context context, InstallConfig config) {
        super(true, false);
        this.context = context;
        this.config = config;
    }

    @Override
    protected boolean fillJson(JSONObject header) throws JSONException {
        InstallUtils.putIfNotEmpty(header, "sim_region", IdReader.getSimRegion(config));
        // Reports true whatever region value was found.
        return true;
    }
}
