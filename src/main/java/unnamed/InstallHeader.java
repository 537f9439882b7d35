/*
 * Feeds the register flow in two steps: getBaseHeader builds the fixed app and device fields, then
 * fillHeader lets each collector add its keys in the order added and appends the ids held so far.
 * handle takes a register reply, stores its ids in the server config's preferences and in memory,
 * and pushes the ssid to the id provider. The constructor reloads ids stored earlier, so a
 * registration survives a process restart.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallResult;
import com.bytedance.bdinstall.InstallUtils;
import com.bytedance.bdinstall.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device header a register request sends and the ids its reply hands out: the base fields
 * of the app and device, the collectors' fields (signature hash, SIM region, app key, cdid, and
 * the udids once an id provider is registered for the app), and the ids kept in the server
 * config's preferences.
 */
public class InstallHeader implements JsonHandler {
    private final Context context;
    private final InstallConfig config;
    private final SharedPreferences prefs;
    private final List<ParamCollector> collectors = new ArrayList<>();
    /**
     * Volatile so a reply handled on one thread is seen by header building on another; the result
     * is replaced whole, never edited in place.
     */
    private volatile InstallResult result;

    public InstallHeader(Context context, InstallConfig config, ServerConfig server) {
        this.context = context;
        this.config = config;
        this.prefs = server.getPreferences(config);
        collectors.add(new SignatureHashProvider(context));
        collectors.add(new SimRegionProvider(context, config));
        collectors.add(new AppKeyCollector(context));
        collectors.add(new CdidCollector(context, config));
        // The device params collector is added only when an id provider is registered for this app
        // id at construction; a provider registered later is not picked up by this header.
        if (ServiceRegistry.getService(IdProvider3.class, config.getAppId()) != null) {
            collectors.add(new DeviceParamsProvider(context, config, server));
        }
        String did = prefs.getString("device_id", null);
        // A stored device id alone restores the result, so install id and ssid may then be null.
        if (did != null) {
            result = new InstallResult(did, prefs.getString("install_id", null), prefs.getString("ssid", null));
        }
    }

    /** The ids kept from the last successful registration, null before one. */
    public InstallResult getInstallResult() {
        return result;
    }

    /** Which retry delay table failed registrations use: 0, the quick one. */
    public int getRetryStrategy() {
        return 0;
    }

    public JSONObject getBaseHeader() {
        JSONObject h = new JSONObject();
        try {
            String udid = prefs.getString("client_udid", null);
            // The client udid is made once and kept, so every later header reuses it; apply writes
            // it in the background.
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                prefs.edit().putString("client_udid", udid).apply();
            }
            h.put("aid", config.getAppId());
            h.put("app_name", config.getAppName());
            h.put("package", context.getPackageName());
            h.put("os", "Android");
            h.put("os_version", Build.VERSION.RELEASE);
            h.put("device_model", Build.MODEL);
            h.put("client_udid", udid);
        } catch (JSONException e) {
            // put with a non-null key never fails
        }
        return h;
    }

    /** Adds the collectors' fields and the ids held so far. */
    public void fillHeader(JSONObject header, ServerConfig server) {
        for (ParamCollector c : collectors) {
            c.collect(header);
        }
        // Reads the volatile field once, so device_id and install_id come from the same result.
        InstallResult r = result;
        if (r != null) {
            try {
                header.put("device_id", r.deviceId);
                header.put("install_id", r.installId);
            } catch (JSONException e) {
                // put with a non-null key never fails
            }
        }
    }

    /** Keeps the ids of a register reply; false when it has no device id or install id. */
    @Override
    public boolean handle(JSONObject reply, ServerConfig server, IdProvider3 ids) {
        String did = reply.optString("device_id", "");
        String iid = reply.optString("install_id", "");
        String ssid = reply.optString("ssid", "");
        // Both ids must pass InstallUtils.hasNonZeroValue; otherwise the reply is rejected before
        // anything is stored or replaced.
        if (!InstallUtils.hasNonZeroValue(did) || !InstallUtils.hasNonZeroValue(iid)) {
            return false;
        }
        // The ssid is stored even when empty, overwriting any earlier one.
        prefs.edit().putString("device_id", did).putString("install_id", iid).putString("ssid", ssid).apply();
        result = new InstallResult(did, iid, ssid);
        // The provider is told only about a non-empty ssid.
        if (ids != null && !TextUtils.isEmpty(ssid)) {
            ids.setSsid(ssid);
        }
        return true;
    }
}
