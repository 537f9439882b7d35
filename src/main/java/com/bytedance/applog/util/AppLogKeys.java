/*
 * A constant-only holder of SDK keys; the private constructor prevents instances.
 */
package com.bytedance.applog.util;

/** Keys of the applog SDK. */
public final class AppLogKeys {
    /** The AES key (16 bytes, also the IV) of encrypted config replies. */
    public static final String CONFIG_AES_KEY = "applog_cfg_key16";

    private AppLogKeys() {
    }
}
