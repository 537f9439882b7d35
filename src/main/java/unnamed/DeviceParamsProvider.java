/*
 * Fills a JSON header with carrier, MCC/MNC, client UDID and open UDID for the configured app, and
 * removes those same keys when the header is cleared. Each value goes in through putIfNotEmpty, so
 * values that come back empty add no key.
 */
package unnamed;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallUtils;
import com.bytedance.bdinstall.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParamsProvider extends HeaderProvider {

    private final Context appContext;
    private final InstallConfig appInfo;
    private final ServerConfig installState;

    DeviceParamsProvider(final Context context, final InstallConfig appInfoConfig, final ServerConfig state) {
        super(false, true);
        appContext = context;
        appInfo = appInfoConfig;
        installState = state;
    }

    @Override
    protected boolean fillHeader(final JSONObject jsonObject) throws JSONException, SecurityException {
        InstallUtils.putIfNotEmpty(jsonObject, "carrier", IdReader.readCarrier(appInfo));
        InstallUtils.putIfNotEmpty(jsonObject, "mcc_mnc", IdReader.readMccMnc(appInfo));
        // The UDID source is looked up per app, using the app id turned into a string as the key.
        final IdProvider3 udidProvider = ServiceRegistry.getService(IdProvider3.class, String.valueOf(appInfo.getAppId()));
        InstallUtils.putIfNotEmpty(jsonObject, "clientudid", udidProvider.getClientUdid());
        // openudid is only reported when the server config flag is off
        if (!this.installState.isBoe()) {
            InstallUtils.putIfNotEmpty(jsonObject, "openudid", udidProvider.getOpenUdid(true));
        }
        // Returns true even when every value was empty and nothing was added.
        return true;
    }

    @Override
    public void clearHeader(final JSONObject jsonObject) {
        super.clearHeader(jsonObject);
        jsonObject.remove("carrier");
        jsonObject.remove("mcc_mnc");
        jsonObject.remove("clientudid");
        // openudid is removed even when it was never written; JSONObject.remove on an absent key
        // does nothing.
        jsonObject.remove("openudid");
    }
}
