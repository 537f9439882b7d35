/*
 * Loads the "notes_keystore" native library when the class is first used and exposes a single
 * lazily created instance. getNotesKey passes the application context to the native getKey method
 * and returns its string unchanged.
 */
package com.draberen.keystore;

import com.mitara.notes.NotesApplication;

/**
 * Provides access to keys held by the native keystore library.
 */

public class SmartisanKeystore {
    static {
        System.loadLibrary("notes_keystore");
    }
    private static SmartisanKeystore instance = null;
    private SmartisanKeystore() {
    };
    public static SmartisanKeystore getInstance() {
        if (null == instance) {
            instance = new SmartisanKeystore();
        }
        return instance;
    }

    private native String getGeo2Cert(Object context);

    private native String getGeo2CertRoot(Object context);

    private native String getGeo2CertSmartisan(Object context);

    private native String getKey(Object context);

    public String getNotesKey() {
        String key = getKey(NotesApplication.getAppContext());
        return key;
    }

}
