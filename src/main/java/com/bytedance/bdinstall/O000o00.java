package com.bytedance.bdinstall;

/**
 * Hears about an app's device ids: the ones kept from an earlier registration (loaded), and each
 * new set the register server hands out (with the previous ones beside them).
 */
public interface O000o00 {
    void O000000o(String did, String iid, String ssid);

    void O000000o(boolean changed, String oldDid, String did, String oldIid, String iid, String oldSsid, String ssid);
}
