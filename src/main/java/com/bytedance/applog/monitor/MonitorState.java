/*
 * Outcomes a monitor record can end with; each constant's name is appended after the category to
 * form the counter key.
 */
package com.bytedance.applog.monitor;

/**
 * How a monitor record ended: created, uploaded (success for one request, total_success after
 * retries), or dropped/failed for the named reason (blocked, filtered, sampled, no device id, no
 * network, could not be packed).
 */
public enum MonitorState {
    init, success, total_success, f_block, f_filter, f_sampling, f_device_none, f_no_network, f_to_pack
}
