/*
 * Service interface supplying the SettingsConfig whose context, storage and tag SettingsWriter
 * reads.
 */
package com.bytedance.news.common.settings;

import com.bytedance.news.common.service.manager.IService;

/**
 * The app's settings configuration, looked up through ServiceManager.
 */
public interface SettingsConfigProvider extends IService {
    SettingsConfig getConfig();
}
