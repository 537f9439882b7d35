/*
 * Exposes a device's ids, app version, session id and timestamp.
 */
package com.bytedance.bdinstall;

public interface DeviceInfo {

    String getDeviceId();

    String getInstallId();

    String getAppVersion();

    String getSessionId();

    long getTimestamp();
}
