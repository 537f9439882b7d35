/*
 * Wraps the app's SharedPreferences opened in multi-process mode so token code in any process
 * reads the same file; obtain opens the named file, and Editor reads values or hands out the
 * platform editor, whose changes need its commit or apply.
 */
package com.ss.android.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The token's store, readable from every process of the app (multi-process preferences).
 */
class AuthTokenMultiProcessSharedProvider {
    @SuppressWarnings("deprecation")
    static Editor obtain(Context context, String name, boolean mainProcess) {
        return new Editor(context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS));
    }

    static class Editor {
        private final SharedPreferences prefs;

        Editor(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        String getString(String key, String def) {
            return prefs.getString(key, def);
        }

        boolean getBoolean(String key, boolean def) {
            return prefs.getBoolean(key, def);
        }

        SharedPreferences.Editor edit() {
            return prefs.edit();
        }
    }
}
