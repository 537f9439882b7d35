/*
 * Process-wide singleton that fetches the UpdateService from the service registry and cleans
 * release-note text for display.
 */
package com.ss.android.update;

import com.bytedance.news.common.service.manager.ServiceManager;

/**
 * Entry of the update screen: hands out the update service and formats the release notes.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public UpdateService getUpdateService() {
        return ServiceManager.getService(UpdateService.class);
    }

    /** Release notes with blank lines dropped and each line trimmed; null stays null. */
    public String getWhatsNew(String whatsNew) {
        if (whatsNew == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : whatsNew.split("\n")) {
            if (!line.trim().isEmpty()) {
                // A newline goes only before the second and later kept lines, so " a\n\n b " gives
                // "a\nb", and whitespace-only input gives an empty string.
                sb.append(sb.length() > 0 ? "\n" : "").append(line.trim());
            }
        }
        return sb.toString();
    }
}
