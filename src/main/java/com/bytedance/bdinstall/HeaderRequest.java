/*
 * Levels of device-header detail that a request asks for as common parameters.
 */
package com.bytedance.bdinstall;

/**
 * How much of the device header a request carries as common params. L0: the ids and app params
 * (device_id, iid, aid, channel, app name, platform, os version); L1: the same for the applog
 * config request.
 */
public enum HeaderRequest {
    L0, L1
}
