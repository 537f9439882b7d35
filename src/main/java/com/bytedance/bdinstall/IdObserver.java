/*
 * Callback for device id events; the changed flag says whether the device id or install id differs
 * from the previous set.
 */
package com.bytedance.bdinstall;

/**
 * Hears about an app's device ids: the ones kept from an earlier registration (loaded), and each
 * new set the register server hands out (with the previous ones beside them).
 */
public interface IdObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String did, String oldIid, String iid, String oldSsid, String ssid);
}
