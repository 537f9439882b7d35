/*
 * Creates the generated settings implementation for a fully qualified interface name and passes
 * the storage handler through; any other name yields null, so callers must handle a missing
 * mapping.
 */
package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.mitara.notes.init.settings.NotesRemoteSettings$$Impl;

import unnamed.KeyValueStorage;

public class SettingsFactory {

    public static ISettings createSettings(String setting, KeyValueStorage handler) {
        if ("com.mitara.notes.init.settings.NotesRemoteSettings".equals(setting)) {
            return new NotesRemoteSettings$$Impl(handler);
        }

        return null;
    }
}
