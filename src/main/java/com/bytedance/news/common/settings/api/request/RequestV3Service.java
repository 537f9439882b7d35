/*
 * Single-method interface taking a SettingsRequestModel and returning a SettingsResult; how the
 * request travels is up to implementations.
 */
package com.bytedance.news.common.settings.api.request;

import com.bytedance.news.common.settings.api.model.SettingsRequestModel;

import unnamed.SettingsResult;

/**
 * Settings request that takes extra url parameters; preferred over RequestService when present.
 */
public interface RequestV3Service {
    SettingsResult requestV3(SettingsRequestModel model);
}
