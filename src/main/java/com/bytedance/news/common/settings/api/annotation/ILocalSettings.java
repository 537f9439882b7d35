package com.bytedance.news.common.settings.api.annotation;

/**
 * A settings interface whose values live only on the device (never pulled from the server).
 */
public interface ILocalSettings {
}
