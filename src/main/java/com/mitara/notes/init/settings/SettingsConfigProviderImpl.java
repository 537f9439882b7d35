/*
 * Supplies the settings framework with its configuration. getConfig builds a fresh SettingsConfig
 * on each call from the application context, the main-process flag and the two service objects
 * held in fields, so every config shares the same request service and pull policy. getLazyConfig
 * separately reports the app's update version code as a string.
 */
package com.mitara.notes.init.settings;

import com.bytedance.news.common.settings.LazyConfig;
import com.bytedance.news.common.settings.SettingsConfig;
import com.bytedance.news.common.settings.SettingsConfigProvider;
import com.bytedance.services.apm.api.IEnsure;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.mitara.notes.NotesApplication;

import unnamed.ProcessUtils;

public class SettingsConfigProviderImpl implements SettingsConfigProvider {
    private static final String TAG = "SettingsConfigProviderImpl";
    private SettingsRequestService settingsRequestService = new SettingsRequestService();
    private SettingsAbVersionService settingsAbVersionService = new SettingsAbVersionService();

    @Override
    public SettingsConfig getConfig() {
        boolean isMainProcess = ProcessUtils.isMainProcess(NotesApplication.instance);
        return new SettingsConfig.Builder()
                .setContext(NotesApplication.instance)
                .setRequestService(settingsRequestService)
                .setMainProcess(isMainProcess)
                .setPullPolicy(settingsAbVersionService)
                .build();
    }

    public LazyConfig getLazyConfig() {
        String updateCode;
        try {
            // Any exception while looking up or reading the version code is reported through
            // IEnsure when that service exists, then falls back to "0". A version code of 520
            // becomes "520".
            updateCode = String.valueOf(com.bytedance.news.common.service.manager.ServiceManager.getService(AppCommonContext.class).getUpdateVersionCode());
        } catch (Exception e) {
            IEnsure iEnsure = com.bytedance.news.common.service.manager.ServiceManager.getService(IEnsure.class);
            if (iEnsure != null) {
                iEnsure.ensureNotReachHere(e, "getLazyConfig");
            }
            e.printStackTrace();
            updateCode = "0";
        }
        return new LazyConfig.Builder()
                .setUpdateVersionCode(updateCode)
                .build();
    }
}
