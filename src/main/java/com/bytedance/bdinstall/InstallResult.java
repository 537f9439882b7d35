/*
 * Immutable set of the ids from one registration; the fields are public and final, and the getters
 * only return them.
 */
package com.bytedance.bdinstall;

/**
 * The ids a device registration handed out.
 */
public class InstallResult {
    public final String deviceId;
    public final String installId;
    public final String ssid;

    public InstallResult(String deviceId, String installId, String ssid) {
        this.deviceId = deviceId;
        this.installId = installId;
        this.ssid = ssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The session of the registration: its ssid. */
    public String getSessionId() {
        return ssid;
    }

    /** The result as a loader hands it out; results don't change, so this one. */
    public InstallResult getLoader() {
        return this;
    }
}
