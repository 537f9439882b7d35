/*
 * Categories a monitor record is filed under; each constant's name becomes the prefix of a counter
 * key.
 */
package com.bytedance.applog.monitor;

/**
 * What a monitor record counts: config fetches, event_v3 and log_data events, packs, and the
 * events dropped by sampling, filtering or packing.
 */
public enum MonitorKey {
    config, event_v3, log_data, pack, sampling_event, filtered_event, f_to_pack_event
}
