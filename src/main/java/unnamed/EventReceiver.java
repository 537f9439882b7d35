/*
 * Called before an event is queued. A disabled instance rejects everything, and non-custom events
 * then pass unchecked. Custom events must pass three checks in order: the app's filter, the data
 * bridge filter, then the sampling recorder. The first check that filters the event ends the run.
 */
package unnamed;

import com.bytedance.applog.AppLogInstance;

/**
 * Where an instance's events come in: checks them against the instance's switches and filters
 * (enabled, the app's own filter, the config's event filter, sampling) before they are queued.
 */
public class EventReceiver {
    private final AppLogInstance appLog;

    public EventReceiver(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    /** True when the event may be queued; blocked events are counted by the monitor. */
    public boolean accept(BaseEvent event) {
        if (!appLog.isEnabled()) {
            return false;
        }
        if (!(event instanceof CustomEvent)) {
            return true;
        }
        CustomEvent custom = (CustomEvent) event;
        EventFilter own = appLog.getEventFilter();
        try {
            // The app filter gets a JSON copy of the params; if building that copy throws
            // JSONException, the app filter is skipped and the event goes on to the next checks.
            if (own != null && own.filter(custom.getEvent(),
                    custom.getParams() == null ? null : new org.json.JSONObject(custom.getParams()))) {
                appLog.getMonitor().record(com.bytedance.applog.monitor.MonitorKey.event_v3,
                        com.bytedance.applog.monitor.MonitorState.f_filter);
                return false;
            }
        } catch (org.json.JSONException ignored) {
        }
        AbstractEventFilter configFilter = appLog.getDataBridge();
        if (configFilter != null && configFilter.filter(com.bytedance.applog.monitor.MonitorKey.event_v3,
                custom.getEvent(), custom.getParams())) {
            return false;
        }
        SamplingMonitor sampling = appLog.getStatsRecorder();
        // Without a sampling recorder, the event is kept.
        return sampling == null || !sampling.filter(com.bytedance.applog.monitor.MonitorKey.event_v3,
                custom.getEvent(), custom.getParams());
    }
}
