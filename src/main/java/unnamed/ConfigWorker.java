/*
 * Runs the periodic remote-config fetch. Each run posts a JSON body holding the device header and
 * a generation time to the configured URL, then decrypts the response and passes it through the
 * network inspector. It notifies the data observer, saves the result to the ConfigStore and, when
 * A/B is enabled, builds and applies an event filter from the same result. The interval and sync
 * key come from the ConfigStore and the retry delays from BACKOFF_DELAYS. delayMillis persists
 * across failed attempts so that the total time to the first success can be measured.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigWorker extends PeriodicWorker {

    private final static List<String> tags = Collections.singletonList("Configer");

    ConfigWorker(AppRuntime contextProvider) {
        super(contextProvider, contextProvider.getConfigStore().getSyncKey());
    }

    @Override
    protected long getNextWorkTime() {
        return contextProvider.getConfigStore().getUpdateInterval();
    }

    @Override
    protected long[] getBackoffSchedule() {
        return BACKOFF_DELAYS;
    }

    @Override
    public boolean doWork(int failedTime) throws JSONException {
        // 记录首次尝试的时间，成功后用于统计总耗时
        if (delayMillis == 0) {
            delayMillis = System.currentTimeMillis();
        }
        final long curTs = System.currentTimeMillis();
        getAppLog().getLogger().warn(tags, getWorkName() + " start doWork curTs=" + curTs);
        HeaderManager header = contextProvider.getHeaderInfo();
        // With no valid device header, no request is sent; the run records f_device_none and
        // reports failure.
        if (header.isValid()) {
            final JSONObject param = new JSONObject();
            param.put("magic_tag", "ss_app_log");
            JSONObject headerJson = header.getHeader();
            param.put("header", headerJson);

            long currentTimeMillis = System.currentTimeMillis();
            param.put("_gen_time", currentTimeMillis);
            ConfigStore configStore = contextProvider.getConfigStore();
            getAppLog().getNetworkInspector().onConfigRequest(param, false);
            String response = getAppLog().postJson(contextProvider.getContext(), contextProvider.getNetworkConfig().getConfigUrl(), true, com.bytedance.bdinstall.HeaderRequest.L1, param);
            // If decryption or the inspector yields null, the method returns false. delayMillis
            // then stays set, so a later success still measures time from the first attempt.
            JSONObject unSecret = Decryptor.decrypt(response, com.bytedance.applog.util.AppLogKeys.CONFIG_AES_KEY);
            JSONObject result = getAppLog().getNetworkInspector().onConfigResponse(unSecret, param);
            if (getAppLog().getDataObserver() != null) {
                // The observer is called before the null check, so it can receive a null result.
                // The flag is true when the result's hash differs from the last stored hash.
                getAppLog().getDataObserver().onRemoteConfigGet(!com.bytedance.applog.util.AppLogUtils.matchesHash(result, configStore.getLastHash()), result);
            }
            if (result != null) {
                if (delayMillis != 0) {
                    // total_success spans every attempt since the first failure, while the success
                    // entry below covers only this attempt, measured from curTs.
                    getAppLog().getMonitor().record(com.bytedance.applog.monitor.MonitorKey.config, com.bytedance.applog.monitor.MonitorState.total_success, System.currentTimeMillis() - delayMillis);
                    delayMillis = 0;
                }
                getAppLog().getMonitor().record(com.bytedance.applog.monitor.MonitorKey.config, com.bytedance.applog.monitor.MonitorState.success, System.currentTimeMillis() - curTs);
                configStore.save(result);

                if (contextProvider.getConfigStore().getConfig().isAbEnabled()) {
                    // The filter is built from this response and stored under a per-instance name
                    // derived from "sp_filter_name".
                    contextProvider.applyConfig(AbstractEventFilter.buildAndSave(contextProvider.getAppLog(), com.bytedance.applog.AppSelector.suffixForDelegate(contextProvider.getAppLog(), "sp_filter_name"), result));
                }
                return true;
            }
        } else {
            getAppLog().getMonitor().record(com.bytedance.applog.monitor.MonitorKey.config, com.bytedance.applog.monitor.MonitorState.f_device_none);
        }
        return false;
    }

    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected String getWorkName() {
        return "configer";
    }
}
