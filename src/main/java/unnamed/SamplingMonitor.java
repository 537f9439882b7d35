/*
 * Monitor filter that decides, from a sampling configuration, whether event_v3 and log_data items
 * for the current user and event name are sampled, and records a sampling metric for each one that
 * is. It also registers a supplier that reports the app id and configuration data under
 * "sampling_config". Instances come from two static factories: one builds from raw data, and one
 * layers data over a parent's configuration.
 */
package unnamed;

import android.util.Pair;

import com.bytedance.applog.IBDAccountCallback;
import com.bytedance.applog.monitor.MonitorState;
import com.bytedance.applog.monitor.MonitorKey;

import org.json.JSONObject;

public class SamplingMonitor implements MonitorFilter {

    private final AppRuntime appContext;
    private final AppConfig config;

    public SamplingMonitor(AppRuntime appRuntime, final AppConfig config) {
        this.appContext = appRuntime;
        this.config = config;
        // Registration happens only while the registry reports nothing registered, so later
        // instances do not register their own supplier.
        if (!ConfigRegistry.isRegistered()) {
            ConfigRegistry.register("sampling_config", new EventThread.Supplier() {
                @Override
                public Object get() {
                    JSONObject data = new JSONObject();
                    // Any failure is swallowed, which leaves a partly filled or empty object.
                    try {
                        data.put("appId", appRuntime.getAppLog().getAppId());
                        data.put("config", config.getConfigData());
                    } catch (Throwable ignored) {
                    }
                    return data;
                }
            });
        }
    }

    public AppConfig getConfig() {
        return this.config;
    }

    public int getSamplingRate() {
        return this.config.getSamplingRate();
    }

    @Override
    public boolean filter(MonitorKey category, String name, String subType) {
        if (MonitorKey.event_v3.equals(category) || MonitorKey.log_data.equals(category)) {
            boolean sampling = this.config.matches(this.buildAccountInfo(), name, subType);
            if (sampling) {
                // record the sampling metric for the category and the sampled event name
                appContext.getAppLog().getMonitor().record(category, MonitorState.f_sampling);
                appContext.getAppLog().getMonitor().record(MonitorKey.sampling_event, name);
            }
            return sampling;
        }
        // Other categories always return false.
        return false;
    }

    public static SamplingMonitor create(AppRuntime appRuntime, String data) {
        return new SamplingMonitor(appRuntime, ConfigFactory.create(appRuntime.getContext(), data));
    }

    public static SamplingMonitor createWithParent(AppRuntime appRuntime, JSONObject fileJson, SamplingMonitor parent, String data) {
        // The parent must be non-null, because its config is passed to the factory along with the
        // file JSON.
        return new SamplingMonitor(appRuntime, ConfigFactory.create(appRuntime.getContext(), data, fileJson, parent.getConfig()));
    }

    private UserInfo buildAccountInfo() {
        UserInfo result = new UserInfo(
                appContext.getAppLog().getAppIdValue(),
                appContext.getAppLog().getDeviceIdKey(),
                appContext.getAppLog().getSessionId()
        );
        IBDAccountCallback accountCallback = appContext.getAppLog().getAccountCallback();
        if (accountCallback != null) {
            // Example: a pair of (a, 42L) sets tag "42" and sub-category a's string form. A second
            // value of 0 or less falls back to the stored odin id, which is used only when
            // odinFlag is 0.
            Pair pair = accountCallback.getOdinUserInfo();
            if ((Long) pair.second > 0L) {
                result.setTag(String.valueOf(pair.second));
                result.setSubCategory(String.valueOf(pair.first));
            } else if (appContext.getAccountState().odinFlag == 0) {
                result.setTag(String.valueOf(appContext.getAccountState().odinUserId));
                result.setSubCategory(String.valueOf(appContext.getAccountState().odinUserId));
            }
        } else {
            // Without an account callback only the tag is set, from the stored user id.
            result.setTag(String.valueOf(appContext.getAccountState().userId));
        }
        return result;
    }
}
