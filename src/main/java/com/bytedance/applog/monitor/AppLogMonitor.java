/*
 * Counts SDK health events in an in-memory map keyed by strings built from a category and a state
 * or a name. Each counter is an AtomicLong, so concurrent records add up correctly. Nothing is
 * counted until setup has set the enabled flag; records made before that are dropped, not queued.
 */
package com.bytedance.applog.monitor;

import android.content.Context;

import com.bytedance.applog.AppLogInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.BaseEvent;

/**
 * The SDK's health counts of an instance: per category how often each state was reached (with
 * the time spent where given), and per name how often an event was filtered or sampled out.
 * Counted once setup has run (the config's monitor switch).
 */
public class AppLogMonitor {
    private final AppLogInstance appLog;
    private final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();
    private volatile boolean enabled;

    public AppLogMonitor(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    public void setup(String appId, Context context) {
        enabled = true;
    }

    public void record(MonitorKey key, MonitorState state) {
        record(key, state, 0L);
    }

    /**
     * Keys use the enum names, such as "pack.success". With costMs 120, a second counter
     * "pack.success.cost" also grows by 120, while a cost of zero or below adds only the count.
     */
    public void record(MonitorKey key, MonitorState state, long costMs) {
        add(key + "." + state, 1);
        if (costMs > 0) {
            add(key + "." + state + ".cost", costMs);
        }
    }

    /** A named entry of a category, e.g. the name of a filtered event. */
    public void record(MonitorKey key, String name) {
        add(key + ":" + name, 1);
    }

    public void record(BaseEvent event, MonitorState state) {
        record(MonitorKey.event_v3, state);
    }

    /**
     * computeIfAbsent creates each counter once per key, so two threads recording the same new key
     * share one counter.
     */
    private void add(String entry, long n) {
        if (enabled) {
            counts.computeIfAbsent(entry, k -> new AtomicLong()).addAndGet(n);
        }
    }
}
