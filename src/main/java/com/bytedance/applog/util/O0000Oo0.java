package com.bytedance.applog.util;

/** Keys of the applog SDK. */
public final class O0000Oo0 {
    /** The AES key (16 bytes, also the IV) of encrypted config replies. */
    public static final String O00000Oo_3 = "applog_cfg_key16";

    private O0000Oo0() {
    }
}
