/*
 * Shadow that lets tests load and use the keystore class without native code: its static setup
 * does nothing, and every key request gets one constant string.
 */
package com.draberen.notes;

import com.draberen.keystore.SmartisanKeystore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library libnotes_keystore.so (not on this host): the class loads without it
 * and getKey answers a fixed device key (base64), as the library does on a device.
 */
@Implements(SmartisanKeystore.class)
public class NativeKeystoreShadow {
    /**
     * Replaces the class's static initializer, so loading the class runs nothing.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getKey(Object context) {
        // The context argument is never read.
        return "bm90ZXMtZGV2aWNlLWtleQ==";
    }
}
